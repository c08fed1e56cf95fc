/*
 * Get IQ sent from the configured user's JID to the server domain, carrying a peer JID, a VoIP
 * session id and a call type as a Base64 protobuf in a req element. Replies are not decoded,
 * unlike the other reply types here: the provider passes each text node to parseResults, which
 * keeps it as raw text in result and logs it. Parsing stops at the voipreadyrequest end tag.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipReadyRequestIQ extends AkeyIQ {

    private final String logTag = "VoIPReadyRequestExtension";

    private boolean isRequest = true;
    private String voipSessionId;
    private String result;
    private String peerJid;
    /**
     * Call type copied into the request; the request constructor is the only place it is set.
     */
    private Akeychat.VoIPType type;
    public static final String ELEMENT = "voipreadyrequest";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/voipreadyrequest";

    public VoipReadyRequestIQ(String peerJid, Akeychat.VoIPType type,String voipSessionId){
        super(ELEMENT,NAMESPACE);
        this.peerJid = peerJid;
        this.voipSessionId = voipSessionId;
        this.type = type;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername()));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.VoipReadyRequest.Builder requestBuilder = Akeychat.VoipReadyRequest.newBuilder();
            requestBuilder.setPeerJid(peerJid);
            requestBuilder.setVoipSessionId(voipSessionId);
            // All three fields go into the protobuf exactly as given to the constructor.
            requestBuilder.setType(type);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            // For a parsed reply, the raw text stored by parseResults is written back.
            xml.optElement("result", result);
        }
        return xml;
    }



    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Keeps the raw text only, with no Base64 or protobuf decoding; a later text node
            // overwrites it.
            result = parser.getText();
            Log.i(logTag,"we get voip invite request result:"+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class VoipReadyRequestProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser,int depth) throws Exception
        {
            VoipReadyRequestIQ iq = new VoipReadyRequestIQ();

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
    /**
     * Reply constructor: sets no type or addresses. Setting isRequest to false makes output use
     * result.
     */
    public VoipReadyRequestIQ(){
        super(ELEMENT,NAMESPACE);
        isRequest = false;
    }

}
