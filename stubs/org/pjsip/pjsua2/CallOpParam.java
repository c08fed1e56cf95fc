package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the options of
 * a call operation (make, answer, hang up): the SIP status code to send.
 */
public class CallOpParam {
    private int statusCode;

    public CallOpParam() {
    }

    /**
     * This stub ignores the flag; pjsua2 uses it to fill in the default call settings.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
