/*
 * Queries the status of other servers and decodes the answer as an XMPP get IQ. A request carries
 * no payload beyond an empty req element; the reply path mirrors the other IQs here, with the
 * nested provider creating an empty instance and passing text nodes to parseResults until the
 * closing getotherserverstatus tag. parseResults keeps the raw text in result and, unless the IQ
 * is typed as an error, decodes it into OtherServersStatusResponse and runs it through the shared
 * response handler. mResponse stays null when nothing could be decoded.
 */
package app.smack

import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetOtherServerStatusIQ : AkeyIQ {
    companion object

    class GetOtherServerStatusProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = GetOtherServerStatusIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.END_TAG -> if (parser.name == "getotherserverstatus") {
                        done = true
                    }
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                }
            }
            return iq
        }

    }

    private var isRequest = false
    private var result: String?=null


    var mResponse: Akeychat.OtherServersStatusResponse?=null

    constructor() : super(
            "getotherserverstatus",
            "http://akey.im/protocol/xmpp/iq/getotherserverstatus") {
        this.isRequest=false
    }



    /**
     * Sets only type and the request flag; addressing is left to the IQ's defaults.
     */
    constructor(ft: Id) : super("getotherserverstatus",
        "http://akey.im/protocol/xmpp/iq/getotherserverstatus") {
        this.type = IQ.Type.get
        this.isRequest = true
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            // The request is identified by the namespace alone, so req is sent empty.
            xml.optElement("req", "")
        } else {
            if (result != null) {
                xml.optElement("result", result)
            }

        }
        return xml
    }

    fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // An error-typed IQ keeps its raw text but leaves mResponse untouched.
            if (type == IQ.Type.error) {
                Log.w("RemoteServerStatusIQ", "error iq return")
                return
            }
            // Logs the raw Base64 payload before decoding.
            Log.i("RemoteServerStatusIQ","kqmtest "+this.result)
            mResponse = Akeychat.OtherServersStatusResponse
                    .parseFrom(Base64Codec.decode(result))
            // If the returned object is not an OtherServersStatusResponse, the assignment throws inside
            // the try and mResponse keeps the directly parsed value.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        }catch (e:Exception){
            e.printStackTrace()
            Log.w("RemoteServerStatusIQ", "encounter excp in parse results"
                    + e.message)
        }
    }




}
