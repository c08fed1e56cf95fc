package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2, native, not served): the video
 * device manager; it keeps each capture device's orientation (1..4, as pjmedia_orient numbers).
 */
public class VidDevManager {
    private final Map<Integer, Integer> orients = new HashMap<>();

    public void setCaptureOrient(int dev, int orient, boolean keep) throws Exception {
        if (orient < 1 || orient > 4) {
            throw new Exception("invalid orientation " + orient);
        }
        // Ignores keep and only records the value; pjsua2 applies it to the capture device.
        orients.put(dev, orient);
    }

    /**
     * The orientation last set on dev, 0 when none was.
     */
    public int getCaptureOrient(int dev) {
        Integer o = orients.get(dev);
        return o == null ? 0 : o;
    }
}
