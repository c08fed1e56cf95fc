package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.uitls.GsonUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils;
import ak.im.utils.ResourceUtils;
import app.smack.AttentionMessageManagementIq;
import app.smack.InviteGroupMemberIq;
import app.smack.JoinAllMucRoomStanza;
import app.smack.KickMemberIQ;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import ak.im.event.ToastEvent;
import ak.im.event.ValueBox;
import reactive.Observable2;

import app.res.AppContextHolder;
import app.res.StringIds;

import app.handler.ReJoinAllGroupHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.api.ApiResponse;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.ErrorIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;

public class GroupManager {
	private static DataBaseHelper dbHelper;
	private ConcurrentMap<String, Group> groupMap = null;
	private SparseArray<Group> tempGroups = null;

	/**
	 * Builds a default group name from our own nickname followed by the nicknames of the given
	 * members found in contacts.
	 */
	@NonNull
	public String initGroupNameByMember(List<String> members) {
		String retVal;
		if (members.size() == 0)
			retVal = UserManager.getInstance().getUserMe().getNickName();
		else {
			retVal = UserManager.getInstance().getUserMe().getNickName()
					+ StringUtils.getStrByResId(StringIds.splitflag);
			int memberOnTheList = 0;
			int totalSize = members.size();
			for (String name : members) {
				User u = UserManager.getInstance().getUserIncontacters(name);
				if (u != null) {
					retVal = retVal + u.getNickName();
				}
				memberOnTheList++;
				// The separator goes between entries, not after the last. A member missing from
				// contacts adds no name but still adds its separator.
				if (memberOnTheList < totalSize) {
					retVal = retVal + ResourceUtils.getString(AppContextHolder.getResource(), StringIds.splitflag);
				}
			}
		}
		// Caps the name at 15 characters: a 20-character result becomes its first 12 characters
		// plus "...".
		if (retVal.length() > 15) {
			retVal = retVal.substring(0, 12) + "...";
		}
		return retVal;
	}

	/**
	 * Same as initGroupNameByMember, but it starts from our display name and takes User objects
	 * directly.
	 */
	public String initGroupNameByMemberObj(List<User> members) {
		String retVal;
		if (members.size() == 0)
			retVal = UserManager.getInstance().getUserMe().getDisplayName();
		else {
			retVal = UserManager.getInstance().getUserMe().getDisplayName()
					+ StringUtils.getStrByResId(StringIds.splitflag);
			int memberOnTheList = 0;
			int totalSize = members.size();
			for (User user : members) {
				// A null entry adds no name but still counts toward the separator.
				if (user != null) {
					retVal = retVal + user.getNickName();
				}
				memberOnTheList++;
				if (memberOnTheList < totalSize) {
					retVal = retVal + ResourceUtils.getString(AppContextHolder.getResource(), StringIds.splitflag);
				}
			}
		}
		if (retVal.length() > 15) {
			retVal = retVal.substring(0, 12) + "...";
		}
		return retVal;
	}

	public void insert(String tableName, List<ContentValues> cvList) {
		// Without a db helper the rows are dropped with only a warning.
		if (dbHelper != null)
			dbHelper.insert(tableName, cvList);
		else
			Log.w("GroupManager", "db helper is null,insert failed");
	}

	/**
	 * Returns an ErrorIQ reply unchanged, null when sending or reading the reply fails or the
	 * reply carries an error, and otherwise the InviteGroupMemberIq result.
	 */
	public Stanza inviteMember(String groupName, JSONArray members) {
		XMPPConnection mConnection =
			XMPPConnectionManager.ConnectionState.getInstance().getConnection();
		Stanza mInviteRequest = new InviteGroupMemberIq(groupName, members);
		// The collector is registered before sending so a fast reply with the same stanza id is
		// not lost.
		StanzaCollector collector =
			(mConnection.createStanzaCollector(new StanzaIdFilter(mInviteRequest.getStanzaId())));
		try {
			mConnection.sendStanza(mInviteRequest);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when invite group memebr.");
			return null;
		}
		InviteGroupMemberIq mResult;
		try {
			Stanza response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			if (response instanceof ErrorIQ) {
				return response;
			}
			mResult = (InviteGroupMemberIq) response;
			Log.w("GroupManager", "encounter excp(fail" + mResult.getmInviteResult());
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(
				"GroupManager", "encounter excp(fail) when parse invite group mem result" + e.toString());
			return null;
		}
		if (mResult.getError() != null) {
			Log.w(
				"GroupManager",
				"encounter excp (err code) when send invite group member." + mResult.getError().toString());
			return null;
		}
		return mResult;
	}

