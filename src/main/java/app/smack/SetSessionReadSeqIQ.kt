/*
 * Reports to the server the last read sequence number and unread count of one chat session, using
 * a set IQ. Unlike IQs that take addresses from the caller, the secondary constructor always
 * addresses the server's XMPP domain from the current user's JID. getIQChildElementBuilder packs
 * sessionId, seqno and unreadCount into a ChatSessionSetLastReadSeqnoRequest, encodes it with
 * Base64Codec and writes it as req. SetSessionReadSeqProvider builds an empty instance for the
 * reply and decodes each text event into a ChatSessionSetLastReadSeqnoResponse, which getMResponse
 * returns.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.ChatSessionSetLastReadSeqnoRequest
import com.asim.protobuf.Akeychat.ChatSessionSetLastReadSeqnoResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class SetSessionReadSeqIQ() : AkeyIQ("set_session_read_seq", NAMESPACE) {

    private var sessionId: String?=null
    private var outgoing = false
    private var response: ChatSessionSetLastReadSeqnoResponse?=null
    private var responseText:String?=null
    /**
     * Null on provider-built instances; the constructor always gives it a value.
     */
    private var seqno:Long?=null
    /**
     * Sent as the request's unread field. It stays 0 unless the constructor supplies a count.
     */
    private var unreadCount:Int = 0

    constructor(sessionId:String,seq:Long,count:Int):this() {
        // set rather than get, because this request changes state on the server.
        this.type = IQ.Type.set
        // Reads the server domain and the current user at construction time, so both managers must
        // already be set up.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        this.outgoing = true
        this.sessionId=sessionId
        this.seqno=seq
        this.unreadCount=count
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            this.responseText=parser.text
            val temp=ak.im.doc.Base64Codec.decode(this.responseText)
            this.response=ChatSessionSetLastReadSeqnoResponse.parseFrom(temp)
            this.response=IqResponseUtils.dealIqResponseParam(this.response?.result,response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.outgoing) {
            val builder=ChatSessionSetLastReadSeqnoRequest.newBuilder()
            builder.sessionId=this.sessionId
            // This branch is reached only when outgoing is true, and outgoing is true only after
            // the constructor has assigned seqno, so the assertion holds on this path.
            builder.seqno=this.seqno!!
            builder.unread=this.unreadCount
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    fun getMResponse(): ChatSessionSetLastReadSeqnoResponse? {
        return this.response
    }

    fun setMResponse(response: ChatSessionSetLastReadSeqnoResponse?) {
        this.response = response
    }

    class SetSessionReadSeqProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val qusIQ = SetSessionReadSeqIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                val tag = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    // Text events before this closing tag each overwrite responseText and, when
                    // decoding succeeds, response.
                    XmlPullParser.END_TAG -> if ("set_session_read_seq" == tag) {
                        done = true
                    }
                    XmlPullParser.TEXT -> qusIQ.parseResults(parser)
                    else -> {
                    }
                }
            }
            return qusIQ
        }

    }
    companion object {

        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/set_session_read_seq"
        private const val TAG = "SetSessionLastReadSeqIQ"
    }

}
