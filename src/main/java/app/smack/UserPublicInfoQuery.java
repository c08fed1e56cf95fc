/*
 * Sends a set IQ named userpublicinfo that carries a caller-built UserPublicSetRequest, and
 * decodes the server's UserPublicSetResponse. The one-argument constructor stores the builder and
 * flags the instance, so getIQChildElementBuilder builds the request and writes it Base64-encoded
 * under req. The nested provider creates a bare instance and hands each text node to parseResults.
 * parseResults keeps the raw text, decodes the response and logs its return code, version code and
 * description; getUserPublicSetResponse exposes the result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserPublicInfoQuery extends AkeyIQ {
    private static final String TAG = "w6";
    /**
     * A builder is kept, not a built message, so build runs each time the element is written and
     * includes any later changes the caller makes to it.
     */
    private Akeychat.UserPublicSetRequest.Builder request;
    private String responseXml;
    /**
     * True selects the request branch; the parsing constructor leaves it false, so the stored
     * response text is written instead.
     */
    boolean usesRequest;
    private Akeychat.UserPublicSetResponse response;

    public UserPublicInfoQuery(Akeychat.UserPublicSetRequest.Builder request2) {
        super("userpublicinfo", "http://akey.im/protocol/xmpp/iq/userpublicinfo");
        this.usesRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.request = request2;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (this.usesRequest) {
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(this.request.build().toByteArray()));
        } else {
            xml.optElement("req", this.responseXml);
        }
        return xml;
    }

    public Akeychat.UserPublicSetResponse getUserPublicSetResponse() {
        return this.response;
    }

    /**
     * Any decoding failure is printed and swallowed, leaving response null or at its earlier
     * value; the log line is written only after a full decode.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            this.responseXml = parser.getText();
            this.response = Akeychat.UserPublicSetResponse.parseFrom(ak.im.doc.Base64Codec.decode(this.responseXml));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
            StringBuilder sb = new StringBuilder();
            sb.append("we get result:");
            sb.append(this.responseXml);
            sb.append(" return_code :");
            sb.append(this.response.getResult().getReturnCode());
            sb.append(",ver_code:");
            sb.append(this.response.getVersioncode());
            sb.append(" description:");
            sb.append(this.response.getResult().getDescription());
            Log.i(TAG, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing constructor: it sets no type, recipient or request, so usesRequest stays false.
     */
    public UserPublicInfoQuery() {
        super("userpublicinfo", "http://akey.im/protocol/xmpp/iq/userpublicinfo");
    }

    public static class UserPublicInfoProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserPublicInfoQuery IQResult = new UserPublicInfoQuery();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // 4 is XmlPullParser TEXT and 3 is END_TAG; parsing stops at the userpublicinfo
                // end tag.
                if (eventType == 4) {
                    IQResult.parseResults(parser);
                } else if (eventType == 3 && parser.getName().equals("userpublicinfo")) {
                    done = true;
                }
            }
            return IQResult;
        }
    }
}
