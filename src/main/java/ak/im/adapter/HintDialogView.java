package ak.im.adapter;

/**
 * 提示对话框界面，封装显示对话框、隐藏对话框和显示提示的方法
 */
public interface HintDialogView {
    /**
     * 提示对话框
     */
    void showHintDialog();

    /**
     * 隐藏提示对话框
     */
    void dimissHintDialog();

    /**
     * 显示提示信息
     *
     * @param msg 设置的提示信息
     */
    void showToastMessage(String msg);

    /**
     * 切换显示界面
     */
    void switchView();
}
