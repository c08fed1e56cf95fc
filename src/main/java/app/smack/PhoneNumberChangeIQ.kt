/*
 * Sends a phone number change request to the server as an XMPP get IQ and decodes the reply. The
 * three-argument constructor stores the new phone number and an operation token.
 * getIQChildElementBuilder then packs both into a protobuf PhoneNumberChangeReqRequest, written as
 * an encoded "req" element. On the way back, PhoneNumberChangeProvider creates an empty instance
 * and passes each text event to parseResults. The decoded PhoneNumberChangeReqResponse is then
 * exposed through the public mResponse field.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class PhoneNumberChangeIQ : AkeyIQ {
    private var rawResult: String? = null
    var mResponse: Akeychat.PhoneNumberChangeReqResponse? = null
    private var isRequest: Boolean = false
    private var phone: String? = null
    private var opToken: String? = null

    /**
     * Takes both to and from from the JidPair and marks the IQ as a request, so the req branch is
     * serialised.
     */
    constructor(fromTo: JidPair, phone: String, token: String) : super(ELEMENT_NAME, NAMESPACE) {
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
        this.phone = phone
        opToken = token
    }

    constructor() : super(ELEMENT_NAME, NAMESPACE) {
        this.isRequest = false
    }

    /**
     * Private, but reachable from the nested provider. Any exception is logged and swallowed, so
     * mResponse keeps whatever was last assigned.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            this.rawResult = parser.text
            this.mResponse =
                Akeychat.PhoneNumberChangeReqResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResult))
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("RequestChangePhoneIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.PhoneNumberChangeReqRequest.newBuilder()
            builder.opToken = opToken
            builder.phonenumber = phone
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()))
            // Builds the message a second time only for the debug log; the encoded bytes above
            // come from the first build.
            Log.debug("RequestChangePhoneIQ", "req:${builder.build()}")
        } else if (rawResult != null) {
            xml.optElement("result", rawResult)
        }
        return xml
    }

    class PhoneNumberChangeProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val confirmIQ = PhoneNumberChangeIQ()
            var done = false
            // Stops at the end tag named ELEMENT_NAME; every text event before it is handed to
            // parseResults.
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        confirmIQ.parseResults(parser)
                    }

                    XmlPullParser.END_TAG -> if (ELEMENT_NAME == parser.name) {
                        done = true
                    }
                }
            }
            return confirmIQ
        }
    } //PhoneNumberChangeProvider

    companion object {
        const val ELEMENT_NAME = "phonenumberchangerequest"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/" + ELEMENT_NAME
    }
}
