/*
 * Builds the checkaskeydata IQ that sends a username, passcode and security operation to the
 * server, and parses the reply into a CheckPasscodeResponse. The four-argument constructor makes a
 * get request whose child element carries the Base64 of a serialized CheckPasscodeRequest; the
 * provider uses the no-argument constructor for incoming stanzas. The provider walks parser events
 * up to the closing checkaskeydata tag and hands each text node to parseResults, which fills
 * rawText and mResponse.
 */
package app.smack

import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class CheckASKeyDataIQ:AkeyIQ {

    companion object {
        const val TAG = "CheckASKeyDataIQ"
    }

    var mResponse: Akeychat.CheckPasscodeResponse? = null
    private var rawText:String?=null
    private var isRequest = false
    private var username:String?=null
    private var passCode:String?=null
    private var operateType: Akeychat.SecurityOperate?=null

    constructor():super("checkaskeydata","http://akey.im/protocol/xmpp/iq/checkaskeydata"){
        isRequest = false
    }

    constructor(fromTo: JidPair, name: String, passCode: String, operateType: Akeychat.SecurityOperate):super("checkaskeydata","http://akey.im/protocol/xmpp/iq/checkaskeydata"){
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        this.username = name
        this.passCode = passCode
        this.operateType = operateType
        isRequest = true
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // The appended > closes the child element's opening tag; requests then write req, parsed
        // replies echo the received text as result, and a reply with no text writes nothing.
        xml.append(">")
        if (isRequest) {
            val requestBuilder = Akeychat.CheckPasscodeRequest.newBuilder()
            requestBuilder.username = username
            requestBuilder.passcode = passCode
            requestBuilder.operate = operateType
            val request = requestBuilder.build()
            xml.optElement("req", Base64Codec.encodeBytes(request.toByteArray()))
        } else {
            if (rawText != null) {
                xml.optElement("result", rawText)
            }
        }
        return xml
    }

    class CheckASKeyDataIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = CheckASKeyDataIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "checkaskeydata") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }
            return iq
        }

    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            rawText = parser.text
            // The text is Base64 of a CheckPasscodeResponse; a decode or parse failure is caught
            // and logged, leaving mResponse null on a fresh instance, and a parsed response is
            // then passed with its result field through IqResponseDelegate.dealIqResponseParam.
            mResponse = Akeychat.CheckPasscodeResponse.parseFrom(Base64Codec.decode(rawText))
            mResponse = IqResponseDelegate.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + ex.message)
        }

    }


}
