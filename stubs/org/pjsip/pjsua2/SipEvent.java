package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the SIP event
 * behind a call state change.
 */
public class SipEvent {
    /**
     * Only the body here; pjsua2 also gives the event type.
     */
    private final SipEventBody body = new SipEventBody();

    public SipEventBody getBody() {
        return body;
    }
}
