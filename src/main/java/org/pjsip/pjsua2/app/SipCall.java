/*
 * Holds one call's app-level state on top of the pjsua2 Call: the party list, caller identity and
 * security modes, and the mute, speaker and video flags. The native library drives it through
 * onCallState and onCallMediaState. The media callback connects the capture device to the call's
 * audio and the call's audio to the playback device, and keeps those media objects so setMuteMode
 * and stopMedia can later stop them. Both callbacks report to VoIpManager.observer, and a
 * disconnected call marks itself invalid and deletes itself. refreshConferenceStatus, kickAMember
 * and removeMember keep the conference membership in callees up to date.
 */
package org.pjsip.pjsua2.app;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.res.AppContextHolder;

import java.util.ArrayList;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;

public class SipCall extends Call {
	public static final String VOIP_STATE_UPDATE = "update_state";
	public static final String VOIP_P2P_CALL = "voip_p2p_call";
	public static final String VOIP_P2P_INCOMING = "voip_p2p_incoming";
	public static final String VOIP_P2P_PUSH_INCOMING = "voip_p2p_push_incoming";
	public static final String VOIP_SIP_CONF_INVITE = "voip_sip_conf_invite";
	public static final String VOIP_RESTORE_CALL_UI = "voip_restore_call_ui";
	
	/**
	 * Unlike the constants around it, this is not final, so a change made anywhere applies to
	 * every call.
	 */
	public static int INVITE_TIMEOUT=65;
	public static final String VOIP_AREA = "area";
	public static final String VOIP_CALL_EES_KEY = "callees";
	public static final String VOIP_CALLER_KEY = "caller";
	public static final String VOIP_CONFERENCE_KEY = "conference";
	public String akeyCallId;
	public boolean isVideo,  isConference;
	/**
	 * A null list is treated as having no parties: the lookups return null or false instead of
	 * failing.
	 */
	public ArrayList<CallParty> callees;
	private String caller;
	public String simpleGroupName;
	public static final String VOIP_REASON_KEY = "reason";
	public int status;
	public static final String START_PURPOSE_KEY = "start_purpose";
	public static final String CALL_ENTER = "enter";
	public static final String CALL_LEAVE = "leave";
	public static final String VOIP_GROUP_NAME = "groupname";
	public static final String VOIP_VIDEO_KEY = "video";
	public static final String IS_VIDEO = "is_video";
	public String subject;
	public static final String VOIP_CALL_ID_KEY = "callId";
	/**
	 * Event codes; onCallMediaState passes CALL_MEDIA_STATE as the what argument of
	 * notifyCallMediaState, or -1 when no media change was reported.
	 */
	public static final int INCOMING_CALL = 1;
	public static final int CALL_STATE = 2;
	public static final int REG_STATE = 3;
	public static final int BUDDY_STATE = 4;
	public static final int CALL_MEDIA_STATE = 5;
	public static final int ACCOUNT_NOT_SET = 6;
	public static final int CALL_EXCP = 7;
	public static final int HAS_CALL = 8;
	/**
	 * 状态码：被动拒绝
	 */
	public static final int STATUS_PASSITIVE_REFUSE = 3;
	/**
	 * 状态码:主动拒绝
	 */
	public static final int STATUS_INITIATIVE_REFUSE = 4;
	/**
	 * 状态码:被动取消
	 */
	public static final int STATUS_PASSITIVE_CANCELED = 7;
	/**
	 * 状态码：主动取消
	 */
	public static final int STATUS_INITIATIVE_CANCEL = 6;
	/**
	 * 超时
	 */
	public static final int STATUS_TIMEOUT=8;
	/**
	 * 目前已经有通话
	 */
	public static final int STATUS_CALL_REFUSED=9;
	public static final String CALL_MUTE="mute";
	public static final String CALL_UNMUTE="unmute";
	public static final String CALL_TYPE_KEY = "call_type_key";
	public static final String CALL_ER_KEY = "call_er_key";
	public static final String CALL_EE_KEY = "call_ee_key";

