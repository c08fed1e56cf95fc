/*
 * Pairs an int index with a boolean flag, both public and mutable.
 */
package ak.im.event;

public class IndexFlag {
    public int index;
    public boolean flag;

    public IndexFlag(int i, boolean f) {
        this.index = i;
        this.flag = f;
    }
}
