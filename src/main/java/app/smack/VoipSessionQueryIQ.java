/*
 * Queries the server about one VoIP session by its id, as a get IQ carrying a Base64 protobuf
 * request, and parses the protobuf reply. The two-argument constructor prepares the request and
 * passes the JidPair to AkeyIQ, while the no-argument constructor, used by the nested provider,
 * creates a response holder. The provider hands each text node to parseResults, which decodes,
 * parses and post-processes the reply through IqResponseUtils for getmResponse.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * the iq extension for query user's voip presence.
 */
public class VoipSessionQueryIQ extends AkeyIQ {
    private boolean isRequest;
    private final String logTag="VoIPSessionQueryExtension";

    private String result;
    private String voipSessionId;

    private Akeychat.VoipSessionQueryResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.VoipSessionQueryRequest.Builder builder=Akeychat.VoipSessionQueryRequest.newBuilder();
            // voipSessionId must be non-null, since protobuf setters reject null.
            builder.setVoipSessionId(voipSessionId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));

        } else {
            // In response mode the raw Base64 string is echoed back; a reply without text leaves
            // it null.
            xml.optElement("result", result);
        }
        return xml;
    }

    /**
     * get the response
     * @return the response
     */
    public Akeychat.VoipSessionQueryResponse getmResponse(){
        return response;
    }


    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The text is Base64 of a serialized VoipSessionQueryResponse; a failure is printed
            // and leaves response as it was, so it may be null.
            result = parser.getText();
            response=Akeychat.VoipSessionQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            response= IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i(logTag, "we get VoipSessionQueryResponse result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class VoipSessionQueryIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int outerInitialDepth) throws Exception {
            VoipSessionQueryIQ iq = new VoipSessionQueryIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                // Each text node is parsed in turn, and the closing voipsessionquery tag ends the
                // loop.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals
                        ("voipsessionquery")) {
                    done = true;
                }
            }
            return iq;
        }
    }

    public VoipSessionQueryIQ() {
        super("voipsessionquery",
                "http://akey.im/protocol/xmpp/iq/voipsessionquery", null);
        // Passes a null JidPair and sets no type, so this instance only carries a parsed reply.
        isRequest = false;
    }

    /**
     * Queries the given VoIP session.
     *
     */
    public VoipSessionQueryIQ(String voipSessionId, JidPair jidPair) {
        super("voipsessionquery",
                "http://akey.im/protocol/xmpp/iq/voipsessionquery",jidPair);
        isRequest = true;
        this.voipSessionId=voipSessionId;
        setType(Type.get);
    }

}
