/*
 * Builds the checkpassword get IQ that carries a password to the server and reads back a
 * PasswordCheckResponse. The JidPair constructor keeps the password, which the child-element
 * builder wraps in a PasswordCheckRequest, serializes and Base64-encodes into req; the no-argument
 * constructor is the empty instance the provider fills. The provider reads events until the
 * closing checkpassword tag, calling parseResults for each text node.
 */
package app.smack

import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class CheckPasswordIQ: AkeyIQ {

    companion object {

        const val TAG = "CheckPwdIQ"

    }

    var mResponse: Akeychat.PasswordCheckResponse? = null
    private var rawText:String?=null
    private var isRequest = false
    private var password:String?=null

    constructor():super("checkpassword","http://akey.im/protocol/xmpp/iq/checkpassword"){
        isRequest = false
    }

    constructor(fromTo: JidPair,pwd:String):super("checkpassword","http://akey.im/protocol/xmpp/iq/checkpassword"){
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
        password = pwd
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // The appended > ends the opening tag; a parsed reply writes its raw text back as result,
        // or nothing if no text arrived.
        xml.append(">")
        if (isRequest) {
            val requestBuilder = Akeychat.PasswordCheckRequest.newBuilder()
            requestBuilder.password = password
            val request = requestBuilder.build()
            xml.optElement("req", Base64Codec.encodeBytes(request.toByteArray()))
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
            // The text is decoded from Base64 and parsed; if either step throws, the catch below
            // logs it and mResponse stays as before, which is null for a fresh instance.
            mResponse = Akeychat.PasswordCheckResponse.parseFrom(Base64Codec.decode(rawText))
            mResponse = IqResponseDelegate.dealIqResponseParam(mResponse?.result, mResponse)
            // The second handler, AkeyChatUtils.dealIqResponseParam, runs only when the first one
            // left a non-null response.
            mResponse?.let {
                // If a handler returns another type, the assignment throws and is caught below, leaving
                // mResponse as the first handler set it.
                mResponse = AkeyChatUtils.dealIqResponseParam(it.result,it)
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + ex.message);
        }
    }

    class CheckPasswordIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = CheckPasswordIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "checkpassword") {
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