	public static final String VOIP_SUBJECT_KEY = "subject";
	public static final String VOIP_CALL_NAME_KEY = "name";
	public static final String VOIP_CALL_NICK_KEY = "nick";
	public static final String STATUS_KEY = "status";
	public static final int TYPE_P2P_AUDIO = 1;
	public static final int TYPE_P2P_VIDEO = 2;
	public static final int TYPE_VIDEO_CONFERENCE = 3;
	public static final int TYPE_AUDIO_CONFERENCE = 4;
	//自己是不是主叫
	private boolean isCaller;
	private String caller_sec_mode;
	private boolean isCallee;
	private String callee_sec_mode;
	/**
	 * The media fields are filled by onCallMediaState and set to null by stopMedia.
	 */
	private AudioMediaPlayer audioMediaPlayer;
	private AudioMedia captureMedia, audioMedia;
	private AudioMedia playMedia;
	private boolean isStartTimer;
	private boolean localMute;
	private boolean isLoudspeaker;
	private boolean isOutputVideo;
	private String TAG = "VOIP-SipCall";
	private boolean isCallValid = true;
	private  boolean isAcked = false;
	private boolean hasMedia = false;
	/**
	 * Ensures earpiece routing and the first CALL_MEDIA_STATE report happen once per call, on the
	 * first audio or video that becomes active.
	 */
	private boolean isHadInitAudioDevice;
	private boolean isTimerStarted;

	//通话建立时间
	private long callConnectTime = 1;
	private Akeychat.VoipInviteRequest inviteRequest = null;

	private boolean isConnected;
	private String callee_username,call_username;
	public VideoWindow vidWin = null;
	public VideoPreview vidPrev;

	/**
	 * Package-private, so only classes in this package construct calls.
	 */
	SipCall(SipAccount acc, int call_id) {
		super(acc, call_id);
	}

