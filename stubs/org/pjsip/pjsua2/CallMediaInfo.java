package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): one media
 * stream of a call: type, status and, for video, the incoming window and capture device.
 */
public class CallMediaInfo {
    private int type = pjmedia_type.PJMEDIA_TYPE_NONE;
    private int status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    /**
     * Nothing in this stub sets these, so they stay -1 even for a video stream, which pjsua2 fills
     * in.
     */
    private int videoIncomingWindowId = -1;
    private int videoCapDev = -1;

    CallMediaInfo(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoIncomingWindowId() {
        return videoIncomingWindowId;
    }

    public int getVideoCapDev() {
        return videoCapDev;
    }
}
