/*
 * Builds and reads a get_feedback_user_info get IQ from the current user's JID to the server
 * domain. The public constructor stores a username, which is sent as a Base64
 * SimpleUserInfoResquest protobuf in a req element. The provider uses the private constructor,
 * which turns the request off, and passes each text node to parseResults. parseResults keeps the
 * raw text and decodes a SimpleUserInfoResponse from it.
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

public class FeedbackUserInfoIq extends AkeyIQ {
    /**
     * True only when built through the public constructor. Otherwise serialisation echoes the
     * stored result, if there is one.
     */
    private boolean useRequest;
    private String username;

    private Akeychat.SimpleUserInfoResponse response;
    private String result;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        if(useRequest){
            Akeychat.SimpleUserInfoResquest.Builder builder = Akeychat.SimpleUserInfoResquest.newBuilder();
            builder.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            // A parsed instance with no text yet has a null result and serialises as an empty
            // child.
            if(result != null)xml.optElement("result",result);
        }

        return xml;
    }

    public Akeychat.SimpleUserInfoResponse getmResponse() {
        return response;
    }

    /**
     * Works on the current TEXT event. result takes the text before decoding, so it is set even
     * when decoding fails. On failure, response keeps its previous value.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            result = text;
            response = Akeychat.SimpleUserInfoResponse.parseFrom(Base64Codec.decode(text));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i("QueryFeedbackUser", "result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class FeedbackUserInfoProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            FeedbackUserInfoIq result = new FeedbackUserInfoIq();
            boolean done = false;
            // Stops at the end tag named get_feedback_user_info. Every text event before it,
            // whitespace included, goes to parseResults.
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType){
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("get_feedback_user_info")){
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

    public FeedbackUserInfoIq(String username) {
        super("get_feedback_user_info", "http://akey.im/protocol/xmpp/iq/get_feedback_user_info");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        useRequest = true;
        this.username = username;
    }
    /**
     * Reached only through the provider. It leaves username null and useRequest false.
     */
    private FeedbackUserInfoIq(){
        super("get_feedback_user_info", "http://akey.im/protocol/xmpp/iq/get_feedback_user_info");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        useRequest = false;
    }
}
