package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a native
 * window (an Android Surface) to draw video into.
 */
public class WindowHandle {
    private Object window;

    public void setWindow(Object window) {
        this.window = window;
    }
}
