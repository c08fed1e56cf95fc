/*
 * Builds outgoing red packet messages and their opening-tip messages, turns a stored tip into the
 * localized text each viewer sees, and brings red packet status in line with the tips saved for a
 * chat. A red packet goes out through prepareSendRedPacketMessage, which posts the unsaved message
 * as an event. A tip goes through sendRedPacketTipsMessage, which saves it first and then posts
 * events. handleRedPacketMessageStatus loads a chat's tips and passes them to
 * checkRedPacketStatusWithTips, which calls updateRedPacketStatus to rewrite and store a new
 * status. The only shared state is the single instance that newInstance creates.
 */
package redpacket

import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.modules.redpacket.RedPacketMessageBody
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.GsonUtil
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import ak.im.event.ChatMessageFlags
import ak.im.event.MessageBox
import ak.im.event.ToastEvent
import app.res.StringIds
import io.reactivex.schedulers.Schedulers
import app.user.DisplayNameHelper
import java.io.File

/**
 * The private constructor means instances come only from newInstance, which creates one on first
 * call and returns that same object afterwards.
 */
class RedPacketMessageManager private constructor() {
    companion object {
        private lateinit var instance: RedPacketMessageManager

        @JvmStatic
        fun newInstance(): RedPacketMessageManager {
            if (!::instance.isInitialized)
                instance = RedPacketMessageManager()
            return instance
        }
    }

    /** As the chat's own messages: encrypted only in security mode to a peer with a bound key. */
    private fun isEncrypted(with: String) =
        AKeyManager.isSecurity() && !TextUtils.isEmpty(UserManager.getInstance().getUserIncontacters(with)?.bindingID)

    /**
     * Builds an outgoing red packet message from the current user. It is already marked read,
     * encrypted as isEncrypted says, never burns, has no attachment, gets a fresh unique id and is
     * sending ("inprogress"), as the chat's row reads it.
     */
    fun generateOneRedPacketMessage(with: String, messageContent: String, sessionType: String): ChatMessage {
        val msg = ChatMessage()
        val nowTime = DateUtils.getRightTime()
        msg.readStatus = "read"
        msg.dir = "send_message"
        msg.from = UserManager.getInstance().getUserMe().getJID()
        msg.type = "redpocket"
        msg.destroy = "never_burn"
        msg.setmAttention("")
        msg.content = messageContent
        // time and timestamp both come from the same nowTime. checkRedPacketStatusWithTips later
        // parses timestamp as a Long and compares it with DateUtils.getRightTime() to measure a
        // packet's age.
        msg.time = (DateUtils.getDate(nowTime))
        msg.timestamp = (nowTime.toString())
        msg.security = "encryption"
        msg.encryptVer = 1L
        MessageManager.setSecurity(msg, isEncrypted(with))
        msg.chatType = sessionType
        msg.with = with
        msg.attachment = null
        // Tips point back to their red packet by putting this uniqueId in their body's messageId.
        // Both checkRedPacketStatusWithTips and updateRedPacketStatusByTipsAsync match on it.
        msg.uniqueId = StringUtils2.genMessageUniqueId()
        msg.status = "inprogress"
        return msg
    }

    /**
     * Same fields as generateOneRedPacketMessage but no status, and the type is tips_redpocket, so the message
     * is stored and counted as an opening tip.
     */
    fun generateOneRedPacketTipsMessage(with: String, messageContent: String, sessionType: String): ChatMessage {
        val msg = ChatMessage()
        val nowTime = DateUtils.getRightTime()
        msg.readStatus = "read"
        msg.dir = "send_message"
        msg.from = UserManager.getInstance().getUserMe().getJID()
        msg.type = "tips_redpocket"
        msg.destroy = "never_burn"
        msg.setmAttention("")
        msg.content = messageContent
        msg.time = (DateUtils.getDate(nowTime))
        msg.timestamp = (nowTime.toString())
        msg.security = "encryption"
        msg.encryptVer = 1L
        MessageManager.setSecurity(msg, isEncrypted(with))
        msg.chatType = sessionType
        msg.with = with
        msg.attachment = null
        // This id identifies the tip itself; the red packet it refers to is named only inside the
        // JSON content.
        msg.uniqueId = StringUtils2.genMessageUniqueId()

        return msg
    }

