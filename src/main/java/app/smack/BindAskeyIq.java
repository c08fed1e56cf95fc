/*
 * Builds a set IQ whose body is a Base64 BindAskeyRequest. Through its provider, it also turns the
 * server's reply text into a UserPublicSetResponse. The six-argument constructor makes the
 * request. The provider uses the bare constructor, where isRequest stays false, so serializing
 * that instance echoes the raw result text.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Binds a hardware key (its serial number, type and public key) to the account, proving the old
 * passcode. The reply is decoded as a UserPublicSetResponse.
 */
public class BindAskeyIq extends AkeyIQ {
    private String publicKey;
    private String shieldName;
    private String sn;
    private String username;
    private String oldPasscode;
    private String keyType;
    private boolean isRequest;
    private String result;
    private Akeychat.UserPublicSetResponse response;

    public BindAskeyIq(String publicKey, String shieldName, String sn, String username, String oldPasscode, String keyType) {
        super("bindaskey", "http://akey.im/protocol/xmpp/iq/bindaskey");
        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the configured username joined to the XMPP domain, so both must be set in
        // AppConfigManager before a request is built.
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.publicKey = publicKey;
        this.shieldName = shieldName;
        this.sn = sn;
        this.username = username;
        this.oldPasscode = oldPasscode;
        this.keyType = keyType;
    }

    /** Used by the provider for replies. */
    public BindAskeyIq() {
        super("bindaskey", "http://akey.im/protocol/xmpp/iq/bindaskey");
    }

    /** Requests carry the Base64 protobuf in req; null values are left unset. Replies echo the result text. */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag that Smack has started, so child elements can follow.
        xml.append(">");
        if (isRequest) {
            Akeychat.BindAskeyRequest.Builder builder = Akeychat.BindAskeyRequest.newBuilder();
            if (publicKey != null) builder.setPublicKey(publicKey);
            if (shieldName != null) builder.setShieldName(shieldName);
            if (sn != null) builder.setSn(sn);
            if (username != null) builder.setUsername(username);
            if (oldPasscode != null) builder.setOldPasscode(oldPasscode);
            if (keyType != null) builder.setKeyType(keyType);
            // The whole request travels as one Base64 string, and optElement writes req only for a
            // non-null value.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // For a parsed reply this re-emits the exact text that was received. Before parsing,
            // result is null and the element is left out.
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.UserPublicSetResponse getResponse() {
        return response;
    }

    /** A decode failure is only printed and leaves the response null. */
    protected void parseResults(XmlPullParser parser) {
        try {
            // result takes the text even when the decoding below fails, so it can hold text whose
            // response was never set.
            result = parser.getText();
            response = Akeychat.UserPublicSetResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            // The helper's return value replaces the decoded response.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class BindAskeyProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            BindAskeyIq iq = new BindAskeyIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Every text node under the element is decoded, including text inside a nested
                // result child, and a later node overwrites an earlier one.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && "bindaskey".equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
