/*
 * Sends a batch of string IDs to the server's XMPP domain as a get IQ and reads back a
 * BulkCanceledComplainReqIDResponse. The list constructor builds the outgoing request, which
 * getIQChildElementBuilder protobuf-encodes and Base64-wraps into a req element. The no-argument
 * constructor is what the nested provider creates for incoming packets. The provider passes each
 * text node to parseResults, which decodes it into mResponse, and stops at the closing tag named
 * by ElementName. isRequest decides which of the two payloads gets written.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat.BulkCanceledComplainReqIDRequest
import com.asim.protobuf.Akeychat.BulkCanceledComplainReqIDResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 功能：申诉
 */
class BulkCanceledComplainReqIQ : AkeyIQ{
    /**
     * Decoded server answer. It stays null until parseResults succeeds, and it also stays null if
     * decoding throws, because the exception is only logged.
     */
    var mResponse: BulkCanceledComplainReqIDResponse? = null
    /**
     * Raw Base64 text as received, kept so that a parsed instance can write it back out as a
     * result element.
     */
    private var responseText: String? = null
    //是否是请求
    private var isRequest = false
    private var ids:List<String>?= null

    /**
     * Response-side constructor, used by the provider, so no addressing or IDs are set.
     */
    constructor() : super(ElementName, NAMESPACE) {
        isRequest = false
    }

    /**
     * Sends the request from the signed-in user's JID to the configured server domain, so both
     * managers must already hold a server and a current user when this runs.
     */
    constructor(key:List<String>) : super(ElementName, NAMESPACE){
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.ids = key
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening child tag before any payload is appended.
        xml.append(">")
        if (isRequest) {
            val builder = BulkCanceledComplainReqIDRequest.newBuilder()
            builder.addAllId(ids)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
            Log.debug("BulkCancelComplaintIQ","req is "+ builder.build())
        } else {
            // On a parsed instance that never received text, nothing is appended, which leaves an
            // empty child element.
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    /**
     * 解析数据
     */
    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            //获取返回体的内容
            val text = parser.text
            responseText = text
            // responseText is already stored before decoding. If Base64 decoding or the protobuf
            // parse fails, the catch leaves mResponse as it was.
            mResponse = BulkCanceledComplainReqIDResponse.parseFrom(Base64Codec.decode(text))
            //判断结果
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
            Log.debug("BulkCancelComplaintIQ","rep is "+ mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("BulkCancelComplaintIQ", "encounter excp in parse results" + e.message)
        }

    }


    /**
     * 格式工厂
     */
    class BulkCanceledComplainReqIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val iq = BulkCanceledComplainReqIQ()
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
                        // Only the end tag of this IQ's own element ends the loop, and end tags of
                        // inner elements are skipped.
                        if (ElementName == parser.name) {
                            done = true
                        }
                    }
                }
            }
            return iq
        }

    }

    companion object{
        const val ElementName = "bulk_canceled_complain_req"
        const val NAMESPACE = "http://chat.example/protocol/xmpp/iq/bulk_canceled_complain_req"
    }
}
