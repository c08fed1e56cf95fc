/*
 * Runs a settings-and-help screen whose pages are swapped by toggling view visibility: the main
 * content, a currency page, and a language list inside it. initData, called once from onCreate,
 * wires every click handler and observes the update LiveData, so the version row shows either the
 * installed version or a new-version label with a dot. Language choice lives in currentChoose, an
 * index into five check icons; saving stores it, applies it to the locale manager and recreates
 * every listed activity. EventBus registration in onCreate is paired with unregistering in
 * onDestroy, which also dismisses the update dialog.
 */
package ak.im

import ak.application.AKApplication
import ak.im.module.AKCDiscoverInstance
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UpdateManager
import ak.im.ui.activity.ChangeLanguageActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.ui.activity.WebViewActivity
import im.ui.view.UpdateDialog
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocaleManager
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.ValueConverter
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKTools
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import event.VersionRefreshEvent
import ak.im.flavor.AbstractFlavor
import kotlinx.android.synthetic.main.activity_beep_setting.*
import observer.ResultObserver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import com.jakewharton.rxbinding2.view.RxView
import app.util.gone
import app.util.visible
import java.util.concurrent.TimeUnit

class BeepSettingActivity : SwipeBackActivity() {
    /**
     * Index 0 to 4 into the icon array built in setupLanguageOptions; option taps write it and the
     * save handlers read it.
     */
    var currentChoose = 0
    /**
     * When true, the update observer shows the new version even if needHideUpdatePop would hide
     * it, and opens the update dialog once.
     */
    private var pendingAutoUpdate = false

    /**
     * Restores the main content and points the title back at finish, replacing the handler that
     * showCurrencyPage installs.
     */
    private fun showSettingsPage() {
        tv_title_back.text =
            LocalizedStringUtil.getString(context, StringIds.setting_and_help)
        content.visible()
        code_hint.gone()
        content_currency.gone()
        tv_title_back.setOnClickListener { finish() }
        clearPageState()
    }

    /**
     * Created on first access, which is either the pending auto-update branch or onDestroy.
     */
    private val updateDialog by lazy {
        UpdateDialog(iBaseActivity)
    }


