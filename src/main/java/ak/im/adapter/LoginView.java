/*
 * Login screen contract adding to LoginResultView's result dialogs: input getters for key,
 * password, country code and name, mode and category selection, update prompts, and enabling or
 * disabling the login controls while a login runs.
 */
package ak.im.adapter;

import ak.im.modules.launch.LaunchModeEnum;

public interface LoginView extends LoginResultView {
    String getLoginKey();
    void showUpdateDialog(boolean log, boolean force);
    void refreshViewWhenNetError();
    void dealGetCodeForLogin(int ret, String msg);
    void setCurrentMode(LaunchModeEnum mode);
    boolean isCodeLoginType();
    void gotoSignWithPhone(String phone);
    void setCountryCode(String code);
    void setCurrentAkey(String ak);
    String getCountryCode();
    String getCountryName();
    void disableLoginView();
    void enableLoginView();
    void refreshViewWhenStartLogin(boolean loginIsStarting);
    void hideLoginAnimation();
    void displayLoginView();
    void quiteFeedbackRestart();
    void clearPwd();
    void selectLoginCategory(int category);
    String getPassword();
}