	/**
	 * audioMediaPlayer is assigned before createPlayer runs, so it stays non-null even when
	 * creation fails and the failure is only logged.
	 */
	private void initAudioMediaPlayer() {
		Log.i(TAG, "we create audio media player");
		audioMediaPlayer = new AudioMediaPlayer();
		try {
			audioMediaPlayer.createPlayer(VoIpManager.getInstance().getNoiseFilePath());
			Log.i(TAG,"we create audio media success");
		} catch (Exception e) {
			Log.w(TAG,"create player failed:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Holds only party names, not nicknames, and needs callees to be non-null; for example,
	 * parties a and b give {"callId":…, "callees":[{"name":"a"},{"name":"b"}], "caller":…}.
	 */
	public JSONObject callInfoToJsonObjWithoutNick() {
		JSONObject res = new JSONObject();
		res.put(VOIP_CALL_ID_KEY, akeyCallId);
		JSONArray jArr = new JSONArray(callees.size());
		for (CallParty ee : callees) {
			JSONObject e = new JSONObject();
			e.put(VOIP_CALL_NAME_KEY, ee.name);
			jArr.add(e);
		}

		res.put(VOIP_CALL_EES_KEY, jArr);
		res.put(VOIP_CALLER_KEY, caller);
		return res;
	}

	public long getCallConnectTime() {
		return callConnectTime;
	}

	/**
	 * 根据用户id获取callParty
	 *
	 * @return 若没有返回null
	 */
	public CallParty getCallParty(String uid) {
		// Returns the first party whose name equals uid exactly (case-sensitive).
		if (callees == null) {
			return null;
		}
		if (uid == null) {
			return null;
		}
		for (CallParty co : callees) {
			if (uid.equals(co.name)) {
				return co;
			}
		}
		return null;
	}

	/**
	 * Returns a new list holding the same party objects, either only those in the room or all of
	 * them; it returns null when callees is null and an empty list when callees is empty.
	 */
	public ArrayList<CallParty> getCallPartyInConference(boolean includeOutOfRoom) {
		if (callees == null) {
			return null;
		}
		ArrayList<CallParty> result = new ArrayList<>(callees.size());
		for (CallParty c : callees) {
			if (c.isInRoom() || includeOutOfRoom) {
				result.add(c);
			}
		}
		return result;
	}

	public String getCallUsername() {
		return call_username;
	}

	public String getCalleeSecMode() {
		return callee_sec_mode;
	}

	public String getCalleeUsername() {
		return callee_username;
	}

	public String getCaller() {
		return caller;
	}

	public String getCallerSecMode() {
		return caller_sec_mode;
	}

	public Akeychat.VoipInviteRequest getInviteRequest() {
		return inviteRequest;
	}


	@Override
	public boolean hasMedia() {
		return hasMedia;
	}

	public boolean isAcked() {
		return isAcked;
	}

	public boolean isCallValid() {
		return isCallValid;
	}

	public boolean isCallee() {
		return isCallee;
	}

	public boolean isCaller() {
		return isCaller;
	}

	public boolean isConnected() {
		return isConnected;
	}



	public boolean isLocalMute() {
		return localMute;
	}

	public boolean isLoudspeaker() {
		return isLoudspeaker;
	}

	public boolean isOutputVideo() {
		return isOutputVideo;
	}

	public boolean isStartTimer() {
		return isStartTimer;
	}


	public boolean isTimerStarted() {
		return isTimerStarted;
	}

	/**
	 * Uses the same exact-name match as getCallParty.
	 */
	public boolean isUserInCallList(String keyID) {
		if (keyID == null) {
			return false;
		}
		if (callees == null) {
			return false;
		}
		for (CallParty cp : callees) {
			if (keyID.equals(cp.name)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Returns right after the first removal, so the cached count never runs past the shrunken
	 * list; duplicates after the first match stay in the list.
	 */
	public boolean kickAMember(String kickedKeyID) {
		if (kickedKeyID == null) {
			return false;
		}
		if (callees == null) {
			return false;
		}

		int count = callees.size();
		for (int i = 0; i < count; i++) {
			if (kickedKeyID.equals(callees.get(i).getName())) {
				callees.remove(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {
		CallInfo ci;
		try {
			ci = getInfo();
		} catch (Exception e) {
			// No observer notification is sent when call info cannot be read.
			return;
		}
		CallMediaInfoVector cmiv = ci.getMedia();
		long currentTime = System.nanoTime();
		int what = -1;

		for (int i = 0; i < cmiv.size(); i++) {
			CallMediaInfo cmi = cmiv.get(i);
			int mediaStatus = cmi.getStatus();
			int mediaType = cmi.getType();
			Log.i(TAG, "check media type:" + mediaType + ",status:" + mediaStatus + ",index:" + i + ",currentTime:" + currentTime);

			if (mediaType == pjmedia_type.PJMEDIA_TYPE_AUDIO && mediaStatus == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
				// unregister audioMedia to release resource
				if (audioMedia != null) {
					audioMedia.delete();
				}

				// Connect the call to sound device
				hasMedia = true;
				audioMedia = AudioMedia.typecastFromMedia(getMedia(i));
				AudDevManager audioDevManager;
				try {
					Log.i(TAG, "check caller:" + caller_sec_mode + ",check callee:" + callee_sec_mode + ",is caller:" + isCaller + ",is callee" +
							":" + isCallee);
					Log.i(TAG, "check same mode,caller:" + caller_sec_mode + ",callee:" + callee_sec_mode + ",is caller:" + isCaller + ",is " +
							"callee" +
							":" + isCallee);
					audioDevManager = VoIpManager.ep.audDevManager();
					captureMedia = audioDevManager.getCaptureDevMedia();
					captureMedia.startTransmit(this.audioMedia);
					playMedia = VoIpManager.ep.audDevManager().getPlaybackDevMedia();
					this.audioMedia.startTransmit(playMedia);
				} catch (Exception e) {
					// A failed device connection skips the stream without marking the call
					// connected, so the next active audio stream retries the first-time setup.
					continue;
				}
				// Only the first successful audio activation reports CALL_MEDIA_STATE; later
				// re-activations leave what at -1 unless an active video stream follows.
				if (!isHadInitAudioDevice) {
					setConnected(true);
					isHadInitAudioDevice = true;
					setLoudspeakerMode(false);
					what = CALL_MEDIA_STATE;
				}
				isOutputVideo = false;
			} else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
					&& cmi.getVideoIncomingWindowId() != -1) {

				// Video counts only when an incoming window exists (id not -1); each such event
				// creates new VideoWindow and VideoPreview objects.
				setConnected(true);
				if (!isHadInitAudioDevice) {
					isHadInitAudioDevice = true;
					setLoudspeakerMode(false);
				}
				vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
				vidPrev = new VideoPreview(cmi.getVideoCapDev());
				isOutputVideo = true;
				what = CALL_MEDIA_STATE;
			}
		}
		// The observer is notified on every pass, including when what is still -1.
		VoIpManager.observer.notifyCallMediaState(this, what);
	}

	@Override
	public void onCallState(OnCallStateParam prm) {
		SipRxData msg = prm.getE().getBody().getTsxState().getSrc().getRdata();
		String wholeMsg = msg.getWholeMsg();

		String sec = SipAccount.parseSecMode(wholeMsg);
		Log.i(TAG, "after on call state,sec:" + sec);
		if (!TextUtils.isEmpty(sec) && isCaller)
			setCalleeSecMode(sec);
		try {
			// The observer is told before the disconnect handling, so it runs while the native
			// call still exists; delete() then frees it.
			VoIpManager.observer.notifyCallState(this);
			if (getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
				VoIpManager voIpManager = VoIpManager.getInstance();
				if (voIpManager.isRegisterSuccess) {
					voIpManager.registerOrCancelAccount(false);
				}
				setCallValid(false);
				delete();
			}
		} catch (Exception e) {
			AkeyChatUtils.logException(e);
		}
	}

	/**
	 * 更新多方通话成员的状态,用来界定退出呼叫后的状态
	 */
	public void refreshConferenceStatus(ArrayList<String> status, Boolean isExit) {
		// isExit is unboxed here, so it must not be null.
		if (!isExit) {
			refreshConferenceStatus(status);
		} else {
			if (status == null) return;
			if (callees == null) return;
			ArrayList<CallParty> removedCps = new ArrayList<CallParty>();
			for (CallParty cp : callees) {
				if (!status.contains(cp.name)) {
					if (cp.isInRoom()) removedCps.add(cp);
				}
				cp.setInRoom(false);
			}
			callees.removeAll(removedCps);
			for (String s : status) {
				CallParty p = getCallParty(s);
				if (p != null) p.setInRoom(true);
			}
		}
	}

	/**
	 * Same as kickAMember, but matches on the name field directly instead of getName().
	 */
	public boolean removeMember(String kickedKeyID) {
		if (kickedKeyID == null) {
			return false;
		}
		if (callees == null) {
			return false;
		}

		int count = callees.size();
		for (int i = 0; i < count; i++) {
			if (kickedKeyID.equals(callees.get(i).name)) {
				callees.remove(i);
				return true;
			}
		}
		return false;
	}

	public void setAcked(boolean acked) {
		isAcked = acked;
	}

	public void setCallConnectTime(long callConnectTime) {
		this.callConnectTime = callConnectTime;
	}

	public void setCallUsername(String call_username) {
		this.call_username = call_username;
	}

	public void setCallValid(boolean callValid) {
		isCallValid = callValid;
	}

	public void setCallee(boolean callee) {
		isCallee = callee;
	}

	public void setCalleeSecMode(String calleeSecMode) {
		this.callee_sec_mode = calleeSecMode;
	}

	public void setCalleeUsername(String calleeUsername) {
		this.callee_username = calleeUsername;
	}

	public void setCaller(boolean caller) {
		isCaller = caller;
	}

	public void setCallerSecMode(String callerSecMode) {
		this.caller_sec_mode = callerSecMode;
	}

	public void setConnected(boolean connected) {
		isConnected = connected;
	}

	public void setInviteRequest(Akeychat.VoipInviteRequest inviteRequest) {
		this.inviteRequest = inviteRequest;
	}

	public void setLocalMute(boolean localMute) {
		this.localMute = localMute;
	}

	public void setLoudspeaker(boolean loudspeaker) {
		isLoudspeaker = loudspeaker;
	}

	/**
	 * Sets the device-wide audio mode to in-communication on every call, then routes output to the
	 * speaker or the earpiece, and records the choice.
	 */
	public void setLoudspeakerMode(boolean isLoudspeaker) {
		AudioManager audioManager = (AudioManager) AppContextHolder.get().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(isLoudspeaker);
		setLoudspeaker(isLoudspeaker);
	}

	public void setMuteMode(boolean isMute) {
		// In a conference, the local user's party flag is updated first and even when the native
		// state already matches; this loop needs callees to be non-null.
		if (isConference) {
			for (CallParty cp : callees) {
				if (cp.name.equals(AppConfigManager.getInstance().getUsername())) {
					cp.setOutAudio(!isMute);
					break;
				}
			}
		}

		// Returns early when the requested state equals localMute, so repeated requests do not
		// restart or stop transmission.
		if (localMute && isMute) {
			return;
		}
		if (!localMute && !isMute) {
			return;
		}
		CallInfo ci;
		try {
			ci = getInfo();
		} catch (Exception e) {
			return;
		}

		// localMute changes only when an active audio stream exists and the start or stop call
		// succeeds; otherwise it keeps its old value.
		for (int j = 0; j < ci.getMedia().size(); j++) {
			Media media = getMedia(j);
			CallMediaInfo cmi = ci.getMedia().get(j);

			if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && media != null &&
					cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
				AudioMedia audioMedia = AudioMedia.typecastFromMedia(media);

				AudDevManager mgr;
				try {
					mgr = VoIpManager.ep.audDevManager();
					if (isMute) {
						mgr.getCaptureDevMedia().stopTransmit(audioMedia);
						localMute = true;
					} else {
						mgr.getCaptureDevMedia().startTransmit(audioMedia);
						localMute = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Changes only the flag; setOutputVideoMode is the method that starts or stops the video
	 * stream.
	 */
	public void setOutputVideo(boolean isOutputVideo) {
		this.isOutputVideo = isOutputVideo;
	}

	public void setOutputVideoMode(boolean isOutputVideo) {
		// No-op when the state already matches. Transmission is started to send video and stopped
		// to stop sending. The flag is updated even if vidSetStream throws.
		if ((this.isOutputVideo && isOutputVideo) || (!this.isOutputVideo && !isOutputVideo)) return;
		CallVidSetStreamParam prm = new CallVidSetStreamParam();
		int op = isOutputVideo ? pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT : pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT;
		try {
			vidSetStream(op, prm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.isOutputVideo = isOutputVideo;
	}

	public void setStartTimer(boolean isStartTimer) {
		this.isStartTimer = isStartTimer;
	}


	public void setTimerStarted(boolean isTimerStarted) {
		this.isTimerStarted = isTimerStarted;
	}

	public void stopMedia() {
		// Stops the noise player's output first, then the capture-to-call and call-to-playback
		// links; the second step needs all three media objects.
		if (audioMediaPlayer != null && playMedia != null) {
			Log.w(TAG, "we stop transmission");
			try {
				audioMediaPlayer.stopTransmit(playMedia);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (captureMedia != null && audioMedia != null && playMedia != null) {
			try {
				captureMedia.stopTransmit(audioMedia);
				audioMedia.stopTransmit(playMedia);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the references makes a repeated stopMedia a no-op.
		audioMediaPlayer = null;
		captureMedia = null;
		audioMedia = null;
		playMedia = null;
	}

	public void setCaller(String caller) {
		this.caller = caller;
		// "sip:123@host:5060" splits to "123@host" and then "123", which gives call_username
		// "u123"; any other form is stored unchanged. A null caller throws.
		if (caller.contains(":") && caller.contains("@"))
			call_username = "u" + caller.split(":")[1].split("@")[0];
		else
			call_username = caller;
	}


	/**
	 * 更新多方通话成员的状态
	 *
	 * @param status 为通话成员的状态列表
	 */
	public void refreshConferenceStatus(ArrayList<String> status) {
		// Only marks the listed parties as in the room: unknown names are ignored and unlisted
		// parties keep their flag, unlike the exit variant.
		if (status == null) return;
		if (callees == null) return;
		for (String s : status) {
			CallParty p = getCallParty(s);
			if (p != null) p.setInRoom(true);
		}
	}
}
