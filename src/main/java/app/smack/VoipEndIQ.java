/*
 * Tells the server that a VoIP session has ended and decodes its reply. Unlike the request
 * constructors above, no target is set from the configured domain; a JidPair is passed to the
 * superclass constructor instead. The request constructor marks the IQ as a get carrying the
 * session id, which getIQChildElementBuilder packs into an encoded end request under req.
 * VoipEndProvider uses the no-arg constructor and routes each text node to parseResults, and the
 * result is exposed via getmResponse.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipEndIQ extends AkeyIQ {
    private final String tag = "VoIPEndExtension";

    private String sessionId;
    private boolean isRequest;
    private String responseText;
    private Akeychat.VoipEndResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.VoipEndRequest.Builder b = Akeychat.VoipEndRequest.newBuilder();
            // Protobuf setters reject null with NullPointerException, so the request constructor
            // needs a non-null sessionId.
            b.setVoipSessionId(sessionId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));
        } else {
            // Parsed instances echo the raw text they received.
            xml.optElement("result", responseText);
        }
        return xml;
    }


    public Akeychat.VoipEndResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            byte[] b = ak.im.doc.Base64Codec.decode(responseText);
            Akeychat.VoipEndResponse responseTemp = Akeychat.VoipEndResponse.parseFrom(b);
            //we need to get the real result
            response = responseTemp;
            // The result field and the parsed response go through
            // IqResponseUtils.dealIqResponseParam, whose return value is what gets logged and
            // exposed.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(tag, "we get VoipEndResponse result:" + response);
        } catch (Exception e) {
            // Failures are printed only, so response stays null.
            e.printStackTrace();
        }
    }

    public static class VoipEndProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            VoipEndIQ iq = new VoipEndIQ();
            boolean done = false;
            // Stops at the closing voipend tag and decodes each text event before it.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("voipend")) {
                    done = true;
                }
            }
            return iq;
        }
    }

    public VoipEndIQ() {
        // Parsing constructor: null is passed in place of a JidPair, and isRequest is false.
        super("voipend", "http://akey.im/protocol/xmpp/iq/voipend", null);
        this.isRequest = false;
    }

    public VoipEndIQ(String sessionId, JidPair jidPair) {
        super("voipend", "http://akey.im/protocol/xmpp/iq/voipend", jidPair);
        this.isRequest = true;
        this.setType(Type.get);
        this.sessionId = sessionId;
    }
}
