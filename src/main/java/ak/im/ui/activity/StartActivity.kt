/*
 * Gates app start-up on privacy consent, then runs the deferred application initialisation and
 * hands off to the launcher. On the first qualifying focus gain, onWindowFocusChanged shows a
 * dimmed popup whose text, built by buildPrivacyGuide, links four policy phrases to URLs. Agreeing
 * calls startInstantiate and stores the flag; cancelling opens a dialog that either exits the
 * process or reopens the popup. startInstantiate runs on a background thread, starts the core
 * service, launches further setup on RxJava timers, and switches to the UI thread for
 * gotoLauncher, which replaces this activity. Shared state is the "agree_privacy" preference plus
 * AKApplication.sessionState and appCreateStartedForScheduler.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.BaseABKey
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.LogcatHelper
import ak.im.utils.TimeRecorder
import ak.push.AKPushManager
import ak.view.AKeyDialog
import app.res.AppContextHolder
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.dp2px
import app.util.gone
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.ViewTarget
import cache.DiscCacheNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.tencent.mmkv.MMKV
import ak.im.utils.CrashHandler
import ak.im.doc.DeviceUtils
import ak.im.flavor.defaultPrivacy
import ak.im.flavor.defaultUserAgreement
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.weishu.reflection.Reflection
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

class StartActivity : OldActivity() {
    /**
     * Built at most once, on the first qualifying focus gain; the companion handlers dismiss it or
     * show it again at the centre of the root view.
     */
    var popup:PopupWindow?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        setContentView(LayoutRes2.activity_start_layout)
        findViewById<View>(ViewIds.logoLayout).gone()
    }

    override fun onResume() {
        super.onResume()
        // Consent already stored, so the popup is skipped: a new process runs the start-up
        // initialisation (which starts the core service) and then opens the launcher.
        if (getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).getBoolean("agree_privacy", false)){
            if (AKApplication.appCreateStartedForScheduler) gotoLauncher() else startInstantiate()
        }
    }

    /**
     * Set before the popup is built, so later focus changes within this activity instance (for
     * example after the cancel dialog closes) neither inflate nor show it again; only
     * onAgreeConfirmed re-shows it.
     */
    private var showed = false

    @SuppressLint("RestrictedApi")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The popup is wanted when sessionState is negative and no consent is stored, or when
        // sessionState is zero or above but not 1. For example, sessionState -1 with the flag true
        // shows nothing, while sessionState 0 shows it whatever the flag says.
        if (hasFocus &&
                (if (AKApplication.sessionState < 0)
                !getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).getBoolean("agree_privacy", false)
                else AKApplication.sessionState != 1)
                        && !showed){
            showed = true
            try {
                val view = layoutInflater.inflate(LayoutRes2.pop_privacy, null)
                if (popup == null) {
                    // Width is fixed at 320 dp, and outside touches do not dismiss it, so only the
                    // buttons close it.
                    popup = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT).apply {
                        isOutsideTouchable = false
                        width =  320F.dp2px(this@StartActivity)
                        isFocusable = false
                    }
                    val root = window.decorView.rootView
                    val tvPrivacyGuide =view.findViewById<TextView>(ViewIds.tvPrivacyGuide)
                    tvPrivacyGuide.text = buildPrivacyGuide()
                    // LinkMovementMethod routes taps on the text to the ClickableSpans; without it
                    // the four phrases would be coloured but not clickable.
                    tvPrivacyGuide.movementMethod = LinkMovementMethod.getInstance()
                    view.findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
                        onCancelClicked(this
                               ,root
                                ,it)
                    }
                    view.findViewById<TextView>(ViewIds.tvAgree).setOnClickListener {
                        onAgreeClicked(this
                                ,it)
                    }
                    // A black_33 ColorDrawable at alpha 102 of 255 (about 40%) is added to the
                    // decor view's overlay to dim the screen behind the popup. Its bounds use the
                    // decor view's size at this moment.
                    val decorView: ViewGroup = window.decorView.rootView as ViewGroup
                    val background = ColorDrawable(ContextCompat.getColor(this,ColorRes2.black_33))
                    background.setBounds(0, 0, decorView.width, decorView.height)
                    background.alpha = 102
                    decorView.overlay.add(background)
                    popup!!.showAtLocation(root,Gravity.CENTER,0,0)
                }
            }catch (t:Throwable){
                t.printStackTrace()
                // Any failure while building or showing the popup is treated as consent for this
                // session: sessionState becomes 1 and start-up continues. The agree_privacy
                // preference is not written on this path.
                AKApplication.sessionState = 1
                startInstantiate()
            }
        }
    }

    /**
     * Formats new_privacy_guide with the app name and four phrases. For each phrase it finds the
     * first case-sensitive occurrence in the result and makes that range a ClickableSpan that
     * opens its URL via ACTION_VIEW. Each phrase must occur in the formatted text: otherwise
     * indexOf returns -1 and setSpan throws, which onWindowFocusChanged catches.
     */
    @SuppressLint("PrivateResource")
    private fun buildPrivacyGuide(): SpannableStringBuilder {
        val privacyGuideStringBuilder = SpannableStringBuilder()

        val agreement = LocalizedStringUtil.getString(activityContext, StringIds.privacy_user_agreement)
        val privacy = LocalizedStringUtil.getString(activityContext, StringIds.privacy_privacy)
        val informationSelf = LocalizedStringUtil.getString(activityContext, StringIds.information_self)
        val informationOther = LocalizedStringUtil.getString(activityContext, StringIds.information_other)
        val appName = LocalizedStringUtil.getString(activityContext, StringIds.app_name)
        val privacyGuide = LocalizedStringUtil.getString(activityContext, StringIds.new_privacy_guide,
                appName, agreement, privacy, informationSelf, informationOther)
        privacyGuideStringBuilder.append(privacyGuide)

        //用户使用协议
        run {
            val privacyStartIndex = privacyGuide.indexOf(agreement, 0, false)
            val privacyEndIndex = privacyStartIndex + agreement.length
            privacyGuideStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(defaultUserAgreement)
                    startActivity(intent)
                }

                // Because super is not called, the span skips the default link colour and
                // underline; the phrase is only tinted blue_3c.
                override fun updateDrawState(ds: TextPaint) {
                    //设置协议文字的颜色
                    ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
                }
            }, privacyStartIndex, privacyEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        //用户隐私政策
        run {
            val privacyStartIndex = privacyGuide.indexOf(privacy, 0, false)
            val privacyEndIndex = privacyStartIndex + privacy.length
            privacyGuideStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(defaultPrivacy)
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    //设置协议文字的颜色
                    ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
                }
            }, privacyStartIndex, privacyEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        //第三方sdk 收集自己信息

        run {
            val informationOneStartIndex = privacyGuide.indexOf(informationSelf, 0, false)
            val informationOneEndIndex = informationOneStartIndex + informationSelf.length
            privacyGuideStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // informationOne and informationTwo are read from AKCAppConfiguration at each
                    // click, not when the span is built.
                    intent.data = Uri.parse(AKCAppConfiguration.instance.informationOne())
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    //设置协议文字的颜色
                    ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
                }
            }, informationOneStartIndex, informationOneEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        run {
            //第三方 sdk 收集其他信息
            val informationTwoStringIndex = privacyGuide.indexOf(informationOther, 0, false)
            val informationTwoEndIndex = informationTwoStringIndex + informationOther.length
            privacyGuideStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(AKCAppConfiguration.instance.informationTwo())
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    //设置协议文字的颜色
                    ds.color = ContextCompat.getColor(this@StartActivity, ColorRes2.blue_3c)
                }
            }, informationTwoStringIndex, informationTwoEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return privacyGuideStringBuilder
    }



    /**
     * Runs the application initialisation off the main thread and ends by opening the launcher. It
     * is reached from onResume when consent is stored but appCreateStartedForScheduler is still
     * false, from Agree, and after a popup failure. Work posted with Observable.timer runs on
     * other threads and may still be running when the launcher opens.
     */
    @SuppressLint("StaticFieldLeak")
    fun startInstantiate() {
        doAsync {
            val progName = AKApplication.getProgressName(AKApplication.appContext)
            // checkTime brackets only the unseal and MMKV calls below, and their duration is
            // logged.
            val checkTime = System.currentTimeMillis()
            Reflection.unseal(AKApplication.appContext)
            MMKV.initialize(AKApplication.appContext)
            Log.i("StartActivity", "check multi-dex install time,time diff:" + (System.currentTimeMillis() - checkTime))
            // From here on, uncaught exceptions on threads without their own handler go to
            // CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(AKApplication.appContext))
            AppContextHolder.getInstance().init(AKApplication.appContext)
            // A process name containing ':' marks a secondary process. Bugly is initialised here
            // for it, and the remaining steps still run in that process.
            if (!TextUtils.isEmpty(progName) && progName!!.contains(":")) {
                Log.w("StartActivity", "other progress do not continue:$progName")
                AKApplication.initBugly()
            }
            AKApplication.initLocalKey(AKApplication.appContext)
            // A zero-delay timer on the io scheduler makes the root-path and logcat setup run
            // concurrently, rather than before the following steps.
            Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe {
                        AKApplication.initRootPath()
                        LogcatHelper.getInstance().start()
                    }
            // Replaces RxJava's global error handler, so errors that cannot be delivered to a
            // subscriber are logged instead of reaching the thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler { throwable ->
                AkeyChatUtils.logException(throwable)
            }
            // Glide stores its request under this view tag id, which leaves the view's plain tag
            // free for app code.
            ViewTarget.setTagId(ViewIds.glide_tag_id)
            Log.i("StartActivity", "check cpu arch:" + AKApplication.getCPUArchecture() + ",android v:" + Build.VERSION.SDK_INT + ",version is :" + Build.VERSION.RELEASE)
            // In the ':pushservice' process, the process kills itself when the push type is
            // "huawei"; with other push types execution continues.
            if (!TextUtils.isEmpty(progName) && progName!!.endsWith(":pushservice")) {
                Log.w("StartActivity", "other progress do not continue:$progName")
                if ("huawei" == AKApplication.getPushType())
                    android.os.Process.killProcess(android.os.Process.myPid())
            }
            if (progName != null && progName.endsWith(":pdfPreview")) {
                AutoSize.initCompatMultiProcess(AKApplication.appContext)
            }
            if (progName != null && progName.endsWith(":leakcanary")) {
                Log.w("StartActivity", "leack cannary process")
            }
            val testbytes = byteArrayOf(-1 /*ff*/, 0x30 /*00110000*/, 0x4f /*0100 1111*/, 0xfffffff0.toByte())
            Log.i("StartActivity", "we get progress name:" + progName + ",check test bytes:" + DeviceUtils.bytesToBinaryString(testbytes, true))
            // Set before the core service starts and before gotoLauncher. When consent is stored,
            // a later onResume of this activity then goes straight to the launcher instead of
            // running this method again.
            AKApplication.appCreateStartedForScheduler = true
            AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.appStartTime, "from application init and application create start")
            val akCoreServiceRunning = AKApplication.isCoreServiceRunning()
            Log.i("StartActivity", "akcoreservice is running " + akCoreServiceRunning)
            // The core service is started whether or not isCoreServiceRunning reported true; that
            // result is only logged.
            AkeyChatUtils.startAKCoreService(AKApplication.appContext)
            // A second zero-delay timer on a new thread runs the config, logging, Bugly,
            // image-loader and push setup concurrently with the rest of this block. gotoLauncher
            // can therefore fire before this setup finishes.
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.newThread())
                    .subscribe {
                        TimeRecorder.getInstance()
                        disableSpAutoSize()
                        AppConfigManager.getInstance().setSupportABKey(BaseABKey.isSupportABKey(AKApplication.appContext))
                        AKApplication.initAppConfig()
                        AKApplication.initAppDebug()
                        AKApplication.initAkLogUtil()
                        AKApplication.initBugly()
                        initImageLoader()
                        AKPushManager.instance.initPush()
                        AKApplication.printMemoryInfo(AKApplication.appContext)
                        Log.i("StartActivity", "application is debug :" + AKApplication.isAppDebug())
                        Log.i("StartActivity", "akeychat version : " + AppConfigManager.getInstance().getVersion() + ",numbercode:" + AKApplication.getAppVersionCode())
                    }
            Log.setLogLevel(6)
            AkeyChatUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.appStartTime, "from application init and application create over")
            uiThread { gotoLauncher() }
        }
    }

    /**
     * Turns off AutoSize's adaptation of sp units, so text sizes given in sp are not rescaled by
     * it.
     */
    private fun disableSpAutoSize(){
        AutoSizeConfig.getInstance().unitsManager.isSupportSP = false
    }
    /**
     * Configures the Universal Image Loader singleton on the second timer thread. Its settings are
     * thread priority NORM_PRIORITY - 2 (that is 3), one cached size per image in memory,
     * disc-cache names from DiscCacheNameGenerator, and LIFO order so the most recently queued
     * images load first. Debug logs are written only in debug builds.
     */
    private fun initImageLoader() {
        val builder = ImageLoaderConfiguration.Builder(applicationContext)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(DiscCacheNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
        if (AKApplication.isAppDebug()) {
            builder.writeDebugLogs()
        }
        val config = builder.build()
        ImageLoader.getInstance().init(config)
    }
    /**
     * Finishing removes the start screen from the back stack, so Back from the launcher does not
     * return here.
     */
    fun gotoLauncher(){
        startActivity(Intent(this, AKeyLauncherActivity::class.java))
        finish()
    }
    companion object {
        /**
         * Marks consent for this session, closes the popup and starts initialisation, then stores
         * agree_privacy with apply(). apply() updates the in-memory preferences at once and writes
         * to disk later, so later onResume calls see the flag.
         */
        private fun onAgreeClicked(activity: StartActivity, it: View?) {
            AKApplication.sessionState = 1
            activity.popup?.dismiss()
            activity.startInstantiate()
            activity.getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).edit().putBoolean("agree_privacy",true).apply()
        }

        /**
         * Declining in the confirmation dialog ends the whole process with status 0.
         */
        private fun onExitClicked(aKeyDialog: AKeyDialog, it: View?) {
            aKeyDialog.dismiss()
            exitProcess(0)
        }

        /**
         * The positive button does not record consent; it only closes the dialog and shows the
         * existing popup again, so the user chooses once more.
         */
        private fun onAgreeConfirmed(aKeyDialog: AKeyDialog, activity: StartActivity, root: View, it: View?) {
            aKeyDialog.dismiss()
            activity.popup?.showAtLocation(root,Gravity.CENTER,0,0)
        }

        /**
         * Replaces the popup with an AKeyDialog that outside touches cannot close, whose two
         * buttons lead to onExitClicked or onAgreeConfirmed. root is passed on so the popup can be
         * re-shown at the same anchor.
         */
        private fun onCancelClicked(activity: StartActivity, root: View, it: View?) {
            activity.popup?.dismiss()
            val appName = LocalizedStringUtil.getString(activity.activityContext,StringIds.app_name)
            val aKeyDialog = AKeyDialog(activity)
            aKeyDialog.setTitle(activity.getString(StringIds.privacy_title1,appName))
            aKeyDialog.setMessage(activity.getString(StringIds.privacy_content,appName))
            aKeyDialog.setNegativeButton(LocalizedStringUtil.getString(activity.activityContext,StringIds.privacy_cancel_btn)){ onExitClicked(aKeyDialog,it)}
            aKeyDialog.setPositiveButton(LocalizedStringUtil.getString(activity.activityContext,StringIds.privacy_ok_btn)) { onAgreeConfirmed(aKeyDialog, activity, root, it) }
            aKeyDialog.setCanceledOnTouchOutside(false)
            aKeyDialog.show()
        }
    }

}
