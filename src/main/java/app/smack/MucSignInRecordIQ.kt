/*
 * Requests the sign-in records of one group member with a get IQ to the server domain, and keeps
 * the decoded MucSignInRecordResponse. The two-argument constructor holds the room name and
 * username, which getIQChildElementBuilder encodes as a Base64 protobuf req element. For replies,
 * the nested provider creates an empty instance and passes each text node to parseResults until
 * the mucsignin end tag. The decoded answer is then readable from mResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat.MucSignInRecordRequest
import com.asim.protobuf.Akeychat.MucSignInRecordResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 获取群组中的签到用户信息
 */
class MucSignInRecordIQ : AkeyIQ {
    /**返回数据*/
    var mResponse: MucSignInRecordResponse? = null
    /**
     * Raw Base64 reply text, written back as a result element when a parsed instance is
     * serialized.
     */
    private var responseText: String? = null
    //是否是请求
    private var isRequest = false
    private var mucRoomName: String? = null
    private var username: String? = null

    /**
     * Response-side constructor, used by the provider, with no room, user or addressing.
     */
    constructor() : super("mucsignin", "http://chat.example/protocol/xmpp/iq/mucsignin#record") {
        isRequest = false
    }

    /**
     * Sends the request from the current user's JID to the configured server domain, so a
     * signed-in user and a server configuration must exist.
     */
    constructor(mucroomname: String, username: String) : super("mucsignin", "http://chat.example/protocol/xmpp/iq/mucsignin#record") {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.mucRoomName = mucroomname
        this.username = username
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = MucSignInRecordRequest.newBuilder()
            // Both fields come from the request constructor, so they are only non-null on request
            // instances.
            builder.mucroomname = mucRoomName
            builder.username = username
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Appends nothing when no text has arrived, which leaves the child element empty.
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    /**
     * 格式工厂
     */
    class MucSignInRecordIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val iq = MucSignInRecordIQ()
            var done = false

            while (!done) {
                when (parser.next()) {
                /*信息体的开始*/
                    XmlPullParser.START_TAG -> {
                    }
                /*信息体的实体*/
                    XmlPullParser.TEXT -> iq.parseResults(parser)
                /*信息体的结束*/
                    XmlPullParser.END_TAG -> {
                        // Matches only the element name, so the #record suffix of the namespace
                        // plays no part in ending the loop.
                        if ("mucsignin" == parser.name) {
                            done = true
                        }
                    }
                }
            }
            return iq

        }

    }

    /**
     * Private, but still callable from the nested provider, because Kotlin lets nested classes use
     * the outer class's private members.
     */
    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            val text = parser.text
            responseText = text
            mResponse = MucSignInRecordResponse.parseFrom(Base64Codec.decode(text))
            // mResponse is replaced by whatever IqResponseUtils.dealIqResponseParam returns. Any
            // decode failure is logged, and mResponse keeps its earlier value.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)

        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("GetSignRecordInfoIQ", "encounter excp in parse results" + e.message)
        }
    }

}
