package ak.im.adapter;

/**
 * 进度条对话框的操作动作
 */
public interface PGDialogView {
    /**
     * 显示一个进度对话框
     *
     * @param title   显示的标题
     * @param message 显示的内容
     */
    void showPGDialog(String title, String message);

    /**
     * 显示一个进度对话框
     *
     * @param title        显示的标题
     * @param message      显示的内容
     * @param isCancelable 对话框是否可以取消
     */
    void showPGDialog(String title, String message, boolean isCancelable);


    /**
     * 关闭对话框
     */
    void dismissPGDialog();
}
