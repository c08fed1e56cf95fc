/*
 * Callbacks for the soft keyboard closing and opening.
 */
package ak.im.listener2;

public interface SoftKeyboardListener {
    /**
     * 软键盘关闭回调
     */
    public void softKeyboardClose();

    /**
     * 软键盘开启回调
     */
    public void softKeyboardOpen();
}
