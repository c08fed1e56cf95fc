/*
 * Sends a set request naming one group and reads the server's reply. The public constructor
 * addresses the server domain and writes the room name as a Base64 protobuf "req" child. The
 * provider's instance has no room name, so it writes no payload. It collects the decoded reply
 * that getmUpdateResult returns, which is null if no text node decoded.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * A set-type IQ that resets the sign-in records of a group; the reply carries the server's result.
 * Request and reply are Base64-encoded protobuf.
 */
public class MucSignResetIQ extends AkeyIQ {
    private static final String ELEMENT = "mucsigninreset";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucsigninreset#set";

    private final String mucRoomName;
    private Akeychat.MucSignInResetResponse response;

    /**
     * Provider-side instance; the null room name keeps the request payload out of the child
     * element.
     */
    private MucSignResetIQ() {
        super(ELEMENT, NAMESPACE);
        mucRoomName = null;
    }

    public MucSignResetIQ(String mucRoomName) {
        super(ELEMENT, NAMESPACE);
        this.mucRoomName = mucRoomName;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the half-open start tag; without it the child content would fall inside the tag.
        xml.append(">");
        if (mucRoomName != null) {
            Akeychat.MucSignInResetRequest.Builder builder = Akeychat.MucSignInResetRequest.newBuilder();
            builder.setMucroomname(mucRoomName);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.MucSignInResetResponse getmUpdateResult() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Turns the Base64 text into the protobuf, then replaces it with the value
            // dealIqResponseParam gives for its result code. Failures are only logged with their
            // message, leaving the field as it was.
            response = Akeychat.MucSignInResetResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            Log.w("SignResetIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class MucSignResetIQProvider extends IQProvider<MucSignResetIQ> {

        @Override
        public MucSignResetIQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucSignResetIQ iq = new MucSignResetIQ();
            boolean done = false;
            // Loops until the end tag named "mucsigninreset", decoding each text event in turn.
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
