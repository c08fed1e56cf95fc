/*
 * Presenter contract for login. A login starts with a name and, optionally, a type and a flag to
 * disconnect the session. The contract also covers choosing a login category and reading the login
 * key and type, and it declares the DLPLimitPresenterApi methods again for login results and
 * status hints.
 */
package ak.im.presenter;

import app.smack.LoginErrorInfo;

public interface LoginPresenter extends DLPLimitPresenterApi {

    void startLogin(String name);

    void startLogin(String name, int initLoginType);

    void startLogin(String name,int type, boolean disconnectSession);

    int getLoginCategory();

    void selectLoginCategory(int category);
    /**
     * Separate from selectLoginCategory, offering a way to set the category on its own.
     */
    void onlySetLoginCategory(int category);

    @Override
    boolean handleLoginResult(LoginErrorInfo errinfo);

    String getLoginKey();

    String getLoginType();

    @Override
    void checkLoginStatusAndHintIfNecessary();
    @Override
    void destroy();
}
