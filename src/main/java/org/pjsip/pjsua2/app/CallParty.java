/*
 * A mutable record of one participant, shared by SIP conference calls and tee3 room calls;
 * VoIpManager creates parties with just a name and flips inRoom, outAudio and outVideo as invites,
 * joins and controls come in. toString shows only name, nick, isCaller and inRoom.
 */
package org.pjsip.pjsua2.app;

/**
 * 通话的一方：用户名、昵称、是否主叫、是否在房间里、是否在发送音频和视频。
 * receivedTime is when the party was added to the call (the invite went out), so a party not
 * yet in the room shows as being called for the first minute.
 */
public class CallParty {
	public String name;
	public String nick;
	public boolean isCaller;
	public boolean outAudio;
	/**
	 * Wall-clock millis taken when the object is built, not when it joins a list, so a party built
	 * ahead of time starts counting then.
	 */
	public long receivedTime = System.currentTimeMillis();
	private boolean inRoom;
	private boolean outVideo;

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public boolean isCaller() {
		return isCaller;
	}

	public void setCaller(boolean caller) {
		isCaller = caller;
	}

	public boolean isInRoom() {
		return inRoom;
	}

	public void setInRoom(boolean inRoom) {
		this.inRoom = inRoom;
	}

	public boolean isOutAudio() {
		return outAudio;
	}

	public void setOutAudio(boolean outAudio) {
		this.outAudio = outAudio;
	}

	public boolean isOutVideo() {
		return outVideo;
	}

	public void setOutVideo(boolean outVideo) {
		this.outVideo = outVideo;
	}

	@Override
	public String toString() {
		return "CallParty{name=" + name + ", nick=" + nick + ", isCaller=" + isCaller + ", inRoom=" + inRoom + "}";
	}
}
