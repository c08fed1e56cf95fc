/*
 * Screen for composing and sending a red packet in a one-to-one or group chat. The static start
 * checks whether a payment password is set before launching the screen with the chat name and
 * session type. onCreate wires the inputs, builds the theme list and creates a presenter that
 * loads themes into it. Confirm checks the minimum amount and asks the presenter to check the
 * packet, and the presenter calls showPayDialog. The dialog then calls payCallback with the
 * password, which builds the send map from the current fields, themeID and redPacketType.
 */
package ak.im.modules.redpacket

import ak.im.rx.RxTransformers
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.FortuneDetailActivity
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.ui.adapter.RedPackageThemeAdapter
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.res.LayoutRes2
import app.res.StringIds
import app.util.gone
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_send_red_package.*
import redpacket.CheckRedPocket
import redpacket.PocketActions
import redpacket.RedPackagePayDialog
import redpacket.RedPackageThemeData
import redpacket.RedPackageTheme
import redpacket.RedPacketPresenter
import redpacket.RedPacketThemes
import redpacket.RedPacketView
import redpacket.DialogCallback

/**
 * 发送红包
 */
@Suppress("DEPRECATION")
class SendRedPackageActivity : SwipeBackActivity(), RedPacketView {
    companion object {
        private val TAG = "SendRedPackageActivity"

        /**
         * If the RedPacketThemes flag is 0, this shows a dialog whose confirm button opens
         * WealedgerSettingPWDActivity and returns without launching. Otherwise it starts this
         * screen, putting the name and session type under the extra keys that readIntentExtras
         * reads back.
         */
        @JvmStatic
        fun start(iBaseActivity: IBaseActivity, name: String, sessionType: String?) {
            val currentActivity = iBaseActivity.activity
            fun onSetPwdConfirmed(v: View) {
                iBaseActivity.dismissAlertDialog()
                WealedgerSettingPWDActivity.start(currentActivity)
            }

            fun onSetPwdCancelled(v: View) {
                iBaseActivity.dismissAlertDialog()
            }
            // A payment password has to exist before a red packet can be sent
            if (RedPacketThemes.newInstance().isSetPWd == 0) {
                iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(currentActivity, StringIds.dialog_set_pwd_first), LocalizedStringUtil.getString(currentActivity, StringIds.dialog_set_now), LocalizedStringUtil.getString(currentActivity, StringIds.dialog_set_later), { v: View -> onSetPwdConfirmed(v) }, { v -> onSetPwdCancelled(v) })
                return
            }
            val intent = Intent(currentActivity, SendRedPackageActivity::class.java)
            intent.putExtra("name_extra", name)
            intent.putExtra("sessionType_extra", sessionType)
            currentActivity.startActivity(intent)
        }
    }

    /**
     * Set in showPayDialog. Until a pay dialog has been shown, handleDialog does nothing.
     */
    private var resultHandler: DialogCallback? = null
    private var themeAdapter: RedPackageThemeAdapter? = null
    private var presenter: PocketActions? = null
    private var sessionType: String? = null
    private var name: String? = null
    private var withName: String? = null
    private var bizType = ""


    /**
     * Taken from the first theme in refreshRedPackagesTheme and replaced on each theme click;
     * payCallback sends it as the theme entry.
     */
    private lateinit var themeID: String
    /**
     * Alternates between "random" and "ave"; it drives the hint labels and is sent as the type
     * entry.
     */
    private var redPacketType:String = "random"


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(LayoutRes2.activity_send_red_package)

        init()
    }

    /**
     * The order matters: sessionType must be read before initView because initView and bindInputs
     * branch on it, and the theme adapter must exist before themes are requested so
     * refreshRedPackagesTheme has something to fill.
     */
    private fun init() {

        bindHeaderBack()

        readIntentExtras()

        initView()

        setupThemeList()

       presenter = RedPacketPresenter(this)
       presenter?.getPocketTheme()

    }

    @SuppressLint("CheckResult")
    private fun initView() {

        // throttleFirst keeps the first click and drops any others within 500 ms, so a double tap
        // sends one check request.
        RxView.clicks(mBtnConfirm).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { onConfirmClicked() }

        mETTitle.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // A null editable counts as -1 and never warns; titles over 20 characters only
                // show a toast and are not cut.
                if ((s?.length ?: -1) > 20){
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.toast_red_packet_title_limit, 20))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        mMoreRedPacketRecords.setOnClickListener { onRecordsClicked() }
        mTVRedPackageType.setOnClickListener { onTypeClicked() }
        // The member-count watcher is attached only in group sessions.
        if (sessionType == "group") {
            mETNum.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null || s.isEmpty()) return

                    // With a 5-member group, typing 6 clears the field and toasts, while 5 is
                    // kept. If the group is not found, memberCount stays 0, so any positive count
                    // is cleared.
                    val num = s.toString().trim().toInt()
                    var memberCount = 0

                    val currentGroup = GroupManager.getInstance().getGroupBySimpleName(this@SendRedPackageActivity.name)
                    if (currentGroup != null) {
                        val map = currentGroup.memberMap
                        memberCount = map?.size ?: 0
                    }

                    // More packets than group members is not allowed
                    if (num > memberCount) {
                        mETNum.setText("")
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.toast_red_packet_number_limit))
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }

        bindInputs()

        updateTypeHint()
    }

    /**
     * Single sessions hide the count and type rows and fix the count at "1", so onConfirmClicked
     * and payCallback read 1. For a session type that is neither value, nothing is bound and the
     * button state is left as it is.
     */
    private fun bindInputs() {
        if ("single" == sessionType) {
            mLLNum.gone()
            mLLRedPackageType.gone()
            mETNum.setText("1")


            // combineLatest emits only after every field has emitted; RxTextView.textChanges emits
            // the current text on subscribe, so the button state is set at once.
            Observable.combineLatest(
                            RxTextView.textChanges(mETSum),
                            RxTextView.textChanges(mETTitle)
                    ) { sum, title -> return@combineLatest isSingleInputValid(sum, title) }
                    .compose(RxTransformers.applyObservableAsync())
                    .`as`(bindAutoDispose())
                    .subscribe { updateConfirmEnabled(it) }
        }
        if ("group" == sessionType) {
            Observable.combineLatest(
                            RxTextView.textChanges(mETSum),
                            RxTextView.textChanges(mETNum),
                            RxTextView.textChanges(mETTitle)
                    ) { sum, num, title -> return@combineLatest isGroupInputValid(sum, num, title) }
                    .compose(RxTransformers.applyObservableAsync())
                    .`as`(bindAutoDispose())
                    .subscribe { updateGroupConfirmEnabled(it) }
        }
    }

    /**
     * Only emptiness is checked here; amount and count limits are enforced in onConfirmClicked and
     * the group count watcher.
     */
    private fun isSingleInputValid(sum: CharSequence, title: CharSequence): Boolean {
        return sum.length > 0 && title.length > 0
    }

    private fun updateConfirmEnabled(enabled: Boolean) {
        mBtnConfirm.isEnabled = enabled
    }

    private fun isGroupInputValid(sum: CharSequence, num: CharSequence, title: CharSequence): Boolean {
        return sum.length > 0 && num.length > 0 && title.length > 0
    }

    private fun updateGroupConfirmEnabled(enabled: Boolean) {
        mBtnConfirm.isEnabled = enabled
    }

    private fun setupThemeList() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRVTheme.layoutManager = layoutManager
        themeAdapter = RedPackageThemeAdapter(this)
        mRVTheme.adapter = themeAdapter
        themeAdapter?.setOnItemClickListener { view -> onThemeClicked(view) }
    }

    /**
     * Picking a theme replaces whatever title was typed with the theme's title and marks that
     * theme in the adapter.
     */
    private fun onThemeClicked(view: View) {
        val themeData = view.tag as? RedPackageThemeData
        mETTitle.setText(themeData?.title)
        themeAdapter?.setThemeSelected(themeData)
        themeID = themeData?.id.toString()
    }

    private fun bindHeaderBack() {
        mainHeadBack.setOnClickListener { onBackClicked() }
    }

    private fun onBackClicked() {
        finish()
    }

    /**
     * In a group, an amount of 0.05 with count 10 is below 0.10 and is rejected, while 0.20
     * passes. Single sessions only need 0.01, since the count is 1. The trimmed strings go to
     * checkRedPocket, and the presenter continues the flow through showPayDialog.
     */
    private fun onConfirmClicked() {

        val sum = mETSum.text.toString().trim()
        val num = mETNum.text.toString().trim()
        val currentSum = sum.toFloat()
        val currentNum = num.toInt()
        // Every packet must hold at least 0.01
        if (sessionType == "group") {
            if (currentSum < 0.01f * currentNum) {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.toast_min_money))
                return
            }
        } else {
            if (currentSum < 0.01f) {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.toast_min_money))
                return
            }
        }

        presenter?.checkRedPocket(sum,num)
    }

    private fun onRecordsClicked() {
        val intent = Intent(this@SendRedPackageActivity, FortuneDetailActivity::class.java)
        startActivity(intent)
    }

    /**
     * Each tap flips the mode, for example "random" to "ave", and refreshes the labels to match.
     */
    private fun onTypeClicked() {
        redPacketType = if (redPacketType == "random")
            "ave"
        else
            "random"
        updateTypeHint()
    }

    private fun readIntentExtras() {
        val intent = intent
        name = intent.getStringExtra("name_extra")
        sessionType = intent.getStringExtra("sessionType_extra")

    }

    /**
     * The hint names the current mode, and the toggle button text offers the other mode.
     */
    private fun updateTypeHint() {
        if (redPacketType == "random") {
            mRedPacketTypeHint.text = LocalizedStringUtil.getString(context, StringIds.ylt_current_mode_random)
            mTVRedPackageType.text = LocalizedStringUtil.getString(context, StringIds.ylt_identical_red_packet)
        } else {
            mRedPacketTypeHint.text = LocalizedStringUtil.getString(context, StringIds.ylt_current_mode_identical)
            mTVRedPackageType.text = LocalizedStringUtil.getString(context, StringIds.ylt_random_red_packet)
        }
    }

    override fun closePage() {
        finish()
    }


    /**
     * Removes the transition animation for every close, including closePage and the header back
     * button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun getName(): String {
        return name?:""
    }

    override fun getSessionType(): String {
        return sessionType?:""
    }

    /**
     * In a single chat this looks up the contact by name and returns its jid; in a group chat it
     * returns the group's name. It also sets bizType as a side effect. It returns "" when the
     * lookup fails or the session type is neither value.
     */
    override fun getWith(): String {
        if ("single" == sessionType) {
            val jid = UserManager.getJidByName(this@SendRedPackageActivity.name)
            val user = UserManager.getInstance().getUserIncontacters(jid)
            withName = user?.jid
            bizType = "single_redpocket"
        }
        if ("group" == sessionType) {
            val currentGroup = GroupManager.getInstance().getGroupBySimpleName(this@SendRedPackageActivity.name)
            withName = currentGroup?.name
            bizType = "group_redpocket"
        }
        return withName ?: ""
    }



    override fun handleDialog(result: Boolean) {
        resultHandler?.handleResult(result)
    }

    /**
     * The pay dialog calls this with the entered password. The count and title are read when it
     * runs, so edits made after the dialog opened are included. The amount is not in the map;
     * showPayDialog passes it to the dialog instead.
     */
    private val payCallback: (String) -> Unit = { pwd: String ->
        val map = mutableMapOf<String,String>()
        val num  = mETNum.text.toString().trim()
        val title = mETTitle.text.toString().trim()
        map["pwd"] = pwd
        map["num"] = num
        map["title"] = title
        map["type"] = redPacketType
        map["theme"] = themeID
        map["code"] = "0000"
        presenter?.send(map)
    }

    /**
     * The first theme preselects the title and themeID, and focus moves to the amount field so
     * typing starts there.
     */
    override fun refreshRedPackagesTheme(redPackageTheme: RedPackageTheme) {
        themeAdapter?.addData(redPackageTheme.data.toMutableList())
        mETTitle.setText(redPackageTheme.data.toMutableList()[0].title)
        themeID = redPackageTheme.data.toMutableList()[0].id.toString()
        mETTitle.clearFocus()
        mETSum.requestFocus()
    }

    /**
     * The amount is read as the dialog opens. The returned dialog becomes resultHandler, so later
     * handleDialog results reach it.
     */
    override fun showPayDialog(checkRedPocket: CheckRedPocket) {
        val money = mETSum.text.toString().trim()

        resultHandler = RedPackagePayDialog.newInstance(this, money, checkRedPocket,payCallback)


    }
}