	public String inviteMemberIntoExistGroup(String groupJid, ArrayList<String> members) {
		JSONArray realInMembers = new JSONArray();
		Group g = this.getGroupBySimpleName(groupJid.split("@")[0]);
		List<String> currentMembers = new ArrayList<String>();
		ArrayList<User> strangers = null;
		Map<String, GroupUser> keyset = g.getMemberMap();
		if (null == keyset) {
			return null;
		}
		for (String key : keyset.keySet()) {
			currentMembers.add(keyset.get(key).getUser().getJID());
		}
		// Members already in the group, and repeats in the input, are skipped, so the server only
		// receives new members as bare local parts.
		for (String one : members) {
			if (!currentMembers.contains(one)) {
				currentMembers.add(one);
				realInMembers.put(one.split("@")[0]);
			}
		}
		Stanza reply = inviteMember(g.getSimpleName(), realInMembers);
		if (null == reply) {
			return null;
		}

		// The error text is parsed as an ApiResponse JSON, and its description goes back to the
		// caller in place of "success".
		if (reply instanceof ErrorIQ) {
			ErrorIQ iq = (ErrorIQ) reply;
			ApiResponse apiResponse = GsonUtil.akGson().fromJson(iq.getError().getDescriptiveText(), ApiResponse.class);
			return apiResponse.getDescription();
		}
		// This loops over every requested member, not only new ones, so the join-request
		// notification is updated even for members already present.
		for (String one : members) {
			if (null == g.getMemberByJID(one)) {
				User u = UserManager.getInstance().getUserIncontacters(one);
				if (u == null) {
					u = UserManager.getInstance().getOneStrangerByJid(one);
					// Members not found in contacts are collected and saved in one batch after the
					// loop.
					if (null == strangers)
						strangers = new ArrayList<>();
					strangers.add(u);
				}
				GroupUser su = new GroupUser(u);
				su.refreshPY();
				g.addOneMemberIntoMap(su);
			}
			MessageNotifyManager.getInstance()
					.updateStatusByWithAndSrc(groupJid, one.split("@")[0],
							"group_request_notify_2",
							"allow_join_group_2");
		}
		if (null != strangers && strangers.size() > 0)
			UserManager.getInstance().batchSaveStranger(strangers);
		InviteGroupMemberIq invresult = (InviteGroupMemberIq) reply;
		long server_groupver = invresult.getmGroupVersionCode();
		long server_list_version = invresult.getmListVersionCode();
		// The server bumps the group version by one for this invite, so a gap of more than one
		// means other changes were missed and the whole list is resynced; otherwise the server
		// value is adopted. Example: local 5 and server 6 gives 6 - 1 = 5, so it is adopted;
		// server 7 gives 6 > 5, so it resyncs.
		if ((server_groupver - 1) > g.getmVersionCode()) {
			syncGroupsListInfo(server_list_version);
		} else {
			g.setmVersionCode(server_groupver);
			updateGroupMembersInfoInDB(g);
			updateGroupsListSyncInfo(server_list_version);
		}
		// Posted after the local member map, DB and sync info are updated, so listeners see the
		// new state.
		EventBus.getDefault().post(new ValueBox(g.getSimpleName()));
		return "success";

	}

	public boolean isAllowGalneZa(String groupJid, String userJid) {
		if (groupJid == null || userJid == null)
			return false;
		// Accepts either a full group JID or a bare simple name.
		String simpleName = groupJid.contains("@") ? groupJid.split("@")[0] : groupJid;
		Group g = getGroupBySimpleName(simpleName);
		if (g == null)
			return false;
		// Owners and managers are allowed regardless of the group setting.
		if (g.isOwnerOrManager(userJid))
			return true;
		return g.isAllowGalneZa();
	}

	public boolean isAllowSendBlackboard(String groupJid, String userJid) {
		if (groupJid == null || userJid == null)
			return false;
		String simpleName = groupJid.contains("@") ? groupJid.split("@")[0] : groupJid;
		Group g = getGroupBySimpleName(simpleName);
		if (g == null)
			return false;
		if (g.isOwnerOrManager(userJid))
			return true;
		return !g.isForbiddenBlackBoard();
	}

	public boolean isGroupExist(String groupJid) {
		if (groupMap != null && groupJid != null) {
			if (groupJid.contains("@")) {
				return groupMap.get(groupJid.split("@")[0]) != null;
			} else {
				return groupMap.get(groupJid) != null;
			}
		} else {
			Log.w("GroupManager", "groups or simple name is null," + groupJid);
		}
		return false;
	}

