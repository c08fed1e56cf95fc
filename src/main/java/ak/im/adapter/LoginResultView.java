package ak.im.adapter;

import app.smack.AKLoginException;

/**
 * Displays login outcomes: toasts, result dialogs sized by a caller-given width, and bind, verify,
 * report and upgrade prompts. An AKLoginException carries the error into the detailed dialog or
 * the report view.
 */
public interface LoginResultView {
    /**
     * 显示登录结果的弹出框对象的操作
     * @param msg 提示框的信息
     *
     */
    void showToast(String msg);

    /**
     * 显示一个登录结果dialog
     * @param msgStr 显示的内容
     * @param awidth 界面显示的宽度
     */
    void showLoginResultDialog(String msgStr, int awidth);

    /**
     * 显示一个登录结果，有错误信息的详细内容
     * @param ex 登录异常
     * @param awidth 显示的宽度
     */
    void showLoginResultDialogHasDetailErrorInfo(AKLoginException ex, int awidth);

    /**
     * 显示把当前key绑定到帐号(可输入帐号的界面) 界面
     * @param akey 要绑定的key的值
     */
    void showBindDialog(String akey);

    /**
     * 显示一个验证码验证的结果
     * @param orgInView 导致这个验证码登录框出现的那个页面
     * @param force 是否强制验证码
     * @param ak 要登录的key
     */
    void showVerifyDialog(String orgInView,boolean force, String ak);

    /**
     * 显示举报界面
     * @param e 登录异常
     */
    void showReportView(AKLoginException e);


    /**
     * 显示一个有新版本更新的时候的提示对话框
     * @param log 新版本要显示的内容
     */
    void showUpgradeHintDialog(String log);

    /**
     * 隐藏登录结果得提示对话框
     */
    void dismissLoginResultDialog();

    /**
     * 获取登录成功对话框显示的状态
     * @return 是否显示的
     */
    boolean isLoginSuccessViewVisible();
}
