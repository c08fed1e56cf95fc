/*
 * Identity screen basics: supplies the entered ID number and shows a toast.
 */
package ak.im.adapter;

/**
 * 身份信息界面
 */
public interface IdentityInfoView {
    String getIDNO();
    void showToastView(String msg);
}
