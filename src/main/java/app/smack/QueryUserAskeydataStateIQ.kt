/*
 * Sends a get IQ that asks for the user's askeydata state for one SecurityOperate, and parses the
 * server's answer. The secondary constructor takes the addressing from fromTo and marks the
 * instance outgoing. getIQChildElementBuilder then packs the operate value into a
 * QueryUserAskeydataStateRequest, encodes it with Base64Codec and writes it as req.
 * QueryUserAskeydataStateProvider builds the reply side: it gathers text events until the closing
 * queryuseraskeydatastate tag, and each one is decoded into a QueryUserAskeydataStateResponse
 * exposed by getMResponse.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat.QueryUserAskeydataStateRequest
import com.asim.protobuf.Akeychat.QueryUserAskeydataStateResponse
import com.asim.protobuf.Akeychat.SecurityOperate
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class QueryUserAskeydataStateIQ() : AkeyIQ("queryuseraskeydatastate", NAMESPACE) {

    /**
     * Non-null whenever outgoing is true, because the same constructor sets both. Provider-built
     * instances leave it null and never read it.
     */
    private var operateType: SecurityOperate? = null
    private var outgoing = false
    private var response: QueryUserAskeydataStateResponse?=null
    private var responseText:String?=null

    fun setMResponse(response: QueryUserAskeydataStateResponse?) {
        this.response = response
    }

    constructor(fromTo:Id,operateType:SecurityOperate) : this() {
        this.type = IQ.Type.get
        this.to = fromTo.to
        this.from = fromTo.from
        this.operateType=operateType
        this.outgoing = true
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            this.responseText=parser.text
            // If the text cannot be decoded or parsed, the exception is only logged, so
            // getMResponse returns the previous value, or null when no earlier text parsed.
            val temp=ak.im.doc.Base64Codec.decode(this.responseText)
            this.response=QueryUserAskeydataStateResponse.parseFrom(temp)
            this.response=IqResponseUtils.dealIqResponseParam(this.response?.result,this.response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.outgoing) {
            val builder=QueryUserAskeydataStateRequest.newBuilder()
            builder.operate=operateType
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // optElement writes nothing for a null value. This check therefore only keeps the
            // branch explicit: a reply with no text ends up as an empty child element.
            if (responseText != null) {
                xml.optElement("result", responseText)
            }
        }
        return xml
    }

    fun getMResponse(): QueryUserAskeydataStateResponse? {
        return this.response
    }

    class QueryUserAskeydataStateProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): IQ {
            // Built with the no-arg constructor, so outgoing is false and serializing this
            // instance echoes responseText.
            val qusIQ = QueryUserAskeydataStateIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                val tag = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if ("queryuseraskeydatastate" == tag) {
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

        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate"
        private const val TAG = "UserASKeyStateIQ"
    }

}
