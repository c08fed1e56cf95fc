package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): an audio port;
 * startTransmit/stopTransmit connect it to and disconnect it from another port (the conference
 * bridge), kept here as the list of sinks.
 */
public class AudioMedia extends Media {
    private final List<AudioMedia> sinks = new ArrayList<>();

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) {
            throw new Exception("no sink");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        sinks.remove(sink);
    }

    @Override
    public void delete() {
        sinks.clear();
    }
}
