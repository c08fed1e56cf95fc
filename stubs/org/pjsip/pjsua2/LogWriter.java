package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the receiver
 * of the SIP stack's log; the app overrides write.
 */
public class LogWriter {
    public void write(LogEntry entry) {
    }
}
