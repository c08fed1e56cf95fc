/*
 * Holds a login failure's numeric code, its message and an optional AKLoginException, plus static
 * checks that sort a code into fixed groups by exact value or by range.
 */
package app.smack;

public class LoginErrorInfo {
    public int code;
    public String message;
    /**
     * Set only by the three-argument constructor; it stays null otherwise.
     */
    public AKLoginException exception;

    public LoginErrorInfo(int _code, String _message) {
        code = _code;
        message = _message;
    }

    public LoginErrorInfo(int _code, AKLoginException exception, String _message) {
        this.exception = exception;
        code = _code;
        message = _message;
    }

    /**
     * True for exactly the 23 codes listed below and false for all others; the order of the checks
     * does not change the result.
     */
    public static boolean isNamingError(int code) {
        boolean go_on;
        go_on = code == 12;
        go_on = go_on || code == 13;
        go_on = go_on || code == 200;
        go_on = go_on || code == 301;
        go_on = go_on || code == 405;
        go_on = go_on || code == 441;
        go_on = go_on || code == 403;
        go_on = go_on || code == 483;
        go_on = go_on || code == 502;
        go_on = go_on || code == 900;
        go_on = go_on || code == 901;
        go_on = go_on || code == 902;
        go_on = go_on || code == 903;
        go_on = go_on || code == 904;
        go_on = go_on || code == 905;
        go_on = go_on || code == 910;
        go_on = go_on || code == 911;
        go_on = go_on || code == 912;
        go_on = go_on || code == 913;
        go_on = go_on || code == 914;
        go_on = go_on || code == 814;
        go_on = go_on || code == 815;
        go_on = go_on || code == 816;
        return go_on;
    }

    public static boolean isLoginNeedMainDev(int code) {
        return code == 87 || code == 18;
    }

    public static boolean isDeactivateAccountWithRecovery(int code) {
        // Mixes two nine-digit codes with one small code; matching is by exact value only.
        return code == 303000117 || code == 303000118 || code == 62;
    }

    public static boolean isDeactivateAccount(int code) {
        return code == 303000120 || code == 303000119;
    }

    public static boolean isLoginConflictNew(int code) {
        return code == 84 || code == 85 || code == 86 || code == 46;
    }

    public static boolean isDeleteAccountForReport(int code) {
        // The bounds are inclusive: 91 and 94 return true, while 90 and 95 return false.
        return code >= 91 && code <= 94;
    }
}
