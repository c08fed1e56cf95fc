/*
 * Groups a name string, a long time and a boolean flag, all assigned from the constructor in that
 * order.
 */
package ak.im.event;

public class NamedFlaggedValue {
    public String name;
    public long time;
    public boolean flag;

    public NamedFlaggedValue(String n, long t, boolean f) {
        this.name = n;
        this.time = t;
        this.flag = f;
    }
}
