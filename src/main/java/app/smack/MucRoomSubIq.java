/*
 * Sends a group subscription request as a set IQ in the mucroom#sub namespace, with the room name
 * and reason packed into JSON under the mucroomname and reason keys. The provider's instance reads
 * the reply text, and isSuccess reports true once any text node equals success exactly.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 群订阅
 * 请求中带有群名和原因
 */
public class MucRoomSubIq extends AkeyIQ {

    private String roomName;
    private String reason;
    private String reasonKey = "reason";
    private String roomNameKey = "mucroomname";
    private String successValue = "success";
    private boolean success;
    boolean isRequest;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Provider instances have isRequest false, so nothing is written after the start tag is
        // closed and no result is echoed.
        if (isRequest) {
            JSONObject req = new JSONObject();
            try {
                req.put(roomNameKey, roomName);
                // With org.json, putting a null value leaves the key out, so a null room name or
                // reason is simply absent from the JSON.
                req.put(reasonKey, reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xml.optElement("req", req.toString());
        }
        return xml;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            // The match is exact and case-sensitive: any other text, including surrounding
            // whitespace, leaves success false. Once success is true, later text nodes do not
            // reset it.
            if (successValue.equals(text)) success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MucRoomSubIq(String roomName, String reason) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#sub");
        isRequest = true;
        this.roomName = roomName;
        this.reason = reason;
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Used only by the provider for replies; it sets no type or target and leaves isRequest false.
     */
    public MucRoomSubIq() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#sub");
    }

    public static class MucRoomSubProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomSubIq subIq = new MucRoomSubIq();
            boolean done = false;
            // Stops at the closing mucroom tag, feeding every text node in between to
            // parseResults.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    subIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucroom")) {
                    done = true;
                }
            }
            return subIq;
        }
    }
}
