/*
 * Looks up basic user information on the current or another server and collects the returned users
 * and deleted users. A constructor chooses the filter and target domain, and
 * getIQChildElementBuilder serializes the filter into a UserBasicGetRequest. The nested provider
 * builds an instance with the no-argument constructor. parseResults decodes the reply into
 * response, fills queriedUsers through parseUser keyed by user name, and fills deletedUsers keyed
 * by username. getmQueryedUsers then rekeys the users when the IQ was addressed to a domain other
 * than the current server.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

// IQ that queries basic user info from the server
public class UserBasicIQ extends AkeyIQ {

	private Akeychat.UserBasicGetResponse response;
	private HashMap<String,User> queriedUsers;
	
	/**
	 * Created up front, so getDeletedUsers never returns null; the map stays empty unless a reply
	 * lists deleted users.
	 */
	private HashMap<String, User> deletedUsers = new HashMap<>();

	private final String filter;
	
	private String rawResponseText;



	public UserBasicIQ(String filter) {
		super("userbasic", "http://messaging.example/protocol/xmpp/iq/userbasic");
		setType(Type.get);
		setFrom(UserManager.getInstance().getUserMe().getJID());
		if(StringUtils2.isContainsSplicer(filter)) {
		    // filter has the form "<filter>#<serverId>"
		    String[] filterList = filter.split("#");
		    // Only the first two pieces are used: "abc#s1#x" gives filter "abc" and server id
		    // "s1".
		    this.filter = filterList[0];
		    Akeychat.ServerSyncResponseV2 server = AppConfigManager.getInstance().getServerById(filterList[1]);
		    if (server != null) {
                this.setTo(server.getDomain());
            } else {
                // When the server id is unknown, setTo is skipped and only this log line records
                // it.
                Log.i("QueryUserBasicStranger","serverById is null");
            }
		} else {
		    this.filter = filter;
            setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        }
	}
	
	public UserBasicIQ(String filter, JidPair jidPair) {
		super("userbasic", "http://messaging.example/protocol/xmpp/iq/userbasic");
		setType(Type.get);
		setTo(jidPair.getTo());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		this.filter = filter;
	}

	public UserBasicIQ() {
		super("userbasic", "http://messaging.example/protocol/xmpp/iq/userbasic");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		this.filter = null;
	}

	private User parseUser(Akeychat.UserBasicSearchInfo usersList){
		User user = null;
		// Returns null when the entry has no user. akeyid is applied only when both the user and
		// akeyid are present.
		if(usersList.hasUser()){
			Akeychat.User us = usersList.getUser();
			user = UserManager.getInstance().generateAStranger(us,null);
		}
		usersList.hasIsFriend();
		String akeyId = usersList.hasAkeyid() == true ? usersList.getAkeyid() : null;
		if (akeyId != null && user != null) {
            user.setAkeyId(akeyId);
        }
		return user;
	}

	public HashMap<String, User> getDeletedUsers() {
		return deletedUsers;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
	{
		xml.append(">");
		// Instances with a filter send a request. The provider-built instance has no filter and
		// instead echoes rawResponseText in a result element once parsed.
		if(filter != null){
			Akeychat.UserBasicGetRequest.Builder b = Akeychat.UserBasicGetRequest.newBuilder();
			b.setFilter(filter);
			xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes( b.build().toByteArray()));
		}
		else{
			if(null != rawResponseText)
				xml.optElement("result", rawResponseText);
		}
		return xml;
	}

	public Akeychat.UserBasicGetResponse getStrangersResponse() {
        return response;
    }

	public User getUser(String jid){
		if(StringUtils2.isEmptyString(jid))
			return null;
		// Returns null for an empty jid or before any user was parsed; the given string is used
		// directly as the map key.
		return queriedUsers != null ? queriedUsers.get(jid) : null;
	}

	/**
	 * Rekeying happens only when queriedUsers exists and the IQ's To domain differs from
	 * getCurrentServerDomain; otherwise the map is returned as parsed.
	 */
	public HashMap<String,User> getmQueryedUsers(){
		// users from another server are re-keyed by their name on that server
		if (queriedUsers != null && !getTo().getDomain().toString().equals(AppConfigManager.getInstance().getCurrentServerDomain())) {
            HashMap<String, User> deepCopyUser = null;
            Set<String> keys = queriedUsers.keySet();
            for (String key : keys) {
                User user = queriedUsers.get(key);
                if (user != null) {
                    if (!user.getName().contains("#")) {
                        Log.i("debugtest", "user is " + user.getJID() + "\n" + user.getName());
                        user.setJID(user.getName() + "@" + getTo().getDomain().toString());
                        user.setName(UserManager.getInstance().getUserNameByJid(user.getJID()));
                    }
                    Log.i("debugtest", "user1 is " + user.getJID() + "\n" + user.getName());
                    if (deepCopyUser == null) {
                        deepCopyUser = new HashMap<>();
                    }
                    // The User objects are changed in place, so queriedUsers also sees the new
                    // JIDs and names. The returned map is keyed by the updated names, and when two
                    // updated names match, the last user wins.
                    deepCopyUser.put(user.getName(), user);
                }
            }
            return deepCopyUser != null ? deepCopyUser : queriedUsers;
        }
		return this.queriedUsers;
	}

	protected void parseResults(XmlPullParser parser) throws Exception
	{
		try {

			// rawResponseText is stored before decoding, so it holds the reply text even when
			// decoding fails.
			response = Akeychat.UserBasicGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResponseText = parser.getText()));
			response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);

			int size = response.getUsersCount();

			for(int i = 0; i < size; i++){
				Akeychat.UserBasicSearchInfo ubi = response.getUsers(i);
				if(ubi.getUser() == null)
					continue;

				User user = parseUser(ubi);

				if( queriedUsers == null) queriedUsers = new HashMap<String, User>();
				// Keyed by user name, so a later entry with the same name replaces the earlier
				// one.
				if(null != user) queriedUsers.put(user.getName(), user);
			}

			if(queriedUsers!=null)
				Log.i("QueryUserBasicStranger", "result:"+response.getResult()+" userList size:"+queriedUsers.size());
			else
				Log.w("QueryUserBasicStranger", "emtpy result or some err");

			List<Akeychat.DeletedUserSearchInfo> deletedList = response.getDeletedUsersList();
			// deletedUsers is cleared only when the reply names deleted users, so an empty list
			// keeps the previous contents.
			if (!deletedList.isEmpty()) {
				deletedUsers.clear();
				for (Akeychat.DeletedUserSearchInfo delUser : deletedList) {
					User user = new User();
					user.setName(delUser.getUsername());
					user.setNickName(delUser.getName());
					user.setHeadImgThumb(delUser.getPhotoThumbKey());
					user.setAkeyId(delUser.getAkeyid());
					user.setJID(UserManager.getJidByName(delUser.getUsername()));
					deletedUsers.put(delUser.getUsername(), user);
				}
			}
		} catch (Exception e) {
			// A failure is only printed. Users added before it stay in queriedUsers, and response
			// keeps its last assigned value.
			e.printStackTrace();
		}
	}





	public static class UserBasicIQProvider extends IQProvider{
		
		public UserBasicIQProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			UserBasicIQ iq = new UserBasicIQ();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();

				if (eventType == XmlPullParser.TEXT) {
					iq.parseResults(parser);
				} else if ((eventType == XmlPullParser.END_TAG) && (parser.getName().equals("userbasic"))) {
					done = true;
				}
			}
			return iq;
		}

	}
}
