/*
 * Sends a channel search with a filter string and a query type, and decodes the server's base64
 * protobuf reply into a ChannelQueryResponse. The isRequest flag decides which role an instance
 * plays. The public constructor sets it, and getIQChildElementBuilder then writes a req element.
 * The provider's no-arg instance instead writes back any raw result text. parseResults keeps both
 * the raw text and the decoded response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChannelQueryIq extends AkeyIQ {

    private String resultXml;
    Akeychat.ChannelQueryRequestType queryType;
    private String searchKey;
    private boolean isRequest;
    private Akeychat.ChannelQueryResponse response;

    public ChannelQueryIq(String searchKey, Akeychat.ChannelQueryRequestType type) {
        super("querychannel", "http://akey.im/protocol/xmpp/iq/querychannel");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.searchKey = searchKey;
        queryType = type;
        // Makes serialization take the req branch instead of echoing a result.
        isRequest = true;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.ChannelQueryRequest.Builder builder = Akeychat.ChannelQueryRequest.newBuilder();
            // A null or empty key is sent as an explicit empty filter, so the protobuf setter
            // never receives null.
            if (!TextUtils.isEmpty(searchKey))
                builder.setFilter(searchKey);
            else {
                Log.i("QueryChannelIQ", "we set null search key");
                builder.setFilter("");
            }
            builder.setQueryType(queryType);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // A parsed instance that saw no text node writes only the closed, empty child element.
            if (resultXml != null) {
                xml.optElement("result", resultXml);
            }
        }
        return xml;
    }

    public Akeychat.ChannelQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is stored before decoding, so it is kept even when the decode below
            // fails.
            resultXml = parser.getText();
            response = Akeychat.ChannelQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("QueryChannelIQ", "encounter excp in parse results" + ex.getMessage());
        }
    }


    public static class ChannelQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ChannelQueryIq result = new ChannelQueryIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    // The loop ends at the close of the outer querychannel element; inner end tags
                    // are ignored.
                    if (parser.getName().equals("querychannel")) {
                        done = true;
                    }
                }
            }
            return result;
        }
    }

    public ChannelQueryIq() {
        super("querychannel", "http://akey.im/protocol/xmpp/iq/querychannel");
    }


}
