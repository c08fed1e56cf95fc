/*
 * Searches users with a usersearch get-IQ that carries a filter, a server id and a search type,
 * then turns the reply into a list of User objects. The public constructor builds the request. The
 * provider's private constructor makes an instance that parseResults fills from each text node. It
 * stores the return code and description, plus one stranger User for each entry that UserManager
 * can build. getPublicUser then rewrites those users once for replies from another domain,
 * changing their JIDs and names.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserSearchIq extends AkeyIQ {

    /**
     * Stays empty, and returnCode stays 0, until a reply has been parsed.
     */
    private String description = "";

    private int returnCode = 0;

    private ArrayList<User> users;

    /**
     * Keeps getPublicUser's rewrite from appending the server id more than once.
     */
    private boolean usersRewritten;

    private String responseXml;

    private final String searchKey;

    private Akeychat.UserSearchGetResponse response;

    /**
     * Used unless the constructor receives a non-null type.
     */
    private Akeychat.UserSearchType searchType = Akeychat.UserSearchType.COMMON_SEARCH;

    private boolean request;

    /**
     * Copied as-is into the request's server id field.
     */
    private String serverId;

    public String getDes() {
        return description;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.UserSearchGetRequest.Builder builder = Akeychat.UserSearchGetRequest.newBuilder();
            Log.i("SearchUserFromOtherServer", "search key is " + searchKey);
            builder.setFilter(searchKey);
            builder.setServerId(serverId);
            builder.setType(searchType);
            Log.i("SearchUserFromOtherServer", "userSearchType is " + searchType.toString());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Writes the stored reply text back when this instance holds a parsed response.
            if (responseXml != null) xml.optElement("result", responseXml);
        }
        return xml;
    }

    // Users found on another server get a full JID and the server id appended to their name.
    public ArrayList<User> getPublicUser() {
        // Users are rewritten only when the reply's from-domain differs from its to-domain.
        // Same-domain results come back untouched. The stored users are changed in place, and only
        // on the first call.
        if (!getFrom().getDomain().toString().equals(getTo().getDomain().toString())
                && users != null && !usersRewritten) {
            // Set before the loop, so a repeat call goes straight to returning the already
            // rewritten list.
            usersRewritten = true;
            String fromDomain = getFrom().getDomain().toString();
            for (User publicUser : users) {
                // The JID must use the original name, so it is set before the rename; for example,
                // name "alice" from domain d2 with server id s2 gives JID alice@d2 and name
                // alice#s2.
                publicUser.setJID(publicUser.getName() + "@" + fromDomain);
                publicUser.setName(
                        publicUser.getName()
                                + "#"
                                + AppConfigManager.getInstance().getServerIdByDomain(fromDomain));
            }
        }
        // Null until a reply has been parsed.
        return users;
    }

    public int getReturnCode() {
        return returnCode;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String base64 = parser.getText();
            responseXml = base64;
            byte[] bytes = ak.im.doc.Base64Codec.decode(base64);
            response = Akeychat.UserSearchGetResponse.parseFrom(bytes);
            response =
                    IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i("SearchUserFromOtherServer", "parse public user :" + response.toString());
            // Each parse starts a new list, so only the last decoded text node's users remain,
            // while a failure before this line keeps the old list.
            users = new ArrayList<>();
            // Read after dealIqResponseParam, so these reflect the response it returned.
            returnCode = response.getResult().getReturnCode();
            description = response.getResult().getDescription();
            for (Akeychat.StrangerInfo strangerInfo : response.getUsersList()) {
                User user = UserManager.getInstance().generateAStranger(strangerInfo, "");
                // Entries that generateAStranger cannot turn into a User are dropped, so the list
                // can be shorter than the reply.
                if (user == null) continue;
                users.add(user);
            }
        } catch (Exception e) {
            // Swallowed so the provider keeps reading, and fields set before the failure stay as
            // they are.
            e.printStackTrace();
        }
    }

    public UserSearchIq(String searchKey, String serverId, Akeychat.UserSearchType type) {
        super("usersearch", "http://akey.im/protocol/xmpp/iq/usersearch");
        this.setType(Type.get);
        this.searchKey = searchKey;
        this.request = true;
        // A null type keeps COMMON_SEARCH.
        if (type != null) this.searchType = type;
        this.serverId = serverId;
    }

    /**
     * Used by the provider: it is not a request, and it is addressed from the current user's JID,
     * so getUserMe must return a user at parse time.
     */
    private UserSearchIq() {
        super("usersearch", "http://akey.im/protocol/xmpp/iq/usersearch");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        searchKey = null;
        request = false;
    }

    public static class UserSearchIqProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserSearchIq iq = new UserSearchIq();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Parsing ends at the closing usersearch tag, and other end tags are ignored.
                    if (parser.getName().equals("usersearch")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
