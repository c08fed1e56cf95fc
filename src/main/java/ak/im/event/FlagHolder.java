package ak.im.event;

/**
 * A single public boolean, writable by anyone after construction.
 */
public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean f) {
        this.flag = f;
    }
}
