/*
 * Requests the approval list for one user and parses the reply. The request constructor sets the
 * IQ type to get, copies to and from from the JidPair and stores the username.
 * getIQChildElementBuilder puts the username into a GetApprovalListRequest protobuf and sends it
 * Base64-encoded as req. The nested provider builds a reply instance with the no-argument
 * constructor and passes each text node to parseResults, which decodes it into mResponse.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ApprovalListIQ : AkeyIQ {
    private var responseText: String? = null
    private var username = ""
    private var isRequest: Boolean = false
    /**
     * Set only by parseResults, to whatever IqResponseDelegate returns for the decoded reply; it
     * stays null until a reply parses without error.
     */
    var mResponse: Akeychat.GetApprovalListResponse? = null

    constructor() : super("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist") {
        isRequest = false
    }
    constructor(fromTo: JidPair, n: String)
        : super("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist") {
        type = IQ.Type.get
        setTo(fromTo.to)
        setFrom(fromTo.from)
        username = n
        isRequest = true
    }
    private fun parseResults(parser: XmlPullParser) {
        try {
            val responseData: String? = parser.text
            responseText = responseData
            val base64bytes = ak.im.doc.Base64Codec.decode(responseText)
            val gresponse = Akeychat.GetApprovalListResponse.parseFrom(base64bytes)
            mResponse = gresponse
            // Keeps the delegate's return value.
            mResponse = IqResponseDelegate.dealIqResponseParam(
                gresponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors are only logged and the provider still returns the IQ, so callers must check
            // mResponse for null.
            Log.w("GetApprovalListIQ",
                "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(
        xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.GetApprovalListRequest.newBuilder()
            reqBuilder.username = username
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(
                reqBuilder.build().toByteArray()))
        } else {
            // Only a parsed reply has text to echo; a fresh reply instance writes an empty child.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class ApprovalListProvider : IQProvider<IQ>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int): IQ {
            var done = false
            val iq = ApprovalListIQ()
            // Loops until the closing getapprovelist tag, sending every text node to parseResults.
            while (!done) {
                val eventType: Int = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name.equals("getapprovelist")) {
                        done = true
                    }
                }
            }
            return iq
        }
    }

    companion object
}
