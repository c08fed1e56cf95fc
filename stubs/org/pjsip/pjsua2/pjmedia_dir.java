package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): pjmedia's
 * stream directions.
 */
public final class pjmedia_dir {
    public static final int PJMEDIA_DIR_NONE = 0;
    public static final int PJMEDIA_DIR_ENCODING = 1;
    public static final int PJMEDIA_DIR_DECODING = 2;
}
