/*
 * Singleton that checks, opens and closes the current user's passcode on the working key, talking
 * to the server by IQ stanzas. checkASKeyDataIQ sends a check synchronously, returns the server's
 * return code and posts its feedback to the main thread. openOrClosePassCode shows a progress
 * dialog and returns an Observable that, when subscribed, runs updatePasscodeSwitch. Opening
 * writes the new hash straight to the key, while closing first has the server verify the code
 * through checkASKeyDataIQ and proceeds only on return code 0. queryUserASKeyDataState asks the
 * server for the user's state in the background and picks passcode input, a hint dialog or a toast
 * on the main thread. All UI subscriptions share one CompositeDisposable that onDestroy clears.
 */
package ak.im.presenter2

import ak.im.doc.Md5Utils
import ak.im.rx.NetworkUtils
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.settings.SecuritySettingActivity
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import app.smack.CheckASKeyDataIQ
import app.smack.QueryUserAskeydataStateIQ
import android.text.TextUtils
import app.res.StringIds
import com.asim.protobuf.Akeychat
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import org.jivesoftware.smack.packet.Stanza

class PasscodeManager private constructor() {

    /**
     * Shared by every call; clear disposes the pending subscriptions but leaves the container
     * usable after onDestroy.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    fun onDestroy() {
        disposables.clear()
    }

    /**
     * sendIQDirectly returns the reply itself, so the calling thread waits for the server; UI work
     * is therefore moved to the main thread through Observable.just.
     */
    fun checkASKeyDataIQ(
        iBase: IBaseActivity,
        operateType: Akeychat.SecurityOperate,
        codeHash: String
    ): Int {
        // Without network the result is 2 and only the generic network toast is shown.
        if (!NetworkUtils.isNetWorkAvailable()) {
            disposables.add(
                Observable.just("change to main thread")
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe {
                        showNetErrorToast(iBase, it)
                    }
            )
            // no network
            return 2
        }
        val jidPair = UserManager.getIQFromTo()
        val to = UserManager.getMyStrJid()
        val checkIq = CheckASKeyDataIQ(jidPair, to, codeHash, operateType)
        // IntRef lets the main-thread lambda read the final code; -1 stays when nothing usable
        // comes back.
        val result = Ref.IntRef()
        result.element = -1
        val response = try {
            XMPPConnectionManager.getInstance().sendIQDirectly(checkIq) as? CheckASKeyDataIQ
        } catch (e: Exception) {
            // A send failure returns -1 with no UI feedback.
            return result.element
        }
        // A null or wrongly typed reply, or a reply without mResponse, also leaves -1 and shows
        // nothing.
        response?.let {
            val type = it.mResponse
            if (type != null) {
                result.element = type.result.returnCode
                // An empty server description falls back to the localized setup-failed text.
                var logInfo = if (TextUtils.isEmpty(type.result.description)) {
                    LocalizedStringUtil.getString(
                        iBase.context,
                        StringIds.setup_passcode_failed
                    )
                } else {
                    type.result.description
                }
                Log.debug("ASKeyManger", "${type.result.description},${type.result.returnCode}")
                disposables.add(
                    Observable.just("change to main thread")
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe {
                            showCheckResult(result, iBase, logInfo, it)
                        }
                )
            }
        }
        return result.element
    }

    fun openOrClosePassCode(iBase: IBaseActivity, isOpen: Boolean, code: String): Observable<String> {
        var tip = if (isOpen) {
            LocalizedStringUtil.getString(iBase.context, StringIds.waiting_open_passcode)
        } else {
            LocalizedStringUtil.getString(iBase.context, StringIds.waiting_close_passcode)
        }
        iBase.showPGDialog(LocalizedStringUtil.getString(iBase.context, StringIds.akey_status), tip, false)
        // The body runs once per subscription on the subscriber's thread, so each subscribe
        // repeats the update and the blocking check.
        return Observable.create<String> { emitter ->
            updatePasscodeSwitch(isOpen, code, iBase, this, emitter)
        }
    }

