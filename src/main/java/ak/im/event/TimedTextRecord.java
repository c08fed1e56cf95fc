/*
 * Groups a long time, an id and a text string, taken from the constructor in that order.
 */
package ak.im.event;

public class TimedTextRecord {
    public long time;
    public String id;
    public String text;

    public TimedTextRecord(long t, String i, String txt) {
        this.time = t;
        this.id = i;
        this.text = txt;
    }
}
