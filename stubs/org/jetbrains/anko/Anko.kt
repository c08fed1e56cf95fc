// Stands in for Anko (org.jetbrains.anko: anko-commons), which no registry serves: the members the
// app calls, written from its callers: doAsync/uiThread, attempt, dip and find.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The receiver of a doAsync task; holds its owner weakly so a finished screen is not kept. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs task on a background thread; a throw goes to exceptionHandler (printed by default). */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = { it.printStackTrace() },
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
        }
    }
}

/** Runs f on the main thread with the owner, unless the owner is gone (then false). */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val owner = weakRef.get() ?: return false
    // A finishing Activity owner gives false here, while Anko's uiThread runs f for any live owner
    // and leaves that check to activityUiThread.
    if (owner is Activity && owner.isFinishing) return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(owner) else mainHandler.post { f(owner) }
    return true
}

/** The result of attempt: the value, or the throwable the block threw. */
class AttemptResult<out R, out T>(val value: R?, val error: Throwable?)

fun <T, R> T.attempt(f: T.() -> R): AttemptResult<R, T> =
    try {
        AttemptResult(f(), null)
    } catch (t: Throwable) {
        AttemptResult(null, t)
    }

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
