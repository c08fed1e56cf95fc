package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the parameter
 * of Call.onCallState.
 */
public class OnCallStateParam {
    /**
     * Never filled here, unlike pjsua2, where it carries the event behind the state change.
     */
    private final SipEvent e = new SipEvent();

    public SipEvent getE() {
        return e;
    }
}
