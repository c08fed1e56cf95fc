/*
 * Holds a user's privacy and notification switches, several per-item counters, an id number and a
 * userDLPLevel string in one mutable object. Most switches start on, while showPhoneNums,
 * publicSwitch and touchId start off. getUserDLPLevel is the only accessor with logic: it fills in
 * a default level when none is set.
 */
package ak.im.module;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class PrivacyConfig {
	private boolean destroyReceipts = true;
	private boolean recvAndReadReceipts = true;
	private boolean showReceipts = true;
	private boolean showPhoneNums = false;
	private boolean searchAsimIds = true;
	private boolean searchPhoneNums = true;
	private boolean messageNoticeVoice = true;

	//是否全开关
	private boolean publicSwitch;

	//各项统计次数
	private long noShotCount = 5;
	private long galneZaCount = 5;
	private long unstableCount = 5;
	private long sipCount = 5;


    //用户身份证号
	private String idNO;

	/**
	 * Null until it is set or until getUserDLPLevel first fills in the default.
	 */
	private String userDLPLevel;

	public boolean isPublicSwitch() {
		return publicSwitch;
	}

	public void setPublicSwitch(boolean publicSwitch) {
		this.publicSwitch = publicSwitch;
	}

	public long getNoShotCount() {
		return noShotCount;
	}

	public void setNoShotCount(long noShotCount) {
		this.noShotCount = noShotCount;
	}

	public long getGalneZaCount() {
		return galneZaCount;
	}

	public void setGalneZaCount(long galneZaCount) {
		this.galneZaCount = galneZaCount;
	}

	public long getUnstableCount() {
		return unstableCount;
	}

	public void setUnstableCount(long unstableCount) {
		this.unstableCount = unstableCount;
	}

	public long getSipCount() {
		return sipCount;
	}

	public void setSipCount(long sipCount) {
		this.sipCount = sipCount;
	}

	public boolean isDestroyReceipts() {
		return destroyReceipts;
	}

	public void setDestroyReceipts(boolean destroyReceipts) {
		this.destroyReceipts = destroyReceipts;
	}

	public boolean isRecvAndReadReceipts() {
		return recvAndReadReceipts;
	}

	public void setRecvAndReadReceipts(boolean recvAndReadReceipts) {
		this.recvAndReadReceipts = recvAndReadReceipts;
	}

	public boolean isShowReceipts() {
		return showReceipts;
	}

	public void setShowReceipts(boolean showReceipts) {
		this.showReceipts = showReceipts;
	}

	public boolean isShowPhoneNums() {
		return showPhoneNums;
	}

	public void setShowPhoneNums(boolean showPhoneNums) {
		this.showPhoneNums = showPhoneNums;
	}

	public boolean isSearchAsimIds() {
		return searchAsimIds;
	}

	public void setSearchAsimIds(boolean searchAsimIds) {
		this.searchAsimIds = searchAsimIds;
	}

	public boolean isSearchPhoneNums() {
		return searchPhoneNums;
	}

	public void setSearchPhoneNums(boolean searchPhoneNums) {
		this.searchPhoneNums = searchPhoneNums;
	}

	public boolean isMessageNoticeVoice() {
		return messageNoticeVoice;
	}

	public void setMessageNoticeVoice(boolean messageNoticeVoice) {
		this.messageNoticeVoice = messageNoticeVoice;
	}

	public String getIdNO() {
		return idNO;
	}

	public void setIdNO(String idNO) {
		this.idNO = idNO;
	}

	@NotNull
	public String getUserDLPLevel() {
		// Null or empty is replaced with "NO_CONFIDENTIAL" and written back to the field, so this
		// getter never returns null or empty, and later reads of the field see the default.
		if(TextUtils.isEmpty(userDLPLevel))
			userDLPLevel = "NO_CONFIDENTIAL";
		return userDLPLevel;
	}

	public void setUserDLPLevel(String userDLPLevel) {
		this.userDLPLevel = userDLPLevel;
	}

	@Override
	public String toString() {
		// Reads the fields directly, so userDLPLevel shows null here if nothing was set and
		// getUserDLPLevel has not yet been called.
		return "PrivacyConfig{" +
				"destroyReceipts=" + destroyReceipts +
				", recvAndReadReceipts=" + recvAndReadReceipts +
				", showReceipts=" + showReceipts +
				", showPhoneNums=" + showPhoneNums +
				", searchAsimIds=" + searchAsimIds +
				", searchPhoneNums=" + searchPhoneNums +
				", messageNoticeVoice=" + messageNoticeVoice +
				", publicSwitch=" + publicSwitch +
				", noShotCount=" + noShotCount +
				", galneZaCount=" + galneZaCount +
				", unstableCount=" + unstableCount +
				", sipCount=" + sipCount +
				", idNO='" + idNO + '\'' +
				", userDLPLevel='" + userDLPLevel + '\'' +
				", touchId=" + touchId +
				'}';
	}

	/**
	 * Defaults to false, like publicSwitch.
	 */
	private boolean touchId;

	public boolean isTouchId() {
		return touchId;
	}

	public void setTouchId(boolean touchId) {
		this.touchId = touchId;
	}
}
