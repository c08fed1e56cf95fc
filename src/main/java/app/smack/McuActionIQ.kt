/*
 * Carries an MCU action for a call (which call, which user and which McuActionType), sent as a set
 * IQ from the current user's JID to the configured XMPP domain. The three-argument constructor
 * stores these fields and marks the instance as a request. getIQChildElementBuilder later copies
 * them into an McuActionRequest, encoded as Base64 in a req element. Incoming replies are built by
 * McuActionIQProvider on a no-arg instance, whose parseResults decodes the text into
 * McuActionResponse and hands it to IqResponseDelegate.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.McuActionRequest
import com.asim.protobuf.Akeychat.McuActionResponse
import com.asim.protobuf.Akeychat.McuActionType
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class McuActionIQ :AkeyIQ{
    private var responseText : String? = null
    var mResponse : McuActionResponse? = null
    private var isRequest = false
    /**
     * These three fields are set only by the request constructor and read only when isRequest is
     * true; on a no-arg instance they stay null.
     */
    private var callId: String? = null
    private var username: String? = null
    private var action: McuActionType? = null

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml!!.append(">")
        if(isRequest){
            val reqAkey = McuActionRequest.newBuilder()
            reqAkey.setCallId(callId)
            reqAkey.setUsername(username)
            reqAkey.setAction(action)
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(reqAkey.build().toByteArray()))
        } else if (responseText != null) {
            xml.optElement("result",responseText)
        }
        return xml
    }
    constructor() : super("mcuaction", "http://im-vendor.example/protocol/xmpp/iq/mcuaction")
    {
        this.isRequest = false
    }

    constructor(id: String, name: String, action: McuActionType) :
            super("mcuaction", "http://im-vendor.example/protocol/xmpp/iq/mcuaction")
    {
        this.setType(IQ.Type.set)
        this.setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.setFrom(UserManager.getInstance().userMe.jid)
        this.isRequest = true
        this.callId = id
        this.username = name
        this.action = action
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            mResponse= McuActionResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText))
            // The delegate's return value becomes the response, and may be null.
            mResponse = IqResponseDelegate.dealIqResponseParam(mResponse?.result,mResponse)
        } catch (e:Exception) {
            // Errors are swallowed after logging, leaving mResponse as it was before this call.
            e.printStackTrace()
            Log.w("UpdataMcuIQ", "encounter excp in parse results" + e.message)
        }
    }

    class McuActionIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = McuActionIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {

                    }
                    XmlPullParser.TEXT -> {
                        returnIQ.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> if (parser.name.equals("mcuaction")) {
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
