/*
 * Pairs a long time with a label string, set in that argument order.
 */
package ak.im.event;

public class TimedLabel {
    public long time;
    public String label;

    public TimedLabel(long t, String l) {
        this.time = t;
        this.label = l;
    }
}
