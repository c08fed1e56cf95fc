/*
 * Fetches the details of one complaint by id and parses the reply. The request constructor makes a
 * get IQ from the current user's JID to the configured server's XMPP domain and stores the id.
 * getIQChildElementBuilder puts the id into a ComplainDetailsRequest protobuf, logs it and sends
 * it Base64-encoded as req. The nested provider creates a reply instance with the no-argument
 * constructor and passes every text node to parseResults, stopping at the closing
 * new_complain_details tag. parseResults fills mResponse through IqResponseDelegate.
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

class NewComplainDetailsIQ : AkeyIQ {
    private var responseText: String? = null
    private var isRequest: Boolean = false
    /**
     * Null until parseResults succeeds; callers read the reply here after the provider returns.
     */
    var mResponse: Akeychat.ComplainDetailsResponse? = null
    private var detailId: String? = null

    constructor():super("new_complain_details",
        "http://akey.im/protocol/xmpp/iq/new_complain_details") {
        isRequest = false
    }
    constructor(
        key: String): super("new_complain_details",
        "http://akey.im/protocol/xmpp/iq/new_complain_details") {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        // Holds the constructor's key; only the request branch of the builder reads it.
        detailId = key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            val responseData: String? = parser.text
            responseText = responseData
            val base64bytes = ak.im.doc.Base64Codec.decode(responseText)
            val gresponse = Akeychat.ComplainDetailsResponse.parseFrom(base64bytes)
            mResponse = gresponse
            // Only the delegate's return value is kept.
            mResponse = IqResponseDelegate.dealIqResponseParam(gresponse?.result, mResponse)
            // Logs the value returned by the delegate, not the raw decoded message.
            Log.debug("QueryNewComplaintDetailIQ",
                "rep is $mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QueryNewComplaintDetailIQ",
                "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(
            xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.ComplainDetailsRequest.newBuilder()
            reqBuilder.id = detailId

            val req = reqBuilder.build()
            Log.debug("QueryNewComplaintDetailIQ",
                "req is $req")

            val bytes = req.toByteArray()
            val encodedstr = ak.im.doc.Base64Codec.encodeBytes(bytes)
            xml.optElement("req", encodedstr)
        } else {
            // A reply instance echoes its original Base64 text; with no text yet, the child stays
            // empty.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    class NewComplainDetailsProvider : IQProvider<IQ>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int): IQ {
            var done = false
            val iq = NewComplainDetailsIQ()
            while (!done) {
                // Each text event overwrites responseText and mResponse with the newest node's
                // content.
                val eventType: Int = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name.equals("new_complain_details")) {
                        done = true
                    }
                }
            }
            return iq
        }
    }

    companion object
}
