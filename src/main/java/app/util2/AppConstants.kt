/*
 * Holds package, broadcast action and activity class name strings. JvmField exposes each one as a
 * plain static field to Java callers.
 */
package app.util2

class AppConstants {
    companion object {
        @JvmField
        val unreadMsgPackage = "com.examplecorp.messenger.fc.unreadmsg"
        @JvmField
        val unreadMsgAction = "im.unread.message"
        @JvmField
        val getUnreadMsgAction = "get.im.unread.message"
        @JvmField
        val messengerPackage = "agency.examplecorp.messenger"
        @JvmField
        val logoutAction = "com.examplecorp.messenger.logout"
        @JvmField
        val homeActivityClass = "com.examplecorp.hiboard.activity.HomeActivity"
    }
}
