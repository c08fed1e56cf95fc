/*
 * Mutable record for a join-group request. It holds a short name, requester, reason and direction,
 * plus a group nickname, AkeyID, an avatar as a Bitmap or URL, a news text, a push status and
 * banned, security and audio flags. Nothing is validated; values enter only through the
 * constructors and setters.
 */
package ak.im.module;

import android.graphics.Bitmap;

public class JoinGroupRequestModel {
	/**
	 * Public string values "from" and "to"; mDirection itself accepts any string and is not
	 * checked against them here.
	 */
	public static final String JOIN_HANDLER = "from";
	public static final String JOIN_REQUESTER = "to";
	/**
	 * Holds a decoded Bitmap reference, so the image stays in memory for as long as this model is
	 * reachable.
	 */
	private Bitmap mAvatar;
	private String mSimpleName;
	private String mRequester;
	private String mReason;
	private String mDirection;
	private String mGroupNickname;
	private String mAkeyId;
	private String avatarUrl;
	private String news;
	private String pushStatus;
	private boolean bannedStatus;
	private boolean security;
	private boolean audioStatus;
	
	
	/**
	 * Sets only the four request fields. Avatar, URL, nickname, AkeyID, news and push status stay
	 * null, and the three flags stay false.
	 */
	public JoinGroupRequestModel(String mSimpleName, String mRequester, String mReason,
			String mDirection) {
		super();
		this.mSimpleName = mSimpleName;
		this.mRequester = mRequester;
		this.mReason = mReason;
		this.mDirection = mDirection;
	}

	public JoinGroupRequestModel() {
		super();
	}

	
	public boolean getAudioStatus() {
		return audioStatus;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public boolean getBannedStatus() {
		return bannedStatus;
	}

	public String getNews() {
		return news;
	}

	/**
	 * Push status is a string, unlike the banned, security and audio settings, which are booleans.
	 */
	public String getPushStatus() {
		return pushStatus;
	}

	public String getmAkeyId() {
		return mAkeyId;
	}

	public Bitmap getmAvatar() {
		return mAvatar;
	}

	public String getmDirection() {
		return mDirection;
	}

	public String getmGroupNickname() {
		return mGroupNickname;
	}

	public String getmReason() {
		return mReason;
	}

	public String getmRequester() {
		return mRequester;
	}

	public String getmSimpleName() {
		return mSimpleName;
	}

	public boolean isSecurity() {
		return security;
	}

	public void setAudioStatus(boolean audioStatus) {
		this.audioStatus = audioStatus;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBannedStatus(boolean bannedStatus) {
		this.bannedStatus = bannedStatus;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}

	public void setSecurity(boolean security) {
		this.security = security;
	}

	public void setmAkeyId(String mAkeyId) {
		this.mAkeyId = mAkeyId;
	}

	public void setmAvatar(Bitmap mAvatar) {
		this.mAvatar = mAvatar;
	}

	public void setmDirection(String mDirection) {
		this.mDirection = mDirection;
	}

	public void setmGroupNickname(String mGroupNickname) {
		this.mGroupNickname = mGroupNickname;
	}

	public void setmReason(String mReason) {
		this.mReason = mReason;
	}

	public void setmRequester(String mRequester) {
		this.mRequester = mRequester;
	}

	public void setmSimpleName(String mSimpleName) {
		this.mSimpleName = mSimpleName;
	}

	@Override
	public String toString() {
		// Reports only the four fields that the four-argument constructor sets.
		return "JoinGroupRequestModel [mSimpleName=" + mSimpleName + ", mRequester=" + mRequester + ", mReason="
				+ mReason + ", mDirection=" + mDirection + "]";
	}
	
	

}
