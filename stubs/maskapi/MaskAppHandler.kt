// Stand-in for the disguise ("mask") app library's handler interface (the library is not in this
// tree and no registry serves it): the host app answers these calls from the disguise screen.
package maskapi

import android.app.Activity

interface MaskAppHandler {
    /** Switches the disguise app; false when refused. */
    fun changeApp(appName: String, passcode: String): Boolean
    /** The disguise screen got a passcode: true when it opens the real app. */
    fun exitApp(passcode: String): Boolean
    /** Shows the disguise app. */
    fun enterApp(): Boolean
    /** The disguise screen went away. */
    fun appDestroyed(): Boolean
    /** Wipes the real app's data; false when not supported. */
    fun selfDestruct(): Boolean
    /** The host's time in milliseconds. */
    fun now(): Long
    /** Whether the activity belongs to the disguise app. */
    fun inAppActivities(activity: Activity?): Boolean
}
