/*
 * Queries the status of a named user. A get-type IQ goes from the current user's JID to the server
 * domain, with a Base64-encoded UserStatusResquest in its "req" element. The public constructor
 * sets the username and the query flag that selects that encoding. The provider uses the private
 * constructor, so the flag is false, and passes each text event of the reply to parseResults,
 * which decodes a UserStatusResponse. It stops at the end tag that matches the element name, and
 * getmResponse returns the decoded reply.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserStatusIq  extends AkeyIQ{
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try {
            // The text is treated as Base64 and decoded into a UserStatusResponse. Failures are
            // printed and leave response unchanged, which is null for a fresh instance.
            result = xpp.getText();
            response = Akeychat.UserStatusResponse.parseFrom(Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug("QueryFeedbackUserStatus","resp " +response);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Only instances from the public constructor have isQuery true. Its protobuf setter
        // rejects a null username.
        if(isQuery) {
            Akeychat.UserStatusResquest.Builder requestBuilder =  Akeychat.UserStatusResquest.newBuilder();
            requestBuilder.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // A parsed instance with no stored text writes an empty child element.
            if(result != null) {
                xml.optElement("result", result);
            }
        }
        return xml;
    }
    public static class UserStatusProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser,int type)
                throws Exception {
            UserStatusIq iq = new UserStatusIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Parsing stops at the end tag named like this IQ's element. Text events
                    // before it each go to parseResults.
                    if (parser.getName().equals(iq.getElementName())) {
                        done = true;
                    }
                }
            }

            return iq;
        }

    }
    private String result;
    private Akeychat.UserStatusResponse response;
    private boolean isQuery;
    private String username;
    /**
     * Query constructor: stores the username to look up and turns on request encoding.
     */
    public UserStatusIq(String username) {
        super("get_user_status", "http://akey.im/protocol/xmpp/iq/get_user_status");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        isQuery = true;
        this.username = username;
    }
    /**
     * Private, so only the nested provider creates these reply holders. Like the query
     * constructor, it fills in the type, destination and sender.
     */
    private UserStatusIq() {
        super("get_user_status", "http://akey.im/protocol/xmpp/iq/get_user_status");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        isQuery = false;
    }

    public Akeychat.UserStatusResponse getmResponse() {
        return response;
    }
}
