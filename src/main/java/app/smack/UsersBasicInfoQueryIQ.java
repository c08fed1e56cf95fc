/*
 * Looks up basic profile data for a list of usernames, including users on other servers, and turns
 * the reply into User objects. The public constructor addresses the get IQ to the local XMPP
 * domain. When AppConfigManager maps the first username to a jid on another server, it sends to
 * that jid's domain instead and strips any "#" suffix from every name. getIQChildElementBuilder
 * sends the names in an encoded protobuf request. parseResults decodes the reply and converts each
 * stranger entry through UserManager, and getPublicUsers rewrites jids and names when sender and
 * target domains differ.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UsersBasicInfoQueryIQ extends AkeyIQ {
    private boolean isRequest;
    private List<String> usernames;
    private String rawResponse;
    private Akeychat.UsersBasicInfoQueryResponse response;
    /**
     * Filled by parseResults and returned by getPublicUsers. Converted users are only ever
     * appended, never removed.
     */
    private List<User> users = new ArrayList<>();


    private User convertStranger(Akeychat.StrangerInfo info) {
        if (info == null) {
            Log.w("QueryStrangerUser", "info is null");
            return null;
        }
        // The domain part of the IQ's current target is passed as the stranger's domain.
        return UserManager.getInstance().generateAStranger(info,getTo().getDomain().toString());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (this.isRequest) {
            Akeychat.UsersBasicInfoQueryRequest.Builder b = Akeychat.UsersBasicInfoQueryRequest.newBuilder();
            // A null usernames list makes this call throw.
            b.addAllUsernameList(usernames);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));
        } else {
            if (rawResponse != null) {
                xml.optElement("result", rawResponse);
            }
        }
        return xml;
    }

    public List<User> getPublicUsers() {
        // Rewriting happens only when the sender's domain differs from the target's. Example: user
        // u1 from domain d gets jid u1@d and name u1#id, where id is what getServerIdByDomain
        // returns for d.
        if (!getFrom().getDomain().toString().equals(getTo().getDomain().toString())) {
            if (users != null) {
                String domain = getFrom().getDomain().toString();
                // The stored User objects are edited in place, so the rewrite is applied again on
                // every call.
                for (User u : users) {
                    u.setJID(u.getName() + "@" + domain);
                    u.setName(u.getName() + "#" + AppConfigManager.getInstance().getServerIdByDomain(domain));
                }
            }
        }
        return users;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            rawResponse = parser.getText();
            byte[] raw = ak.im.doc.Base64Codec.decode(rawResponse);

            Akeychat.UsersBasicInfoQueryResponse tempResult = Akeychat.UsersBasicInfoQueryResponse.parseFrom(raw);
            //we need to get the real result
            response = tempResult;
            // The result field and the parsed response pass through
            // IqResponseUtils.dealIqResponseParam before the user list is read.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);

            // Null entries are skipped. Entries whose conversion returns null are logged and left
            // out.
            for (Akeychat.StrangerInfo info : response.getUserBasicInfoListList()) {
                if (info != null) {
                    User user = convertStranger(info);
                    if (user != null) {
                        users.add(user);
                    } else {
                        Log.w("QueryStrangerUser", "user is null:" + info.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing; users appended before it stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * Private parsing constructor used by the provider. It still sets type, target and sender, and
     * marks the instance as a reply.
     */
    private UsersBasicInfoQueryIQ() {
        super("usersbasicinfoquery", "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        isRequest = false;
    }

    public UsersBasicInfoQueryIQ(List<String> usernames) {
        super("usersbasicinfoquery", "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());

        isRequest = true;
        boolean cross = false;
        // Only the first username decides whether the request goes to another server; all names
        // are then sent to that same target.
        if (usernames != null && usernames.size() > 0) {
            String username = usernames.get(0);
            String jid = AppConfigManager.getInstance().getJidByNameForOtherServer(username);
            // 其他服务器的用户，请求发往其所在域
            if (!TextUtils.isEmpty(jid)) {
                cross = true;
                // The text after the first "@" of the returned jid becomes the target. Example:
                // "u1@d" gives target "d".
                String sendjid = jid.split("@")[1];
                this.setTo(sendjid);
            }
        }
        if (cross) {
            this.usernames = new ArrayList<>();
            for (String u : usernames) {
                // Example: "u1#3" is sent as "u1"; names without "#" pass through unchanged.
                if (u.contains("#"))
                    u = u.split("#")[0];
                this.usernames.add(u);
            }
        } else {
            // Same-server requests keep the caller's list object.
            this.usernames = usernames;
        }
    }

    public static class UsersBasicInfoQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            UsersBasicInfoQueryIQ iq = new UsersBasicInfoQueryIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("usersbasicinfoquery")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
