/*
 * Asks the server to translate the text of a single outgoing message into a target language, as an
 * XMPP get IQ from the current user to the server domain. It has the same shape as the batch
 * translation IQ for received messages. The request constructor stores the chat config, content,
 * id and target language. getIQChildElementBuilder encodes these as a protobuf
 * TranslateInfoRequest in a "req" element. SendMsgTranslateProvider and parseResults decode the
 * reply into a TranslateInfoIQResponse held in mResponse.
 */
package app.smack

import ak.im.module.AKCDiscoverInstance
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class SendMsgTranslateIQ : AkeyIQ {
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.TranslateInfoRequest.newBuilder()
            // Maps the integer chatType onto the enum. Any value outside the three listed becomes
            // SingleChat.
            when (translateConfig!!.chatType) {
                Akeychat.ChatType.GroupChat_VALUE -> builder.type = Akeychat.ChatType.GroupChat
                Akeychat.ChatType.FeedbackChat_VALUE -> builder.type = Akeychat.ChatType.FeedbackChat
                Akeychat.ChatType.MassSend_VALUE -> builder.type = Akeychat.ChatType.MassSend
                else -> builder.type = Akeychat.ChatType.SingleChat
            }
            // Sends only the text before the first @, so "peer@domain" becomes "peer".
            builder.peername = translateConfig!!.with.split("@")[0]
            builder.content = content
            // The caller's id is passed through unchanged as randomId.
            builder.randomId = id


            // geo and loc come from the discover instance of the configured server id. Both are
            // left unset when none is found.
            val sid = AppConfigManager.getInstance().serverId
            val ins = AKCDiscoverInstance.queryDiscoverInstanceBy(sid)
            // Only a target language is set; this request carries no source language.
            builder.targetLang = lan
            ins?.geo?.let { builder.geo = it }
            ins?.location?.let { builder.loc = it }
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else if (rawResult != null) {
            xml.optElement("result", rawResult)
        }

        return xml
    }

    /**
     * True only through the request constructor; it selects the req branch in
     * getIQChildElementBuilder.
     */
    private var isRequest: Boolean = false

    private var translateConfig: TranslateConfigData? = null



    private var rawResult: String? = null

    var mResponse: Akeychat.TranslateInfoIQResponse? = null

    var content: String = ""
    var id: String = ""
    var lan: String = ""
    var value: Any? = null

    /**
     * Reads the destination domain and the current user's jid at construction, so both managers
     * must be ready first.
     */
    constructor(data: TranslateConfigData, content: String, id: String, targetLan: String) : super(ELEMENT_NAME, SEND_MSG_TRANSLATE_NAMESPACE) {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        translateConfig = data
        this.content = content
        this.id = id
        this.lan = targetLan
    }

    constructor() : super(ELEMENT_NAME, SEND_MSG_TRANSLATE_NAMESPACE) {
        isRequest = false
    }

    /**
     * Exceptions are logged and swallowed, so mResponse stays null or keeps its last value when
     * the text cannot be decoded.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            this.rawResult = parser.text
            this.mResponse = Akeychat.TranslateInfoIQResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResult))
            this.mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("TranslateSentLanIQ", "encounter excp in parse results" + e.message)
        }

    }

    class SendMsgTranslateProvider : IQProvider<IQ>() {

        @Throws(XmlPullParserException::class, IOException::class, SmackException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val received = SendMsgTranslateIQ()
            var done = false
            // Loops until the end tag named ELEMENT_NAME, handing every text event before it to
            // parseResults.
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
    } //SendMsgTranslateProvider

    companion object {
        const val ELEMENT_NAME = "send_msg_translate"
        const val SEND_MSG_TRANSLATE_NAMESPACE = "http://akey.im/protocol/xmpp/iq/" + ELEMENT_NAME
    }
}
