/*
 * Builds and reads the clearscreen IQ for a group room. The secondary constructor makes an
 * outgoing get request holding the room name, and getIQChildElementBuilder turns it into a
 * MucroomClearScreenRequest protobuf, runs the bytes through Base64Codec.encodeBytes and writes
 * them into a req element. For replies, ClearScreenProvider creates an empty instance and passes
 * each text event to parseResults, which decodes the text into a MucroomClearScreenResponse and
 * filters it through IqResponseUtils.dealIqResponseParam. Callers then read the outcome with
 * getMResponse.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat.MucroomClearScreenRequest
import com.asim.protobuf.Akeychat.MucroomClearScreenResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ClearScreenIQ() : AkeyIQ("clearscreen", NAMESPACE) {

    private var groupName: String?=null
    /**
     * Only the secondary constructor sets this. Instances built by the provider keep false, so
     * they write back the received text instead of a request.
     */
    private var outgoing = false
    private var response: MucroomClearScreenResponse?=null
    private var responseText:String?=null

    fun setMResponse(response: MucroomClearScreenResponse?) {
        this.response = response
    }

    constructor(fromTo:Id,groupName:String) : this() {
        this.type = IQ.Type.get
        this.to = fromTo.to
        this.from = fromTo.from
        this.outgoing = true
        this.groupName=groupName
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // responseText is stored before decoding, so it is kept even if decoding or protobuf
            // parsing throws; in that case response keeps its earlier value, which is null on a
            // fresh instance.
            this.responseText=parser.text
            val temp=ak.im.doc.Base64Codec.decode(this.responseText)
            this.response=MucroomClearScreenResponse.parseFrom(temp)
            this.response=IqResponseUtils.dealIqResponseParam(this.response?.result,this.response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element before any children are added.
        xml.append(">")
        if (this.outgoing) {
            val builder=MucroomClearScreenRequest.newBuilder()
            builder.mucroom=groupName
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    fun getMResponse(): MucroomClearScreenResponse? {
        return this.response
    }

    class ClearScreenProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            val qusIQ = ClearScreenIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                val tag = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    // Only the closing clearscreen tag ends the loop. Every text event before it
                    // runs parseResults again, so the last text seen decides responseText and
                    // response.
                    XmlPullParser.END_TAG -> if ("clearscreen" == tag) {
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

        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/clearscreen"
        private const val TAG = "MucroomClearScreenIQ"
    }

}
