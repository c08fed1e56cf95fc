/*
 * Holds a package-private int type that other classes read and change through getType and setType.
 */
package ak.im.event;

public class TypeHolder {
    public TypeHolder(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    int type;
}
