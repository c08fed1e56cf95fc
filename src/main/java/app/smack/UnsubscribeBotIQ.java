/*
 * Sends a set IQ carrying a bot's inner id as a Base64-encoded UnSubscribeBotRequest, and decodes
 * the reply into an UnSubscribeBotResponse. The public constructor passes a JidPair to the base
 * class and sets isRequest. The private constructor, used by the provider, leaves isRequest false,
 * so its builder echoes the raw result text. The provider feeds every text node up to the closing
 * unsubscribebot tag to parseResults.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UnsubscribeBotIQ extends AkeyIQ {

    /**
     * Package-visible and null until a reply decodes; getmProtoResponse returns it.
     */
    Akeychat.UnSubscribeBotResponse protoResponse;
    private final String tag = "UnfollowBotIQ";

    private final String innerId;
    private String resultText;
    private boolean isRequest;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");


        if (isRequest) {
            Akeychat.UnSubscribeBotRequest.Builder builder = Akeychat.UnSubscribeBotRequest.newBuilder();
            builder.setInnerId(innerId);
            buf.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }

        return buf;
    }

    public String getResult() {
        return resultText;
    }

    public Akeychat.UnSubscribeBotResponse getmProtoResponse() {
        return protoResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String result;
            result = parser.getText();
            // Stored before decoding, so getResult returns the raw text even when the protobuf
            // cannot be read.
            this.resultText = result;

            this.protoResponse = Akeychat.UnSubscribeBotResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            protoResponse = IqResponseUtils.dealIqResponseParam(protoResponse.getResult(),protoResponse);
            // Logged only after both the decode and the dealIqResponseParam step succeed.
            Log.i(tag, "start parse result unfollow:" + resultText);
        } catch (Exception e) {
            // Errors are logged and swallowed; protoResponse keeps its earlier value, which is
            // null for a new instance.
            Log.w(tag, "encounter excp in parse results" + e.getMessage());
        }

    }

    private UnsubscribeBotIQ() {
        // innerId is assigned only because it is final; the builder never reads it while isRequest
        // is false.
        super("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot",null);
        innerId = null;
    }

    public UnsubscribeBotIQ(String innerId, JidPair jidPair) {
        super("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot",jidPair);
        this.setType(Type.set);
        this.innerId = innerId;
        isRequest = true;
    }

    public static class UnsubscribeBotProvider extends IQProvider {

        public UnsubscribeBotProvider() {
            super();
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            UnsubscribeBotIQ fExtension = new UnsubscribeBotIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    fExtension.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("unsubscribebot")) {
                    done = true;
                }

            }
            return fExtension;
        }
    }
}
