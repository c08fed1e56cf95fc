/*
 * The public constructor builds a get request for one group, sent to the server's XMPP domain. The
 * nested provider uses the private constructor, decodes each text node through parseResults and
 * returns the IQ at the closing tag. getProtoResponse gives the decoded reply, or null if no valid
 * text was read.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Get-type IQ for the E2E key bundle of a group (by its simple name). Request and reply are
 * Base64-encoded protobuf.
 */
public class KeyBundleQueryStanza extends AkeyIQ {
    private static final String ELEMENT = "mucroomkeysbundlequery";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucroomkeysbundlequery";

    private final String mucRoomName;
    private Akeychat.MucroomE2EKeyBundleQueryResponse response;

    private KeyBundleQueryStanza() {
        super(ELEMENT, NAMESPACE);
        // The reply form fixes the final name to null, which keeps serialization from writing a
        // req.
        mucRoomName = null;
    }

    public KeyBundleQueryStanza(String mucRoomName) {
        super(ELEMENT, NAMESPACE);
        this.mucRoomName = mucRoomName;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (mucRoomName != null) {
            Akeychat.MucroomE2EKeyBundleQueryRequest.Builder builder = Akeychat.MucroomE2EKeyBundleQueryRequest.newBuilder();
            // The name is sent as given, with no format check.
            builder.setMucroomname(mucRoomName);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.MucroomE2EKeyBundleQueryResponse getProtoResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            response = Akeychat.MucroomE2EKeyBundleQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            // The helper's result replaces the decoded response.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // Failures are only logged, not thrown, so the provider still returns the IQ and
            // callers must check for a null response.
            Log.w("KeyBundleQuery", "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * The provider is typed to KeyBundleQueryStanza, so parse returns the concrete class.
     */
    public static class KeyBundleQueryStanzaProvider extends IQProvider<KeyBundleQueryStanza> {

        @Override
        public KeyBundleQueryStanza parse(XmlPullParser parser, int initialDepth) throws Exception {
            KeyBundleQueryStanza iq = new KeyBundleQueryStanza();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
