/*
 * Asks the server to copy a group chat with a set IQ in the mucroom#copy namespace, sending the
 * room name and group type as JSON text. Outgoing instances hold a room name. The provider builds
 * an instance through the private constructor with both fields null, then passes each text node to
 * parseResults, which decodes Base64 text into an OpBaseResult. Both constructors also set the
 * sender to the current user's JID, so UserManager must already hold a user when either one runs.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 拷贝群聊的iq
 */
public class CopyGroupIq extends AkeyIQ {


    private final String TAG = getClass().getSimpleName();
    private Akeychat.OpBaseResult response;
    private String responseText;
    private final String roomName;
    private final String type;//群类型

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-null roomName marks a request. A caller-made IQ whose room name is null sends
        // neither req nor result unless responseText has been set.
        if (roomName != null) {
            JSONObject res = new JSONObject();
            try {
                res.put("roomname", roomName);
                res.put("type", type);
            } catch (JSONException e) {
                // A put failure is only logged, and the req element still carries whatever JSON
                // was built before the failure.
                e.printStackTrace();
                Log.w(TAG, "illegal group params,copy group failed.");
            }
            // The request JSON is sent as plain text, while the reply arrives as a Base64
            // protobuf.
            xml.optElement("req", res.toString());
        } else if (responseText != null)
            xml.optElement("result", responseText);
        return xml;
    }

    public Akeychat.OpBaseResult getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            // The decoded OpBaseResult is stored as is, with no IqResponseUtils step; on failure
            // the error is logged and response stays null or keeps its earlier value.
            response = Akeychat.OpBaseResult.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    private CopyGroupIq() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        roomName = null;
        type = null;
    }

    public CopyGroupIq(String roomName, String type) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = roomName;
        this.type = type;
    }

    public static class CopyGroupProvider extends IQProvider {

        //创建解析类
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CopyGroupIq searchiq = new CopyGroupIq();
            Log.i("CopuGroupExtension", "start parse iq result in CopuGroupExtension");

            boolean done = false;
            // Stops at the closing mucroom tag, and each text node replaces the previously parsed
            // result.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    searchiq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucroom")) {
                    done = true;
                }
            }

            // For this parsed instance the child XML comes from the result branch, because
            // roomName is null.
            Log.i("CopuGroupExtension", "end parse iq result in copy group ext:" + searchiq.getChildElementXML());
            return searchiq;
        }

    }
}
