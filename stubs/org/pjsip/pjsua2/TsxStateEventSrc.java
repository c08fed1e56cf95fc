package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the source of
 * a transaction state event.
 */
public class TsxStateEventSrc {
    private final SipRxData rdata = new SipRxData();

    public SipRxData getRdata() {
        return rdata;
    }
}
