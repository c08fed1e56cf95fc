package org.pjsip.pjsua2;

import java.io.File;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): a port that
 * plays a sound file.
 */
public class AudioMediaPlayer extends AudioMedia {
    private String file;

    public void createPlayer(String fileName) throws Exception {
        if (fileName == null || !new File(fileName).isFile()) {
            throw new Exception("cannot open " + fileName);
        }
        // This stub only checks that the file exists; pjsua2's player also plays it.
        file = fileName;
    }
}
