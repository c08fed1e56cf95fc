/*
 * Deletes one box member after the user re-enters a password. The member comes from the "member"
 * intent extra. Clicking delete shows a progress dialog and calls checkMaster, which sends the
 * typed text to checkBoxMaster. Only a return_code of 0 there leads to deleteMember, which sends
 * the "delete" request with the member's username. The progress dialog stays open across both
 * requests. On success the screen opens BoxTalkDeleteSuccessActivity, posts a MemberDeletedEvent
 * and finishes.
 */
package ak.im.ui.activity

import ak.im.event.MemberDeletedEvent
import ak.im.module.BoxTalkMember
import ak.im.schedule.Schedulers
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import app.net2.BoxApi
import app.res.LayoutRes2
import app.res.StringIds
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_boxtalk_manage_delet.*

class BoxTalkManageDeleteActivity : BoxTalkManagerBaseActivity() {

    // The progress dialog was opened by the delete click. It is dismissed here only on failure,
    // because on success deleteMember dismisses it when its own request returns.
    @SuppressLint("CheckResult")
    fun checkMaster(member: BoxTalkMember) {
        AkeyChatUtils
            .boxtalkBaseApi()
            .create(BoxApi::class.java)
            .checkBoxMaster(codeInput.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.return_code == 0) {
                    deleteMember(member)
                } else {
                    iBaseActivity.dismissPGDialog()
                    // The server's description is shown as-is in an alert, and the user stays on
                    // the screen to retry.
                    iBaseActivity.showAlertDialog(it.description, {
                        iBaseActivity.dismissAlertDialog()
                    })
                }
            }, {
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showAlertDialog(LocalizedStringUtil
                    .getString(context, StringIds.add_new_user_failure), {
                    iBaseActivity.dismissAlertDialog()
                })
                it.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    fun deleteMember(member: BoxTalkMember) {
        // Only the username identifies the member to delete; the nickname is used just for the
        // success screen.
        val map = hashMapOf<String, Any>()
        map["username"] = member.username
        AkeyChatUtils
            .boxtalkBaseApi()
            .create(BoxApi::class.java)
            .boxMemberManager(AppConfigManager.getInstance().accessToken, "delete", map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                // The success screen receives the nickname under "name". It is started before the
                // event is posted and before this activity finishes.
                if (it.return_code == 0) {
                    val intent = Intent(this, BoxTalkDeleteSuccessActivity::class.java)
                    intent.putExtra("name", member.nickname)
                    startActivity(intent)
                    EventBusUtils.sendEvent(MemberDeletedEvent())
                    finish()
                } else {
                    // A non-zero return_code also closes the screen after the toast. A network
                    // error instead leaves it open so the user can retry.
                    iBaseActivity.showToast(it.description)
                    finish()
                }
            }, {
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(LocalizedStringUtil
                    .getString(context, StringIds.deletion_failed))
                it.printStackTrace()
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_manage_delet)
        mIVBack.setOnClickListener { finish() }
        AKTools.addClickListenerForPasswordSwitch(codeInput,displayHideSwitch)
        val member = intent.getParcelableExtra<BoxTalkMember>("member")
        // member?.nickname keeps the title from throwing when the extra is missing. The click
        // handler's member!! would still throw in that case.
        name.text = LocalizedStringUtil.getString(context, StringIds.boxtalk_manage_15, member?.nickname)
        codeInput.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Delete is enabled only while the password field has text.
                delete.isEnabled = codeInput.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        this.delete.setOnClickListener {
            iBaseActivity.showPGDialog("")
            checkMaster(member!!)
        }
    }
}