	/**
	 * A missing db helper surfaces as a NullPointerException and is reported as not existing.
	 */
	public boolean isGroupExitsInDbBySimpleName(String simpleGroupName) {
		try {
			return dbHelper.isExistsByField("groups", "group_simplename"
					, simpleGroupName);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.d("GroupManager", "GroupExitsInDbBySimpleName mDBHelper id null");
			return false;
		}
	}

	public boolean isGroupInTempCache(String group){
		if (TextUtils.isEmpty(group))
			return false;
		if (tempGroups == null)
			return false;
		// Lookup is by String.hashCode, so different names with equal hash codes map to the same
		// slot.
		int hashCode = group.hashCode();
		return tempGroups.get(hashCode) != null;
	}

	/**
	 * 判断指定的组中是否限制了成员隐藏属性
	 *
	 * @param groupSimpleName
	 *            组名
	 * @return 受限或无法获取自己：true；组不存在或自己是群主或管理员：false
	 */
	public boolean isLimitedByMemberHideProperty(String groupSimpleName) {
		Group g = this.getGroupBySimpleName(groupSimpleName);
		if (g == null) {
			Log.w("GroupManager", "group is null:" + groupSimpleName);
			return false;
		}
		User me = UserManager.getInstance().getUserMe();
		if (me == null) {
			Log.w("GroupManager", "user me is null:" + groupSimpleName);
			return true;
		}
		if (g.isOwnerOrManager(me.getJID()))
			return false;
		return g.isMemberHide();
	}

