/*
 * Presenter for one contact's settings screen: it looks up the contact, shares it as a card
 * message, and switches whether messages from it are received. The contact is resolved once at
 * construction and kept in mUser, which every method reads. Sharing builds an outgoing encrypted
 * card ChatMessage whose JSON content carries the contact's fields and hands it to the forward
 * flow. The receive switch first writes the view's checkbox state into mUser.pushStatus, then
 * sends a PushStatusIQ on an AsyncTask. Its onPostExecute keeps the new state on success and rolls
 * back both the checkbox and pushStatus otherwise.
 */
package ak.im.presenter2

import ak.im.adapter.ReceiveSettingView
import ak.im.module.ChatMessage
import ak.im.module.User
import ak.im.presenter.ChatSettingsView
import ak.im.sdk.manager.GlobalValueProvider
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.DateUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import app.smack.PushStatusIQ
import android.os.AsyncTask
import app.res.StringIds
import app.user.DisplayNameHelper
import com.alibaba.fastjson.JSONObject
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter

/**
 * mJid is the contact's full jid and iVew the settings screen; both are read from the inner task
 * as well.
 */
class ContactPresenter(val mJid: String, val iVew: ReceiveSettingView) : ChatSettingsView {

    /**
     * Stays null when the lookup finds no contact, so every later access goes through ?. or a null
     * check.
     */
    var mUser: User? = null

    init {
        // The assistant's jid is not looked up directly; the contact stored under
        // "customerservice" is used in its place.
        mUser = if (AkeyChatUtils.isAKeyAssistant(mJid)) {
            UserManager.getInstance().getUserIncontacters("customerservice")
        } else {
            UserManager.getInstance().getUserIncontacters(mJid)
        }
    }

    override fun shareCard2Friends() {
        val dest = mUser?.jid
        val isAKeyAssistant = AkeyChatUtils.isAKeyAssistant(dest)
        // The assistant cannot be shared as a card, so only a toast naming it is shown and no
        // message is built.
        if (isAKeyAssistant) {
            iVew.getIBaseActivity().showToast(LocalizedStringUtil.getString(iVew.getIBaseActivity(), StringIds.card_customerservice_hint,  DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(mUser)))
            return
        }

        val chatMessage = ChatMessage()
        val json = JSONObject()
        val s = mJid.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        chatMessage.setWith(s[0])
        chatMessage.setReadStatus("read")
        chatMessage.setDir("send_message")
        chatMessage.setFrom(UserManager.getInstance().userMe.jid)
        chatMessage.setType("card")
        chatMessage.setDestroy("never_burn")
        chatMessage.setmAttention(null)
        chatMessage.setTime(DateUtils.getDate(DateUtils.getRightTime()))
        chatMessage.setTimestamp(DateUtils.getRightTime().toString() + "")
        chatMessage.setSecurity("encryption")
        MessageManager.setSecurity(chatMessage, true)
        chatMessage.setUniqueId(StringUtils2.genMessageUniqueId())

        var name = mUser?.name
        // A name of the form "bob#42" gives name "bob" and serverId "42"; "bob#" splits to ["bob",
        // ""], so the empty id is later skipped; a non-empty name without "#", or a null or empty
        // name, falls back to the current enterprise id.
        val enterpriseId = if (mUser?.name != null && mUser?.name?.isNotEmpty()!!) {
            if (mUser?.name!!.contains("#")) {
                val strings = mUser?.name!!.split("#").toTypedArray()
                if (strings.size > 1) {
                    name = strings[0]
                    strings[1]
                } else null
            } else {
                OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID
            }
        } else {
            OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID
        }

        json["name"] = name
        json["nickname"] = mUser?.displayNickName
        json["akeyid"] = mUser?.akeyId
        json["photo_thumb_url"] = mUser?.headImgThumb
        json["card_type"] = "single"
        // serverId is written only when an id was found and is non-empty.
        if (enterpriseId != null && enterpriseId.isNotEmpty()) {
            json["serverId"] = enterpriseId
        }
        // Content and the parsed card info come from the same JSON string so both stay consistent.
        chatMessage.setContent(json.toString())
        chatMessage.loadsCardInfo(json.toString())
        // The tip is keyed by the message's unique id, so it must be set after setUniqueId and
        // before the message enters the forward flow.
        GlobalValueProvider.setForwardTip(
            chatMessage.getUniqueId(),
            StringIds.dialog_share_card
        )


        AkeyChatUtils.prepareTransmitMsg(chatMessage, iVew.getIBaseActivity().activity)
    }

    override fun switchRecvMessage() {
        // pushStatus is updated before the server answers; onPostExecute undoes this if the
        // request does not succeed.
        mUser?.pushStatus = iVew.isChecked4ReceiveMessage()
        UpdateRecvSwitchTask().execute()
    }

    override fun onDestroy() {

    }

    companion object {}

    /**
     * Inner so it can read mJid, mUser and iVew of this presenter.
     */
    inner class UpdateRecvSwitchTask : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String? {
            Thread.currentThread().name = "update-recv-switch"
            // Offline there is no connection: the same null result as a server that does not answer.
            val connection = XMPPConnectionManager.getInstance().connection ?: return null
            val sjid = mJid
            // pushStatus true is sent as "close" and false as "open".
            val pushStatus = if (mUser?.pushStatus == true) "close" else "open"
            val iq = PushStatusIQ(sjid, pushStatus)
            // The collector is created before sending so a fast reply matching the stanza id is
            // not missed.
            val collector =
                connection!!.createStanzaCollector(StanzaIdFilter(iq.stanzaId))// 产生包收集器来准备接收服务器端的回复
            try {
                connection.sendStanza(iq)
                // Waits at most the default reply timeout; null means no reply arrived.
                val rpacket =
                    collector.nextResult<PushStatusIQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
                collector.cancel()
                if (rpacket == null) {
                    Log.i("MoreUserInfoPresenterImpl", "server_unavaiable")
                    return null
                }
                if (rpacket.isSuccess) {
                    // On success the server's version code is recorded under the "my_private_info"
                    // sync entry.
                    SyncManager.getSingleton().updateSyncInfo(
                        "my_private_info",
                        rpacket.versionCode
                    )
                    return "success"
                } else {
                    return "failed"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("MoreUserInfoPresenterImpl", "exception")
            }

            return null
        }

        override fun onPostExecute(result: String?) {
            // Null covers no connection, timeout and exceptions alike; all are rolled back.
            if (result == null) {
                Log.i("MoreUserInfoPresenterImpl", "result is null")
                if (mUser != null) {
                    // Rollback example: turning the switch on set pushStatus true; on failure the
                    // checkbox is set to false without firing a change event, then pushStatus is
                    // flipped back to false.
                    run { if (iVew!=null) iVew!!.setCheckedImmediatelyNoEvent(!mUser!!.pushStatus)}
                    if (mUser!=null)
                        run { mUser!!.pushStatus=!mUser!!.pushStatus }
                }
                return
            }
            if ("success" == result) {
                Log.i("MoreUserInfoPresenterImpl", "result is success")
                // Only on success is the new pushStatus persisted to the contact record.
                UserManager.getInstance().updateContactPushStatus(mUser)
            } else {
                Log.i("MoreUserInfoPresenterImpl", "result is $result")
                if (mUser != null) {
                    run { if (iVew!=null) iVew!!.setCheckedImmediatelyNoEvent(!mUser!!.pushStatus)}
                    if (mUser!=null)
                        run { mUser!!.pushStatus=!mUser?.pushStatus!! }
                }
            }
            super.onPostExecute(result)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }
}
