/*
 * Shows a toast. When no context is passed, it falls back to the application context from
 * AppContextHolder, and the !! throws if that context is null.
 */
package ak.im.rx

import android.content.Context
import android.widget.Toast
import app.res.AppContextHolder
import java.lang.ref.WeakReference

internal object ToastHelper {
    /**
     * 用于展示 Toast
     */
    fun showToast(
        context: Context = WeakReference(AppContextHolder.get()).get()!!,
        message: String?,
        duration: Int = Toast.LENGTH_SHORT
    ) {
        Toast.makeText(context, message, duration).show()
    }

}
