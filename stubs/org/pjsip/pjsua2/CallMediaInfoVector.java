package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the list of a
 * call's media streams.
 */
public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
