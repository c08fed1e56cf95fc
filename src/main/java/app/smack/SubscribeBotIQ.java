/*
 * Subscribes to a bot identified by its inner id by sending a set IQ whose req element holds a
 * Base64 protobuf request, and parses the protobuf reply. The public constructor builds the
 * request and passes the JidPair to AkeyIQ; the private one, used by the nested provider, passes
 * null and leaves the instance in response mode. parseResults decodes the text node and
 * post-processes it via IqResponseUtils, after which getResult gives the raw string and
 * getmProtoResponse the parsed message.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubscribeBotIQ extends AkeyIQ {
    /**
     * Defaults to false and only the public constructor sets it true, so provider-built instances
     * serialize as responses.
     */
    private boolean isRequest;
    private final String logTag="FollowBotIQ";
    private String result;
    Akeychat.SubscribeBotResponse protoResponse;
    private final String innerId;
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.SubscribeBotRequest.Builder builder = Akeychat.SubscribeBotRequest.newBuilder();
            // innerId must be non-null here because protobuf setters reject null.
            builder.setInnerId(innerId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));

        } else {
            // A reply that had no text node leaves result null, and the body is then empty.
            if (result != null) {
                xml.optElement("result", result);
            }
        }
        return xml;
    }

    public String getResult() {
        return result;
    }

    public Akeychat.SubscribeBotResponse getmProtoResponse(){
        return protoResponse;
    }


    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // result is kept even if the decode below fails; protoResponse only changes when
            // parsing succeeds.
            result = parser.getText();
            Log.i(logTag, "start parse result follow:" + result);
            protoResponse = Akeychat.SubscribeBotResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            protoResponse = IqResponseUtils.dealIqResponseParam(protoResponse.getResult(),protoResponse);
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }
    public static class SubscribeBotIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int outerInitialDepth) throws Exception {
            SubscribeBotIQ iq = new SubscribeBotIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals
                        ("subscribebot")) {
                    done = true;
                }
            }
            return iq;
        }
    }
    private SubscribeBotIQ() {
        super("subscribebot",
                "http://akey.im/protocol/xmpp/iq/subscribebot", null);
        // innerId is final, so the response-only instance fixes it to null; it is never serialized
        // because isRequest stays false.
        innerId=null;
    }
    public SubscribeBotIQ(String innerId, JidPair jidPair) {
        super("subscribebot",
                "http://akey.im/protocol/xmpp/iq/subscribebot",jidPair);
        setType(Type.set);
        this.innerId=innerId;
        isRequest = true;
    }

}
