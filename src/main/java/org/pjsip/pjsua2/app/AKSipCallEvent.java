/*
 * A mutable event whose constructor sets only type, callId and eventSource; value, description and
 * callInfo stay false or null until the sender assigns them, as VoIpManager does with callInfo for
 * a state update. All fields are public, so getType is the only accessor.
 */
package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.CallInfo;

/**
 * 通话事件，经EventBus发给通话界面。
 * type picks what happened (1 audio control, 2 video control, 3 removed from the call, 5/6/7
 * send failures, 13/14 notify failures, ...); callId names the call it is for; eventSource says
 * which code path sent it; value carries the on/off of a control; description a server's text;
 * callInfo the call's state for a state update (4).
 */
public class AKSipCallEvent {
	public int type;
	public String callId;
	public String eventSource;
	public boolean value;
	public String description;
	public CallInfo callInfo;

	public AKSipCallEvent(int type, String callId, String eventSource) {
		this.type = type;
		this.callId = callId;
		this.eventSource = eventSource;
	}

	public int getType() {
		return type;
	}
}
