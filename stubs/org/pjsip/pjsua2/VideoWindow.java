package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a video
 * window, known by its id; setWindow gives it the surface to draw on.
 */
public class VideoWindow {
    private final int id;
    private VideoWindowHandle window;

    public VideoWindow(int id) {
        this.id = id;
    }

    public VideoWindowInfo getInfo() throws Exception {
        return new VideoWindowInfo(id);
    }

    public void setWindow(VideoWindowHandle window) throws Exception {
        // Only stored; pjsua2 moves rendering onto the new surface.
        this.window = window;
    }
}