    fun queryUserASKeyDataState(
        iBase: IBaseActivity,
        operateType: Akeychat.SecurityOperate,
        requestCode: Int,
        onClickDirect: SecuritySettingActivity?
    ) {
        // The offline toast differs depending on whether a SecuritySettingActivity was passed.
        if (!NetworkUtils.isNetWorkAvailable()) {
            iBase.showToast(
                if (onClickDirect == null) StringIds.security_switch_fail_for_net_err
                else StringIds.close_passcode_network_err
            )
            return
        }
        val jidPair = UserManager.getIQFromTo()
        val queryIq = QueryUserAskeydataStateIQ(jidPair, operateType)
        disposables.add(XMPPConnectionManager.getInstance()
            .sendIQWithRx(queryIq)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // -1 is the code used when the reply carries no return code.
                handleQueryResult(-1, onClickDirect, iBase, requestCode, it)
            }, {
                // Failures are only logged; no toast or dialog is shown.
                Log.w("ASKeyManger", "queryUserASKeyDataState failed: ${it.message}")
            })
        )
    }


    /**
     * Always shows the generic network-failure toast.
     */
    private fun showNetErrorToast(view: IBaseActivity, logInfo: String) {
        view.showToast(StringIds.security_switch_fail_for_net_err)
    }

    private fun showCheckResult(
        result: Ref.IntRef,
        view: IBaseActivity,
        logInfo: String,
        it: String
    ) {
        // Code 1 is only logged, 3 opens a hint dialog, and every other code, including 0, toasts
        // the description or its fallback.
        when (result.element) {
            1 -> {
                Log.w("ASKeyManger", "user passcode is not exist in server")
            }
            3 -> {
                view.showHintDialog(logInfo)
            }
            2 -> {
                view.showToast(logInfo)
            }
            else -> {
                view.showToast(logInfo)
            }
        }
    }

    private fun updatePasscodeSwitch(
        isOpen: Boolean,
        code: String,
        view: IBaseActivity,
        presenter: PasscodeManager,
        subscribe: ObservableEmitter<String>
    ) {
        // The working key's name and type are reused for every updateAskey call below.
        val selectedKey = AKeyManager.getInstance().workingAKey
        val name = selectedKey.getName()
        val userMe = UserManager.getInstance().userMe
        val tip = if (isOpen) {
            // Opening stores the MD5 hash of the entered code with state "on"; only if that
            // succeeds is the user's passcode flag set and saved.
            if (AKeyManager.getInstance().updateAskey(
                    name,
                    Md5Utils.MD5Encode(code),
                    selectedKey.getType(),
                    "on"
                )
            ) {
                userMe?.run {
                    this.setPasscodeSwitch(true)
                    UserManager.getInstance().setUserMe(this)
                }
                LocalizedStringUtil.getString(view.context, StringIds.open_passcode_succ)
            } else {
                LocalizedStringUtil.getString(view.context, StringIds.open_passcode_fail_failedconnection)
            }
        } else {
            // The server checks the MD5 hash of the entered code before anything is changed
            // locally.
            val operate = Akeychat.SecurityOperate.CloseSecurity
            val result = presenter.checkASKeyDataIQ(view, operate, Md5Utils.MD5Encode(code))
            // Only code 0 resets the key to the default passcode with state "off"; any other code
            // yields an empty tip, since checkASKeyDataIQ already showed its own feedback.
            when (result) {
                0 -> {
                    val defaultPasscode = StringUtils2.getDefaultPasscode()
                    if (AKeyManager.getInstance().updateAskey(name, defaultPasscode, selectedKey.getType(), "off")) {
                        userMe?.run {
                            this.setPasscodeSwitch(false)
                            UserManager.getInstance().setUserMe(this)
                        }
                        LocalizedStringUtil.getString(view.context, StringIds.close_passcode_succ)
                    } else {
                        LocalizedStringUtil.getString(view.context, StringIds.close_passcode_network_err)
                    }
                }
                else -> {
                    ""
                }
            }
        }
        // Exactly one tip is emitted, then the stream completes; failures arrive as tip text
        // rather than onError.
        subscribe.onNext(tip)
        subscribe.onComplete()
    }

    private fun handleQueryResult(
        code: Int,
        onClickDirect: SecuritySettingActivity?,
        view: IBaseActivity,
        requestCode: Int,
        stanza: Stanza
    ) {
        // Replies of any other stanza type are ignored.
        if (stanza !is QueryUserAskeydataStateIQ) {
            Log.w("ASKeyManger", "stanza is not UserASKeyStateIQ")
            return
        }
        // resultCode keeps the passed-in code when the response or its return code is missing.
        var resultCode = code
        val response = stanza.getMResponse()
        response?.run {
            resultCode = response.result?.returnCode ?: code
        }
        val state = response?.userstate
        // On code 0 the state chooses the UI: "available" opens passcode input, "punishment" a
        // hint dialog, anything else a toast with the description.
        when (resultCode) {
            0 -> {
                when (state) {
                    "available" -> {
                        if (onClickDirect !=null) {
                            // When a SecuritySettingActivity is given, its own input view is
                            // opened with fixed arguments instead of the caller's requestCode.
                            onClickDirect.showPasscodeInputView(42,256)
                        } else {
                            view.showPasscodeInputView(requestCode)
                        }
                    }
                    "punishment" -> {
                        view.showHintDialog(response!!.result.description)
                    }
                    else -> {
                        view.showToast(response?.result?.description)
                    }
                }
            }
            else -> {
                Log.i("ASKeyManger", "queryUserASKeyDataState return code not equals 0")
                view.showToast(response?.result?.description)
            }
        }
    }

    /**
     * Holds the single shared instance; the private constructor leaves instance as the only way to
     * obtain one.
     */
    private object Holder {
        val holder = PasscodeManager()

    }

    companion object {
        val instance:PasscodeManager = Holder.holder
    }
}
