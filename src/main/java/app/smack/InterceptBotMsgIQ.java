/*
 * Set IQ that sends a bot id and a message id to the server's XMPP domain as a Base64 protobuf
 * request, then decodes the server's reply. The provider creates an instance with the no-argument
 * constructor and passes each text node to parseResults. It finishes at the intercept_bot_msg end
 * tag, after which getmResponse returns the decoded and post-processed response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class InterceptBotMsgIQ extends AkeyIQ {

    private final String logTag = InterceptBotMsgIQ.class.getSimpleName();
    private String result;
    private boolean isRequest = true;
    private Akeychat.InterceptBotMsgResponse response;
    String botId;
    String msgId;

    public InterceptBotMsgIQ(){
        super("intercept_bot_msg","http://akey.im/protocol/xmpp/iq/intercept_bot_msg");
        // Both constructors create a set-type stanza addressed to the server domain; only this one
        // leaves botId and msgId null.
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public InterceptBotMsgIQ(String botId,String msgId){
        super("intercept_bot_msg","http://akey.im/protocol/xmpp/iq/intercept_bot_msg");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.botId = botId;
        this.msgId = msgId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.InterceptBotMsgRequest.Builder req = Akeychat.InterceptBotMsgRequest.newBuilder();
            req.setBotId(botId);
            req.setMsgId(msgId);
            // Logs the request fields before they are encoded.
            Log.debug(logTag,"req is "+req.toString());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(req.build().toByteArray()));
        }else{
            // When the instance is not marked as a request, the raw result text is written back
            // instead.
            xml.optElement("result",result);
        }
        return xml;
    }
    public Akeychat.InterceptBotMsgResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            // The Base64 text is decoded into the protobuf response, which is then replaced by
            // whatever IqResponseUtils.dealIqResponseParam returns for its result field. If that
            // second step fails, the decoded response stays in place.
            response = Akeychat.InterceptBotMsgResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            // Errors are only printed, so response may remain null.
            e.printStackTrace();
        }
    }

    public static class InterceptBotMsgProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            InterceptBotMsgIQ iq = new InterceptBotMsgIQ();
            boolean done = false;
            while (!done) {
                // The loop ends only at the intercept_bot_msg end tag. That name is written out
                // literally and must match the one the constructors pass.
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("intercept_bot_msg"))
                    done = true;
            }
            return iq;
        }
    }

}
