/*
 * Interface for reading and setting whether back navigation is allowed.
 */
package ak.im.ui.activity.lock;

public interface LockBackControl {
    boolean isCanBack();
    void setCanBack(boolean canBack);
}
