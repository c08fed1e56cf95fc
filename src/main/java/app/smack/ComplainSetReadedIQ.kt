/*
 * Marks a set of complaints as read on the server and parses the reply. The request constructor
 * makes a set IQ from the current user's JID to the configured server's XMPP domain and keeps the
 * list of ids. getIQChildElementBuilder adds those ids to a ComplainSetReadedRequest protobuf and
 * sends it Base64-encoded as req. The nested provider builds a reply instance with the no-argument
 * constructor and hands each text node to parseResults to fill mResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ComplainSetReadedIQ : AkeyIQ {
    private var responseText: String? = null
    /**
     * The list is held by reference, so any changes the caller makes before the stanza is
     * serialized appear in the request.
     */
    private var requestKeys: MutableList<String>? = null
    private var isRequest: Boolean = false
    var mResponse: Akeychat.ComplainSetReadedResponse? = null

    constructor() : super("complain_set_readed", "http://akey.im/protocol/xmpp/iq/complain_set_readed") {
        isRequest = false
    }
    constructor(key: MutableList<String>)
        : super("complain_set_readed", "http://akey.im/protocol/xmpp/iq/complain_set_readed") {
        // Uses IQ type set, unlike the get used by the other queries in this package.
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        requestKeys = key
    }
    private fun parseResults(parser: XmlPullParser) {
        try {
            val responseData: String? = parser.text
            responseText = responseData
            // Decode or parse errors are caught and logged, leaving mResponse unchanged.
            val base64bytes = ak.im.doc.Base64Codec.decode(responseText)
            val gresponse = Akeychat.ComplainSetReadedResponse.parseFrom(base64bytes)
            mResponse = gresponse
            // Only the delegate's return value is kept.
            mResponse = IqResponseDelegate.dealIqResponseParam(gresponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("ComplaintSetReadIQ",
                "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(
        xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.ComplainSetReadedRequest.newBuilder()
            // Each id in the list is added to the repeated id field; an empty list yields a
            // request with no ids.
            reqBuilder.addAllId(requestKeys)
            val req = reqBuilder.build()

            val bytes = req.toByteArray()

            val encodedstr = ak.im.doc.Base64Codec.encodeBytes(bytes)
            xml.optElement("req", encodedstr)
        } else {
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class ComplainSetReadedProvider : IQProvider<IQ>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int): IQ {
            var done = false
            val iq = ComplainSetReadedIQ()
            while (!done) {
                // Stops at the closing complain_set_readed tag; every text node before it is
                // passed to parseResults.
                val eventType: Int = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name.equals("complain_set_readed")) {
                        done = true
                    }
                }
            }
            return iq
        }
    }

    companion object
}
