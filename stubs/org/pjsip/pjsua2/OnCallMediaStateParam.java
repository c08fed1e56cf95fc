package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the parameter
 * of Call.onCallMediaState.
 */
public class OnCallMediaStateParam {
}
