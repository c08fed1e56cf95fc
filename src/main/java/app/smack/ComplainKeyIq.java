/*
 * Builds the complain_key IQ addressed to the configured server's XMPP domain and reads back an
 * Akeychat.ComplainKeyResponse. The nested provider creates an instance and hands every text node
 * inside the element to parseResults. parseResults Base64Codec-decodes the text and parses the
 * proto. It then keeps the value returned by IqResponseUtils.dealIqResponseParam for getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ComplainKeyIq extends AkeyIQ {
    private final String logTag = ComplainKeyIq.class.getSimpleName();
    /**
     * Starts true and nothing here sets it false, so serialization always takes the req branch.
     */
    private boolean isRequest = true;
    private Akeychat.ComplainKeyResponse response;
    private String resultXml;

    private String complainKey;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // Closes the opening child-element tag before any child element is appended.
        xml.append(">");
        if (isRequest) {
            // The content is non-null, so optElement still writes a req element, one that has no
            // payload.
            xml.optElement("req", "");
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.ComplainKeyResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // resultXml is assigned before decoding, so it keeps the raw text even when the decode
            // below fails.
            String s = resultXml = parser.getText();
            final byte[] buffer = ak.im.doc.Base64Codec.decode(s);
            response = Akeychat.ComplainKeyResponse.parseFrom(buffer);
            response = IqResponseUtils
                    .dealIqResponseParam(response.getResult(), response);
            // Runs only after a successful parse, and it logs the full response along with its
            // result description.
            Log.i(logTag, "result is " + response.toString() + ",des is " + response.getResult().getDescription());
        } catch (Exception e) {
            // The failure is swallowed so the provider loop keeps reading, and response keeps its
            // previous value.
            e.printStackTrace();
        }
    }

    public ComplainKeyIq() {
        super("complain_key", "http://akey.im/protocol/xmpp/iq/complain_key");
        setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public ComplainKeyIq(String complainKey) {
        super("complain_key", "http://akey.im/protocol/xmpp/iq/complain_key");
        setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

        this.complainKey = complainKey;
    }

    public static class ComplainKeyIqProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ComplainKeyIq iq = new ComplainKeyIq();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the closing complain_key tag ends parsing, and exceptions from
                    // parser.next propagate to the caller.
                    if (parser.getName().equals("complain_key")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
