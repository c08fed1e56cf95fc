package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the result of
 * a registration: SIP status code, reason and expiration in seconds (0 once un-registered).
 */
public class OnRegStateParam {
    /**
     * Lacks pjsua2's status and rdata members.
     */
    private final int code;
    private final String reason;
    private final int expiration;

    public OnRegStateParam(int code, String reason, int expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public int getExpiration() {
        return expiration;
    }
}
