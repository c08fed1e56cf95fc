/*
 * Asks the server, with a get IQ, for sync data about a list of multi-user chat rooms and parses
 * the reply into an AddMucRoomSyncResponse. The list constructor addresses the IQ from the current
 * user's bare JID to the XMPP domain and keeps the room names for serialization. The no-argument
 * constructor, used by the Provider, leaves the names null. Parsing decodes the Base64 text and
 * passes it through IqResponseUtils.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomQueryIq extends AkeyIQ {
    private final String queryTag = "QueryGroup";
    List<String> roomNames;
    private Akeychat.AddMucRoomSyncResponse response;
    public MucRoomQueryIq(List<String> roomNames) {
        super("mucroomquery","http://akey.im/protocol/xmpp/iq/mucroomquery");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is built as username@domain, so a username u and a domain d give u@d.
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.roomNames = roomNames;
    }

    public MucRoomQueryIq() {
        super("mucroomquery","http://akey.im/protocol/xmpp/iq/mucroomquery");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.append(">");
        Akeychat.AddMucRoomSyncRequest.Builder b = Akeychat.AddMucRoomSyncRequest.newBuilder();
        // Needs roomNames from the list constructor; the names go into the repeated room-name
        // field in list order.
        b.addAllRoomNames(roomNames);
        byte[] bytes = b.build().toByteArray();
        builder.optElement("req", ak.im.doc.Base64Codec.encodeBytes(bytes));
        return builder;
    }

    public Akeychat.AddMucRoomSyncResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        Log.w(queryTag, "start parse result in vcard");
        String result = parser.getText();
        // No exception is caught here, so a bad Base64 or protobuf text propagates out of
        // Provider.parse to the caller.
        response = Akeychat.AddMucRoomSyncResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
        response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        Log.w(queryTag, "end parse result in vcard");
    }

    public static class Provider extends IQProvider {
        private final String providerTag = "QueryUserIQ.Provider";

        public Provider() {

        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomQueryIq queryUserIQ = new MucRoomQueryIq();

            boolean done = false;
            Log.i(providerTag, "start parse io result in vcard");
            while (!done) {
                // Each text node replaces the response parsed from any earlier one; parsing ends
                // at the closing mucroomquery tag.
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    queryUserIQ.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucroomquery")) {
                    done = true;
                }
            }

            return queryUserIQ;
        }
    }
}
