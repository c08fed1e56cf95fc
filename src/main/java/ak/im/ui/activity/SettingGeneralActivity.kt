/*
 * Builds a general settings screen with rows for language, font size, pinned chats, message
 * retention, cloud storage usage, and actions to clear all messages or sync account data. initView
 * wires everything once during onCreate; most rows open another activity or a dialog, while the
 * pin switch writes straight to AppConfigManager. Storage capacity is queried through RxJava on
 * the io scheduler and shown on the main thread, with the subscription bound to the activity
 * through bindAutoDispose. Clearing messages runs on a background thread behind a progress dialog,
 * and the result is reported by toast on the UI thread.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import im.ui.view.ActivityUtils
import im.ui.view.CustomTextView
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.view.AKSwitchBtn
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync

class SettingGeneralActivity : SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        //去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_setting_general)
        initView()
        doNotRefreshTitle = true
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        findViewById<ImageView>(ViewIds.back).setOnClickListener { v -> onBackClick(v) }
        findViewById<LinearLayout>(ViewIds.lan_layout).setOnClickListener { v -> onLanguageClick(v) }
        // The label stays empty when AI translation is supported; otherwise it shows the name of
        // the chosen language.
        findViewById<CustomTextView>(ViewIds.lan_txt).text =
                if (UserManager.getInstance().isSupportAiTranslate) "" else AKTools.getChoseLanName(this, AppConfigManager.getInstance().chooseLan)
        findViewById<LinearLayout>(ViewIds.font_layout).setOnClickListener { v -> onFontClick(v) }
        // The saved state is applied with the no-event setter before the listener is attached, so
        // loading it does not call onFixedTopChanged and write the same value back.
        findViewById<AKSwitchBtn>(ViewIds.switch_session_stick).setCheckedImmediatelyNoEvent(
                AppConfigManager.getInstance().isFixedTopChat)
        findViewById<AKSwitchBtn>(ViewIds.switch_session_stick)
                .setOnCheckedChangeListener { buttonView, isChecked -> onFixedTopChanged(buttonView, isChecked) }
        val str = AppConfigManager.getInstance().getChatLongTime(false, false, null)
        findViewById<CustomTextView>(ViewIds.storage_day_txt).text = str
        val noSpeakForever = LocalizedStringUtil.getString(context, StringIds.group_speak_no)
        // When the retention text contains the localized group_speak_no string, the row is hidden;
        // its click listener is still attached below.
        if (str.contains(noSpeakForever)) {
            findViewById<LinearLayout>(ViewIds.storage_day_layout).gone()
        }
        findViewById<LinearLayout>(ViewIds.storage_day_layout).setOnClickListener { v -> onStorageDayClick(v) }
        loadStorageCapacity()
        findViewById<LinearLayout>(ViewIds.storage_layout).setOnClickListener { v -> onStorageClick(v) }
        // throttleFirst drops taps that come within 500 ms of the last one that passed, so a
        // double tap starts the sync flow only once; auto-dispose ends the stream with the
        // activity.
        RxView.clicks(findViewById<CustomTextView>(ViewIds.clear_date_btn))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .`as`(bindAutoDispose())
                .subscribe { onClearDateClick(it) }

        findViewById<CustomTextView>(ViewIds.clear_msg_btn).setOnClickListener { v -> onClearMsgClick(v) }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onLanguageClick(v: View) {
        // Uses the same isSupportAiTranslate flag as the label set in initView, so the label and
        // the target screen stay in step.
        val intent = Intent(this, if (UserManager.getInstance().isSupportAiTranslate) LanguageManagerActivity::class.java
        else ChangeLanguageActivity::class.java)
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun onClearMsgClick(v: View) {
        val dialog = AKeyDialog(this)
        dialog.setTip(LocalizedStringUtil.getString(context,
                StringIds.delete_all_message))
        dialog.setPositiveButton(LocalizedStringUtil.getString(context,
                StringIds.confirm)) { v1 ->
            dialog.dismiss()
            val progressDialog = ProgressDialog(this@SettingGeneralActivity)
            progressDialog.show()
            // clearAllMsg runs off the UI thread; a result of zero or more counts as success and a
            // negative one as failure, and runOnUiThread moves the dismiss and toast back to the
            // main thread.
            doAsync {
                val result = MessageManager.getInstance().clearAllMsg()
                Log.i(TAG, "delete all message,result:$result")
                runOnUiThread {
                    progressDialog.dismiss()
                    if (result >= 0) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,
                                StringIds.delete_all_message_success))
                    } else {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,
                                StringIds.delete_all_message_failed))
                    }
                }
            }
        }
        dialog.setNegativeButton(LocalizedStringUtil.getString(context,
                StringIds.cancel)) { v12 -> dialog.dismiss() }
        dialog.show()
    }

    private fun onFontClick(v: View) {
        val intent = Intent(this, FontSizeActivity::class.java)
        startActivity(intent)
    }

    private fun onFixedTopChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AppConfigManager.getInstance().isFixedTopChat = isChecked
        // Updates the in-memory flag and persists it under "simple_fixed_top_chat" as the string
        // "true" or "false".
        AppConfigManager.getInstance().updateSimpleData("simple_fixed_top_chat", isChecked.toString())
    }

    private fun onStorageDayClick(v: View) {
        // Only shows an information tip with a single acknowledge button and changes no setting.
        val dgDay = AKeyDialog(this@SettingGeneralActivity)
        dgDay.setPositiveButton(LocalizedStringUtil.getString(context,
                StringIds.know)) { v -> dgDay.dismiss() }
        dgDay.setTip(LocalizedStringUtil.getString(context, StringIds.chat_set_5))
        dgDay.show()
    }

    private fun onStorageClick(v: View) {

        // Opens the cloud drive for the user's own jid; a null user or jid only logs a warning.
        val me = UserManager.getInstance().userMe
        if (me == null || me.jid == null) {
            Log.w(TAG, "me or jid is null:$me")
            return
        }
        AkeyChatUtils.startCloudDriverActivity(iBaseActivity,
                "single_ak_cloud_manage", me.jid, 0, false
        )
    }

    @SuppressLint("CheckResult")
    private fun loadStorageCapacity() {
        // The source emits one entry and completes; an exception thrown while querying reaches
        // onCapacityError, which only logs it and leaves the storage text unchanged.
        Observable.create<Map.Entry<Long, Long>> { emitter -> queryCloudCapacity(emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ entry -> onCapacityLoaded(entry) }, { e -> onCapacityError(e) })
    }

    @Throws(Exception::class)
    private fun queryCloudCapacity(emitter: ObservableEmitter<Map.Entry<Long, Long>>) {
        // A blocking query that runs on the io thread chosen by loadStorageCapacity;
        // Observable.create passes anything it throws to onError.
        val entry = SyncManager.getSingleton().queryAkeyCloudCapacity(UserManager.getInstance().userMe.name)
        emitter.onNext(entry)
        emitter.onComplete()
    }

    private fun onCapacityLoaded(entry: Map.Entry<Long, Long>) {
        showStorageCapacity(entry)
    }

    private fun onCapacityError(e: Throwable) {
        AkeyChatUtils.logException(e)
    }

    private fun showStorageCapacity(entry: Map.Entry<Long, Long>) {
        Log.i(TAG, "curr capacity:" + entry + " max cap:" + entry.value)
        // The key is current usage and the value is the maximum; only when both are negative does
        // the row show "no limit", so a negative key with a positive value still goes to the
        // formatted branch.
        if (entry.key < 0 && entry.value < 0) {
            findViewById<CustomTextView>(ViewIds.storage_txt).text = LocalizedStringUtil.getString(context, StringIds.no_limit)
        } else {
            val curCap = ActivityUtils.getShowCapacity(entry.key)
            val maxCap = ActivityUtils.getShowCapacity(entry.value)
            // Both numbers go through getShowCapacity and are joined as "current/max".
            findViewById<CustomTextView>(ViewIds.storage_txt).text = String.format("%1\$s/%2\$s", curCap, maxCap)
        }
    }

    @SuppressLint("CheckResult")
    private fun onClearDateClick(o: Any) {
        // Delegates the whole sync flow to handleExitProgress, passing the localized sync reminder
        // text.
        AkeyChatUtils.handleExitProgress(this,
                iBaseActivity, LocalizedStringUtil.getString(context, StringIds.sync_account_data_reminder), true
        )
    }

    companion object {
        const val TAG: String = "SettingGeneralActivity"
    }
}
