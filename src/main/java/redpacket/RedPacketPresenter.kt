/*
 * Runs the red-packet flow against the wealedger API. A check request returns a transaction id,
 * which the presenter keeps and adds to the later send request. A theme request refreshes the view
 * and refills a shared theme list. A successful send builds a red-packet chat message, hands it to
 * the message manager and closes the page. Every request runs through the async transformer and is
 * bound to the view's auto-dispose lifecycle. The order matters: checkRedPocket must finish before
 * send, or the send posts whatever transId already holds.
 */
package redpacket

import ak.im.modules.redpacket.RedPacketMessageBody
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import android.text.TextUtils
import android.widget.Toast
import app.api.ApiResponse
import app.api.ApiResultObserver
import app.api.WealedgerApiFactory
import ak.im.rx.RxTransformers

class RedPacketPresenter(private val view: RedPacketView):PocketActions{


    /**
     * Only onCheckResult sets this, so it stays empty until a check succeeds.
     */
    var transId = ""

    override fun checkRedPocket(total:String,num:String) {
        WealedgerApiFactory.getWealedgerAPI().checkRedPocket(total = total,num = num).compose(RxTransformers.applyObservableAsync())
                .`as`(view.bindAutoDispose()).subscribe(this::onCheckResult,this::onErrorLogged)
    }

    override fun getPocketTheme() {
        WealedgerApiFactory.getWealedgerAPI().getPocketTheme().compose(RxTransformers.applyObservableAsync())
                .`as`(view.bindAutoDispose()).subscribe(this::onThemesLoaded,this::onErrorLogged)
    }


    /**
     * The view is refreshed before the shared list is replaced, so anything reading that list
     * during the refresh still sees the old themes.
     */
    private fun onThemesLoaded(themes:RedPackageTheme){
        view.refreshRedPackagesTheme(themes)
        // refills the shared theme list in place
        RedPacketThemes.redPackageThemeList.apply {
            clear()
            addAll(themes.data)
        }
    }

    override fun send(map:MutableMap<String,String>) {
        // Replaces any transid the caller put in the map with the id from the last check.
        map["transid"] = transId
        WealedgerApiFactory.getWealedgerAPI().sendPocket(map).compose(RxTransformers.applyObservableAsync())
                .`as`(view.bindAutoDispose()).subscribe(object:ApiResultObserver<SendPocketResult>(view.iBaseActivity,true){
                    override fun onHandleError(t: SendPocketResult) {
                        Toast.makeText(view.iBaseActivity.context, t.description, Toast.LENGTH_LONG).show()
                        view.handleDialog(false)
                    }

                    override fun onHandleSuccess(t:SendPocketResult) {

                        view.handleDialog(true)
                        // A null data leaves walletid empty, because orEmpty runs below.
                        val walletId = t.data as String?
                        val type = view.sessionType
                        val body = RedPacketMessageBody()
                        // Only the exact session type "group" picks the group link type; any other
                        // value, null included, is treated as single.
                        val redPocketLinkType =  if (TextUtils.equals(type, "group")) {
                            "group_redpocket"
                        } else {
                            "single_redpocket"
                        }
                        body.creater = AppConfigManager.getInstance().username
                        body.reciver = view.name
                        body.walletid = walletId.orEmpty()
                        body.groupRedpocketType = map["type"].orEmpty()
                        body.mRedPacketSessionType = redPocketLinkType
                        body.themeid = map["theme"].orEmpty()
                        body.title = map["title"].orEmpty()
                        body.status = "canopen"
                        // If the map has no num, the message records a count of 1.
                        body.number = map["num"]?.toInt()?:1
                        RedPacketMessageManager.newInstance().prepareSendRedPacketMessage(body, view.with, type)
                        view.closePage()
                    }

                    // Tells the observer that a response is valid only when returnCode is 0.
                    override fun checkData(data: ApiResponse): Boolean {
                        return data.returnCode==0
                    }

                })


    }

    private fun onCheckResult(check:CheckRedPocket){
        view.showPayDialog(check)
        // The stored id is used by the next send call made after this dialog.
        transId = check.data.transid
    }

    /**
     * Errors from the check and theme requests are only logged; the view is not told.
     */
    private fun onErrorLogged(e:Throwable){
        AkeyChatUtils.logRXException(e)
    }



}
