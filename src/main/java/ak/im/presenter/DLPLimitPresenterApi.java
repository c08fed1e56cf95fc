/*
 * Contract for reacting to a login result and hinting about the login status.
 */
package ak.im.presenter;

import app.smack.LoginErrorInfo;

public interface DLPLimitPresenterApi {
    boolean handleLoginResult(LoginErrorInfo errorInfo);
    void checkLoginStatusAndHintIfNecessary();

    void destroy();

}
