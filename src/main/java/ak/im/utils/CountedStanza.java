/*
 * Tracks how many times one stanza has been sent, so a resend loop can stop once the allowed count
 * is used up.
 */
package ak.im.utils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;

/**
 * A stanza waiting for its receipt, sent again on time-out until it has been sent count times.
 */
public class CountedStanza {

    private final int count;
    private final Stanza stanza;
    private int sent;

    public CountedStanza(int count, Stanza stanza) {
        this.count = count;
        this.stanza = stanza;
    }

    public Stanza getPacket() {
        return stanza;
    }

    /** All tries are used: no further send. */
    public synchronized boolean isCountEnough() {
        return sent >= count;
    }

    /** Sends the stanza once more and counts the try; a failed send counts too. */
    public synchronized void sendStanza(XMPPConnection connection) {
        // Counting before the send means a send that throws still uses up a try. With count 3, the
        // third call makes isCountEnough true whatever happened.
        sent++;
        try {
            connection.sendStanza(stanza);
        } catch (Exception e) {
            Log.w("CountedStanza", "send " + stanza.getStanzaId() + " failed: " + e.getMessage());
        }
    }
}
