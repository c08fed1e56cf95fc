package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the operations
 * that Call.vidSetStream takes.
 */
public final class pjsua_call_vid_strm_op {
    /**
     * Only two of pjsua2's operations exist here.
     */
    public static final int PJSUA_CALL_VID_STRM_START_TRANSMIT = 5;
    public static final int PJSUA_CALL_VID_STRM_STOP_TRANSMIT = 6;
}
