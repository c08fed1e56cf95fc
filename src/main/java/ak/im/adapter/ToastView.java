/*
 * Shows a toast from either literal text or a resource id.
 */
package ak.im.adapter;

public interface ToastView {
    void showToast(String msg);
    void showToast(int resId);
}
