/*
 * Stores up to ten int settings indexed by id 0 to 9; bit id of presentFlags marks which have been
 * set, so getters fall back to defaults for unset ids. setValue and merge write entries, and clear
 * resets both.
 */
package app.http2;

import java.util.Arrays;

public final class Http2Settings {
    private final int[] values = new int[10];
    private int presentFlags;

    void clear() {
        presentFlags = 0;
        Arrays.fill(values, 0);
    }

    /**
     * Checks neither presence nor range: an unset id returns 0, and an id outside 0 to 9 throws.
     */
    int getValue(int id) {
        return values[id];
    }

    int getHeaderTableSize() {
        return (presentFlags & 2) != 0 ? values[1]: -1;
    }

    int getSetting4OrDefault(int defaultValue) {
        return (presentFlags & 16) != 0 ? values[4]: defaultValue;
    }

    int getSetting5OrDefault(int defaultValue) {
        return (presentFlags & 32) != 0 ? values[5]: defaultValue;
    }

    int getInitialWindowSize() {
        // After setValue(7, 1048576), bit 128 is on and 1048576 is returned; unset, it returns
        // 65535.
        return (presentFlags & 128) != 0 ? values[7]: 65535;
    }

    boolean isSet(int id) {
        return ((1 << id) & presentFlags) != 0;
    }

    void merge(Http2Settings other) {
        // Only ids set in other overwrite this; all others keep their values.
        for (int i = 0; i < 10; i++) {
            if (other.isSet(i)) {
                this.setValue(i, other.getValue(i));
            }
        }
    }

    Http2Settings setValue(int id, int value) {
        if (id < 0 || id >= values.length) {
            // ids outside the table are ignored
            return this;
        }

        int bit = 1 << id;

        presentFlags |= bit;
        values[id] = value;

        return this;
    }

    /**
     * With ids 1 and 7 set, presentFlags is 130, so the size is 2.
     */
    int size() {
        return Integer.bitCount(presentFlags);
    }
}
