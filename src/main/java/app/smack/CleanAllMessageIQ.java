/*
 * Sends a set request asking the server to clear all messages for one user name, and decodes the
 * OpBaseResult reply. Both constructors address the packet from the current user's JID to the
 * configured XMPP domain, so the app config and user managers must be ready even when the provider
 * builds a reply instance. The request body is a Base64-encoded protobuf in a req element, and the
 * provider passes each text event to parseResults until the cleanallmessageforuser end tag.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 清除消息IQ
 */

public class CleanAllMessageIQ extends AkeyIQ{

    private final String logTag = "ClearAllMessageIQ";
    private final String username;

    //use by response
    private CleanAllMessageIQ(){
        super("cleanallmessageforuser","http://akey.im/protocol/xmpp/iq/cleanallmessageforuser");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        username = null;
    }

    public CleanAllMessageIQ(String username){
        super("cleanallmessageforuser","http://akey.im/protocol/xmpp/iq/cleanallmessageforuser");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.username = username;
    }

    /**
     * Decoded reply; unlike the other decoders here it is not passed through IqResponseUtils, and
     * a failed parse leaves the previous value, which is null at first.
     */
    private Akeychat.OpBaseResult opResult;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        // A null user name sends the element with no req child rather than failing.
        if(username != null){
            Akeychat.CleanAllMessageForUserRequest.Builder builder =
                    Akeychat.CleanAllMessageForUserRequest.newBuilder();

            builder.setUsername(username);
            xml.optElement("req",ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }

        return xml;

    }


    /**
     * Returns null until a reply has been decoded.
     */
    public Akeychat.OpBaseResult getmDelSessionResult(){

        return opResult;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {

            String result = parser.getText();
            opResult = Akeychat.OpBaseResult.parseFrom(ak.im.doc.Base64Codec.decode(result));

            // The logged text is the raw Base64 string, and it is written only after decoding
            // succeeded.
            Log.i(logTag,"parse result text:" + result);
        } catch (Exception e) {
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }

    }

    public static  class CleanAllMessageProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CleanAllMessageIQ iq = new CleanAllMessageIQ();
            boolean done = false;
            int eventType;
            while (!done) {
                eventType = parser.next();

                if (eventType == 4){
                    iq.parseResults(parser);
                }
                else if (eventType == 3) {
                    if (parser.getName().equals("cleanallmessageforuser")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

}
