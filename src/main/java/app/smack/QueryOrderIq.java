/*
 * Queries orders with a queryorder get-IQ sent to the configured server domain, then holds the
 * decoded Akeychat.QueryOrderResponse. The one-argument constructor marks the instance as a
 * request. The provider's no-argument instance stays a response, and each text node it meets is
 * decoded by parseResults into the proto. The value returned by
 * IqResponseUtils.dealIqResponseParam is kept for getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryOrderIq extends AkeyIQ {
    private final String logTag = QueryOrderIq.class.getSimpleName();
    private boolean isRequest;
    private Akeychat.QueryOrderResponse response;
    private String resultXml;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.QueryOrderRequest.Builder builder = Akeychat.QueryOrderRequest.newBuilder();
            // No builder field is set, so req carries a default QueryOrderRequest.
            final byte[] bytes = builder.build().toByteArray();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(bytes));
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.QueryOrderResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is stored first so the result branch can write it back, even when
            // decoding fails.
            String s = resultXml = parser.getText();
            final byte[] buffer = ak.im.doc.Base64Codec.decode(s);
            response = Akeychat.QueryOrderResponse.parseFrom(buffer);
            response = IqResponseUtils
                    .dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // Swallowed, so a bad text node leaves response unchanged and parsing continues.
            e.printStackTrace();
        }
    }

    public QueryOrderIq() {
        // Used by the provider: isRequest stays false and no type or target is set here.
        super("queryorder", "http://akey.im/protocol/xmpp/iq/queryorder");
    }

    public QueryOrderIq(String orderKey) {
        super("queryorder", "http://akey.im/protocol/xmpp/iq/queryorder");
        // Only this constructor sets isRequest, the get type and the server-domain target.
        isRequest = true;
        setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class QueryOrderIqProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            QueryOrderIq iq = new QueryOrderIq();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Parsing ends at the closing queryorder tag, and other end tags are skipped.
                    if (parser.getName().equals("queryorder")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
