/*
 * Implements the shared behaviour that activities reach through IBaseActivity, acting on one
 * wrapped Activity's window, views and system services. It keeps one slot per kind of dialog
 * (alert, progress, menu, full-window), so a new alert dismisses the old one, the progress dialog
 * is reused, and destroy() dismisses them all. Bluetooth audio routing is spread over
 * initBluetooth, the bluetoothListener receiver, a per-connection SCO receiver and destroyBlue,
 * which share audioManager, connectStatus, scoReceiver and reconnectTime. bindIPCService binds a
 * service whose connection registers a callback and replays pending keys, and unbindIPCService
 * relies on it having run. Title and status bar colours follow useSecModeUI().
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.doc.DensityUtils
import ak.im.doc.IIpcService
import ak.im.doc.KVHandler
import ak.im.doc.ListenerCallback
import ak.im.event.BluetoothScoEvent
import ak.im.flavor.impl
import ak.im.listener2.IntResultCallback
import ak.im.listener2.SimpleCallback
import ak.im.listener2.SoftKeyboardListener
import ak.im.module.User
import ak.im.modules.akey.ASCKey
import ak.im.presenter2.PasscodeManager
import ak.im.rx.RxTransformers
import ak.im.rx.ToastHelper
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.NoticeManager
import ak.im.task.DeactivateAKeyPasscodeTask
import ak.im.ui.activity.settings.PasscodeActivity
import ak.im.ui.activity.settings.SecuritySettingActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.ScreenUtils
import ak.im.utils.ValueConverter
import ak.comm.IPCTaskManager
import ak.view.AKeyDialog
import ak.view.AKeyPGDialog
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.asim.protobuf.Akeychat
import com.github.ivbaranov.rxbluetooth.RxBluetooth
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions2.RxPermissions
import app.res.AppConstants
import app.res.ColorRes2
import app.res.DimenRes
import app.res.DrawableRes2
import app.res.ViewIds
import app.res.StringIds
import app.res.StyleResources
import app.util.gone
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * mActivity is the only host: every context, window, system service and findViewById call goes
 * through it, so each instance serves the activity it was built with.
 */
