package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the body of a
 * SIP event.
 */
public class SipEventBody {
    private final TsxStateEvent tsxState = new TsxStateEvent();

    public TsxStateEvent getTsxState() {
        return tsxState;
    }
}
