// Stand-in for the calculator disguise library's entry (`maskcalc`, not in this tree and not
// served): it opens the host's calculator screen when one is declared and tells which activities
// are its own.
package maskcalc

import android.app.Activity
import android.content.Context
import android.content.Intent
import logging.Logger
import maskapi.MaskAppHandler

object EnterpriseLoginView {
    /** The calculator screen the host declares (MaskManager's calc app launcher). */
    const val CALC_ACTIVITY = "ak.im.MaskCalcActivity"
    private var context: Context? = null
    private var logger: Logger? = null
    var handler: MaskAppHandler? = null
        private set

    fun init(context: Context, logger: Logger, handler: MaskAppHandler) {
        this.context = context.applicationContext ?: context
        this.logger = logger
        this.handler = handler
    }

    /**
     * Opens the calculator screen in a new task. Where the host declares none (the library's own
     * screen is not in this tree), the disguise ends at once: the handler hears appDestroyed.
     */
    fun enterApp() {
        val c = context ?: throw IllegalStateException("init first")
        val intent = Intent().setClassName(c, CALC_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (c.packageManager.resolveActivity(intent, 0) == null) {
            logger?.w("EnterpriseLoginView", "no calculator screen declared")
            handler?.appDestroyed()
            return
        }
        logger?.i("EnterpriseLoginView", "enter calculator")
        c.startActivity(intent)
    }

    /** The calculator's screens: the alias itself and the library's own package. */
    fun inAppActivities(activity: Activity): Boolean =
        activity.componentName.className == CALC_ACTIVITY || activity.javaClass.name.startsWith("maskcalc.")
}
