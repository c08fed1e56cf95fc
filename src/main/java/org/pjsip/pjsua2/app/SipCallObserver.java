/*
 * Callbacks SipCall uses through VoIpManager.observer for call state and media changes, plus
 * registration, incoming calls and messages.
 */
package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.OnInstantMessageParam;

public interface SipCallObserver
{
    void notifyRegState(int code, String reason, int expiration);
    void notifyIncomingCall(SipCall call);
    void notifyCallState(SipCall call);
    void notifyInstantMessage(OnInstantMessageParam prm);
    void notifyCallMediaState(SipCall call, int what);
}
