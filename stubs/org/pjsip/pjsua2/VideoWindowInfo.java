package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): what a video
 * window renders on and its size.
 */
public class VideoWindowInfo {
    private final int renderDeviceId;
    private final MediaSize size = new MediaSize();

    VideoWindowInfo(int renderDeviceId) {
        this.renderDeviceId = renderDeviceId;
    }

    public int getRenderDeviceId() {
        return renderDeviceId;
    }

    public boolean getIsNative() {
        // Always false, unlike pjsua2, which reports it per window.
        return false;
    }

    public MediaSize getSize() {
        return size;
    }
}
