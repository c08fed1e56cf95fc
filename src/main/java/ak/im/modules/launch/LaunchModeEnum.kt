/*
 * Three modes that carry no data; the login screen branches on the one it holds.
 */
package ak.im.modules.launch

/**
 * Which sign-in form the login screen shows: account and password, phone with SMS code, or the
 * enterprise server choice.
 */
enum class LaunchModeEnum {
    ACCOUNT_MODE,
    PHONE_CODE_MODE,
    ENTERPRISE_MODE
}
