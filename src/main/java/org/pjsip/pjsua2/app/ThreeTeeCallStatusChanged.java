/*
 * An immutable event; receivers get roomId, which the no-argument constructor leaves null, so a
 * receiver comparing it with its own room has to handle null.
 */
package org.pjsip.pjsua2.app;

/**
 * Posted when the members of the current tee3 call change (invited, removed, their audio or video
 * switched): the conference screens redraw their member lists.
 */
public class ThreeTeeCallStatusChanged {
    public final String roomId;

    public ThreeTeeCallStatusChanged(String roomId) {
        this.roomId = roomId;
    }

    /** A change posted by the call itself, not tied to one room id (roomId stays null). */
    public ThreeTeeCallStatusChanged() {
        this(null);
    }
}
