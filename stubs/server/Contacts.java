/*
 * Stand-in server: the contacts, organisation and groups part (see Handlers): search, a user's basic info,
 * friend requests (the addfriend IQ and the subscribe presences, with their note; each also as a friend notification) and their answers, the
 * roster, blocks, departments' members, and groups (create, settings, alias, invite, kick, quit, destroy).
 * Friends, groups and departments are kept where the sign-in part's allinfosync and app/getdepartments read
 * them; each change raises the versions of the lists it touches and tells the accounts it concerns.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Contacts {
    private Contacts() {}

    static final String NS = "http://akey.im/protocol/xmpp/iq/";

    public static void register() {
        Handlers.iq("publicuserquery", NS + "publicuserquery", Contacts::publicUserQuery);
        Handlers.iq("publicuserphonequery", NS + "publicuserphonequery", Contacts::publicUserPhoneQuery);
        Handlers.iq("userbasic", "http://messaging.example/protocol/xmpp/iq/userbasic", Contacts::userBasic);
        Handlers.iq("usersbasicinfoquery", NS + "usersbasicinfoquery", Contacts::usersBasicInfo);
        Handlers.iq("addfriend", NS + "addfriend", Contacts::addFriend);
        Handlers.iq("change_block_user", "http://chat.example/protocol/xmpp/iq/change_block_user", Contacts::changeBlock);
        Handlers.iq("query", "jabber:iq:roster", Contacts::roster);
        Handlers.iq("publicuserdepartment", NS + "publicuserdepartment", Contacts::publicUserDepartment);
        Handlers.iq("create", NS + "mucroom", Contacts::createGroup);
        Handlers.iq("joinallmucroom", NS + "joinallmucroom", c -> null);
        Handlers.iq("mucroom", "http://messenger.example/protocol/xmpp/iq/mucroom#updatenew", Contacts::updateGroup);
        Handlers.iq("mucroom", NS + "mucroom#nickname", Contacts::groupAlias);
        Handlers.iq("invitemember", NS + "mucroom#invitemember", Contacts::invite);
        Handlers.iq("kickmember", NS + "mucroom#kickmember", Contacts::kick);
        Handlers.iq("quit", NS + "mucroom#quit", Contacts::quit);
        Handlers.iq("roomdestroy", NS + "mucroom#roomdestroy", Contacts::destroy);
        Handlers.PRESENCE.put("subscribe", Contacts::subscribe);
        Handlers.PRESENCE.put("subscribed", Contacts::subscribed);
        Handlers.PRESENCE.put("unsubscribed", Contacts::unsubscribed);
        Handlers.PRESENCE.put("unsubscribe", Contacts::unsubscribe);
        Handlers.SIGNED_IN.add(Contacts::deliverPending);
    }

    // ---- data: friends, groups and the lists' versions are the sign-in part's (allinfosync reads them there) ----

    @SuppressWarnings("unchecked")
    static <T> T data(Account account, String key, java.util.function.Supplier<T> make) {
        return (T) account.data.computeIfAbsent(key, k -> make.get());
    }

    /** Requests the account sent and the other side has not answered: user name to the note. */
    static Map<String, String> asked(Account account) { return data(account, "contacts.asked", ConcurrentHashMap::new); }

    /** Friend requests waiting for the account: requester to the subscribe presence, sent again at each sign-in. */
    static Map<String, String> inbox(Account account) { return data(account, "contacts.inbox", ConcurrentHashMap::new); }

    /** The users this account blocks. */
    public static Set<String> blocked(Account account) { return data(account, "contacts.blocked", ConcurrentHashMap::newKeySet); }

    /** Raises the version of an account's list ("friends", "groups", "blocks") and gives it. */
    static long raise(StandInServer server, Account account, String section) {
        SignIn.changed(server, account, section);
        return versionOf(account, section);
    }

    static long versionOf(Account account, String section) { return SignIn.version(account, section).get(); }

    /** The user names of a group's members (empty for no such group); the group by simple name or JID. */
    public static List<String> members(StandInServer server, String group) {
        Akeychat.MucRoomInfo room = SignIn.rooms(server).get(local(group == null ? "" : group));
        List<String> names = new ArrayList<>();
        if (room != null) for (Akeychat.MucMemberInfo m : room.getMemberinfolistList()) names.add(m.getUsername());
        return names;
    }

    static String nickname(Account account) { return (String) account.data.getOrDefault(SignIn.NICKNAME, account.name); }

    static long departmentOf(Account account) { return Long.parseLong((String) account.data.getOrDefault(SignIn.DEPARTMENT, "1")); }

    // ---- contacts ----

    static Akeychat.StrangerInfo stranger(Account account) {
        return Akeychat.StrangerInfo.newBuilder().setUsername(account.name).setNickname(nickname(account))
                .setDepartmentId(departmentOf(account)).build();
    }

    static Akeychat.OpBaseResult ok() { return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("success").build(); }

    static String publicUserQuery(IqCall c) throws Exception {
        Akeychat.PublicUserQueryRequest req = Akeychat.PublicUserQueryRequest.parseFrom(c.req());
        return search(c, req.getSearch(), "", req.getIndex(), req.getLen());
    }

    static String publicUserPhoneQuery(IqCall c) throws Exception {
        byte[] bytes = c.req();
        Akeychat.PublicUserPhoneQueryRequest req = bytes == null ? Akeychat.PublicUserPhoneQueryRequest.getDefaultInstance()
                : Akeychat.PublicUserPhoneQueryRequest.parseFrom(bytes);
        return search(c, req.getSearch(), req.getPhones(), req.getIndex(), req.getLen());
    }

    /**
     * Users whose name, nickname or phone holds the keyword, or whose phone is one of the phones; index counts
     * from 1. An empty keyword with no phones is refused: a result with a return code the app shows.
     */
    static String search(IqCall c, String keyword, String phones, long index, long len) {
        Akeychat.PublicUserQueryResponse.Builder b = Akeychat.PublicUserQueryResponse.newBuilder();
        String key = keyword.trim().toLowerCase();
        List<String> phoneList = phones.isEmpty() ? List.of() : List.of(phones.split("[,;\\s]+"));
        if (key.isEmpty() && phoneList.isEmpty()) {
            return IqCall.result(b.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(1)
                    .setDescription("the search keyword is empty")).setTotal(0).build());
        }
        List<Account> found = new ArrayList<>();
        for (Account a : new TreeMap<>(c.server.accounts).values()) {
            String phone = (String) a.data.getOrDefault(SignIn.PHONE, "");
            boolean match = !key.isEmpty() && (a.name.toLowerCase().contains(key) || nickname(a).toLowerCase().contains(key)
                    || phone.contains(key));
            if (match || phoneList.contains(phone)) found.add(a);
        }
        long from = Math.max(0, index - 1), to = len <= 0 ? found.size() : Math.min(found.size(), from + len);
        for (long i = from; i < to; i++) b.addPublicUserList(stranger(found.get((int) i)));
        return IqCall.result(b.setResult(ok()).setTotal(found.size()).build());
    }

    /** A user's basic info (the filter is a user name): whether a friend, and the name shown. */
    static String userBasic(IqCall c) throws Exception {
        Akeychat.UserBasicGetRequest req = Akeychat.UserBasicGetRequest.parseFrom(c.req());
        Akeychat.UserBasicGetResponse.Builder b = Akeychat.UserBasicGetResponse.newBuilder().setResult(ok());
        for (String name : req.getFilter().split(",")) {
            Account a = c.server.account(local(name.trim()));
            if (a == null) continue;
            b.addUsers(Akeychat.UserBasicSearchInfo.newBuilder()
                    .setUser(Akeychat.User.newBuilder().setUsername(a.name).setNickname(nickname(a)))
                    .setIsFriend(SignIn.friends(c.account()).contains(a.name)));
        }
        return IqCall.result(b.build());
    }

    /** The named users' basic info, as a stranger's (the block list shows its users by it); unknown names are left out. */
    static String usersBasicInfo(IqCall c) throws Exception {
        Akeychat.UsersBasicInfoQueryRequest req = Akeychat.UsersBasicInfoQueryRequest.parseFrom(c.req());
        Akeychat.UsersBasicInfoQueryResponse.Builder b = Akeychat.UsersBasicInfoQueryResponse.newBuilder().setResult(ok());
        for (String name : req.getUsernameListList()) {
            Account a = c.server.account(local(name));
            if (a != null) b.addUserBasicInfoList(stranger(a));
        }
        return IqCall.result(b.build());
    }

    static String addFriend(IqCall c) throws Exception {
        Akeychat.AddFriendRequest req = Akeychat.AddFriendRequest.parseFrom(c.req());
        Account other = null;
        for (Account a : c.server.accounts.values()) {
            if (req.hasUsername() ? a.name.equals(req.getUsername()) : req.getPhonenumber().equals(a.data.get(SignIn.PHONE))) other = a;
        }
        if (other == null || other == c.account()) {
            throw new IqCall.Failure("item-not-found", "{\"return_code\":1,\"description\":\"no such user\"}");
        }
        request(c.server, c.account(), other, null);
        return IqCall.result(Akeychat.AddFriendResponse.newBuilder().setResult(ok()).build());
    }

    /** A friend request: friends at once when the other asked first; a blocked requester is not heard. */
    static void request(StandInServer server, Account from, Account to, String note) {
        if (blocked(to).contains(from.name)) return;
        if (SignIn.friends(from).contains(to.name)) {
            server.send(from.name, presence(server, to.name, from.name, "subscribed", null));
        } else if (asked(to).containsKey(from.name)) {
            befriend(server, from, to);
        } else {
            asked(from).put(to.name, note == null ? "" : note);
            String presence = presence(server, from.name, to.name, "subscribe", note);
            inbox(to).put(from.name, presence);
            server.send(to.name, presence);
            tell(server, "friend_request", from, to, note);
        }
    }

    /**
     * A friend notification (a request, its acceptance or refusal) to both accounts, as the app's notification list reads
     * it: the type among the message's properties, the body the JSON of the app's NotificationBean.
     */
    static void tell(StandInServer server, String type, Account requester, Account receiver, String reason) {
        JSONObject body = new JSONObject(new LinkedHashMap<>());
        body.put("requester", requester.name);
        body.put("receiver", receiver.name);
        body.put("reason", reason == null ? "" : reason);
        for (Account account : new Account[]{requester, receiver}) Messages.notify(server, account, type, body);
    }

    /** Two accounts become friends, as when one accepts the other's request. */
    public static void befriend(StandInServer server, Account a, Account b) {
        asked(a).remove(b.name);
        asked(b).remove(a.name);
        inbox(a).remove(b.name);
        inbox(b).remove(a.name);
        SignIn.friends(a).add(b.name);
        SignIn.friends(b).add(a.name);
        for (Account[] pair : new Account[][]{{a, b}, {b, a}}) {
            raise(server, pair[0], SignIn.FRIENDS_LIST);
            server.send(pair[0].name, rosterPush(server, pair[0].name, pair[1].name, "both"));
            server.send(pair[0].name, presence(server, pair[1].name, pair[0].name, "subscribed", null));
        }
    }

    static void unfriend(StandInServer server, Account a, Account b) {
        if (!(SignIn.friends(a).remove(b.name) | SignIn.friends(b).remove(a.name))) return;
        for (Account[] pair : new Account[][]{{a, b}, {b, a}}) {
            raise(server, pair[0], SignIn.FRIENDS_LIST);
            server.send(pair[0].name, rosterPush(server, pair[0].name, pair[1].name, "remove"));
            server.send(pair[0].name, presence(server, pair[1].name, pair[0].name, "unsubscribed", null));
        }
    }

    static String rosterPush(StandInServer server, String to, String item, String subscription) {
        return "<iq type='set' id='roster" + System.nanoTime() + "' to='" + esc(to + "@" + server.domain) + "'><query xmlns='jabber:iq:roster'>"
                + "<item jid='" + esc(item + "@" + server.domain) + "' subscription='" + subscription + "'/></query></iq>";
    }

    static void deliverPending(Session session) {
        for (String presence : inbox(session.account).values()) session.send(presence);
    }

    static Account to(StanzaCall c) { return c.server.account(local(c.attr("to"))); }

    static void subscribe(StanzaCall c) {
        Account to = to(c);
        if (to == null || to == c.session.account) return;
        org.w3c.dom.NodeList status = c.stanza.getElementsByTagName("status");
        request(c.server, c.session.account, to, status.getLength() == 0 ? null : status.item(0).getTextContent());
    }

    /** The answer to a request: subscribed makes both friends, unsubscribed refuses it (or ends the friendship); both are told. */
    static void subscribed(StanzaCall c) {
        Account to = to(c);
        String note = to == null ? null : asked(to).get(c.session.account.name);
        if (note == null) return;
        befriend(c.server, c.session.account, to);
        tell(c.server, "friend_request_accepted", to, c.session.account, note);
    }

    static void unsubscribed(StanzaCall c) {
        Account to = to(c);
        if (to == null) return;
        inbox(c.session.account).remove(to.name);
        String note = asked(to).remove(c.session.account.name);
        if (note != null) {
            c.server.send(to.name, presence(c.server, c.session.account.name, to.name, "unsubscribed", null));
            tell(c.server, "friend_request_rejected", to, c.session.account, note);
        }
        unfriend(c.server, c.session.account, to);
    }

    static void unsubscribe(StanzaCall c) {
        Account to = to(c);
        if (to != null) unfriend(c.server, c.session.account, to);
    }

    /** The roster: the friends, both ways; a set removing an item ends that friendship. */
    static String roster(IqCall c) {
        if ("set".equals(c.type)) {
            org.w3c.dom.NodeList items = c.child.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                org.w3c.dom.Element item = (org.w3c.dom.Element) items.item(i);
                Account other = c.server.account(local(item.getAttribute("jid")));
                if (other != null && "remove".equals(item.getAttribute("subscription"))) unfriend(c.server, c.account(), other);
            }
            return null;
        }
        StringBuilder xml = new StringBuilder();
        for (String name : SignIn.friends(c.account())) {
            xml.append("<item jid='").append(esc(name + "@" + c.server.domain)).append("' subscription='both'/>");
        }
        return xml.toString();
    }

    static String changeBlock(IqCall c) throws Exception {
        Akeychat.ChangeBlockUserRequest req = Akeychat.ChangeBlockUserRequest.parseFrom(c.req());
        Set<String> blocked = blocked(c.account()), unblocked = data(c.account(), "contacts.unblocked", ConcurrentHashMap::newKeySet);
        for (String name : req.getUsernameList()) {
            if (req.getBlock()) blocked.add(name); else blocked.remove(name);
            if (req.getBlock()) unblocked.remove(name); else unblocked.add(name);
        }
        long version = raise(c.server, c.account(), "blocks");
        return IqCall.result(Akeychat.ChangeBlockUserResponse.newBuilder().setResult(ok()).setVersioncode(version)
                .setUserVersionCode(version).build());
    }

    /** allinfosync's blocks: the blocked users and those unblocked since, when the app's list is older than the account's. */
    static Akeychat.BlockUsersSyncResponse blockSync(Account account, Akeychat.BlockUsersSyncRequest req) {
        long version = versionOf(account, "blocks");
        Akeychat.BlockUsersSyncResponse.Builder b = Akeychat.BlockUsersSyncResponse.newBuilder().setVersioncode(version).setUserVersionCode(version);
        if (req.getVersioncode() < version || req.getUserVersionCode() < version) {
            b.addAllAddUsers(blocked(account)).addAllDeleteUsers(data(account, "contacts.unblocked", ConcurrentHashMap::newKeySet));
        }
        return b.build();
    }

    static String presence(StandInServer server, String from, String to, String type, String status) {
        return "<presence from='" + esc(from + "@" + server.domain) + "' to='" + esc(to + "@" + server.domain) + "' type='" + type + "'>"
                + (status == null || status.isEmpty() ? "" : "<status>" + esc(status) + "</status>") + "</presence>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static String local(String jid) { return jid == null ? "" : jid.split("@")[0]; }

    // ---- organisation ----

    /** A department's child departments (with their member counts) and a page of its own users (index from 0). */
    static String publicUserDepartment(IqCall c) throws Exception {
        Akeychat.PublicUserDepartmentRequest req = Akeychat.PublicUserDepartmentRequest.parseFrom(c.req());
        Akeychat.PublicUserDepartmentResponse.Builder b = Akeychat.PublicUserDepartmentResponse.newBuilder().setResult(ok());
        for (Map<String, Object> d : SignIn.departmentList(c.server)) {
            long id = Long.parseLong(String.valueOf(d.get("department_id")));
            if (Long.parseLong(String.valueOf(d.get("parent_department_id"))) != req.getDepartmentId()) continue;
            long count = c.server.accounts.values().stream().filter(a -> departmentOf(a) == id).count();
            b.addDepartment(Akeychat.Department.newBuilder().setDepartmentId(id).setParentDepartmentId(req.getDepartmentId())
                    .setName(String.valueOf(d.get("name"))).setCount(count)
                    .setPriority(Long.parseLong(String.valueOf(d.getOrDefault("priority", 0)))));
        }
        List<Account> users = new ArrayList<>();
        for (Account a : new TreeMap<>(c.server.accounts).values()) {
            if (departmentOf(a) == req.getDepartmentId()) users.add(a);
        }
        long from = Math.max(0, req.getIndex() - 1), to = req.getLen() <= 0 ? users.size() : Math.min(users.size(), from + req.getLen());
        for (long i = from; i < to; i++) b.addPublicUserList(stranger(users.get((int) i)));
        return IqCall.result(b.addTotal(users.size()).build());
    }

    // ---- groups ----

    static JSONObject json(IqCall c) { return JSON.parseObject(c.text("req")); }

    static Akeychat.MucRoomInfo room(IqCall c, String name, boolean member) throws IqCall.Failure {
        Akeychat.MucRoomInfo room = SignIn.rooms(c.server).get(local(name));
        if (room == null) throw new IqCall.Failure("item-not-found", "{\"return_code\":1,\"description\":\"no such group\"}");
        if (member && !members(c.server, room.getMucroommname()).contains(c.account().name)) {
            throw new IqCall.Failure("forbidden", "not in the room");
        }
        return room;
    }

    static String versions(Akeychat.MucRoomInfo room, Account account) {
        return "<result>success</result><versioncode>" + room.getVersioncode() + "</versioncode><mucroomlistversioncode>"
                + versionOf(account, SignIn.GROUPS_LIST) + "</mucroomlistversioncode>";
    }

    static Akeychat.MucRoomInfo.Builder withMembers(Akeychat.MucRoomInfo.Builder room, Map<String, String> members) {
        room.clearMemberinfolist();
        for (Map.Entry<String, String> m : members.entrySet()) {
            Akeychat.MucMemberInfo.Builder mb = Akeychat.MucMemberInfo.newBuilder().setUsername(m.getKey());
            if (!m.getValue().isEmpty()) mb.setNickname(m.getValue());
            room.addMemberinfolist(mb);
        }
        return room.setMemberCount(members.size());
    }

    /** Member user names to their alias in the group ("" for none), in the group's order. */
    static Map<String, String> memberMap(Akeychat.MucRoomInfo room) {
        Map<String, String> members = new LinkedHashMap<>();
        for (Akeychat.MucMemberInfo m : room.getMemberinfolistList()) members.put(m.getUsername(), m.getNickname());
        return members;
    }

    /**
     * Keeps the group's new state at a raised version (or drops the group when gone), raises each member's group list (and
     * those of the others, who left it), and tells each of them but the actor: a presence from the group.
     */
    static Akeychat.MucRoomInfo changed(StandInServer server, Akeychat.MucRoomInfo.Builder room, Account actor, boolean gone,
                                       List<String> others) {
        Akeychat.MucRoomInfo now = room.setVersioncode(room.getVersioncode() + 1).build();
        if (gone) SignIn.rooms(server).remove(now.getMucroommname());
        else SignIn.rooms(server).put(now.getMucroommname(), now);
        List<String> told = new ArrayList<>(memberMap(now).keySet());
        for (String o : others) if (!told.contains(o)) told.add(o);
        for (String name : told) {
            Account a = server.account(name);
            if (a == null) continue;
            raise(server, a, SignIn.GROUPS_LIST);
            if (a != actor) server.send(name, "<presence from='" + esc(now.getMucroommname() + "@conference." + server.domain + "/"
                    + actor.name) + "' to='" + esc(name + "@" + server.domain) + "'><status>" + now.getVersioncode() + "</status></presence>");
        }
        return now;
    }

    /** A new group: its owner and the members the request names (the app's create request, JSON). */
    static String createGroup(IqCall c) throws Exception {
        JSONObject req = json(c);
        String name = local(req.getString("name"));
        if (name.isEmpty() || SignIn.rooms(c.server).containsKey(name)) {
            throw new IqCall.Failure("conflict", "{\"return_code\":1,\"description\":\"the group exists\"}");
        }
        Map<String, String> members = new LinkedHashMap<>();
        members.put(c.account().name, "");
        JSONArray names = req.getJSONArray("members");
        for (Object m : names == null ? new JSONArray() : names) {
            Account a = c.server.account(local(String.valueOf(m)));
            if (a != null) members.put(a.name, "");
        }
        JSONObject description = req.getString("description") == null ? new JSONObject() : JSON.parseObject(req.getString("description"));
        Akeychat.MucRoomInfo.Builder room = Akeychat.MucRoomInfo.newBuilder().setMucroommname(name).setOwner(c.account().name)
                .setVersioncode(0).setSecurity("security_group".equals(description.getString("security")))
                .setIsPublic("true".equals(req.getString("isPublic"))).setGalneZaAllowed(true)
                .setOnlyOwnerVoice("true".equals(description.getString("only_owner_voice")))
                .setOnlyAudio("true".equals(description.getString("only_audio")));
        if (req.getString("subject") != null) room.setSubject(req.getString("subject"));
        if (description.getString("news") != null) room.setNews(description.getString("news"));
        if (description.getString("avatarUrl") != null) room.setAvatarUrl(description.getString("avatarUrl"));
        return versions(changed(c.server, withMembers(room, members), c.account(), false, List.of()), c.account());
    }

    /** The settings of the update request that MucRoomInfo keeps under the same name. */
    static final String[] SETTINGS = {"Subject", "News", "Security", "AvatarUrl", "OnlyOwnerVoice", "OnlyAudio", "Akeyid",
            "Akeyidsearch", "ReadonlyScreenshotPunish", "ScreenshotPunish", "IsPublic", "MemberSendTopMessage",
            "AutoRequestAgree", "GalneZaAllowed", "MemberHide", "BanViewMemberInfo", "ForbiddenBurn", "GroupInfoProhibited",
            "AllowMembersVote", "ForbidModGroupNickname", "SignInSwitch", "SignInPublic", "SignInAuto", "SignInMessage",
            "LeaveGroupRemind", "AllowMembersSendCards", "SendMessageLimit", "GroupMessageStoreDay", "StorageDayType",
            "AllowMembersVoip"};

    /** The group settings the info screen changes; only the owner and managers change them. */
    static String updateGroup(IqCall c) throws Exception {
        Akeychat.MucRoomSetPropertiesRequest req = Akeychat.MucRoomSetPropertiesRequest.parseFrom(c.req());
        Akeychat.MucRoomInfo.Builder room = room(c, req.getMucroommname(), true).toBuilder();
        if (!c.account().name.equals(room.getOwner()) && !room.getMucroomManagersList().contains(c.account().name)) {
            throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"only the owner changes the group\"}");
        }
        for (String field : SETTINGS) {
            if (!(Boolean) req.getClass().getMethod("has" + field).invoke(req)) continue;
            java.lang.reflect.Method get = req.getClass().getMethod("get" + field);
            room.getClass().getMethod("set" + field, get.getReturnType()).invoke(room, get.invoke(req));
        }
        if (req.getEmptyMucroomManagers() || req.getMucroomManagersCount() > 0) {
            room.clearMucroomManagers().addAllMucroomManagers(req.getMucroomManagersList());
        }
        if (req.getEmptyBanSpeakMembers() || req.getBanSpeakMembersCount() > 0) {
            room.clearBanSpeakMembers().addAllBanSpeakMembers(req.getBanSpeakMembersList());
        }
        Akeychat.MucRoomInfo now = changed(c.server, room, c.account(), false, List.of());
        return IqCall.result(Akeychat.MucRoomSetPropertiesResponse.newBuilder().setResult(ok())
                .setVersioncode(now.getVersioncode()).setListversioncode(versionOf(c.account(), SignIn.GROUPS_LIST)).build());
    }

    /** The account's alias (nickname) in a group. */
    static String groupAlias(IqCall c) throws Exception {
        JSONObject req = json(c);
        Akeychat.MucRoomInfo room = room(c, req.getString("mucroom"), true);
        Map<String, String> members = memberMap(room);
        members.put(c.account().name, req.getString("nickname") == null ? "" : req.getString("nickname"));
        return versions(changed(c.server, withMembers(room.toBuilder(), members), c.account(), false, List.of()), c.account());
    }

    static String invite(IqCall c) throws Exception {
        JSONObject req = json(c);
        Akeychat.MucRoomInfo room = room(c, req.getString("name"), true);
        Map<String, String> members = memberMap(room);
        JSONArray names = req.getJSONArray("members");
        for (Object m : names == null ? new JSONArray() : names) {
            Account a = c.server.account(local(String.valueOf(m)));
            if (a != null) members.putIfAbsent(a.name, "");
        }
        return versions(changed(c.server, withMembers(room.toBuilder(), members), c.account(), false, List.of()), c.account());
    }

    /** Only the owner (or a manager) removes members, never the owner; the removed lose the group. */
    static String kick(IqCall c) throws Exception {
        JSONObject req = json(c);
        Akeychat.MucRoomInfo room = room(c, req.getString("name"), true);
        String me = c.account().name;
        if (!me.equals(room.getOwner()) && !room.getMucroomManagersList().contains(me)) {
            throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"only the owner removes members\"}");
        }
        Map<String, String> members = memberMap(room);
        List<String> removed = new ArrayList<>();
        JSONArray names = req.getJSONArray("membersToRemove");
        for (Object m : names == null ? new JSONArray() : names) {
            String name = local(String.valueOf(m));
            if (!name.equals(room.getOwner()) && members.remove(name) != null) removed.add(name);
        }
        if (removed.isEmpty()) throw new IqCall.Failure("item-not-found", "not in the room");
        return versions(changed(c.server, withMembers(room.toBuilder(), members), c.account(), false, removed), c.account());
    }

    /** A member leaves; when the owner leaves, the next member owns the group, and the last one's leaving ends it. */
    static String quit(IqCall c) throws Exception {
        Akeychat.MucRoomInfo room = room(c, json(c).getString("name"), true);
        Map<String, String> members = memberMap(room);
        String me = c.account().name;
        members.remove(me);
        Akeychat.MucRoomInfo.Builder next = withMembers(room.toBuilder(), members);
        if (me.equals(room.getOwner()) && !members.isEmpty()) next.setOwner(members.keySet().iterator().next());
        changed(c.server, next, c.account(), members.isEmpty(), List.of(me));
        return "<result>success</result><mucroomlistversioncode>" + versionOf(c.account(), SignIn.GROUPS_LIST) + "</mucroomlistversioncode>";
    }

    /** The owner ends the group: every member loses it. */
    static String destroy(IqCall c) throws Exception {
        Akeychat.MucRoomInfo room = room(c, json(c).getString("name"), true);
        if (!c.account().name.equals(room.getOwner())) {
            throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"only the owner destroys the group\"}");
        }
        return versions(changed(c.server, room.toBuilder(), c.account(), true, List.of()), c.account());
    }
}
