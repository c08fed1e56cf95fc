package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): an account's
 * video settings; the capture device its calls use (device 1, the front camera, by default).
 */
public class AccountVideoConfig {
    /**
     * Starts at 1 in this stub; pjsua2 defaults to PJMEDIA_VID_DEFAULT_CAPTURE_DEV.
     */
    private int defaultCaptureDevice = 1;
    private boolean autoTransmitOutgoing;

    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }

    public void setDefaultCaptureDevice(int defaultCaptureDevice) {
        this.defaultCaptureDevice = defaultCaptureDevice;
    }

    public boolean getAutoTransmitOutgoing() {
        return autoTransmitOutgoing;
    }

    public void setAutoTransmitOutgoing(boolean autoTransmitOutgoing) {
        this.autoTransmitOutgoing = autoTransmitOutgoing;
    }
}
