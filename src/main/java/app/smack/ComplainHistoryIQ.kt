/*
 * Asks the server for complaint history entries from a given index and parses the reply. The
 * request constructor addresses the IQ from the current user's JID to the configured server's XMPP
 * domain. getIQChildElementBuilder puts complainId and index into a ComplainHistoryRequest
 * protobuf, logs it and sends it Base64-encoded as req. For replies, the nested provider creates
 * an instance with the no-argument constructor and sends each text node to parseResults, which
 * fills mResponse.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ComplainHistoryIQ : AkeyIQ {
    private var responseText: String? = null
    /**
     * Defaults to 1 but matters only for requests, where the constructor replaces it with
     * startIndex.
     */
    private var index: Int = 1
    private var isRequest: Boolean = false
    var mResponse: Akeychat.ComplainHistoryResponse? = null
    private var complainId: String? = null

    constructor():super("complain_history", "http://akey.im/protocol/xmpp/iq/complain_history") {
        isRequest = false
    }

    constructor(key: String, startIndex: Int)
        :super("complain_history", "http://akey.im/protocol/xmpp/iq/complain_history") {
        type = IQ.Type.get
        // The configured server and the current user are read when the IQ is constructed, so both
        // are fixed before it is sent.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        complainId = key
        index = startIndex
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            val responseData: String? = parser.text
            responseText = responseData
            // A decode or parse failure is caught below and only logged, so mResponse keeps its
            // earlier value, which is null for a fresh reply.
            val base64bytes = ak.im.doc.Base64Codec.decode(responseText)
            val gresponse = Akeychat.ComplainHistoryResponse.parseFrom(base64bytes)
            mResponse = gresponse
            // Only the delegate's return value is kept.
            mResponse = IqResponseDelegate.dealIqResponseParam(
                gresponse?.result, mResponse)
            Log.debug("QueryNewComplaintIQ",
                "QueryNewComplaintIQ rep is $mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QueryNewComplaintIQ",
                "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(
        xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val reqBuilder = Akeychat.ComplainHistoryRequest.newBuilder()
            // complainId comes from the constructor's key; it is null only on reply instances, and
            // those never take this branch.
            reqBuilder.id = complainId
            reqBuilder.index = index

            val req = reqBuilder.build()
            Log.debug("QueryNewComplaintIQ",
                "req is $req")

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

    class ComplainHistoryProvider : IQProvider<IQ>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int): IQ {
            var done = false
            val iq = ComplainHistoryIQ()
            while (!done) {
                // Reads until the closing complain_history tag, parsing each text node in turn.
                val eventType: Int = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name.equals("complain_history")) {
                        done = true
                    }
                }
            }
            return iq
        }
    }

    companion object
}
