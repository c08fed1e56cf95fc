/*
 * Pairs a name with a long timestamp, both public and both set by the constructor.
 */
package ak.im.event;

public class NamedTimestamp {
    public String name;
    public long timestamp;

    public NamedTimestamp(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
