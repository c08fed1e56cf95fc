/*
 * An immutable pair of an id and any value. toString shows only the id, so the value never appears
 * in logs.
 */
package ak.im.utils;

import org.jivesoftware.smack.packet.Stanza;

/**
 * What a DelayedItem holds until its delay expires: a key and the value kept under it (a stanza
 * waiting for its receipt, or a stroke to be erased).
 */
public class PacketRecord {
    private final String id;
    private final Object value;

    public PacketRecord(String id, Object value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public Object getPathValue() {
        return value;
    }

    /** The value as a stanza; null when it is something else. */
    public Stanza getStanza() {
        // instanceof is false for null, so a null value also gives null.
        return value instanceof Stanza ? (Stanza) value : null;
    }

    @Override
    public String toString() {
        return "PacketRecord{" + id + "}";
    }
}
