/*
 * Requests license information from the server with a licenseinfo get IQ and parses the reply into
 * a LicenseInfoResponse. The JidPair constructor's request carries no parameters, so its child
 * element holds only an empty req. The provider builds a bare instance, reads events up to the
 * closing licenseinfo tag and passes each text node to parseResults.
 */
package app.smack

import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 获取licenseinfo的iq包
 */
class LicenseInfoIQ:AkeyIQ {

    companion object {

        const val TAG = "LicenseInfoIQ"

    }

    var mResponse: Akeychat.LicenseInfoResponse? = null
    private var rawText:String?=null
    private var isRequest = false

    constructor():super("licenseinfo","http://akey.im/protocol/xmpp/iq/getlicenseinfo"){
        isRequest = false
    }

    constructor(fromTo: JidPair):super("licenseinfo","http://akey.im/protocol/xmpp/iq/getlicenseinfo"){
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            // No request fields exist, so an empty string is passed as the req content.
            xml.optElement("req", "")
        } else {
            if (rawText != null) {
                xml.optElement("result", rawText)
            }
        }
        return xml
    }

    private fun parseResults(parser:XmlPullParser){
        try {
            rawText = parser.text
            // Decodes Base64 into a LicenseInfoResponse, then passes it and its result to
            // IqResponseDelegate.dealIqResponseParam; a throw from either step is logged and
            // leaves mResponse as it was.
            mResponse = Akeychat.LicenseInfoResponse.parseFrom(Base64Codec.decode(rawText))
            mResponse = IqResponseDelegate.dealIqResponseParam(mResponse?.result,mResponse)
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + ex.message);
        }
    }

    class LicenseInfoIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = LicenseInfoIQ()
            var done = false
            while (!done) {
                // Each text node before the closing licenseinfo tag goes to parseResults, and each
                // one overwrites rawText.
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "licenseinfo") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }
            return iq
        }

    }

}