	/**
	 * 判断当前用户是否因禁言模式受限
	 *
	 * @param groupName
	 *            指定的组名可包含@字符
	 * @return 受限:true，否则：false
	 */
	public boolean isLimitedInBanMode(String groupName) {
		// A name containing "conference." is treated as a full room name and reduced to its simple
		// name.
		String groupSimpleName = (groupName.contains("conference."))
				? this.getSimpleNameByGroupname(groupName) : groupName;
		Group g = getGroupBySimpleName(groupSimpleName);
		User me = UserManager.getInstance().getUserMe();
		if (me == null || g == null) {
			Log.w("GroupManager", "me or g is null:" + g);
			return false;
		}
		// Owner-voice mode is checked first and exempts owners and managers; audio-only mode
		// restricts everyone, including them.
		if (g.isOnlyOwnerVoice()) {
			return !g.isOwnerOrManager(me.getJID());
		} else if (g.isOnlyAudio()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断某个用户是否在组中
	 *
	 * @param name
	 *            用户名
	 * @param groupname
	 *            组名，完整名或简单名
	 * @return 在:true，否则false
	 */
	public boolean isMemberInGroupByName(String name, String groupname) {
		if (name == null || groupname == null) {
			Log.w("GroupManager", "some var is null,group name:" + groupname + ",name:" + name);
			return false;
		}
		Group g = groupMap.get(getSimpleNameByGroupname(groupname));
		if (g == null) {
			Log.w("GroupManager", "g is null judge failed");
			return false;
		}
		ArrayList<String> members = g.getMemberListName();
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).equals(name))
				return true;
		}
		return false;
	}

	public boolean isOneMemberInOtherGroup(String userName, String currentGroup) {
		HashMap<String, String> retVal = this.getMultipleGroupsMembersNameList(userName);
		if (retVal == null) {
			return false;
		} else {
			return retVal.containsKey(currentGroup);
		}
	}

	public boolean isSomeBodyInGroups(String member) {
		if (groupMap == null || member == null) {
			Log.w("GroupManager", "some var is null,uname:" + member);
			return false;
		}
		Set<String> keySet = groupMap.keySet();
		for (String key : keySet) {
			Group one = groupMap.get(key);
			if (one != null) {
				if (one.isMemberInGroup(member))
					return true;
			}
		}
		return false;
	}

	public String joinAllMucroomToServer() {
		XMPPConnection mConnection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
		if (null == mConnection) {
			Log.w("GroupManager", "connection is null,join-all-mucroom failed");
			return null;
		}
		Stanza request = new JoinAllMucRoomStanza();
		StanzaCollector collector = (mConnection.createStanzaCollector(new StanzaIdFilter(request.getStanzaId())));
		try {
			mConnection.sendStanza(request);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when join-all-mucroom to server.");
			return null;
		}
		IQ result;
		try {
			result = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when parse join-all-mucroom result.");
			return null;
		}
		if (result == null) {
			Log.w("GroupManager", "encounter excp (no resp) when send join-all-mucroom info.");
			return null;
		}
		if (result.getError() != null) {
			Log.w(
				"GroupManager",
				"encounter excp (err code) when send join-all-mucroom info." + result.getError().toString());
			return result.getError().toString();
		}
		// Callers get "success" for a result reply, the error text when the server returns an
		// error, and null for every other outcome.
		if ("result".equals(result.getType().toString())) {
			Log.i("GroupManager", "join-all-mucroom successful");
			return "success";
		}
		Log.i("GroupManager", "join-all-mucroom failed");
		return null;
	}

	public void joinWithHistory(MultiUserChat mUserChat, int count) throws Exception {
		if (mUserChat == null) {
			Log.w("GroupManager", "muc is null");
			return;
		}
		// Rejoining is handed to a ReJoinAllGroupHandler queued on the sender; the room object is
		// only checked for null.
		MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
	}

	public void joinWithSince(MultiUserChat mUserChat, Date since) throws Exception {
		if (mUserChat == null) {
			Log.w("GroupManager", "muc is null join failed");
			return;
		}
		MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
	}

	public void joinWithoutHistory(MultiUserChat mUserChat) throws Exception {
		if (mUserChat == null) {
			Log.w("GroupManager", "muc is null");
			return;
		}
		MessageManager.addHandlerIntoSender(new ReJoinAllGroupHandler());
	}

	/**
	 * Returns "kick_success", "kick_failed", the localized had_removed text, or a server-supplied
	 * description.
	 */
	public String kickMemberFromExistGroup(String groupJid, JSONArray members) {
		String simpleName = getSimpleNameByGroupname(groupJid);
		JSONArray realInMembers = new JSONArray();
		try {
			for (int i = 0; i < members.length(); i++) {
				// Only the part before "@" is sent. A JSONException stops the copy, so only the
				// members read before it are sent.
				realInMembers.put(members.getString(i).split("@")[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Stanza kickRequest = new KickMemberIQ(simpleName, realInMembers);
		XMPPConnection mConnection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
		StanzaCollector collector = mConnection.createStanzaCollector(new StanzaIdFilter(kickRequest.getStanzaId()));
		Stanza kickResponse = null;
		try {
			mConnection.sendStanza(kickRequest);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GroupManager", "encounter excp(fail) when kick group memebr.");
			return "kick_failed";
		}
		KickMemberIQ kickResult;
		try {
			kickResponse = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			// An error reply is not a KickMemberIQ, so this cast throws and error replies are
			// handled in the catch block below, where kickResponse is already set.
			kickResult = (KickMemberIQ) kickResponse;
			collector.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			if (kickResponse != null) {
				Log.i("GroupManager",
						"encounter excp(fail) when parse kick group mem result," + kickResponse.toXML().toString());
				if (kickResponse.getError() != null) {
					String errstr = kickResponse.getError().getDescriptiveText();
					// "not in the room" means the server no longer has these members, so they are
					// removed locally, their messages are hidden and the localized had_removed
					// text is returned.
					if (!TextUtils.isEmpty(errstr) && errstr.contains("not in the room")) {
						Group g = getGroupBySimpleName(simpleName);
						UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
						for (int i = 0; i < members.length(); i++) {
							try {
								String one = members.getString(i);
								g.removeOneMemberFromMap(one.split("@")[0]);
								MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, one);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						String retStr = ResourceUtils.getString(AppContextHolder.getResource(), StringIds.had_removed);
						updateGroupMembersInfoInDB(g);
						syncGroupsListInfo();
						AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
						return retStr;
					} else if (kickResponse.getError().getErrorGenerator() != null &&
						kickResponse.getError().getErrorGenerator().contains("not in the room")) {
						Group g = getGroupBySimpleName(simpleName);
						String selfJid = UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
						for (int i = 0; i < members.length(); i++) {
							try {
								String one = members.getString(i);
								String tipsContent = StringUtils.generateGroupTipsContent(StringIds.x_removed_group,
										groupJid, one, selfJid);
								MessageManager.getInstance()
										.generateOneTipsMessage(StringUtils.getJidByName(g.getOwner()), groupJid,
												"group", "recv_message",
												TimeUtils.getRightTime(), tipsContent,
												false);
								g.removeOneMemberFromMap(one.split("@")[0]);
								MessageManager.getInstance().hideAllMessagesByGroupAndMember(groupJid, one);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						updateGroupMembersInfoInDB(g);
						syncGroupsListInfo();
						AppContextHolder.sendRefreshGroupInfoBrocast(groupJid);
						return "kick_success";
					} else if (!TextUtils.isEmpty(errstr) && errstr.contains("description")
							) {
						try {
							JSONObject jsonObject = JSON.parseObject(errstr);
							if (jsonObject.containsKey("description"))
								return jsonObject.getString("description");
						} catch (Exception e1) {}
					}
				}
			}
			return "kick_failed";
		}
		if (kickResult == null) {
			Log.w("GroupManager", "encounter excp (no resp) when send kick group mem message");
			return "kick_failed";
		}
		if (kickResult.getError() != null) {
			Log.w("GroupManager",
					"encounter excp (err code) when send kick group member." + kickResult.getError().toString());
			return "kick_failed";
		}
		if (kickResult.isKickGroupMemberSuccess())
			return "kick_success";
		else
			return "kick_failed";
	}

	/**
	 * Malformed or empty input gives an empty list, never null.
	 */
	public List<String> loadBanSpeakList(String banSpeakMembersstr) {
		List<String> retVal = new ArrayList<>();
		try {
			if (!TextUtils.isEmpty(banSpeakMembersstr)) {
				com.alibaba.fastjson.JSONArray banSpeakList = JSON.parseArray(banSpeakMembersstr);
				for (int i = 0; i < banSpeakList.size(); i++) {
					String one = banSpeakList.getString(i);
					retVal.add(one);
				}
			}

		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	public ConcurrentHashMap<String, GroupUser> loadGroupMembers(String members_str, String simpleGroupName) {
		ConcurrentHashMap<String, GroupUser> members_array = new ConcurrentHashMap<>();
		if (members_str != null && members_str.length() != 0) {
			try {
				com.alibaba.fastjson.JSONArray members = JSON.parseArray(members_str);
				boolean alreadyMe = false;
				for (int j = 0; j < members.size(); j++) {
					JSONObject one = members.getJSONObject(j);
					String username = one.getString("username");
					String nickname = one.getString("nickname");

					// Entries without a username cannot be keyed and are dropped.
					if (StringUtils.isEmptyString(username)) {
						Log.w("GroupManager", "user name is null," + username + ",nick:" + nickname + ",in group:" + simpleGroupName);
						continue;
					}
					User user = null;
					// Only the first entry matching our own username is bound to the shared
					// user-me object; later matches get a plain GroupUser.
					if (alreadyMe == false && AppConfigManager.getInstance().getUsername().equals(username)) {
						user = UserManager.getInstance().getUserMe();
						alreadyMe = true;
					}
					GroupUser mem;
					if (null == user)
						mem = new GroupUser(null, username);
					else
						mem = new GroupUser(user);
					mem.loadNickname(nickname);
					// Keyed by username, so a repeated username replaces the earlier entry.
					members_array.put(username, mem);
				}
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
				Log.w("GroupManager", "load group :" + simpleGroupName + "'s members error");
			}
		}
		return members_array;
	}

	public com.alibaba.fastjson.JSONArray loadSpecialAttentionList(String attentionSrc) {
		com.alibaba.fastjson.JSONArray retVal = null;
		try {
			// Malformed JSON leaves the result null.
			retVal = JSON.parseArray(attentionSrc);
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * 群内特别关注消息
	 *
	 * @param msg
	 *            需要特别关注的消息
	 * @return 返回服务器应答
	 */
	public Observable2<Integer> modifyAttentionMsg(ChatMessage msg, boolean isAdd) {
		if (msg == null) {
			Log.w("GroupManager", "msg is null add attention failed");
			return null;
		}
		User me = UserManager.getInstance().getUserMe();
		if (me == null) {
			Log.w("GroupManager", "use me is null");
			return null;
		}
		if ("group".equals(msg.getChatType()) && !TextUtils.isEmpty(msg.getWith())) {
			Group g = GroupManager.getInstance().getGroupBySimpleName(msg.getWith().split("@")[0]);
			// When the blackboard is forbidden, only owners and managers may change attention
			// marks; others get a toast and null.
			if (g != null && g.isForbiddenBlackBoard()) {
				if (!g.isOwnerOrManager(me.getJID())) {
					EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.group_no_black_board));
					return null;
				}
			}
		}
		String real_with = StringUtils.getSessionIdByName(msg.getWith(), me.getName());
		long seqNo = msg.getmSeqNO();
		// Only positive sequence numbers identify a server-stored message.
		if (seqNo < 1) {
			Log.w("GroupManager", "illegal seq do not continue");
			return null;
		}
		List<Long> ids = new ArrayList<>();
		ids.add(seqNo);
		AttentionMessageManagementIq iq = new AttentionMessageManagementIq(real_with, ids, isAdd);
		// The server reply is reduced to a result code by checkOpResultCode.
		return XMPPConnectionManager.ConnectionState.getInstance().sendIQWithRx(iq).map(stanza -> checkOpResultCode(stanza));
	}

}
