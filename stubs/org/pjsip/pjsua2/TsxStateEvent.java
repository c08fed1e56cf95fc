package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a transaction
 * state event.
 */
public class TsxStateEvent {
    private final TsxStateEventSrc src = new TsxStateEventSrc();

    public TsxStateEventSrc getSrc() {
        return src;
    }
}
