package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the parameter
 * of an incoming instant message.
 */
public class OnInstantMessageParam {
}
