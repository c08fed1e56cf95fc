/*
 * Sends a batch deletion of favourite images and reads the server's reply, both as Base64-encoded
 * protobuf text inside the favouriteimages element. The list constructor builds a set IQ sent from
 * the current user's JID to the configured XMPP domain and copies the given ids.
 * getIQChildElementBuilder then packs those ids, in list order, into a
 * FavouriteImageBatchDeleteRequest under a req element. Replies go through
 * FavouriteImageDeleteIQProvider, which fills a no-arg instance via parseResults and leaves the
 * decoded, delegate-filtered response in mResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.FavouriteImageBatchDeleteRequest
import com.asim.protobuf.Akeychat.FavouriteImageBatchDeleteResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class FavouriteImageDeleteIQ : AkeyIQ {
    private var responseText : String? = null
    var mResponse : FavouriteImageBatchDeleteResponse? = null
    /**
     * Holds its own copy of the caller's list, so later changes to that list do not alter the
     * request; an empty list yields a request with no ids.
     */
    private val favouriteImageIds : ArrayList<String> = ArrayList<String>()
    private var isRequest = false

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml!!.append(">");
        if(isRequest){
            val reqAkey = FavouriteImageBatchDeleteRequest.newBuilder();
            for (id in favouriteImageIds){
                reqAkey.addFavouriteImageIds(id);
            }
            xml!!.optElement("req", ak.im.doc.Base64Codec.encodeBytes(reqAkey.build().toByteArray()));
        }else{
            if(responseText!=null){
                xml!!.optElement("result",responseText);
            }
        }
        return xml;
    }

    constructor() : super("favouriteimages","http://im-vendor.example/protocol/xmpp/iq/favouriteimages#delete")
    {
        this.isRequest = false;
    }

    constructor(key:ArrayList<String>) : super("favouriteimages", "http://im-vendor.example/protocol/xmpp/iq/favouriteimages#delete")
    {
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().userMe.jid);
        this.isRequest = true;
        this.favouriteImageIds.clear();
        this.favouriteImageIds.addAll(key);
    }

    private fun parseResults(parser:XmlPullParser) {
        try {
            this.responseText = parser.text
            // A decoding or parse failure is caught below and only logged, so mResponse stays null
            // on a new instance and callers must check it.
            this.mResponse = FavouriteImageBatchDeleteResponse.parseFrom(ak.im.doc.Base64Codec.decode(this.responseText));
            // The delegate's result replaces the decoded response, and may be null.
            this.mResponse = IqResponseDelegate.dealIqResponseParam(this.mResponse?.result, this.mResponse)
        } catch (exception:Exception) {
            exception.printStackTrace();
            Log.w("DeleteEmoticonIQ", "encounter excp in parse results" + exception.message);
        }
    }

    class FavouriteImageDeleteIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = FavouriteImageDeleteIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {

                    }
                    XmlPullParser.TEXT -> {
                        returnIQ.parseResults(parser);
                    }
                    // Parsing stops only at the closing favouriteimages tag; the end tag of any
                    // nested element is passed over.
                    XmlPullParser.END_TAG -> if (parser.name == "favouriteimages") {
                        done = true
                    }
                    else->{}

                }
            }
            return returnIQ
        }

    }

    companion object
}
