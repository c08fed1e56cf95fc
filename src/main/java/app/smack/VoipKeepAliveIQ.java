/*
 * Get IQ that sends a keep-alive for a VoIP session and decodes the server's answer. The sending
 * constructor takes the session id and an optional JidPair for the from and to addresses; the
 * request is a Base64 protobuf in a req element. The provider builds a reply instance, decodes
 * each text node into VoipKeepAliveResponse, post-processes it with IqResponseUtils, and stops at
 * the voipkeepalive end tag.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipKeepAliveIQ extends AkeyIQ {

    private final String logTag = "VoIPKeepAliveExtension";

    private boolean isRequest = true;
    private String voipSessionId;
    private String result;
    public static final String ELEMENT = "voipkeepalive";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/voipkeepalive";
    private Akeychat.VoipKeepAliveResponse response;

    public VoipKeepAliveIQ(String voipSessionId, JidPair pair){
        // No address comes from app config. The pair alone sets from and to, and a null pair
        // leaves both unset.
        super(ELEMENT,NAMESPACE,pair);
        setType(Type.get);
        this.voipSessionId = voipSessionId;

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.VoipKeepAliveRequest.Builder requestBuilder = Akeychat.VoipKeepAliveRequest.newBuilder();
            // The session id is the only field in the request.
            requestBuilder.setVoipSessionId(voipSessionId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            xml.optElement("result", result);
        }
        return xml;
    }
    public Akeychat.VoipKeepAliveResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            Akeychat.VoipKeepAliveResponse response  = Akeychat.VoipKeepAliveResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            // Stored before post-processing, so a failure in IqResponseUtils still leaves the
            // decoded response available.
            this.response = response;
            Akeychat.VoipKeepAliveResponse newRes = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            this.response = newRes;
            // Logs the post-processed response.
            Log.i(logTag,"we get VoipKeepAliveResponse result:"+newRes);
        } catch (Exception e) {
            // Errors are only printed, so getmResponse may return null.
            e.printStackTrace();
        }
    }

    public static class VoipKeepAliveProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser,int depth) throws Exception
        {
            VoipKeepAliveIQ iq = new VoipKeepAliveIQ();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT))
                {
                    // Only this element's end tag stops the loop.
                    done = true;
                }
            }
            return iq;
        }
    }
    public VoipKeepAliveIQ(){
        // Passes a null pair, so this constructor sets no addresses. Setting isRequest to false
        // makes output emit the result text.
        super(ELEMENT,NAMESPACE,null);
        isRequest = false;
    }

}
