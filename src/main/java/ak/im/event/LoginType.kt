/*
 * Holds a mutable login type string; static companion helpers match a given string against fixed
 * literals.
 */
package ak.im.event

/**
 * 登录类型,例如手动登录或自动登录
 */
class LoginType(var loginType: String) {
    companion object {

        @JvmStatic
        fun isAutoLogin(type: String): Boolean {
            // True only for the two automatic-login literals; any other string, including other
            // login types, gives false.
            return "auto_login_after_sign_up" == type || "normal_auto_login" == type
        }

        @JvmStatic
        fun isBelongLoginType(type: String): Boolean {
            // Accepts four literals, which include both that isAutoLogin accepts, so every
            // auto-login type also passes here.
            return "auto_login_after_sign_up" == type || "AnyOffice" == type
                    || "manual_login" == type || "normal_auto_login" == type
        }
    }
}
