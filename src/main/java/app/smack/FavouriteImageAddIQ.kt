/*
 * Asks the server to add an image to the user's favourites, identified by a source key, and
 * decodes the reply. The key constructor builds a set IQ addressed to the configured XMPP domain
 * and sent from the current user's JID; serialization wraps a protobuf FavouriteImageAddRequest in
 * Base64 under req. The nested provider creates a reply instance and passes each text node to
 * parseResults, which keeps the raw text in result and the decoded, processed response in
 * mResponse. When a reply instance is serialized, the raw text is echoed back under result.
 */
package app.smack

import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager

class FavouriteImageAddIQ : AkeyIQ {
    private var isRequest = false
    private var result: String?=null
    private var sourceKey: String?=null
    var mResponse: Akeychat.FavouriteImageAddResponse?=null

    /**
     * Used by the provider for incoming replies, so nothing is addressed and no request is built.
     */
    constructor() : super(
            "favouriteimages",
            "http://akey.im/protocol/xmpp/iq/favouriteimages#add") {
        this.isRequest=false
    }

    constructor(key: String) : super("favouriteimages",
            "http://akey.im/protocol/xmpp/iq/favouriteimages#add"
            )  {
        this.type = IQ.Type.set
        // Domain and user JID are read at construction, so configuration and the logged-in user
        // must already exist.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        this.isRequest = true
        this.sourceKey=key
    }

    companion object

    class FavouriteImageAddProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = FavouriteImageAddIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> if (parser.name == "favouriteimages") {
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

    private fun parseResults(parser: XmlPullParser) {
        try {
            // The raw Base64 text is stored before decoding, so it survives even if decoding then
            // fails.
            result = parser.text
            mResponse = Akeychat.FavouriteImageAddResponse.parseFrom(Base64Codec.decode(result))
            // Passes the decoded response through the shared handler together with its result
            // field; any exception keeps the directly parsed value or null.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        }catch (e:Exception){
            e.printStackTrace()
            Log.w("AddEmoticonIQ", "encounter excp in parse results"
                    + e.message)
        }


    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isRequest){
            val request=Akeychat.FavouriteImageAddRequest.newBuilder()
            request.setSourcekey(sourceKey)
            val requestBytes=request.build().toByteArray()

            xml.optElement("req",Base64Codec.encodeBytes(requestBytes))
        }else{
            // A reply without text produces an empty child element.
            if(result!=null){
                xml.optElement("result",result)
            }
        }
        return  xml
    }

}
