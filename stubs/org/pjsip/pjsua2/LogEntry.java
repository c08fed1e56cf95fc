package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): one line of
 * the SIP stack's log.
 */
public class LogEntry {
    /**
     * This stub keeps only the text; pjsua2's entry also carries the level and thread.
     */
    private final String msg;

    public LogEntry(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
