package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a media port
 * of a call or device.
 */
public class Media {
    public void delete() {
    }
}
