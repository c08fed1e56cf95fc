/*
 * Queries multi-user chat rooms with a getmucroomlist IQ and decodes the reply. The String
 * constructor addresses a get IQ from the current user to the configured XMPP domain and remembers
 * one room name. getIQChildElementBuilder packs that name into a Base64-encoded MucRoomsGetRequest
 * under req. Replies are read by the nested provider, which builds an instance with the
 * no-argument constructor and passes each text node to parseResults. getmResponse returns the
 * decoded MucRoomsGetResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomListQuery extends AkeyIQ {


    /**
     * The single room name put in the request; when null, the child element is written without any
     * req element.
     */
    private final String roomName;
    private Akeychat.MucRoomsGetResponse response;

    public MucRoomListQuery(ArrayList<String> roomNames) {
        super("getmucroomlist", "http://akey.im/protocol/xmpp/iq/getmucroomlist#new");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        roomName = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's start tag so the optional req element nests inside it.
        xml.append(">");
        if (roomName != null){
            Akeychat.MucRoomsGetRequest.Builder databuilder = Akeychat.MucRoomsGetRequest.newBuilder();
            databuilder.addMucroomname(roomName);
            xml.optElement("req",ak.im.doc.Base64Codec.encodeBytes(databuilder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.MucRoomsGetResponse getmResponse() {
        return response;

    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Base64-decodes the text into a MucRoomsGetResponse, then replaces it with what
            // dealIqResponseParam returns for its result. On failure only a warning is logged, so
            // response may stay null.
            response = Akeychat.MucRoomsGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            Log.w("QueryGroupExtension",
                    "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class MucRoomListProvider extends IQProvider {

        public MucRoomListProvider() {
            super();

        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomListQuery IQResult = new MucRoomListQuery();

            boolean done = false;
            // Every TEXT event is decoded as it arrives; the loop ends at the getmucroomlist end
            // tag.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    IQResult.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("getmucroomlist")) {
                    done = true;
                }
            }
            return IQResult;
        }

    }

    public MucRoomListQuery(String mucRoomName) {
        super("getmucroomlist", "http://akey.im/protocol/xmpp/iq/getmucroomlist#new");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = mucRoomName;
    }


    /**
     * Parsing constructor for the provider; it sets no type, addresses or room name.
     */
    public MucRoomListQuery() {
        super("getmucroomlist", "http://akey.im/protocol/xmpp/iq/getmucroomlist#new");
        roomName = null;
    }
}