class IBaseActivityImpl(private var mActivity: Activity) : IBaseActivity {
   /**
    * Set to true by an ACL connected broadcast and to false by an ACL disconnected one.
    * applyAudioRouting starts SCO when this is true, even if the headset profile check reports no
    * connection.
    */
   var connectStatus: Boolean = false
   /**
    * Fetched on first need by getCurrentAudioMode, initBluetooth or applyAudioRouting.
    * bluetoothListener is only registered from initBluetooth after this is set, which the !! uses
    * inside the receivers depend on.
    */
   private var audioManager: AudioManager? = null
   /**
    * Created only below API level S. On S and above it stays null, so initBluetooth skips the
    * availability check and destroyBlue skips cancelDiscovery.
    */
   private var rxBluetooth: RxBluetooth? = null
   /**
    * Each initBluetooth call replaces this with a new CompositeDisposable; destroyBlue disposes
    * the current one.
    */
   private var bluetoothDisposable: CompositeDisposable? = null
   /**
    * Set by registerBlueListener and read by destroyBlue to decide whether bluetoothListener has
    * to be unregistered.
    */
   private var receiverRegistered = false
   /**
    * SCO state receiver for the latest ACL connection. Null means none is registered, and pending
    * SCO retries use that to stop.
    */
   private var scoReceiver: BroadcastReceiver? = null
   /**
    * Registered in create() for AppConstants.auKeyStatusUpdateAction and unregistered in
    * destroy(). It only forwards to securityChangedListener, so a broadcast does nothing until a
    * listener is registered.
    */
   private val mSecurityModeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
       override fun onReceive(context: Context, intent: Intent) {
           securityChangedListener?.callback()
       }
   }
   /**
    * Becomes true at the start of destroy() and is never reset. stopped follows start() and
    * stop().
    */
   private var destroyed = false
   private var stopped = false
   /**
    * One slot shared by all alert, hint and tip dialogs. Each show method dismisses what is here
    * before storing its new dialog, so only the latest one is tracked.
    */
   private var alertDialog: AKeyDialog? = null
   protected var securityChangedListener: SimpleCallback? = null
   /**
    * Last keyboard state reported to softKeyboardListener. Open and close callbacks fire only when
    * this changes, not on every layout pass.
    */
   private var keyboardOpen = false
   /**
    * Kept as one instance so initDecorView can add it and destroy() can remove the same object.
    */
   private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }
   private var softKeyboardListener: SoftKeyboardListener? = null
   /**
    * Built on first use, from getRxPermissions or requestPermission, with the wrapped activity.
    */
   private val mRxPermissions by lazy { RxPermissions(activity) }
   override fun getRxPermissions(): RxPermissions = mRxPermissions
   private var mPopupView: View? = null
   override fun getPopupView(): View? = mPopupView
   private var mPopupWindow: PopupWindow? = null
   override fun getPopupWindow(): PopupWindow? = mPopupWindow
   /**
    * Created on the first showPGDialog and then reused. Anything passed only to the constructor,
    * such as the hint flag, takes effect only on that first call.
    */
   private var pgDialog: AKeyPGDialog? = null
   /**
    * Only set by initDecorView. setStatusBarInSecurityMode, showSnackBar and removeSnackBarLayout
    * read this field rather than window.decorView.
    */
   private var decorView: View? = null
   /**
    * Shared by getMainHandler and showSnackBar, and whichever runs first creates it.
    * getMainHandler uses the main looper; showSnackBar uses the looper of the thread that calls
    * it.
    */
   private var handler: Handler? = null
   private var menuDialog: AKeyDialog? = null
   private var fullWindowDialog: AlertDialog? = null
   /**
    * Non-null only between onServiceConnected and onServiceDisconnected; getIPCService returns it
    * as is.
    */
   private var ipcService: IIpcService? = null
   private var ipcListener: KVHandler? = null
   /**
    * lateinit: set by bindIPCService and read by the connection and by unbindIPCService. Reading
    * it before any bind throws UninitializedPropertyAccessException.
    */
   private lateinit var ipcCallbackKey: String
   /**
    * Kept so cancelListenPhoneCall can pass the same listener with LISTEN_NONE. It is not cleared
    * afterwards.
    */
   private var phoneStateListener: PhoneStateListener? = null
   /**
    * When false, setStatusBarColor returns at once. That also blocks setStatusBarInPlainMode and
    * the colour step of setStatusBarInSecurityMode.
    */
   private var statusBarRefreshAllowed = true

    /**
     * Two tags with the same text: logTag for the media, snackbar and version logs, TAG for the
     * audio and Bluetooth logs.
     */
    private val logTag: String = "IBaseActivityImpl"
    val TAG: String = "IBaseActivityImpl"
    override fun getActivity(): Activity = mActivity
    override fun getContext(): Context = activity
    override fun getWindow(): Window = mActivity.window
    /**
     * Passed to the IPC service under ipcCallbackKey. Each key and value the service sends is
     * handed to IPCTaskManager, and only the length of the value is logged.
     */
    private class IBaseIpcCallback : ListenerCallback.Base() {
        override fun callback(key: String, value: String) {
            Log.i("IPCTaskManager","in iBase for check k:$key,v:${value.length}")
            IPCTaskManager.getInstance().handleKV(key,value)
        }
    }

    /**
     * True when a wired headset is on or Bluetooth SCO is on, false otherwise. The AudioManager is
     * fetched here if no other method has fetched it yet.
     */
    override fun getCurrentAudioMode(): Boolean {
            if (audioManager == null) {
                audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            }
            return audioManager!!.isWiredHeadsetOn || audioManager!!.isBluetoothScoOn
        }
    /**
     * Read from ScreenUtils on every access; the value is not cached.
     */
    val mStatusBarHeight: Int get() = ScreenUtils.getStatusBarHeight(mActivity)
    override fun getStatusBarHeight(): Int = mStatusBarHeight
    override fun getScreenHeight(): Int = ScreenUtils.screenHeight()
    override fun getScreenWidth(): Int = ScreenUtils.screenWidth()

    /**
     * Creates the handler lazily. If showSnackBar created the field first, this returns that
     * handler instead.
     */
    override fun getMainHandler(): Handler {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            return handler!!
        }

    override fun getIPCService(): IIpcService? = ipcService

    /**
     * Does nothing if listenPhoneCall was never called. Otherwise it unregisters the stored
     * listener by passing LISTEN_NONE.
     */
    override fun cancelListenPhoneCall() {
        phoneStateListener?.let {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm?.listen(it, PhoneStateListener.LISTEN_NONE)
        }
    }

   /**
    * Returns true when the file is unusable, after logging and showing a toast; false means the
    * caller may go on. A file that does not exist has length 0, so it counts as unusable too.
    */
   override fun checkMediaFile(mediaFile: File?): Boolean {
        if (mediaFile == null || mediaFile.length() == 0L) {
            Log.w(logTag, "media file error!")
            showToast(LocalizedStringUtil.getString(context,app.res.StringIds.media_file_error))
            return true
        }
        return false
    }

   /**
    * Acts only when some view has focus, since the window token comes from that view. The hide
    * flag is the one closeInput(View) uses.
    */
   override fun closeInput() {
        activity.currentFocus?.let {
            closeInput(it)
        }
    }

   /**
    * Pairs with destroy(), which unregisters the same receiver.
    */
   override fun create() {
        val securityModeFilter = IntentFilter()
        securityModeFilter.addAction(AppConstants.auKeyStatusUpdateAction)
        AkeyChatUtils.registerNewReceiver(activity, mSecurityModeReceiver, securityModeFilter)
    }

   /**
    * Sets destroyed first so isDestroyed reports true during the rest of teardown. Closing the
    * keyboard and the EMUI field reset are wrapped in try/catch, so a failure there cannot stop
    * the dialogs from being dismissed or the receiver from being unregistered.
    */
   override fun destroy() {
        destroyed = true
        // Uses ?. because initDecorView may never have been called.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        try {
            closeInput()
            fixEMUIEditTextMemoryLeak()
        }catch (e:Exception){
            e.printStackTrace()
        }
        dismissAlertDialog()
        dismissPGDialog()
        dismissMenuDialog()
        dismissFullWindowDialog()
        activity.unregisterReceiver(mSecurityModeReceiver)
        unregisterSoftKeyboardListener()
        // PasscodeManager.instance is a shared singleton, so this runs each time any host using
        // this class is destroyed.
        PasscodeManager.instance.onDestroy()
    }

   /**
    * Undoes initBluetooth and any SCO set up by bluetoothListener: SCO is turned off and stopped,
    * the audio mode goes back to normal, discovery is cancelled and the Rx subscriptions are
    * disposed. Clearing scoReceiver also makes any queued SCO retry return early.
    */
   override fun destroyBlue() {
        audioManager?.isBluetoothScoOn = false
        audioManager?.stopBluetoothSco()
        audioManager?.mode = AudioManager.MODE_NORMAL
        rxBluetooth?.cancelDiscovery()
        bluetoothDisposable?.dispose()
        scoReceiver?.let { activity.unregisterReceiver(it) }
        scoReceiver = null
        // bluetoothListener was registered for three filters. A single unregisterReceiver call
        // removes the receiver from all of them.
        if (receiverRegistered) {
            activity.unregisterReceiver(bluetoothListener)
        }
    }

   override fun dismissAlertDialog() {
        alertDialog?.dismiss()
    }

   override fun dismissFullWindowDialog() {
        fullWindowDialog?.dismiss()
    }

   override fun dismissMenuDialog() {
        menuDialog?.dismiss()
    }

   /**
    * Dismisses only while the dialog is showing. The instance is kept so the next showPGDialog
    * reuses it.
    */
   override fun dismissPGDialog() {
        pgDialog?.let {
            if (it.isShowing) {
                pgDialog!!.dismiss()
            }
        }
    }

   override fun dismissPopup() {
        popupWindow?.dismiss()
    }


   /**
    * Runs only where AKApplication.isEMUI() is true. It sets the InputMethodManager's private
    * field mLastSrvView to null by reflection, and swallows any failure, such as the field not
    * existing.
    */
   override fun fixEMUIEditTextMemoryLeak() {
        if(!AKApplication.isEMUI())return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                try {
            val declaredField = inputMethodManager.javaClass.getDeclaredField("mLastSrvView")
            declaredField.isAccessible = true
            declaredField.set(inputMethodManager, null)
        } catch (ignored: Exception) {}
    }

   /**
    * Unlike closeInput(View), this passes flags 0 instead of HIDE_NOT_ALWAYS, so the keyboard is
    * hidden even if it was shown with SHOW_FORCED.
    */
   override fun forceCloseInput() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        activity.currentFocus?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

   /**
    * Puts a new, unshown dialog in the alertDialog slot without dismissing the previous one, and
    * returns it for the caller to configure and show.
    */
   override fun generateAlertDialot(): AKeyDialog {
        alertDialog = AKeyDialog(context)
        return alertDialog!!
    }

   override fun getColor(resId: Int) = ContextCompat.getColor(context, resId)
    override fun getString(resId: Int) = LocalizedStringUtil.getString(context, resId)
    override fun getUserAKeyImage(u: User) = AkeyChatUtils.getUserAKeyImage(u)

   /**
    * Parses the last dotted part of a version string as a number. Example: "1.2.345dev" loses
    * "dev" to become "1.2.345", the text after the last dot is "345", and the result is 345. Text
    * that does not parse, such as "1.2.x", gives 0.
    */
   override fun getVerTime(ret: String): Long {
        var ret_temp = ret
        if (ret_temp.endsWith("dev")) {
            ret_temp = ret_temp.substring(0, ret_temp.length - 3)
            Log.i(logTag, "substring dev appVer :$ret_temp")
        }
        // With no dot, lastIndexOf returns -1, the start index becomes 0, and the whole string is
        // parsed.
        val temp = ret_temp.substring(ret_temp.lastIndexOf(".") + 1, ret_temp.length)
        return try {
            Integer.parseInt(temp).toLong()
        } catch (e : Throwable) {
            Log.i(logTag, "NumberFormatException ")
            0
        }
    }

   /**
    * Below API 23 (M) this does nothing, matching ownFloatWindowPermission, which returns true
    * there. The package: URI opens the overlay setting for this app. If starting the activity
    * throws, the error is printed and ignored.
    */
   override fun gotoFloatingWindowSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun hideRightText() {
        activity.findViewById<TextView>(ViewIds.tv_right)?.gone()
    }

    /**
     * Fetches the AudioManager and registers bluetoothListener. If a headset is already connected,
     * audio is routed to it at once; later connections are handled by the receiver.
     */
    override fun initBluetooth() {
        if (audioManager == null) {
            audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        bluetoothDisposable = CompositeDisposable()
        // VERSION_CODES.S is API 31. The null check keeps an existing RxBluetooth across repeated
        // calls.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.S&&rxBluetooth==null) {
            rxBluetooth = RxBluetooth(activity)
        }
        // Returns before any receiver is registered, so receiverRegistered stays false and
        // destroyBlue skips bluetoothListener.
        if (rxBluetooth != null && !rxBluetooth!!.isBluetoothAvailable) {
            Log.d(TAG, "Bluetooth is not supported!")
            return
        }
        registerBlueListener()
        // Uses the headset profile state only; connectStatus plays no part in this check.
        if (!isBluetoothHeadsetConnected()) {
            Log.d(TAG, "Unable Bluetooth")
        } else {
            Log.d(TAG, "Enable Bluetooth")
            applyAudioRouting()
        }
    }

   /**
    * Safe to call repeatedly: the layout listener is added only the first time, when decorView is
    * still null.
    */
   override fun initDecorView() {
        if (decorView == null) {
            decorView = window.decorView
            decorView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

   /**
    * Only stores the references. Showing is up to the caller, and dismissPopup dismisses the
    * stored window.
    */
   override fun initPopup(pw: View, popupWindow: PopupWindow) {
        mPopupView = pw
        mPopupWindow = popupWindow
    }

   override fun isAllowSendNotification(): Boolean {
        return NoticeManager.getInstance().isAllowSendNotification
    }

   override fun isDestroyed(): Boolean {
        return destroyed
    }

   override fun isStoped(): Boolean {
        return stopped
    }

   /**
    * Only call state events are delivered to the listener. The listener is stored so
    * cancelListenPhoneCall can remove it.
    */
   override fun listenPhoneCall(listener: PhoneStateListener?) {
        phoneStateListener = listener
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }

   /**
    * The checks run in order and the first match wins. Security mode already on is closed through
    * DeactivateAKeyPasscodeTask; no bound key shows the binding alert; the wxt flavor with a bound
    * ASCKey checks the safety card first; no working key shows a wait toast; anything else goes to
    * openSecMode.
    */
   override fun openOrCloseSecMode(listener: IntResultCallback) {
        if (AKeyManager.isSecurity()) {
            val plainModeEnabled = AppConfigManager.getInstance().isSupportPlainMode()
            var deactivateAKeyPasscodeTask :DeactivateAKeyPasscodeTask?=null
                // The task reports its outcome through the lambda. showSecModeStopToast shows a
                // toast only when plain mode is supported.
                deactivateAKeyPasscodeTask = DeactivateAKeyPasscodeTask(context, {success ->
                showSecModeStopToast(plainModeEnabled, success)
            }, plainModeEnabled)
            deactivateAKeyPasscodeTask.exec()
        } else if (!AKeyManager.getInstance().isBindAKey) {
            // The confirm button of this alert opens SecuritySettingActivity.
            val str = LocalizedStringUtil.getString(context,app.res.StringIds.akey_binding_notify_2)
            showBindingAlertDialog(str)
        } else if (impl.isFlavor("wxt") && ASCKey.isBindingASCKey()) {
            val ascKey = ASCKey.newInstance()
            ascKey.checkSafetyCard()
                    .compose(RxTransformers.applyObservableAsync())
                .subscribe(
                    { result -> onSecModeCheckResult(listener, result) }
                ) { e -> onSecModeCheckError(e) }
        } else if (AKeyManager.getInstance().workingAKey == null) {
            // A key is bound but none is working yet: the user is asked to wait and nothing else
            // happens.
            showToast(app.res.StringIds.initializing_pls_wait)
        } else {
            openSecMode(listener)
        }
    }

   /**
    * Reports to the listener only on the direct path. The passcode path hands control to
    * PasscodeManager instead.
    */
   override fun openSecMode(listener: IntResultCallback) {
        // With the passcode switch on, PasscodeManager handles confirmation for the OpenSafeMode
        // operation with the arguments 40 and null.
        if (AKeyManager.getInstance().isPasscodeSwitchOn) {//show passcode confirm view
            PasscodeManager.instance.queryUserASKeyDataState(this, Akeychat.SecurityOperate.OpenSafeMode, 40, null)
        } else if (AKeyManager.getInstance().setSecMode(context, "running_switch_on")) {
            showToast(LocalizedStringUtil.getString(context, app.res.StringIds.sec_mode_running))
            listener.onResult(3)
        }
    }


    override fun ownFloatWindowPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(activity)
        } else {
            true
        }
    }

    /**
     * Restyles the shared title bar for the current mode and sizes the fake status bar. Every view
     * lookup may return null when a layout lacks that id, hence the ?. calls and is checks.
     */
    override fun refreshTitleAndStatusBar() {
        val mainHead = activity.findViewById<View>(ViewIds.main_head)
        val tvTitleBack = activity.findViewById<View>(ViewIds.tv_title_back)

        if (tvTitleBack is TextView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTitleBack.setTextColor(context.resources.getColor(ColorRes2.sec_title_txt_color, null))
            } else {
                tvTitleBack.setTextColor(context.resources.getColor(ColorRes2.sec_title_txt_color))
            }
        }
        val tvFakeBar = activity.findViewById<ImageView>(ViewIds.iv_fake_bar)
        val titleLayout = activity.findViewById<LinearLayout>(ViewIds.ll_title)
        // Example: a status bar of 72 px and a title_body_height of 144 px make the fake bar 72 px
        // tall and the title layout 216 px tall.
        val statusBarHeight = ScreenUtils.getStatusBarHeight(activity)
        tvFakeBar?.layoutParams?.height = statusBarHeight
        titleLayout?.layoutParams?.height = statusBarHeight + context.resources.getDimensionPixelSize(DimenRes.title_body_height)

        val llDoing = activity.findViewById<View>(ViewIds.iv_other_op)
        val ivShare = activity.findViewById<View>(ViewIds.iv_title_share)
        val ivSearch = activity.findViewById<View>(ViewIds.iv_title_search)
        val ivClose = activity.findViewById<View>(ViewIds.iv_title_close)
        val tvRight = activity.findViewById<TextView>(ViewIds.tv_right)
        val backText = activity.findViewById<TextView>(ViewIds.tv_title_back)
        // useSecModeUI picks one of two resource sets (sec_ or unsec_), and both branches style
        // the same views.
        if (useSecModeUI()) {
            mainHead?.setBackgroundColor(activity.resources.getColor(ColorRes2.sec_title_unpress))
            tvTitleBack?.setBackgroundResource(DrawableRes2.sec_title_selector)
            tvRight?.setBackgroundResource(DrawableRes2.sec_title_selector)
            AkeyChatUtils.setTextColor(tvRight,ColorRes2.sec_title_txt_color)
            llDoing?.setBackgroundResource(DrawableRes2.sec_title_selector)
            tvFakeBar?.setBackgroundResource(ColorRes2.sec_title_unpress)
            if (tvTitleBack is TextView) {
                // The back arrow drawable is set only when the layout has no close icon view.
                if (ivClose == null) {
                    setLeftTextDrawableLeft(backText, app.res.DrawableRes2.left_sv)
                }
                tvTitleBack.setTextColor(ContextCompat.getColor(context,ColorRes2.sec_title_txt_color))
            }
            if (ivShare is ImageView) {
                ivShare.setImageResource(DrawableRes2.ic_share)
            }
            if (llDoing is ImageView) {
                llDoing.setImageResource(DrawableRes2.ic_other_op)
            }
            if (ivSearch is ImageView) {
                ivSearch.setImageResource(DrawableRes2.ic_search)
            }

            if (ivClose is ImageView) {
                ivClose.setImageResource(DrawableRes2.ic_web_close)
            }
            // The security branch sets the status bar after the views, the plain branch before
            // them. Either way allowRefreshSystemStatusBar(false) can suppress the colour change.
            setStatusBarInSecurityMode()
        } else {
            setStatusBarInPlainMode()
            mainHead?.setBackgroundColor(activity.resources.getColor(ColorRes2.unsec_title_unpress))
            tvFakeBar?.setBackgroundResource(ColorRes2.unsec_title_unpress)
            tvTitleBack?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            llDoing?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            tvRight?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            AkeyChatUtils.setTextColor(tvRight,ColorRes2.unsec_title_txt_color)
            if (tvTitleBack is TextView) {
                if (ivClose == null) {
                    setLeftTextDrawableLeft(backText, app.res.DrawableRes2.ic_back_white)
                }
                tvTitleBack.setTextColor(ContextCompat.getColor(context,ColorRes2.unsec_title_txt_color))
            }
            if (ivShare is ImageView) {
                ivShare.setImageResource(DrawableRes2.ic_share_unse)
            }
            if (llDoing is ImageView) {
                llDoing.setImageResource(DrawableRes2.ic_other_op_unse)
            }
            if (ivSearch is ImageView) {
                ivSearch.setImageResource(DrawableRes2.ic_search_unse)
            }
            if (ivClose is ImageView) {
                ivClose.setImageResource(DrawableRes2.ic_web_close_unse)
            }
        }
        // The security listener is notified after every refresh, as well as through the broadcast
        // path in mSecurityModeReceiver.
        if (securityChangedListener != null) securityChangedListener!!.callback()
    }

   override fun registerSecurityChangedListener(l: SimpleCallback) {
        securityChangedListener = l
    }

   override fun registerSoftKeyboardListener(listener: SoftKeyboardListener) {
        softKeyboardListener = listener
    }

   /**
    * Sets FLAG_FULLSCREEN on the same Window that requestFullScreenFlag uses through
    * activity.window.
    */
   override fun requestFullScreen() {
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

   /**
    * Example: requestLightStatus true on API 23 or above gives LIGHT_STATUS_BAR, LAYOUT_FULLSCREEN
    * and LAYOUT_STABLE; otherwise only the last two. The assignment replaces every other
    * systemUiVisibility flag.
    */
   override fun requestFullScreenAndLayoutStable(requestLightStatus: Boolean) {
        val apiLevel = Build.VERSION.SDK_INT
        window.decorView.systemUiVisibility = if (requestLightStatus && apiLevel >= Build.VERSION_CODES.M) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        //设置statusBar 透明
        window.statusBarColor = Color.TRANSPARENT
    }

   override fun requestFullScreenFlag() {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

   /**
    * Applies only on API 23 or above and only in the security UI. It replaces all
    * systemUiVisibility flags with the light status bar flag; in plain mode the flags are left as
    * they are.
    */
   override fun requestLightStatusBar() {
        val apiLevel = Build.VERSION.SDK_INT
        if (apiLevel >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            if (apiLevel >= Build.VERSION_CODES.M&&useSecModeUI()) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

   /**
    * Emits true only if every requested permission is granted.
    */
   override fun requestPermission(vararg permission: String): Observable<Boolean> {
        return rxPermissions.request(*permission)
    }

   /**
    * Replaces all systemUiVisibility flags with LAYOUT_STABLE alone, which clears any light status
    * bar flag set earlier.
    */
   override fun requestStatusStable() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        //设置statusBar 透明
        window.statusBarColor = Color.TRANSPARENT
    }

   override fun setBackText(i: Int) {
        setBackText(getString(i))
    }

   override fun setBackText(s: String?) {
        val tvBack = activity.findViewById<TextView>(ViewIds.tv_title_back)
        if (tvBack != null) {
            tvBack.text = s
        }
    }

   /**
    * Sizes the drawable to 25 by 23 dp converted to pixels and places it on the start side: left
    * in left-to-right layouts, right in right-to-left ones. A null view or a drawable that cannot
    * be resolved makes the call do nothing visible.
    */
   override fun setLeftTextDrawableLeft(view: TextView?, src: Int) {
        val drawable = ContextCompat.getDrawable(context, src)
        val width = DensityUtils.dipToPx(context, 25f)
        val heigth = DensityUtils.dipToPx(context, 23f)
        drawable?.setBounds(0, 0, width, heigth)
        view?.setCompoundDrawablesRelative(drawable, null, null, null)
    }

   override fun setRightText(i: Int) {
        setRightText(getString(i))
    }

   /**
    * color is a colour resource id, not an ARGB value; ContextCompat resolves it.
    * FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because the
    * platform ignores statusBarColor otherwise.
    */
   override fun setStatusBarColor(color: Int) {
        if (!statusBarRefreshAllowed) return
        // 当调用此方法时，要设置的color改变状态栏颜色
        // 表示提供的状态栏大小将包括对系统栏的装饰（如背景框）
        // 添加更新状态栏背景的标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 将状态栏颜色设置为颜色
        window.statusBarColor = ContextCompat.getColor(context, color)
    }

   override fun setStatusBarInPlainMode() {
        setStatusBarColor(ColorRes2.unsec_title_unpress)
    }

   /**
    * Uses the decorView field, so without initDecorView the light flag is skipped but the colour
    * is still set.
    */
   override fun setStatusBarInSecurityMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setStatusBarColor(ColorRes2.sec_title_unpress)
    }

    override fun setStatusBarToTransparentByWindow() {
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun showAlertDialog(content: String, ok: View.OnClickListener) {
        showAlertDialog(content, ok, object : View.OnClickListener {
            override fun onClick(view: View) {
                onAlertDismissClick(view)
            }
        })
    }

   /**
    * Confirm dismisses the dialog and opens SecuritySettingActivity; cancel only dismisses.
    */
   override fun showBindingAlertDialog(message: String) {
        showAlertDialog(message, object : View.OnClickListener {
            override fun onClick(v: View) {
                onOpenSecuritySettingsClick(v)
            }
        }, object : View.OnClickListener {
            override fun onClick(view: View) {
                onBindingDismissClick(view)
            }
        })
    }

   override fun showFloatWindowLimitHint() {
        val content = LocalizedStringUtil.getString(context, app.res.StringIds.permission_deny_float_window)
        showAlertDialog(content, object : View.OnClickListener {
            override fun onClick(v: View) {
                onFloatingWindowSettingsClick(v)
            }
        }, object : View.OnClickListener {
            override fun onClick(v: View) {
                onFloatingWindowCancelClick(v)
            }
        })
    }

   override fun showFullWindowDialog(view: View?) {
        showFullWindowDialog(view, Gravity.BOTTOM)
    }

   /**
    * Shows a single ensure button that closes the dialog. context and activity are the same object
    * here, so using activity changes nothing.
    */
   override fun showHintDialog(content: String) {
        alertDialog?.dismiss()
        alertDialog = AKeyDialog(activity)
        alertDialog!!.setTip(content)
        alertDialog!!.setPositiveButton(LocalizedStringUtil.getString(context, app.res.StringIds.ensure), View.OnClickListener { onHintDismissClick(it) })
        alertDialog!!.show()
    }

   override fun showMenuDialog(layoutId: Int): View {
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        return showMenuDialog(view)
    }

   /**
    * An empty or null hint falls back to the localized permission_deny_notification text. Go to
    * settings opens the application settings through AkeyChatUtils.
    */
   override fun showNotificationLimitHint(hint: String) {
        val message = if (TextUtils.isEmpty(hint)) {
            LocalizedStringUtil.getString(context, app.res.StringIds.permission_deny_notification)
        } else {
            hint
        }
        val goSetting = LocalizedStringUtil.getString(context, app.res.StringIds.go_setting)
        val cancel = LocalizedStringUtil.getString(context, app.res.StringIds.cancel)
        showAlertDialog(message, goSetting, cancel, object : View.OnClickListener {
            override fun onClick(v: View) {
                onNotificationSettingsClick(v)
            }
        }, object : View.OnClickListener {
            override fun onClick(v: View) {
                onNotificationCancelClick(v)
            }
        })
    }

   override fun showPGDialog(i: Int) {
        showPGDialog(LocalizedStringUtil.getString(this, i))
    }

   /**
    * type is both the mod_type extra and the request code, so the result that comes back carries
    * the same number.
    */
   override fun showPasscodeInputView(type: Int) {
        val intent = Intent(activity, PasscodeActivity::class.java)
        intent.putExtra("mod_type", type)
        activity.startActivityForResult(intent, type)
    }

    override fun showSnackBar(hint: String) {
        showSnackBar(hint, null, null)
    }

    override fun showTIPAlertDialog(content: String, ok: View.OnClickListener) {
        showTIPAlertDialog(content, LocalizedStringUtil.getString(context, app.res.StringIds.ensure), ok)
    }

   /**
    * The colours are swapped relative to their names: btn_negative_dialog_ios is passed as
    * tipColor, which colours the positive button, and btn_positive_dialog_ios colours the negative
    * one.
    */
   override fun showTIPAlertDialogReverseColor(content: String?, ok: String?, ok1: View.OnClickListener?) {
        showTIPAlertDialog(content, ok, ColorRes2.btn_negative_dialog_ios, ColorRes2.btn_positive_dialog_ios, ok1)
    }

   override fun showToast(i: Int) {
        showToast(LocalizedStringUtil.getString(activity, i))
    }

   override fun start() {
        stopped = false
    }

   override fun stop() {
        stopped = true
    }

   override fun translucentNavigatorBar() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

   override fun translucentStatusBar() {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

   /**
    * Requires a prior bindIPCService, which sets ipcCallbackKey and ipcConnection's binding.
    * ipcService is not cleared here.
    */
   override fun unbindIPCService() {
        ipcService?.unregisterCallBack(ipcCallbackKey)
        context.unbindService(ipcConnection)
    }

   override fun unregisterSoftKeyboardListener() {
        softKeyboardListener = null
    }

   /**
    * Example: a density of 3.0 and a fontScale of 1.2 give a scaledDensity of 3.6. The live
    * DisplayMetrics and Configuration objects are edited in place.
    */
   override fun useAKTextScale(fontScale: Float) {
        val res = activity.resources
        val metrics = activity.theme.resources.displayMetrics
        metrics.scaledDensity = metrics.density * fontScale
        val config = res.configuration
        config.fontScale = fontScale
    }

   /**
    * True in security mode, and also before the app has ever logged in, so first-run screens use
    * the security styling.
    */
   override fun useSecModeUI() = AKeyManager.isSecurity() || !AKApplication.isAppHadLogin()

    override fun defaultClickEventResponseTime() = 500L

    override fun setRightText(s: String?) {
        setRightText(s,null)
    }

   /**
    * Has a title, message and cancel button; cancel dismisses through onAlertCancelClick and ok is
    * the caller's listener.
    */
   override fun showAlertDialog(title: String, content: String, ok: View.OnClickListener): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setMessage(content)
        alertDialog!!.setTitle(title)
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setNegativeButton(LocalizedStringUtil.getString(context, app.res.StringIds.cancel), View.OnClickListener { onAlertCancelClick(it) })
        alertDialog!!.setPositiveButton(LocalizedStringUtil.getString(context, app.res.StringIds.ensure), ok)
        alertDialog!!.show()
        return alertDialog!!
    }

   /**
    * The dialog is shown before setContentView and before the window is changed, so the window
    * changes apply to the shown dialog. ColorDrawable(0) gives a transparent background. The width
    * matches the screen and the height wraps the content, placed by gravity (BOTTOM by default).
    */
   override fun showFullWindowDialog(view: View?, gravity: Int) {
        fullWindowDialog = AlertDialog.Builder(context).create()
        fullWindowDialog!!.window?.attributes?.windowAnimations = app.res.StyleResources.AnimBottom // 设置窗口弹出动画
        fullWindowDialog!!.show()
        view?.fitsSystemWindows = true
        fullWindowDialog!!.setContentView(view!!) //内容view
        val window = fullWindowDialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(0))// 设置背景透明
        window?.decorView?.setPadding(0, 0, 0, 0)//消除边距
        window?.setGravity(gravity)// 设置位置
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)// 设置整体大小
    }

   /**
    * The hint flag reaches AKeyPGDialog only when the dialog is first created. This overload
    * always makes the dialog non-cancelable.
    */
   override fun showPGDialog(content: Int, hint: Boolean) {
        if (pgDialog == null) {
            pgDialog = AKeyPGDialog(activity, hint)
        }
        pgDialog?.setHintText(LocalizedStringUtil.getString(context, content))
        pgDialog?.setCancelable(false)
        pgDialog?.show()
    }

   /**
    * Non-AppCompat activities get a toast instead. Otherwise a CoordinatorLayout is added to the
    * decorView field (set by initDecorView) as the snackbar's anchor, pushed up by a 60 dp bottom
    * margin, and removed again after 2000 ms.
    */
   override fun showSnackBar(hint: String, btnHint: String?, listener: View.OnClickListener?) {
        if (activity !is AppCompatActivity) {
            Log.w(logTag, "illegal app do not show snack bar show toast")
            showToast(hint)
            return
        }
        val view = CoordinatorLayout(context)
        (decorView as ViewGroup).addView(view)
        val snackbar = Snackbar.make(view, hint, Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar.view
        snackbarLayout.setBackgroundColor(context.resources.getColor(ColorRes2.sec_title_unpress))
        val id = com.google.android.material.R.id.snackbar_text
        val textView = snackbarLayout.findViewById<TextView>(id)
        textView.setTextColor(context.resources.getColor(ColorRes2.white))
        val lp = view.layoutParams as FrameLayout.LayoutParams
        lp.bottomMargin = ValueConverter.dip2px(60f)
        // An action button is added only when both btnHint is non-empty and a listener is given.
        if (!TextUtils.isEmpty(btnHint) && listener != null) {
            snackbar.setAction(btnHint, listener)
            snackbar.setActionTextColor(Color.RED)
        }
        snackbar.show()
        // Handler() binds to the calling thread's looper. If this creates the shared field,
        // getMainHandler returns this handler afterwards.
        if (handler == null) {
            handler = Handler()
        }
        handler!!.postDelayed({removeSnackBarLayout(view)},2000L)
    }

   override fun showTIPAlertDialog(content: String, okName: String?, ok: View.OnClickListener) {
        showTIPAlertDialog(content, okName, -1, ok)
    }

    /**
     * Null or empty text is ignored. The toast uses the application context rather than the
     * activity.
     */
    override fun showToast(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            ToastHelper.showToast(AKApplication.sContext, s)
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen. A null view
     * passes a null token.
     */
    override fun closeInput(view :View?) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

   /**
    * Sets the text and replaces the click listener together; a null listener clears it. Layouts
    * without tv_right are left unchanged.
    */
   override fun setRightText(s: String?, onClickListener: View.OnClickListener?) {
        val tvRight = activity.findViewById<TextView>(ViewIds.tv_right)
        if (tvRight != null) {
            tvRight.text = s
            tvRight.setOnClickListener(onClickListener)
        }
    }

    override fun showTIPAlertDialog(content: String, okName: String?, tipColor: Int, ok: View.OnClickListener) {
        showTIPAlertDialog(content, okName, tipColor, -1, ok)
    }

   /**
    * Stores a new dialog in menuDialog each time without dismissing the previous one, passing 236
    * to setViewWidth. Returns the same view so callers can look up children in it.
    */
   override fun showMenuDialog( layoutView: View): View {
        menuDialog = AKeyDialog(context)
        menuDialog!!.setView(layoutView)?.setViewWidth(236)?.setCanceledOnTouchOutside(true)?.show()
        return layoutView
    }

   /**
    * All the showTIPAlertDialog overloads end here. tipColor colours the positive button and
    * ok1Color the negative one; the shorter overloads pass -1 for any colour they do not take.
    */
   override fun showTIPAlertDialog(content: String?, ok: String?, tipColor: Int, ok1Color: Int, ok1: View.OnClickListener?) {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        var okName = ok
        // A null or empty ok falls back to the localized ensure label, so okName!! below cannot
        // fail.
        if (TextUtils.isEmpty(ok)) {
            okName = LocalizedStringUtil.getString(context, app.res.StringIds.ensure)
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setTip(content).setCanceledOnTouchOutside(true)
                .setNegativeButton(LocalizedStringUtil.getString(context, app.res.StringIds.cancel), View.OnClickListener { onTipCancelClick(it) }, ok1Color)
                .setPositiveButton(okName!!, tipColor, ok1).show()
    }

    /**
     * This handler and the ones below all dismiss through dismissAlertDialog, which closes
     * whatever dialog the slot holds when the button is clicked.
     */
    private fun onBindingDismissClick(view: View) {
        dismissAlertDialog()
    }

    override fun showPGDialog(type: String?, message: String) {
        showPGDialog(type, message, false)
    }

    private fun onFloatingWindowSettingsClick(view: View){
        dismissAlertDialog()
        gotoFloatingWindowSettings()
    }

    private fun onFloatingWindowCancelClick(view: View) {
        dismissAlertDialog()
    }

    private fun onHintDismissClick(view: View){
        alertDialog?.dismiss()
    }

    private fun onAlertDismissClick(view: View) {
        dismissAlertDialog()
    }

    private fun onAlertCancelClick(view: View) {
        dismissAlertDialog()
    }

    private fun onNotificationSettingsClick(view: View) {
        dismissAlertDialog()
        AkeyChatUtils.gotoApplicationSetting()
    }

    override fun showPGDialog(type: String?, message: String, ver: Boolean) {
        showPGDialog(type, message, ver,false)
    }

    private fun onNotificationCancelClick(view: View){
        dismissAlertDialog()
    }

    /**
     * Dismisses the binding alert before starting SecuritySettingActivity.
     */
    private fun onOpenSecuritySettingsClick(view: View) {
        dismissAlertDialog()
        val intent = Intent()
        intent.setClass(context, SecuritySettingActivity::class.java)
        activity.startActivity(intent)
    }

   /**
    * Reuses or creates the progress dialog; a non-empty type becomes its title. vertical is passed
    * to setCancelable.
    */
   override fun showPGDialog(type: String?, content: String?, vertical: Boolean, autoDismiss:Boolean) {
        if (pgDialog == null) {
            pgDialog = AKeyPGDialog(activity)
        }
        if (!TextUtils.isEmpty(type)) {
            pgDialog?.setTitle(type)
        }
        // With empty content the title may already have been updated, but the dialog is not shown.
        if (TextUtils.isEmpty(content)) {
            return
        }
        pgDialog?.setHintText(content)
        pgDialog?.setCancelable(vertical)
        // With autoDismiss the dialog is shown through regularShow with 10000 instead of show().
        if(autoDismiss){
            pgDialog?.regularShow(10000)
        }else {
            pgDialog?.show()
        }
    }

    override fun showPGDialog(message: String) {
        showPGDialog(null, message)
    }

    /**
     * Removes the snackbar host that showSnackBar added to the same decorView field.
     */
    private fun removeSnackBarLayout(view: CoordinatorLayout) {
        (decorView as ViewGroup).removeView(view)
    }

    private fun onTipCancelClick(view: View) {
        dismissAlertDialog()
    }

    /**
     * Checks the HEADSET profile of the default adapter. Only STATE_CONNECTED counts; a headset
     * that is still connecting gives false.
     */
    private fun isBluetoothHeadsetConnected(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(
                BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
    }

   override fun showAlertDialog(content: String, ok: View.OnClickListener, cancel: View.OnClickListener): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setTip(content)
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setNegativeButton(LocalizedStringUtil.getString(context, app.res.StringIds.cancel), cancel)
        alertDialog!!.setPositiveButton(LocalizedStringUtil.getString(context, app.res.StringIds.ensure), ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    /**
     * Compares the visible frame with the root height. Example: a root of 2000 px, a visible frame
     * of 1100 px and a status bar of 80 px leave 820 px. That is more than 2000 shr 2 = 500, so
     * the keyboard counts as open.
     */
    private fun onGlobalLayout() {
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val screenHeight = window.decorView.rootView.height
        val statusBarHeight = ScreenUtils.getStatusBarHeight(activity)
        val heightDifference = screenHeight - r.height() - statusBarHeight
        // With no listener registered, keyboardOpen is not updated, so the first change after
        // registering is reported from the old state.
        if (heightDifference > screenHeight shr 2) { //软键盘弹出
            softKeyboardListener?.let {
                if (!keyboardOpen) {
                    keyboardOpen = true
                    it.softKeyboardOpen()
                }
            }
        } else {
            softKeyboardListener?.let {
                if (keyboardOpen) {
                    keyboardOpen = false
                    it.softKeyboardClose()
                }
            }
        }
    }


    /**
     * An empty title shows the content as a tip; otherwise title and message are set separately.
     * Both buttons get the caller's labels and colours.
     */
    override fun showAlertDialog(title: String, content: String, okName: String, cancelName: String,
                        okColor: Int, cancelColor: Int, ok: View.OnClickListener, cancel: View.OnClickListener): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(activity)
        if (title.isEmpty()) {
            alertDialog!!.setTip(content)
        } else {
            alertDialog!!.setTitle(title)
            alertDialog!!.setMessage(content)
        }
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setNegativeButton(cancelName, cancel, cancelColor)
        alertDialog!!.setPositiveButton(okName, okColor, ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    /**
     * Single-button tip dialog: only the positive button is added.
     */
    override fun showAlertDialog(content: String, okName: String, ok: View.OnClickListener, isOnlyOneBtn: Boolean): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setTip(content)
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setPositiveButton(okName, ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    /**
     * Like the single-button variant above, but with a separate title and message.
     */
    override fun showAlertDialog(title: String, content: String, okName: String, ok: View.OnClickListener, isOnlyOneBtn: Boolean): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setTitle(title)
        alertDialog!!.setMessage(content)
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setPositiveButton(okName, ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    override fun isDestroyOldVersion(): Boolean =false
    private var audioMode = AudioManager.MODE_IN_COMMUNICATION

    private fun onSecModeCheckResult(listener: IntResultCallback, result: Boolean) {
        if (result) {
            openSecMode(listener)
        } else {
            showToast(LocalizedStringUtil.getString(context, app.res.StringIds.asck_safetycard_different))
        }
    }

    private fun onSecModeCheckError(e: Throwable) {
        showToast(e.message)
    }

    /**
     * The dismiss listener is set before show, so it also fires when another alert replaces this
     * one through dismissAlertDialog.
     */
    override fun showAlertDialog(content: String, okName: String, ok: View.OnClickListener,
                        isOnlyOneBtn: Boolean, listener: DialogInterface.OnDismissListener): AKeyDialog {

        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setOnDismissListener(listener)
        alertDialog!!.setTip(content)
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setPositiveButton(okName, ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    override fun showAlertDialog(content: String, okName: String, cancelName: String,
                        ok: View.OnClickListener, cancel: View.OnClickListener): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setTip(content)
        alertDialog!!.setCanceledOnTouchOutside(true)
        alertDialog!!.setNegativeButton(cancelName, cancel)
        alertDialog!!.setPositiveButton(okName, ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    /**
     * canCancel only controls dismissal by touching outside; both buttons are always added.
     */
    override fun showAlertDialog(content: String, okName: String, cancelName: String,
                        ok: View.OnClickListener, cancel: View.OnClickListener, canCancel: Boolean): AKeyDialog {
        if (alertDialog != null) {
            dismissAlertDialog()
        }
        alertDialog = AKeyDialog(context)
        alertDialog!!.setTip(content)
        alertDialog!!.setCanceledOnTouchOutside(canCancel)
        alertDialog!!.setNegativeButton(cancelName, cancel)
        alertDialog!!.setPositiveButton(okName, ok)
        alertDialog!!.show()
        return alertDialog!!
    }

    /**
     * Filled by bindIPCService. Only the keys are replayed on connection, and the entries stay in
     * the map, so a later reconnection replays them again and repeated binds add to the same map.
     */
    private val pendingKeyValues = hashMapOf<String, String>()

    /**
     * Forces communication mode, restarts SCO when a headset is known, and turns the speakerphone
     * off in every case.
     */
    private fun applyAudioRouting() {
        audioMode = AudioManager.MODE_IN_COMMUNICATION
        if (audioManager == null) {
            audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        Log.i(TAG,"isBluetoothSco 2:${audioManager!!.isBluetoothScoOn},has bluetooth ${isBluetoothHeadsetConnected()},audioManager!!.mode is ${audioManager!!.mode}")
        audioManager!!.mode = audioMode
        // An active SCO link is stopped first, so the start below is a new request.
        if (audioManager!!.isBluetoothScoOn) {
            audioManager!!.stopBluetoothSco()
        }
        // connectStatus covers the case where an ACL connected broadcast arrived but the headset
        // profile is not yet reported as connected.
        if (isBluetoothHeadsetConnected() || connectStatus) {
            Log.i(TAG, "need start BluetoothSco")
            audioManager!!.startBluetoothSco()
            audioManager!!.isBluetoothScoOn= true
        }
        audioManager!!.isSpeakerphoneOn = false
    }

    private val ipcConnection = IPConnection()

    private fun showSecModeStopToast(isPlain: Boolean, isSuccess: Boolean) {
        if (isPlain) {
            if (isSuccess) {
                showToast(app.res.StringIds.sec_mode_stop)
            } else {
                showToast(app.res.StringIds.sec_mode_stop_failed)
            }
        }
    }

    /**
     * Inner class so it can write ipcService and read ipcCallbackKey, pendingKeyValues and
     * ipcListener of the enclosing instance. One instance is reused for every bind and unbind.
     */
    private inner class IPConnection : ServiceConnection {
        val cb = IBaseIpcCallback()

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // Registers the callback under the key stored by bindIPCService before replaying keys,
            // so replies to those keys can reach IBaseIpcCallback.
            ipcService = IIpcService.Stub.asInterface(iBinder)
            ipcService?.registerCallBack(ipcCallbackKey, cb)
            // Each pending key is reported to ipcListener as "ipc_bind"; the values are not used
            // here.
            for ((key, _) in pendingKeyValues) {
                ipcListener?.handleKV("ipc_bind", key)
            }
            Log.i("PDFPreviewActivity", "ipc service connected")
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            // ipcListener is told before ipcService is cleared.
            ipcListener?.handleKV("ipc_disconnect", "success")
            ipcService = null
            Log.w("PDFPreviewActivity", "ipc service disconnected")
        }
    }

    /**
     * One receiver handles ACL connect, ACL disconnect and wired headset plug events.
     */
    private fun registerBlueListener() {
        Log.d(TAG, "register blue listener")
        // Set before registering, so destroyBlue unregisters even if only some of the three
        // registrations happened.
        receiverRegistered = true
        val headSetFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        val loseFilter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        val wireHeadSetFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        AkeyChatUtils.registerNewReceiver(activity, bluetoothListener, headSetFilter)
        AkeyChatUtils.registerNewReceiver(activity, bluetoothListener, loseFilter)
        AkeyChatUtils.registerNewReceiver(activity, bluetoothListener, wireHeadSetFilter)
    }


    /**
     * Retry budget for starting SCO. It is reset to 3 when SCO connects or the ACL link drops.
     */
    var reconnectTime = 3
    /**
     * Registered by registerBlueListener and removed by destroyBlue. Only the three actions below
     * are handled; any other action falls through.
     */
    private val bluetoothListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "lwx receive blue state is" + intent?.action)
            when (intent?.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    Log.d(TAG, "lwx bluetooth connect ")
                    // Read by applyAudioRouting when deciding whether to start SCO.
                    connectStatus = true
                    // A new SCO state receiver is registered on every ACL connect, replacing the
                    // previous one. It removes itself once SCO reports connected.
                    scoReceiver?.let { activity.unregisterReceiver(it) }
                    AkeyChatUtils.registerNewReceiver(activity, object : BroadcastReceiver() {
                        override fun onReceive(context: Context?, intent: Intent?) {
                            Log.d(TAG, "lwx  sco statue is " + audioManager!!.isBluetoothScoOn)
                            //如果成功连接到蓝牙耳机
                            if (null != intent && AudioManager.SCO_AUDIO_STATE_CONNECTED == intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
                                Log.d(TAG, "lwx connect sco success")
                                // On SCO connected: routes audio to SCO, unregisters this receiver
                                // and clears scoReceiver so queued retries stop, and restores the
                                // retry budget for the next connection.
                                audioManager!!.isBluetoothScoOn = true
                                activity.unregisterReceiver(this)
                                scoReceiver = null
                                audioManager!!.mode = AudioManager.MODE_IN_COMMUNICATION
                                audioManager!!.isSpeakerphoneOn = false
                                reconnectTime = 3
                            } else {
                                // Every other SCO state schedules its own retry on the main thread
                                // after 3000 ms, so several broadcasts can queue several retries,
                                // each using up one from reconnectTime.
                                Log.d(TAG, "lwx try connect sco ")
                                getMainHandler().postDelayed({
                                    // A null field means destroyBlue ran or SCO has already
                                    // connected, so the retry is dropped.
                                    if (scoReceiver == null) {
                                        return@postDelayed
                                    }
                                    // reconnectTime starts at 3 and retries while it is at least 0, so
                                    // SCO is retried for the values 3, 2, 1 and 0. That is four
                                    // retries, each after a 3 second delay, before it gives up at -1.
                                    if (reconnectTime>=0) {
                                        audioManager?.startBluetoothSco()
                                        reconnectTime--
                                    } else {
                                        Log.d(TAG, "try connect sco failed ")
                                    }
                                }, 3000)
                            }
                        }
                    }.also { scoReceiver = it }, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))

                    // Started after the SCO receiver is registered, so the state broadcasts caused
                    // by this request reach it.
                    audioManager!!.startBluetoothSco()

                    // Sent on every ACL connect, before SCO has connected.
                    EventBusUtils.sendEvent(BluetoothScoEvent())
                }

                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    Log.d(TAG, "bluetooth disconnect ")
                    // SCO is not stopped and the audio mode is not changed here; only the flag and
                    // the retry budget are reset.
                    connectStatus = false
                    reconnectTime = 3
                }

                Intent.ACTION_HEADSET_PLUG -> {
                    Log.d(TAG, "wirehead state changed")
                    // In ACTION_HEADSET_PLUG a state of 1 means plugged in, and the speakerphone
                    // is turned off. Unplugging leaves the speaker setting unchanged.
                    if (intent?.getIntExtra("state", 0) == 1) {
                        audioManager?.isSpeakerphoneOn = false
                    }
                }
            }
        }
    }

    /**
     * Gates setStatusBarColor and the plain and security status bar methods that go through it.
     * setStatusBarToTransparentByWindow and the requestFullScreen methods ignore it.
     */
    override fun allowRefreshSystemStatusBar(allow: Boolean) {
        statusBarRefreshAllowed = allow
    }

    /**
     * Stores the listener and callback key and merges body into pendingKeyValues before binding,
     * because onServiceConnected reads all three. Calling it again replaces the listener and key
     * but keeps earlier pending keys.
     */
    override fun bindIPCService(packageName: String?,listener: KVHandler?, body:HashMap<String,String>?, callbackKey:String) {
        ipcListener = listener
        this.ipcCallbackKey = callbackKey
        body?.let{
            pendingKeyValues.putAll(it)
        }
        // Implicit intent with action ak.service.ipc, limited to packageName. BIND_AUTO_CREATE
        // starts the service if needed, and the result arrives later in ipcConnection.
        val intent = Intent("ak.service.ipc")
        intent.`package` = packageName
        context.bindService(intent, ipcConnection, Context.BIND_AUTO_CREATE)
    }

}
