package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the SIP
 * stack's endpoint, owner of the sound device manager.
 */
public class Endpoint {
    private final AudDevManager audDevManager = new AudDevManager();

    public AudDevManager audDevManager() {
        return audDevManager;
    }
}
