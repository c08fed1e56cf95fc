package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the parameters
 * of a video stream change.
 */
public class CallVidSetStreamParam {
}
