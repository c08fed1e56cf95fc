package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a video size
 * in pixels.
 */
public class MediaSize {
    /**
     * With no setters, w and h are always 0 in this stub, unlike pjsua2's.
     */
    private long w;
    private long h;

    public long getW() {
        return w;
    }

    public long getH() {
        return h;
    }
}
