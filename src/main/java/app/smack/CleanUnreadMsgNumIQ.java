/*
 * Asks the server to clear the unread-message count of one chat session and holds its answer. The
 * public constructor builds a "set" IQ from the current user to the server's XMPP domain. Its
 * child element carries the session id as a Base64-encoded ChatSessionCleanUnreadRequest inside
 * "req". The nested provider builds a blank instance through the private constructor. For each
 * text node in the reply, it decodes a ChatSessionCleanUnreadResponse and passes it through
 * IqResponseUtils.dealIqResponseParam together with its result field.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CleanUnreadMsgNumIQ extends AkeyIQ {

    private String sessionId;

    private final String tag = "CleanUnreadMsgNumExtension";

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag of the child element before any children are appended; when
        // sessionId is null the element stays empty.
        xml.append(">");
        if (sessionId != null) {
            Akeychat.ChatSessionCleanUnreadRequest.Builder csi_builder = Akeychat.ChatSessionCleanUnreadRequest.newBuilder();
            csi_builder.setSessionId(sessionId);
            Akeychat.ChatSessionCleanUnreadRequest csi = csi_builder.build();
            String base64Csi = ak.im.doc.Base64Codec.encodeBytes(csi.toByteArray());
            xml.optElement("req", base64Csi);
        }
        return xml;
    }

    /**
     * Filled only when a reply's text decodes; otherwise it stays null.
     */
    private Akeychat.ChatSessionCleanUnreadResponse cleanUnreadResponse;

    public Akeychat.ChatSessionCleanUnreadResponse getmCleanUnreadResult() {
        return cleanUnreadResponse;
    }

    /**
     * Called with the parser sitting on a text event. Any decode failure is logged with its
     * message and swallowed, so the response field may remain null.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String resultText = parser.getText();
            cleanUnreadResponse = Akeychat.ChatSessionCleanUnreadResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            cleanUnreadResponse = IqResponseUtils.dealIqResponseParam(cleanUnreadResponse.getResult(), cleanUnreadResponse);
            Log.i(tag, "parse result text:" + resultText);
        } catch (Exception e) {
            Log.w(tag, "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Used by the provider for incoming replies, so sessionId is null and no req element would be
     * written.
     */
    private CleanUnreadMsgNumIQ() {
        super("feedback_clean_unread", "http://akey.im/protocol/xmpp/iq/feedback_clean_unread");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        sessionId = null;
    }

    public CleanUnreadMsgNumIQ(String sessionId) {
        super("feedback_clean_unread", "http://akey.im/protocol/xmpp/iq/feedback_clean_unread");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.sessionId = sessionId;
    }

    public static class CleanUnreadMsgNumIQProvider extends IQProvider {
        public CleanUnreadMsgNumIQProvider() {
        }

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            CleanUnreadMsgNumIQ result = new CleanUnreadMsgNumIQ();
            boolean done = false;
            // Loops until the closing feedback_clean_unread tag, handing every text event in
            // between to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();

                    if (name.equals("feedback_clean_unread")) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }

}
