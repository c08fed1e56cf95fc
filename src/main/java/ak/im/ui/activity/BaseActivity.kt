/*
 * Base screen that hands lifecycle steps to an IBaseActivityImpl helper, logs each step with the
 * current date, and ties RxJava streams to the screen's lifetime. attachBaseContext applies the
 * LocaleManager locale before the activity is created. onCreate may mark the window secure and
 * then creates the helper. onStart prepares the decor view before starting the helper. onDestroy
 * destroys the helper, disposes the click stream and clears every disposable added through
 * addDisposable. Subclasses stop the automatic title refresh in onResume through doNotRefreshTitle
 * or its two aliases.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.Log
import ak.im.utils.LocaleManager
import ak.im.utils.TimeUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDisposeConverter
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity(), ActivityCallback, IBaseActivityHolder {

    /**
     * This activity (Java subclasses read it as a field).
     */
    @JvmField
    protected var context: Context = this
    /**
     * Log tag, taken from toString() once, when the instance is built.
     */
    private var tag: String
    /**
     * Set only by the setContentView(Int) override, to the window's android.R.id.content
     * container.
     */
    private var contentView: ViewGroup? = null
    /**
     * Set by subclasses that refresh their own title (as ActivitySupport's field of this name).
     */
    @JvmField
    protected var doNotRefreshTitle: Boolean = false

    /**
     * Set by subclasses that finish a restored instance at once, so onDestroy skips what init
     * would have set up (as ActivitySupport's field of this name).
     */
    @JvmField
    protected var mAbnormalStart: Boolean = false

    /**
     * A subclass's click or text-change stream; disposed when the activity is destroyed.
     */
    @JvmField
    protected var clickDispoable: Disposable? = null

    /**
     * Becomes true only when onCreate adds FLAG_SECURE to the window.
     */
    private var secureWindowFlagged: Boolean = false
    private var disposable: Disposable? = null
    /**
     * One helper per activity instance; it receives create, start, stop, destroy, decor-view setup
     * and title refresh calls.
     */
    private val iBaseActivityImpl: IBaseActivity = IBaseActivityImpl(this)

    init {
        tag = toString()
    }

    open fun getContext(): Context = context

    override fun getIBaseActivity(): IBaseActivity {
        return iBaseActivityImpl
    }

    /**
     * Gives a converter that disposes a stream when this activity reaches ON_DESTROY; the
     * lifecycle lookup must happen on the main thread.
     */
    @MainThread
    override fun <X> bindAutoDispose(): AutoDisposeConverter<X> {
        return AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                this,
                Lifecycle.Event.ON_DESTROY
            )
        )
    }

    /**
     * BaseActivity never disposes this slot itself; BaseInputActivity disposes it in onDestroy.
     */
    protected fun getDisposable() = disposable

    protected fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    /**
     * onDestroy calls clear(), which disposes every member but leaves the container usable.
     */
    private val addedDisposables = io.reactivex.disposables.CompositeDisposable()

    /** Keeps d until the screen is destroyed, then disposes of it. */
    protected fun addDisposable(d: Disposable) {
        addedDisposables.add(d)
    }

    protected fun setTitleRefreshSkipped(flag: Boolean) { doNotRefreshTitle = flag }

    /**
     * The same flag as doNotRefreshTitle, under the name Kotlin subclasses set.
     */
    protected var skipTitleRefresh: Boolean
        get() = doNotRefreshTitle
        set(value) { doNotRefreshTitle = value }

    /**
     * Closes the screen when the app is not in security mode.
     */
    protected fun finishWhenUnSe() {
        // In security mode the call does nothing and the screen stays open.
        if (!AKeyManager.isSecurity()) {
            finish()
        }
    }

    fun <T : View> find(activity: Activity, @IdRes id: Int): T {
        // The !! makes a missing id throw a NullPointerException instead of returning null.
        return activity.findViewById<T>(id)!!
    }

    fun <T : View> find(@IdRes id: Int): T = find(this, id)

    /**
     * Hides the given view; the JVM name keeps clear of SlideBaseActivity's View.gone().
     */
    @JvmName("goneView")
    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmName("visibleView")
    fun visible(view: View?) {
        view?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(tag, "on activity result--$localClassName")
        // Sets the application's app-lock flag to false before the result reaches super and the
        // subclasses.
        AKApplication.setIsNeedShowAppLock(false)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(bundle: Bundle?) {
        context = this
        val w: Window = window
        super.onCreate(bundle)
        val intent = this.intent
        // FLAG_SECURE is added only when all three checks pass. For example, a release build
        // started with start_mode_key true for a server that AKCAppConfiguration reports as not
        // secure gets FLAG_SECURE, which blocks screenshots of the window. A missing extra or a
        // debug build leaves the window unchanged.
        if (intent != null && intent.getBooleanExtra("start_mode_key", false)) {
            if (!AKApplication.isAppDebug()) {
                val acConfigInst = AKCAppConfiguration
                val serverId: String = AppConfigManager.getInstance().serverId
                if (!acConfigInst.isSecure(serverId)) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    secureWindowFlagged = true
                }
            }
        }
        // Runs after super.onCreate, so subclasses that call super first get a created helper.
        getIBaseActivity().create()
        // The !! throws if TimeUtils returns null. The same applies in every lifecycle log below.
        val curDateStr = TimeUtils.getCurDateStr()!!
        Log.d(tag, "onCreate on $curDateStr")
    }

    override fun onDestroy() {
        // super.onDestroy runs first, so AutoDispose streams bound to ON_DESTROY are disposed
        // before the helper and the manual disposables.
        super.onDestroy()
        val tagName = this.toString()
        val sb = StringBuilder()
        sb.append("onDestroy on ")
        val curDateStr = TimeUtils.getCurDateStr()!!
        sb.append(curDateStr)
        val msg = sb.toString()
        Log.d(tagName, msg)
        iBaseActivityImpl.destroy()
        clickDispoable?.dispose()
        addedDisposables.clear()
    }

    override fun onPause() {
        super.onPause()
        val tagName = this.toString()
        val sb = StringBuilder()
        sb.append("onPause on ")
        val curDateStr = TimeUtils.getCurDateStr()!!
        sb.append(curDateStr)
        val msg = sb.toString()
        Log.d(tagName, msg)
    }

    override fun onResume() {
        super.onResume()
        // A subclass can set the flag in onCreate to keep its own title from being overwritten on
        // each resume.
        if (!doNotRefreshTitle)
            getIBaseActivity().refreshTitleAndStatusBar()
        val info = this.toString()
        val msg = StringBuilder()
        msg.append("onResume on ")
        val curDateStr = TimeUtils.getCurDateStr()!!
        msg.append(curDateStr)
        val text = msg.toString()
        Log.d(info, text)
    }

    override fun onStart() {
        super.onStart()
        val curDateStr = TimeUtils.getCurDateStr()!!
        Log.d(tag, "onStart on $curDateStr")
        // Runs on every start, not only the first, and always before the helper's start().
        iBaseActivityImpl.initDecorView()
        iBaseActivityImpl.start()
    }

    override fun onStop() {
        super.onStop()
        val tagName = this.toString()
        val msg = "onStop on ${TimeUtils.getCurDateStr()!!}"
        Log.d(tagName, msg)
        iBaseActivityImpl.stop()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The content root is a ViewGroup, so the cast holds for any layout passed in.
        val androidContent = findViewById<View>(android.R.id.content) as ViewGroup
        contentView = androidContent
    }

    override fun attachBaseContext(newBase: Context) {
        var context: Context = newBase
        val res = newBase.resources
        val configuration = res.configuration
        val localeManager = LocaleManager.getInstance(newBase)
        val locale = localeManager.currentLocale
        // setLocale changes the Configuration held by the base resources. On API 24 and later a
        // new context is built from it, while older versions update the resources in place.
        configuration.setLocale(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = newBase.createConfigurationContext(configuration)
        } else {
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        super.attachBaseContext(context)
    }

    companion object
}
