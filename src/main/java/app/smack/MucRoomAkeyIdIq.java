/*
 * Sends a set IQ carrying an akeyid for a chat room and reads back a plain-text status. Unlike the
 * protobuf-based IQs, the request body is a JSON object with mucroomname and akeyid keys, written
 * as text inside a req element. The provider creates a response instance and passes each text node
 * to parseResults. parseResults stores the text and marks success when the text equals the success
 * value exactly.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomAkeyIdIq extends AkeyIQ {
    private String result;
    private boolean success;
    boolean isRequest;
    private String roomName;
    private String akeyId;
    private String akeyIdKey = "akeyid";
    private String roomNameKey = "mucroomname";
    /**
     * Compared case-sensitively with the reply text: "success" sets the flag, while "Success" or
     * any other text leaves it false.
     */
    private String successValue = "success";

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Replies, where isRequest is false, write nothing after the opening tag, so the child
        // element is empty.
        if (isRequest){
            JSONObject reqBody = new JSONObject();
            try {
                reqBody.put(roomNameKey,roomName);
                reqBody.put(akeyIdKey,akeyId);
            } catch (JSONException e) {
                // A JSONException is only printed, and the partly filled object is still sent.
                e.printStackTrace();
            }
            xml.optElement("req", reqBody.toString());
        }
        return xml;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            // success is only ever set to true here and never reset, so a later non-matching text
            // node does not clear it.
            if (successValue.equals(result))
                success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MucRoomAkeyIdIq(){
        super(MucRoomAkeyIdIq.MucRoomAkeyIdProvider.mucRoomAkeyIdStr, MucRoomAkeyIdIq.MucRoomAkeyIdProvider.mucRoomAkeyIdNS);
    }

    public MucRoomAkeyIdIq(String roomJid, String akeyId){
        super(MucRoomAkeyIdIq.MucRoomAkeyIdProvider.mucRoomAkeyIdStr, MucRoomAkeyIdIq.MucRoomAkeyIdProvider.mucRoomAkeyIdNS);
        // The roomJid argument is stored and sent under the mucroomname key.
        this.roomName = roomJid;
        this.akeyId = akeyId;
        isRequest = true;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class MucRoomAkeyIdProvider extends IQProvider {

        static final String mucRoomAkeyIdNS = "http://messenger.example/protocol/xmpp/iq/mucroom#akeyid";
        /**
         * The element name mucroom is also used by UpdateGroupInfoIq; only the namespace separates
         * the two kinds of IQ.
         */
        public static final String mucRoomAkeyIdStr = "mucroom";

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            MucRoomAkeyIdIq result = new MucRoomAkeyIdIq();
            int eventType;
            boolean done = false;
            while (!done) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT){
                    result.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(mucRoomAkeyIdStr)) {
                        done = true;
                    }
                }
            }
            return result;

        }
    }
}
