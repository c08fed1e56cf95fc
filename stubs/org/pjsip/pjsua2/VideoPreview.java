package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the local
 * camera preview of a capture device; start draws it into the window given in the parameters,
 * stop ends it.
 */
public class VideoPreview {
    private final int deviceId;
    private VideoWindow videoWindow;

    public VideoPreview(int deviceId) {
        this.deviceId = deviceId;
    }

    public void start(VideoPreviewOpParam param) throws Exception {
        // Opens no camera, unlike pjsua2; the window's id is the device id.
        videoWindow = new VideoWindow(deviceId);
        videoWindow.setWindow(param.getWindow());
    }

    public void stop() throws Exception {
        videoWindow = null;
    }

    public VideoWindow getVideoWindow() throws Exception {
        if (videoWindow == null) {
            throw new Exception("preview not started");
        }
        return videoWindow;
    }
}