    @SuppressLint("CheckResult")
    fun initData() {
        // Kept so the observer's else branch can put back the installed version when no upgrade
        // applies.
        val bigVersion = AppConfigManager.getInstance().bigVersion
        version.text = bigVersion
        version.setCompoundDrawables(null, null, null, null)
        UpdateManager.getInstance().updateBeanLiveData.observe(this) {
            // Example: upgrade 1 with needHideUpdatePop true and no pending auto update falls to
            // the else branch and shows the plain version; a null bean or upgrade 0 does the same.
            if (it != null && it.upgrade != 0 && (!AppConfigManager.getInstance().needHideUpdatePop(it) || pendingAutoUpdate)) {
                version.text =
                    String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_new_version), UpdateManager.getInstance().getBigVersion(it.targetVersion))
                // 获取一个可绘制的小点
                val drawable = resources.getDrawable(DrawableRes2.shape_update_dot)
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // must be set first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                version.compoundDrawablePadding = ValueConverter.dip2px(8f)
                version.setCompoundDrawables(drawable, null, null, null)
                // The flag is cleared and setHasShownAuto recorded so later emissions of the same
                // LiveData don't open the dialog again.
                if (pendingAutoUpdate) {
                    updateDialog.init(true, true)
                    pendingAutoUpdate = false
                    UpdateManager.getInstance().setHasShownAuto(true)
                }
            } else {
                version.text = bigVersion
                version.setCompoundDrawables(null, null, null, null)
            }
        }
        ll_version.setOnClickListener {
            AkeyChatUtils.goToGooglePlay(this)
        }
        // One Intent is shared; each click overwrites the "purpose" extra before starting it.
        val wvIntent = Intent(this,
            WebViewActivity::class.java)
        agreement.setOnClickListener {
            wvIntent.putExtra("purpose", "62c151646774c20e")
            startActivity(wvIntent)
        }
        privacy.setOnClickListener {
            wvIntent.putExtra("purpose", "234fr56gce5gc5t5")
            startActivity(wvIntent)
        }
        back_btn.setOnClickListener {
            finish()
        }
        share.setOnClickListener {
        }
        currency.setOnClickListener {
            showCurrencyPage()
        }
        // throttleFirst drops any click within 500 ms of an accepted one, so a double tap starts
        // the exit flow only once.
        RxView.clicks(clear)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : ResultObserver<Any>() {
                override fun onNext(o: Any) {
                    AkeyChatUtils.handleExitProgress(this@BeepSettingActivity, iBaseActivity,
                        LocalizedStringUtil.getString(context, StringIds.sync_account_data_reminder), true)
                }
            })
        feedback.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        about_boxtalk.gone()
        clearPageState()

        // The row is shown only when access info may be shown; a click does nothing if no discover
        // instance matches the current server id.
        val serverNetDebug = findViewById<View>(ViewIds.serverNetDebug)
        if (AKCAppConfiguration.canShowAccessInfo()) {
            serverNetDebug.visibility = View.VISIBLE
            serverNetDebug.setOnClickListener {
                val discoverServerId = AppConfigManager.getInstance().getServerId()
                val serverInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(discoverServerId) ?: return@setOnClickListener
                // Indexes server_net_info by bestAccessServerNetInfo and passes that entry's text
                // to DebugActivity.
                val debugContent = serverInstance.server_net_info[serverInstance.bestAccessServerNetInfo].toString()
                // putExtra returns the same Intent, so run receives the Intent that is then
                // started.
                Intent(this@BeepSettingActivity, DebugActivity::class.java).let {
                    it.putExtra("text", debugContent)
                }.run {
                    startActivity(this)
                }

            }
        } else {
            serverNetDebug.visibility = View.GONE
        }
        code_hint.setOnClickListener {
            AkeyChatUtils.startWebActivity(LocalizedStringUtil.getString(context, StringIds.uri_for_sms), this)
        }


        lan_txt.setOnClickListener {
            startActivity(Intent(this@BeepSettingActivity, ChangeLanguageActivity::class.java))
        }

        // Persists the choice, applies it to the locale, then recreates each activity in the
        // application's list so all screens reload their strings.
        lan_save.setOnClickListener {
            AppConfigManager.getInstance().setChooseLan(currentChoose)
            LocaleManager.getInstance(context).setCurrentLanguage(currentChoose)
            FileUtil.changeLan()
            val activities = AKApplication.getActivityList()
            for (weakReferenceActivity in activities) {
                weakReferenceActivity.get()!!.recreate()
            }
        }
        // Starts outside edit mode, with the label showing the stored language.
        setLanguageEditMode(false)
        showChosenLanguageName()
    }

    private fun showChosenLanguageName() {
        lan_txt.text =
            AKTools.getChoseLanName(
                this,
                AppConfigManager.getInstance().chooseLan
            )
    }


    /**
     * Switches between the single language label row and the option list; entering edit mode
     * rebuilds the options from currentChoose and retitles the page.
     */
    private fun setLanguageEditMode(isEditMode: Boolean) {
        if (isEditMode) {
            clear.gone()
            lan_save.visible()
            lan_setting.visibility = View.GONE
            lan_btn.gone()
            lan_layout.visible()
            setupLanguageOptions(currentChoose)
            tv_title_back.text =
                LocalizedStringUtil.getString(context, StringIds.multilingual_title)
        } else {
            clear.visible()
            tv_title_back.text =
                LocalizedStringUtil.getString(context, StringIds.setting_and_help)
            lan_layout.gone()
            lan_save.gone()
            lan_setting.visible()
            lan_btn.visible()

        }
    }


    /**
     * c must be 0 to 4 or indexing chooseViews throws. Each option tap hides the icon at the old
     * index, shows its own and records it; for example, with currentChoose 1, tapping lan_en hides
     * icon 1, shows icon 3 and sets currentChoose to 3.
     */
    private fun setupLanguageOptions(c: Int) {
        val chooseViews = arrayOf(lan_system_icon, lan_cn_icon, lan_hk_icon, lan_en_icon, lan_vn_icon)
        currentChoose = c

        findViewById<View>(ViewIds.lan_system).setOnClickListener {
            chooseViews[currentChoose].visibility = View.GONE
            chooseViews[0].visibility = View.VISIBLE
            currentChoose = 0
        }
        findViewById<View>(ViewIds.lan_cn).setOnClickListener {
            chooseViews[currentChoose].visibility = View.GONE
            chooseViews[1].visibility = View.VISIBLE
            currentChoose = 1
        }
        findViewById<View>(ViewIds.lan_hk).setOnClickListener {
            chooseViews[currentChoose].visibility = View.GONE
            chooseViews[2].visibility = View.VISIBLE
            currentChoose = 2
        }
        findViewById<View>(ViewIds.lan_en).setOnClickListener {
            chooseViews[currentChoose].visibility = View.GONE
            chooseViews[3].visibility = View.VISIBLE
            currentChoose = 3
        }
        findViewById<View>(ViewIds.lan_vn).also {
            // The lan_vn option is visible only in the enterprise flavor, though its icon index 4
            // stays in the array.
            if (AbstractFlavor.isFlavor("enterprise")) it.visible() else it.gone()
        }.setOnClickListener {
            chooseViews[currentChoose].visibility = View.GONE
            chooseViews[4].visibility = View.VISIBLE
            currentChoose = 4
        }

        chooseViews[c].visibility = View.VISIBLE

        lan_save.setOnClickListener {
            AppConfigManager.getInstance().setChooseLan(currentChoose)
            LocaleManager.getInstance(context).setCurrentLanguage(currentChoose)
            FileUtil.changeLan()
            val activities = AKApplication.getActivityList()
            for (weakReferenceActivity in activities) {
                weakReferenceActivity.get()!!.recreate()
            }
        }
        // Leaves exactly one icon visible, clearing any left shown from an earlier call.
        for (i in chooseViews.indices) {
            chooseViews[i].visibility = if (currentChoose == i) View.VISIBLE else View.GONE
        }
    }

    private fun clearPageState() {
    }

    /**
     * Hides the main content and shows the currency content; the title then backs out of language
     * edit mode first if the list is open, otherwise back to the settings page.
     */
    private fun showCurrencyPage() {
        tv_title_back.text =
            LocalizedStringUtil.getString(context, StringIds.setting_and_help)
        content.gone()
        code_hint.gone()
        content_currency.visible()
        tv_title_back.setOnClickListener {
            if (lan_layout.visibility == View.VISIBLE) {
                setLanguageEditMode(false)
            } else
                showSettingsPage()
        }
        about_boxtalk.gone()


    }


    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        doNotRefreshTitle = true
        setContentView(LayoutRes2.activity_beep_setting)
        // initData reads the layout's views, so it must follow setContentView.
        initData()
        code_hint.gone()
        EventBusUtils.register(this)

    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        // Touching the lazy dialog here creates it if it was never used.
        updateDialog.dismissAll()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VersionRefreshEvent) {
        val bigVersion = AppConfigManager.getInstance().bigVersion
        version
            ?: return
        version.text = bigVersion
        version.setCompoundDrawables(null, null, null, null)

    }

}