    fun getTipsContent(chatMessage: ChatMessage, mGroup: Group?, context: Context): String {
        var tipsContent: String
        // Parses the content once and caches the body on the message, so later calls skip the JSON
        // parse.
        if (chatMessage.getRedPacketTipsBody() == null) {
            Log.i("RedPacketMessageManger", "redPacketTipsBody is null")
            chatMessage.setRedPacketTipsBody(parseTips(chatMessage.getContent()))
        }
        val creator = UserManager.getInstance().getUserInfoByName(chatMessage.getRedPacketTipsBody()?.getCreater())
        val receiver = UserManager.getInstance().getUserInfoByName(chatMessage.getRedPacketTipsBody()?.getReceiver())
        val me = UserManager.getInstance().getUserMe()
        if (mGroup != null) {
            val groupUserCreator = mGroup.getMemberByName(creator?.name)
            val groupUserReceiver = mGroup.getMemberByName(receiver?.name)
            tipsContent = if (me?.name == groupUserCreator?.name) {
                LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_some_opened_your_red_packet,
                    DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(
                        groupUserReceiver
                    )
                )
            } else if (me?.name == groupUserReceiver?.name) {
                LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_you_open_red_packet_from,
                    DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(
                        groupUserCreator
                    )
                )
            } else {
                LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_some_open_red_packet_from_some,
                    DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(
                        groupUserReceiver
                    ),
                    DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(
                        groupUserCreator
                    )
                )
            }
            // In a group, opening your own packet overrides the branch above with a fixed
            // sentence. Without a group there is no such override, so the creator branch wins.
            if (me?.name == creator?.name && me?.name == receiver?.name)
                tipsContent = LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_open_red_packet_from_send
                )
        } else {
            tipsContent = if (me?.name == creator?.name) {
                LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_some_opened_your_red_packet,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(
                        receiver
                    )
                )
            } else if (me?.name == receiver?.name) {
                LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_you_open_red_packet_from,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(
                        creator
                    )
                )
            } else {
                LocalizedStringUtil.getString(
                    context,
                    StringIds.ylt_some_open_red_packet_from_some,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(
                        receiver
                    ),
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(
                        creator
                    )
                )
            }
        }
        return tipsContent
    }

    /**
     * The chat partner comes from the first message's with, so the list is treated as one chat.
     * The return value does not depend on the query. Status changes are made on the listed
     * messages themselves when the tips query emits.
     */
    fun handleRedPacketMessageStatus(messagesList: List<ChatMessage>): List<ChatMessage> {
        val from = messagesList.firstOrNull()?.with
        // An empty list also lands here, since firstOrNull gives null.
        if (from == null || from.isEmpty()) {
            Log.e("RedPacketMessageManger", "with is null")
            return messagesList
        }
        val redPocketList = messagesList.filter {
            it.type == "redpocket"
        }
        // With no red packet in the list, the tips query is skipped.
        if (redPocketList.size < 1)
            return messagesList
        val tipsList = arrayListOf<ChatMessage>()
        MessageManager.getInstance().queryAllMessageListWithRx(from, "tips_redpocket")
            .subscribe {
                tipsList.addAll(it)
                checkRedPacketStatusWithTips(messagesList, tipsList)
            }
        return messagesList
    }

    /**
     * Only packets whose body status is "canopen" are checked, and each ends in at most one new
     * status. For example, a packet with timestamp T checked at T plus 25 hours has an age of
     * 90,000,000 ms, above 86,400,000, so it becomes "expried". Otherwise the tips whose messageId
     * equals the packet's uniqueId are counted. When the count reaches number, say 5 of 5, the
     * packet becomes "aparted". A null number becomes Int.MAX_VALUE, so such a packet is never
     * marked "aparted".
     */
    private fun checkRedPacketStatusWithTips(messagesList: List<ChatMessage>, tipsList: List<ChatMessage>) {
        messagesList.forEach {
            if (it.type == "redpocket") {
                val redPacketMessageBody = it.getRedPacketMessageBody()
                if (redPacketMessageBody != null && "canopen" == redPacketMessageBody.status) {
                    val timestemp = it.timestamp.toLong()
                    val now = DateUtils.getRightTime()
                    // unopened red packets expire 24 hours after sending
                    if (now - timestemp > 24 * 60 * 60 * 1000) {
                        newInstance().updateRedPacketStatus(it, "expried")
                    } else {
                        val tipsListFiltered = arrayListOf<ChatMessage>()
                        tipsList.forEach { tips ->
                            if (tips.redPacketTipsBody.messageId == it.uniqueId)
                                tipsListFiltered.add(tips)
                        }
                        val inserted = tipsListFiltered.size
                        val total = redPacketMessageBody.number ?: Int.MAX_VALUE
                        if (inserted >= total) {
                            newInstance().updateRedPacketStatus(it, "aparted")
                        }
                    }
                }
            }
        }
    }


    /**
     * Any message that is not a tip counts as for me. A tip counts only when my name equals its
     * creator or receiver.
     */
    fun isRedPacketTipsForMe(chatMessage: ChatMessage) =
        if (TextUtils.equals(
                chatMessage.type,
                "tips_redpocket"
            )
        ) {
            val myId = UserManager.getInstance().getUserMe().name
            if (chatMessage.getRedPacketMessageBody() == null)
                chatMessage.redPacketTipsBody = parseTips(chatMessage.content)
            val isCreator = TextUtils.equals(chatMessage.redPacketTipsBody?.creater, myId)
            val isReceiver = TextUtils.equals(chatMessage.redPacketTipsBody?.receiver, myId)
            isCreator || isReceiver
        } else {
            true
        }

    /**
     * Uses the shared akGson instance, the same one updateRedPacketStatus uses to write red packet
     * content.
     */
    fun parseTips(messageContent: String): RedPacketTipsBody =
        GsonUtil.akGson().fromJson(messageContent, RedPacketTipsBody::class.java)

    /**
     * The message is not saved here. It is only wrapped in a MessageHolder event, still in the
     * "inprogress" status. The body is serialized with a new plain Gson instance.
     */
    fun prepareSendRedPacketMessage(
        redPacketMessageBody: RedPacketMessageBody,
        with: String,
        sessionType: String
    ) {
        val content = Gson().toJson(redPacketMessageBody, RedPacketMessageBody::class.java)
        val redPacketMessage = generateOneRedPacketMessage(
            with, content, sessionType
        )
        EventBusUtils.sendEvent(MessageHolder(redPacketMessage))
    }
