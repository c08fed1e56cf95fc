/*
 * Requests the public profiles of a list of usernames and turns the reply into User objects. The
 * request side puts all usernames into a FriendsGetRequest and sends it Base64-encoded under
 * "req". The provider passes each text event to parseResults. parseResults decodes a
 * FriendsGetResponse, runs it through dealIqResponseParam, converts each entry with
 * UserManager.generateAFriend, and collects the results in a map keyed by user name.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FriendsQueryIQ extends AkeyIQ {
    private final String logTag = "QueryUserIQ";
    /**
     * Keyed by User.getName(); if two entries share a name, the later one replaces the earlier
     * one.
     */
    private Map<String, User> userMap = new HashMap<>();

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // The provider instance has no usernames, so its child element carries no payload.
        if (usernames != null) {

            Akeychat.FriendsGetRequest.Builder builder = Akeychat.FriendsGetRequest.newBuilder();
            builder.addAllUsername(usernames);

            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        }

        return xml;
    }

    /**
     * Returns null for any name that was not in the parsed reply or could not be converted.
     */
    public User getUser(String username) {

        return userMap.get(username);
    }

    public Map<String, User> getmUserMap() {
        return userMap;
    }

    /**
     * There is no try/catch here, so a bad Base64 or protobuf body throws out through the
     * provider's parse.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        Log.w(logTag, "start parse result in vcard");
        Akeychat.FriendsGetResponse response = Akeychat.FriendsGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
        com.asim.protobuf.Akeychat.OpBaseResult result = response.getResult();
        response = IqResponseUtils.dealIqResponseParam(result, response);
        List<Akeychat.UserPublicSyncResponse> syncList = response.getFriendsList();
        for (Akeychat.UserPublicSyncResponse pb_user : syncList) {
            User user = UserManager.getInstance().generateAFriend(pb_user);
            // Entries that generateAFriend cannot turn into a User are skipped, not stored as
            // null.
            if (user == null) {
                continue;
            }
            userMap.put(user.getName(), user);
        }

        Log.w(logTag, "end parse result in vcard");
    }

    private ArrayList<String> usernames;


    public FriendsQueryIQ() {
        super("getfriends", "http://akey.im/protocol/xmpp/iq/getfriends");
    }

    public FriendsQueryIQ(ArrayList<String> usernames) {
        super("getfriends", "http://akey.im/protocol/xmpp/iq/getfriends");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is built as the configured username, "@", and the server's XMPP domain.
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.usernames = usernames;
    }

    public static class FriendsQueryProvider extends IQProvider {
        private final String tag = "QueryUserIQ.Provider";

        @Override
        public IQ parse(XmlPullParser parser, int alreadyReadDepth) throws Exception {
            FriendsQueryIQ vcard = new FriendsQueryIQ();
            Log.i(tag, "start parse io result in vcard");
            boolean done = false;
            // Loops until the closing getfriends tag; each text event adds more users to the same
            // map.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    vcard.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("getfriends")) {
                    done = true;
                }
            }
            return vcard;
        }
    }
}
