package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a received SIP
 * message.
 */
public class SipRxData {
    /**
     * Holds only what setWholeMsg put, unlike pjsua2's received message text.
     */
    private String wholeMsg = "";

    public String getWholeMsg() {
        return wholeMsg;
    }

    public void setWholeMsg(String value) {
        wholeMsg = value;
    }
}
