/*
 * Builds and reads a session-delete get IQ sent from the current user's JID to the server domain.
 * The public constructor takes a session id, which is sent as a Base64 protobuf delete request in
 * a req element. The provider uses the private constructor and feeds each text node to
 * parseResults, which decodes a ChatSessionDeleteResponse.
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

public class DeleteSessionIq extends AkeyIQ
{
    private final String tag = "DeleteSessionExtension";

    private final String sessionId;

    private Akeychat.ChatSessionDeleteResponse deleteSessionResult;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Finishes the opening tag. When sessionId is null, as in a parsed instance, nothing else
        // is appended and the child stays empty.
        xml.append(">");
        if (sessionId != null){
            Akeychat.ChatSessionDeleteRequest.Builder builder = Akeychat.ChatSessionDeleteRequest.newBuilder();
            builder.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }

        return xml;
    }

    public Akeychat.ChatSessionDeleteResponse getmDelSessionResult()
    {
        return deleteSessionResult;
    }

    /**
     * Works on the parser's current TEXT event. A decode failure is logged as a warning and leaves
     * deleteSessionResult at its previous value, null at first.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            deleteSessionResult = Akeychat.ChatSessionDeleteResponse.parseFrom(Base64Codec.decode(text));
            // The decoded response and its result part go through
            // IqResponseUtils.dealIqResponseParam, and the returned object is stored.
            deleteSessionResult = IqResponseUtils.dealIqResponseParam(deleteSessionResult.getResult(), deleteSessionResult);
            Log.i(tag, "parse result text:" + text);
        } catch (Exception eExcp) {
            Log.w(tag, "encounter excp in parse results" + eExcp.getMessage());
        }
    }

    /**
     * Used by the provider for incoming replies. A null sessionId makes serialisation skip the
     * request.
     */
    private DeleteSessionIq() {
        super("session", "http://akey.im/protocol/xmpp/iq/session#delete");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        sessionId = null;
    }

    public DeleteSessionIq(String sessionId) {
        super("session", "http://akey.im/protocol/xmpp/iq/session#delete");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = sessionId;
    }

    public static class DeleteSessionProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            DeleteSessionIq result = new DeleteSessionIq();
            boolean done = false;
            // Loops until the end tag named session. Each text event in between is handed to
            // parseResults.
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType){
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("session")){
                        done = true;
                    }

                }
                else if(XmlPullParser.TEXT == eventType){
                    result.parseResults(parser);
                }
            }
            return result;
        }
    }
}
