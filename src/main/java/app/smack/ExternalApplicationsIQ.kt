/*
 * Builds and parses the externalapplications IQ, whose payload is a Base64-encoded protobuf
 * message carried as element text. The JidPair constructor marks the instance as a request, so
 * getIQChildElementBuilder encodes an ExternalApplicationsRequest into a req element. Incoming IQs
 * go through ExternalApplicationsIQProvider. It creates an instance with the no-arg constructor
 * and feeds each text node to parseResults, which decodes the response into mResponse and passes
 * it through IqResponseDelegate. A parsed instance writes its raw text back out as a result
 * element.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.ExternalApplicationsRequest
import com.asim.protobuf.Akeychat.ExternalApplicationsResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class ExternalApplicationsIQ  : AkeyIQ {
    private var responseText : String? = null
    var mResponse : ExternalApplicationsResponse? = null
    private var isRequest = false

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml!!.append(">")
        if(isRequest){
            val reqAkey = ExternalApplicationsRequest.newBuilder()
            reqAkey.setAppPlt(Akeychat.AppPlt.Android)
            reqAkey.setSupportParallel(true)
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(reqAkey.build().toByteArray()))
        } else if (responseText != null) {
            xml.optElement("result",responseText)
        }
        return xml
    }
    constructor() : super("externalapplications", "http://im-vendor.example/protocol/xmpp/iq/externalapplications")
    {
        this.isRequest = false
    }

    constructor(fromTo: JidPair) :
            super("externalapplications", "http://im-vendor.example/protocol/xmpp/iq/externalapplications")
    {
        this.setType(IQ.Type.get)
        this.setTo(fromTo.to)
        this.setFrom(fromTo.from)
        this.isRequest = true
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            // If Base64 decoding or protobuf parsing throws, mResponse keeps its earlier value
            // (null on a freshly parsed instance), while responseText already holds the raw text.
            mResponse= ExternalApplicationsResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText))
            // The delegate's result replaces the decoded response, and may be null.
            mResponse = IqResponseDelegate.dealIqResponseParam(mResponse?.result,mResponse)
        } catch (e:Exception) {
            e.printStackTrace()
            Log.w("QueryExternalAppIQ", "encounter excp in parse results" + e.message)
        }
    }

    class ExternalApplicationsIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = ExternalApplicationsIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {

                    }
                    XmlPullParser.TEXT -> {
                        // Each text event overwrites responseText and mResponse, so when there are
                        // several text nodes only the last one decoded is kept.
                        returnIQ.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> if (parser.name.equals("externalapplications")) {
                        done = true
                    }
                    else -> {}
                }
            }
            return returnIQ
        }

    }

    companion object
}
