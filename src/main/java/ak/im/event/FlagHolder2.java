package ak.im.event;

/**
 * A single public boolean, writable by anyone after construction.
 */
public class FlagHolder2 {
    public boolean flag;

    public FlagHolder2(boolean f) {
        this.flag = f;
    }
}
