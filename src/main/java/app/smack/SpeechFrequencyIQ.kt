/*
 * Asks the server for speech-frequency limit counts for a list of rooms, as a get IQ sent from the
 * current user's JID to the server's XMPP domain. The constructor keeps the caller's list and
 * marks the instance outgoing. When serialized, getIQChildElementBuilder copies every name into
 * the repeated sessionId field of a GetSpeechFrequencyLimitCountRequest, encodes the bytes with
 * Base64Codec and writes them as req. For the reply, SpeechFrequencyProvider builds an empty
 * instance and hands each text event to parseResults, which fills in the
 * GetSpeechFrequencyLimitCountResponse read through getMResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.GetSpeechFrequencyLimitCountRequest
import com.asim.protobuf.Akeychat.GetSpeechFrequencyLimitCountResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import java.util.ArrayList

class SpeechFrequencyIQ() : AkeyIQ("speechfrequency", NAMESPACE) {

    /**
     * Holds the caller's list itself, not a copy. Changes the caller makes before the XML is built
     * therefore show up in the request.
     */
    private var mucroomNames: ArrayList<String>?=null
    private var outgoing = false
    private var response: GetSpeechFrequencyLimitCountResponse?=null
    private var responseText:String?=null
    constructor(mucroomname: ArrayList<String>):this() {
        this.type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        this.outgoing = true
        // An empty list is accepted and produces a request with no session ids.
        this.mucroomNames=mucroomname
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            this.responseText=parser.text
            val temp=ak.im.doc.Base64Codec.decode(this.responseText)
            this.response=GetSpeechFrequencyLimitCountResponse.parseFrom(temp)
            // The response goes through IqResponseUtils.dealIqResponseParam together with its
            // result field before it is stored.
            this.response=IqResponseUtils.dealIqResponseParam(this.response?.result,response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.outgoing) {
            val builder=GetSpeechFrequencyLimitCountRequest.newBuilder()
            // Names are added in list order, and duplicates are kept because the field is
            // repeated.
            builder.addAllSessionId(mucroomNames)
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    fun getMResponse(): GetSpeechFrequencyLimitCountResponse? {
        return this.response
    }

    fun setMResponse(response: GetSpeechFrequencyLimitCountResponse?) {
        this.response = response
    }

    class SpeechFrequencyProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val qusIQ = SpeechFrequencyIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                val tag = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    // The loop stops only at this element's closing tag, so the provider consumes
                    // the whole child element.
                    XmlPullParser.END_TAG -> if ("speechfrequency" == tag) {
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

        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/getspeechfrequency"
        private const val TAG = "QuerySpeakFrequencyIQ"
    }

}
