/*
 * Pairs a name with a long timestamp, both set by the constructor.
 */
package ak.im.event;

public class StampedName {
    public String name;
    public long timestamp;

    public StampedName(String n, long ts) {
        this.name = n;
        this.timestamp = ts;
    }
}
