/*
 * Asks the server, with a get-type IQ addressed to its XMPP domain, for a capacity response tied
 * to a session id. The one-argument constructor stores the id, and the builder sends it as a
 * Base64-encoded GetSeaweedfsCapacityRequest in a "req" element. The provider creates an instance
 * through the no-argument constructor and hands each text event of the reply to parseResults,
 * which decodes a GetSeaweedfsCapacityResponse. Parsing ends at the end tag that matches the
 * element name, and getmResponse returns the result.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeaweedfsCapacityIq extends AkeyIQ{
    private final String logTag  = SeaweedfsCapacityIq.class.getSimpleName();
    private String sessionId;
    private String result;
    private Akeychat.GetSeaweedfsCapacityResponse response;
    /**
     * True only for instances built with a session id. Provider-built instances leave it false, so
     * their builder writes the stored result text instead.
     */
    private boolean isRequest;
    public SeaweedfsCapacityIq(String sessionId) {
        super("seaweedfscapacity","http://akey.im/protocol/xmpp/iq/seaweedfscapacity");
        isRequest=true;
        setType(Type.get);
        this.sessionId=sessionId;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            Akeychat.GetSeaweedfsCapacityRequest.Builder requestBuilder =  Akeychat.GetSeaweedfsCapacityRequest.newBuilder();
            // Protobuf setters reject null, so the session id passed to the constructor must be
            // non-null.
            requestBuilder.setSessionId(sessionId);
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else {
            xml.optElement("result", result);
        }
        return xml;
    }
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try {
            // The text is taken as Base64 and decoded into the response. Any failure is printed
            // and leaves response unset.
            result = xpp.getText();
            response = Akeychat.GetSeaweedfsCapacityResponse.parseFrom(Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "we get token result:" + response);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static class SeaweedfsCapacityProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser,int type)
                throws Exception {
            SeaweedfsCapacityIq iq = new SeaweedfsCapacityIq();
            boolean done = false;

            while (!done) {
                // Every text event up to the IQ's own end tag is passed to parseResults, and later
                // text replaces earlier text.
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(iq.getElementName())) {
                        done = true;
                    }
                }
            }

            return iq;
        }

    }

    /**
     * Used by the provider to hold a parsed reply. It sets no IQ type, no destination and no
     * session id.
     */
    public SeaweedfsCapacityIq() {
        super("seaweedfscapacity","http://akey.im/protocol/xmpp/iq/seaweedfscapacity");
    }

    /**
     * Null until parseResults has decoded a reply.
     */
    public Akeychat.GetSeaweedfsCapacityResponse getmResponse() {
        return response;
    }
}