/**
 * Saves the tip before announcing it. A result of -1 means the save failed, and the code then
 * works out which toast to show. If the SD root path is null, the !! throws inside the try and
 * file stays null. In that case the user is told the card is not mounted. If at least 1 MiB
 * (1,048,576 bytes) is still usable, the failure is only logged. Otherwise the user is told the
 * card is full.
 */
fun sendRedPacketTipsMessage(
        redPacketTipsBody: RedPacketTipsBody,
        with: String,
        sessionType: String
    ) {
        val content = Gson().toJson(redPacketTipsBody, RedPacketTipsBody::class.java)
        val redPacketTipsMessage = generateOneRedPacketTipsMessage(
            with, content, sessionType
        )
        val ret = MessageManager.getInstance().saveIMMessage(redPacketTipsMessage)
        if (ret == -1L) {
            val sdpath = FileUtil.getSDCardRootDirectory()
            var file: File? = null
            try {
                file = File(sdpath!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (sdpath == null) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.sdcard_not_mount))
            } else if (file != null && file.usableSpace >= 1024 * 1024) {
                Log.i("RedPacketMessageManger", "encounter unkown exception when saving message")
            } else {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.sdcard_full_your_msg_can_not_display))
            }
        }
        // This runs even after a failed save, so the tip is posted with id "-1" in that case.
        redPacketTipsMessage.setId(ret.toString())
        EventBusUtils.sendEvent(ChatMessageHolder(redPacketTipsMessage))
        EventBusUtils.sendEvent(MessageBox(redPacketTipsMessage))
    }

    /**
     * Changes the parsed body in place and then re-serializes it into content, so the stored JSON
     * and the cached body hold the same status. The store update is asynchronous, and
     * ChatMessageFlags lets the chat refresh the row.
     */
    fun updateRedPacketStatus(chatMessage: ChatMessage, status: String) {
        chatMessage.redPacketMessageBody.status = status
        chatMessage.content = (GsonUtil.akGson().toJson(chatMessage.redPacketMessageBody))
        MessageManager.getInstance().updateIMMessageAsync(chatMessage)
        EventBusUtils.sendEvent(ChatMessageFlags(chatMessage, false))
    }

    /**
     * Runs only for tip messages. It loads the chat's red packets on the io scheduler and finds
     * the one whose uniqueId equals the tip's messageId. It then runs handleRedPacketMessageStatus
     * on that one packet, which loads the tips again and may mark the packet expired or fully
     * opened. If no packet matches, nothing happens.
     */
    fun updateRedPacketStatusByTipsAsync(chatMessage: ChatMessage) {
        if ("tips_redpocket" == chatMessage.type)
            MessageManager.getInstance().queryAllMessageListWithRx(
                chatMessage.with,
                "redpocket"
            )
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    val affectedRedPocket =
                        it.filter { it.uniqueId == chatMessage.redPacketTipsBody.messageId }
                    affectedRedPocket.firstOrNull()?.let {
                        handleRedPacketMessageStatus(
                            mutableListOf(it)
                        )
                    }
                }
    }
}
