/*
 * Holds an int count that is fixed after construction, since only a getter is exposed.
 */
package ak.im.event;

public class CountHolder {
    private int count;
    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
