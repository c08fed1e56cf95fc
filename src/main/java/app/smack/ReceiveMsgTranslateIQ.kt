/*
 * Asks the server to translate a batch of received chat messages into a target language, sent as
 * an XMPP get IQ from the current user to the configured server domain. The request constructor
 * captures the chat config, the messages, a no-cache flag and the languages.
 * getIQChildElementBuilder turns these into a protobuf TranslateMessagesRequest: it maps the chat
 * type, strips the peer's domain and adds one TranslateMsg per message. It also records each
 * message id in MessageManager's waiting collection. Replies go through
 * ReceiveMsgTranslateProvider and parseResults, which decode a TranslateMessagesIQResponse into
 * mResponse.
 */
package app.smack

import ak.im.module.AKCDiscoverInstance
import ak.im.module.ChatMessage
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ReceiveMsgTranslateIQ : AkeyIQ {
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.TranslateMessagesRequest.newBuilder()
            // Maps the integer chatType onto the enum. Any value other than the three listed falls
            // back to SingleChat.
            when (translateConfig!!.chatType) {
                Akeychat.ChatType.GroupChat_VALUE -> builder.type = Akeychat.ChatType.GroupChat
                Akeychat.ChatType.FeedbackChat_VALUE -> builder.type = Akeychat.ChatType.FeedbackChat
                Akeychat.ChatType.MassSend_VALUE -> builder.type = Akeychat.ChatType.MassSend
                else -> builder.type = Akeychat.ChatType.SingleChat
            }
            // Keeps the text before the first @, so "peer@domain/res" becomes "peer"; a value
            // without @ is kept whole.
            builder.peername = translateConfig!!.with.split("@")[0]
            builder.targetLang = target
            // list must be non-null here; an empty list yields a request with no messages. Adding
            // each uniqueId to the waiting collection is a side effect of serialisation, so each
            // time the XML is built, the ids are added again.
            for (cm: ChatMessage in list!!) {
                val tmb = Akeychat.TranslateMsg.newBuilder()
                tmb.seqno = cm.getmSeqNO()
                tmb.messageId = cm.uniqueId
                tmb.content = cm.content
                builder.addTranMsg(tmb.build())
                MessageManager.getInstance().getTranslateMsgForWaittingSet().add(cm.uniqueId)
            }
            // geo and loc come from the discover instance for the current serverId, and each is
            // set only when present. Otherwise the protobuf fields stay at their defaults.
            val sid = AppConfigManager.getInstance().serverId
            val ins = AKCDiscoverInstance.queryDiscoverInstanceBy(sid)
            builder.doNotUseCache = noCache
            ins?.geo?.let { builder.geo = it }
            ins?.location?.let { builder.loc = it }
            // An empty sourceLan leaves srcLang unset, so no source language is sent.
            if (sourceLan.isNotEmpty()) {
                builder.srcLang = sourceLan
            }
            Log.debug("TranslateRcvLanIQ", "req:${builder.build()}")
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else if (rawResult != null) {
            xml.optElement("result", rawResult)
        }

        return xml
    }

    private var isRequest: Boolean = false

    private var translateConfig: TranslateConfigData? = null


    var list: List<ChatMessage>? = null
    private var rawResult: String? = null

    var mResponse: Akeychat.TranslateMessagesIQResponse? = null

    /**
     * Copied into doNotUseCache on the request.
     */
    var noCache: Boolean = false
    var value: Any? = null
    var sourceLan: String = ""
    var target: String = ""

    constructor(data: TranslateConfigData, msgs: List<ChatMessage>, noCache: Boolean, sourceLan: String, targetLan: String) : super(ELEMENT_NAME, NAMESPACE) {
        type = IQ.Type.get
        // Destination and sender are read from the app and user managers at construction, so both
        // must already be initialised when a request is created.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        translateConfig = data
        this.list = msgs
        this.noCache = noCache
        this.sourceLan = sourceLan
        this.target = targetLan
    }

    constructor() : super(ELEMENT_NAME, NAMESPACE) {
        isRequest = false
    }

    /**
     * Private, but called by the nested provider. Exceptions are logged and swallowed, and
     * mResponse keeps whatever was last assigned.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            this.rawResult = parser.text
            this.mResponse = Akeychat.TranslateMessagesIQResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResult))
            this.mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
            Log.debug("TranslateRcvLanIQ","TranslateRcvLanIQ:$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("TranslateRcvLanIQ", "encounter excp in parse results" + e.message)
        }

    }

    class ReceiveMsgTranslateProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val received = ReceiveMsgTranslateIQ()
            var done = false
            // Every text event up to the end tag named ELEMENT_NAME goes to parseResults, so the
            // last text that decodes wins.
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        received.parseResults(parser)
                    }

                    XmlPullParser.END_TAG -> {
                        val name = parser.name
                        if (ELEMENT_NAME == name) {
                            done = true
                        }
                    }
                }
            }
            return received
        }
    }

    companion object {
        const val ELEMENT_NAME = "receive_msg_translate"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/" + ELEMENT_NAME
    }
}
