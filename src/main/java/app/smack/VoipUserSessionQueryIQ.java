/*
 * Queries VoIP user-session data with a "get" IQ whose child element is empty, addressed by
 * UserManager.getIQFromTo. The nested provider builds a fresh instance for each reply and hands
 * every text node to parseResults. parseResults decodes the Base64 text into a
 * VoipUserSessionQueryResponse and passes it through IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipUserSessionQueryIQ extends AkeyIQ {

    private final String tag = "QuaryCurrentVoipIQ";

    public VoipUserSessionQueryIQ() {
        super("voipusersessionquery", "http://akey.im/protocol/xmpp/iq/voipusersessionquery", UserManager.getIQFromTo());
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // There is no request payload; the child element is only closed.
        xml.append(">");
        return xml;
    }

    private Akeychat.VoipUserSessionQueryResponse response;

    public Akeychat.VoipUserSessionQueryResponse getmDelSessionResult() {
        return response;
    }

    /**
     * Failures are logged with their message and swallowed, so getmDelSessionResult returns null
     * when no text decoded.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String resultText = parser.getText();
            response = Akeychat.VoipUserSessionQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(tag, "parse result text:" + resultText);
        } catch (Exception e) {
            Log.w(tag, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class VoipUserSessionQueryIQProvider extends IQProvider {
        public VoipUserSessionQueryIQProvider() {
        }

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            // The provider reuses the public constructor, so each parsed reply also calls
            // getIQFromTo and is typed get before its text is read.
            VoipUserSessionQueryIQ result = new VoipUserSessionQueryIQ();
            boolean done = false;
            // Loops until the closing voipusersessionquery tag, decoding each text node along the
            // way.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();

                    if (name.equals("voipusersessionquery")) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }
}
