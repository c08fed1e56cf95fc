package org.pjsip.pjsua2;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the sound
 * device manager: the capture (microphone) and playback (speaker) ports.
 */
public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    public AudioMedia getCaptureDevMedia() throws Exception {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playbackDevMedia;
    }
}
