/*
 * Stand-in server: the contacts, organisation and groups part (see Handlers). It keeps friendships, pending
 * friend requests, blocks, departments and groups in memory and raises each account's friend and group list
 * versions on every change. allinfosync (the sign-in part) reads the lists through friendsSync / mucRoomSync.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Collections;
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

    /** One group: its simple name, owner, members (user name to the alias in the group) and settings. */
    public static final class Group {
        public final String name;
        public volatile String owner;
        public final Map<String, String> members = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Subject, news and the settings the group info screen changes (members are kept above). */
        public final Akeychat.MucRoomInfo.Builder info = Akeychat.MucRoomInfo.newBuilder();
        public volatile long version = 1;

        Group(String name) { this.name = name; }
    }

    public static void register() {
        Handlers.iq("publicuserquery", NS + "publicuserquery", Contacts::publicUserQuery);
        Handlers.iq("publicuserphonequery", NS + "publicuserphonequery", Contacts::publicUserPhoneQuery);
        Handlers.iq("userbasic", "http://messaging.example/protocol/xmpp/iq/userbasic", Contacts::userBasic);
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

    // ---- data, for the sign-in part (allinfosync) and the messages part (groupchat relay) ----

    @SuppressWarnings("unchecked")
    static <T> T data(Account account, String key, java.util.function.Supplier<T> make) {
        return (T) account.data.computeIfAbsent("contacts." + key, k -> make.get());
    }

    /** The account's friends (user names). */
    public static Set<String> friends(StandInServer server, Account account) {
        return data(account, "friends", ConcurrentHashMap::newKeySet);
    }

    /** Requests the account sent and the other side has not answered: user name to the note. */
    static Map<String, String> asked(Account account) { return data(account, "asked", ConcurrentHashMap::new); }

    /** The users this account blocks. */
    public static Set<String> blocked(Account account) { return data(account, "blocked", ConcurrentHashMap::newKeySet); }

    static AtomicLong version(Account account, String list) { return data(account, list + "Version", () -> new AtomicLong(1)); }

    /** The version of the account's friend list ("friends"), group list ("groups") or block list ("blocks"). */
    public static long versionOf(Account account, String list) { return version(account, list).get(); }

    /** Every group, by simple name. */
    public static Map<String, Group> groups(StandInServer server) {
        return server.state("contacts.groups", ConcurrentHashMap::new);
    }

    /** The user names of a group's members (empty for no such group). */
    public static List<String> members(StandInServer server, String groupName) {
        Group group = groups(server).get(local(groupName));
        if (group == null) return List.of();
        synchronized (group.members) { return new ArrayList<>(group.members.keySet()); }
    }

    /** Groups an account lost (left, kicked, destroyed) since it was last in them. */
    static Set<String> goneGroups(Account account) { return data(account, "goneGroups", ConcurrentHashMap::newKeySet); }

    /** Departments by id; an account's department is its data "contacts.department" (a Long). */
    public static Map<Long, Akeychat.Department> departments(StandInServer server) {
        Map<Long, Akeychat.Department> made = server.state("contacts.departments", ConcurrentHashMap::new);
        Map<Long, Akeychat.Department> out = new TreeMap<>();
        if (made.isEmpty()) {
            // With none set up, the organisation is one department named by the domain, holding everybody.
            out.put(1L, Akeychat.Department.newBuilder().setDepartmentId(1).setParentDepartmentId(0)
                    .setName(server.domain).setCount(server.accounts.size()).build());
            return out;
        }
        for (Akeychat.Department d : made.values()) {
            long count = server.accounts.values().stream().filter(a -> d.getDepartmentId() == departmentOf(a)).count();
            out.put(d.getDepartmentId(), d.toBuilder().setCount(count).build());
        }
        return out;
    }

    public static void addDepartment(StandInServer server, long id, long parentId, String name) {
        Map<Long, Akeychat.Department> made = server.state("contacts.departments", ConcurrentHashMap::new);
        made.put(id, Akeychat.Department.newBuilder().setDepartmentId(id).setParentDepartmentId(parentId).setName(name).build());
    }

    static long departmentOf(Account account) {
        Object id = account.data.get("contacts.department");
        return id instanceof Long ? (Long) id : 1L;
    }

    static String nickname(Account account) {
        Object nick = account.data.get("contacts.nickname");
        return nick instanceof String ? (String) nick : account.name;
    }

    /** The friend list as allinfosync answers it: every friend (the app resets to this list), at its version. */
    public static Akeychat.FriendsSyncResponse friendsSync(StandInServer server, Account account) {
        Akeychat.FriendsSyncResponse.Builder b = Akeychat.FriendsSyncResponse.newBuilder()
                .setVersioncode(versionOf(account, "friends"));
        for (String name : friends(server, account)) {
            Account friend = server.account(name);
            if (friend != null) b.addAddFriends(publicInfo(friend));
        }
        return b.setFriendSize(b.getAddFriendsCount()).build();
    }

    public static Akeychat.UserPublicSyncResponse publicInfo(Account account) {
        return Akeychat.UserPublicSyncResponse.newBuilder().setUsername(account.name).setNickname(nickname(account))
                .setDepartmentId(departmentOf(account)).setVersioncode(1).build();
    }

    /** The group list as allinfosync answers it: every group the account is in, and the ones it lost. */
    public static Akeychat.MucRoomSyncResponse mucRoomSync(StandInServer server, Account account) {
        Akeychat.MucRoomSyncResponse.Builder b = Akeychat.MucRoomSyncResponse.newBuilder()
                .setVersioncode(versionOf(account, "groups"));
        for (Group group : groups(server).values()) {
            if (group.members.containsKey(account.name)) b.addAddMucRooms(roomInfo(group));
        }
        b.addAllDeleteMucRooms(goneGroups(account));
        return b.setMucSize(b.getAddMucRoomsCount()).build();
    }

    static Akeychat.MucRoomInfo roomInfo(Group group) {
        Akeychat.MucRoomInfo.Builder b = group.info.clone().setMucroommname(group.name).setOwner(group.owner)
                .setVersioncode(group.version).clearMemberinfolist();
        synchronized (group.members) {
            for (Map.Entry<String, String> m : group.members.entrySet()) {
                Akeychat.MucMemberInfo.Builder mb = Akeychat.MucMemberInfo.newBuilder().setUsername(m.getKey());
                if (!m.getValue().isEmpty()) mb.setNickname(m.getValue());
                b.addMemberinfolist(mb);
            }
            b.setMemberCount(group.members.size());
        }
        return b.build();
    }

    // ---- contacts ----

    static Akeychat.StrangerInfo stranger(Account account) {
        return Akeychat.StrangerInfo.newBuilder().setUsername(account.name).setNickname(nickname(account))
                .setDepartmentId(departmentOf(account)).build();
    }

    static Akeychat.OpBaseResult ok() { return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("success").build(); }

    static String publicUserQuery(IqCall c) throws Exception {
        Akeychat.PublicUserQueryRequest req = Akeychat.PublicUserQueryRequest.parseFrom(c.req());
        return search(c, req.getSearch(), null, req.getIndex(), req.getLen());
    }

    static String publicUserPhoneQuery(IqCall c) throws Exception {
        byte[] bytes = c.req();
        Akeychat.PublicUserPhoneQueryRequest req = bytes == null ? Akeychat.PublicUserPhoneQueryRequest.getDefaultInstance()
                : Akeychat.PublicUserPhoneQueryRequest.parseFrom(bytes);
        return search(c, req.getSearch(), req.getPhones(), req.getIndex(), req.getLen());
    }

    /** Users whose name or nickname holds the keyword (or whose name is one of the phones); index counts from 1. */
    static String search(IqCall c, String keyword, String phones, long index, long len) {
        Akeychat.PublicUserQueryResponse.Builder b = Akeychat.PublicUserQueryResponse.newBuilder();
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        if (key.isEmpty() && (phones == null || phones.isEmpty())) {
            return IqCall.result(b.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(1)
                    .setDescription("the search keyword is empty")).setTotal(0).build());
        }
        List<Account> found = new ArrayList<>();
        List<String> phoneList = phones == null ? List.of() : List.of(phones.split("[,;\\s]+"));
        for (Account a : new TreeMap<>(c.server.accounts).values()) {
            boolean match = !key.isEmpty() && (a.name.toLowerCase().contains(key) || nickname(a).toLowerCase().contains(key));
            if (match || phoneList.contains(a.name)) found.add(a);
        }
        long from = Math.max(0, index - 1), to = len <= 0 ? found.size() : Math.min(found.size(), from + len);
        for (long i = from; i < to; i++) b.addPublicUserList(stranger(found.get((int) i)));
        return IqCall.result(b.setResult(ok()).setTotal(found.size()).build());
    }

    static String userBasic(IqCall c) throws Exception {
        Akeychat.UserBasicGetRequest req = Akeychat.UserBasicGetRequest.parseFrom(c.req());
        Akeychat.UserBasicGetResponse.Builder b = Akeychat.UserBasicGetResponse.newBuilder().setResult(ok());
        for (String name : req.getFilter().split(",")) {
            Account a = c.server.account(name.trim().split("@")[0]);
            if (a == null) continue;
            b.addUsers(Akeychat.UserBasicSearchInfo.newBuilder()
                    .setUser(Akeychat.User.newBuilder().setUsername(a.name).setNickname(nickname(a)))
                    .setIsFriend(friends(c.server, c.account()).contains(a.name)));
        }
        return IqCall.result(b.build());
    }

    static String addFriend(IqCall c) throws Exception {
        Akeychat.AddFriendRequest req = Akeychat.AddFriendRequest.parseFrom(c.req());
        String name = req.hasPhonenumber() && !req.hasUsername() ? req.getPhonenumber() : req.getUsername();
        Account other = c.server.account(name);
        if (other == null || other == c.account()) {
            throw new IqCall.Failure("item-not-found", "{\"return_code\":1,\"description\":\"no such user\"}");
        }
        request(c.server, c.account(), other, null);
        return IqCall.result(Akeychat.AddFriendResponse.newBuilder().setResult(ok()).build());
    }

    /** A friend request from one account to another: made friends at once when the other asked first. */
    static void request(StandInServer server, Account from, Account to, String note) {
        if (blocked(to).contains(from.name)) return;
        if (friends(server, from).contains(to.name)) {
            server.send(from.name, presence(server, to.name, from.name, "subscribed", null));
        } else if (asked(to).containsKey(from.name)) {
            befriend(server, from, to);
        } else {
            asked(from).put(to.name, note == null ? "" : note);
            String presence = presence(server, from.name, to.name, "subscribe", note);
            inbox(to).put(from.name, presence);
            server.send(to.name, presence);
        }
    }

    static void befriend(StandInServer server, Account a, Account b) {
        asked(a).remove(b.name);
        asked(b).remove(a.name);
        inbox(a).remove(b.name);
        inbox(b).remove(a.name);
        friends(server, a).add(b.name);
        friends(server, b).add(a.name);
        version(a, "friends").incrementAndGet();
        version(b, "friends").incrementAndGet();
        server.send(a.name, presence(server, b.name, a.name, "subscribed", null));
        server.send(b.name, presence(server, a.name, b.name, "subscribed", null));
    }

    static void unfriend(StandInServer server, Account a, Account b) {
        boolean were = friends(server, a).remove(b.name) | friends(server, b).remove(a.name);
        if (!were) return;
        version(a, "friends").incrementAndGet();
        version(b, "friends").incrementAndGet();
        server.send(b.name, presence(server, a.name, b.name, "unsubscribed", null));
        server.send(a.name, presence(server, b.name, a.name, "unsubscribed", null));
    }

    /** Friend requests waiting for the account: requester to the subscribe presence, sent again at each sign-in. */
    static Map<String, String> inbox(Account account) { return data(account, "inbox", ConcurrentHashMap::new); }

    static void deliverPending(Session session) {
        for (String presence : inbox(session.account).values()) session.send(presence);
    }

    static Account to(StanzaCall c) {
        String to = c.attr("to");
        return c.server.account(to == null ? null : to.split("@")[0]);
    }

    static void subscribe(StanzaCall c) {
        Account to = to(c);
        if (to == null || to == c.session.account) return;
        org.w3c.dom.NodeList status = c.stanza.getElementsByTagName("status");
        request(c.server, c.session.account, to, status.getLength() == 0 ? null : status.item(0).getTextContent());
    }

    static void subscribed(StanzaCall c) {
        Account to = to(c);
        if (to != null && asked(to).containsKey(c.session.account.name)) befriend(c.server, c.session.account, to);
    }

    static void unsubscribed(StanzaCall c) {
        Account to = to(c);
        if (to == null) return;
        inbox(c.session.account).remove(to.name);
        if (asked(to).remove(c.session.account.name) != null) {
            c.server.send(to.name, presence(c.server, c.session.account.name, to.name, "unsubscribed", null));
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
                Account other = c.server.account(item.getAttribute("jid").split("@")[0]);
                if (other != null && "remove".equals(item.getAttribute("subscription"))) unfriend(c.server, c.account(), other);
            }
            return null;
        }
        StringBuilder xml = new StringBuilder();
        for (String name : friends(c.server, c.account())) {
            xml.append("<item jid='").append(esc(name + "@" + c.server.domain)).append("' subscription='both'/>");
        }
        return xml.toString();
    }

    static String changeBlock(IqCall c) throws Exception {
        Akeychat.ChangeBlockUserRequest req = Akeychat.ChangeBlockUserRequest.parseFrom(c.req());
        Set<String> blocked = blocked(c.account());
        for (String name : req.getUsernameList()) {
            if (req.getBlock()) blocked.add(name); else blocked.remove(name);
        }
        long v = version(c.account(), "blocks").incrementAndGet();
        return IqCall.result(Akeychat.ChangeBlockUserResponse.newBuilder().setResult(ok()).setVersioncode(v)
                .setUserVersionCode(versionOf(c.account(), "friends")).build());
    }

    static String presence(StandInServer server, String from, String to, String type, String status) {
        return presenceXml(from, to, server.domain, type, status);
    }

    static String presenceXml(String from, String to, String domain, String type, String status) {
        return "<presence from='" + esc(from + "@" + domain) + "' to='" + esc(to + "@" + domain) + "' type='" + type + "'>"
                + (status == null || status.isEmpty() ? "" : "<status>" + esc(status) + "</status>") + "</presence>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static String local(String jid) { return jid == null ? null : jid.split("@")[0]; }

    // ---- organisation ----

    /** A department's child departments (with their counts) and a page of its own users. */
    static String publicUserDepartment(IqCall c) throws Exception {
        Akeychat.PublicUserDepartmentRequest req = Akeychat.PublicUserDepartmentRequest.parseFrom(c.req());
        Akeychat.PublicUserDepartmentResponse.Builder b = Akeychat.PublicUserDepartmentResponse.newBuilder().setResult(ok());
        for (Akeychat.Department d : departments(c.server).values()) {
            if (d.getParentDepartmentId() == req.getDepartmentId()) b.addDepartment(d);
        }
        List<Account> users = new ArrayList<>();
        for (Account a : new TreeMap<>(c.server.accounts).values()) {
            if (departmentOf(a) == req.getDepartmentId()) users.add(a);
        }
        long from = Math.max(0, req.getIndex()), to = req.getLen() <= 0 ? users.size() : Math.min(users.size(), from + req.getLen());
        for (long i = from; i < to; i++) b.addPublicUserList(stranger(users.get((int) i)));
        return IqCall.result(b.addTotal(users.size()).build());
    }

    // ---- groups ----

    static JSONObject json(IqCall c) { return JSON.parseObject(c.text("req")); }

    static Group group(IqCall c, String name) throws IqCall.Failure {
        Group group = groups(c.server).get(local(name == null ? "" : name));
        if (group == null) throw new IqCall.Failure("item-not-found", "{\"return_code\":1,\"description\":\"no such group\"}");
        return group;
    }

    static String versions(Group group, Account account) {
        return "<result>success</result><versioncode>" + group.version + "</versioncode><mucroomlistversioncode>"
                + versionOf(account, "groups") + "</mucroomlistversioncode>";
    }

    /** Raises the group's version and each member's list version, and tells each member's sessions (but the actor's). */
    static void changed(StandInServer server, Group group, Account actor, Iterable<String> others) {
        group.version++;
        List<String> told = new ArrayList<>(members(server, group.name));
        for (String o : others) if (!told.contains(o)) told.add(o);
        for (String name : told) {
            Account a = server.account(name);
            if (a == null) continue;
            version(a, "groups").incrementAndGet();
            if (a != actor) server.send(name, "<presence from='" + esc(group.name + "@conference." + server.domain + "/" + actor.name) + "' to='"
                    + esc(name + "@" + server.domain) + "'><status>" + group.version + "</status></presence>");
        }
    }

    static String createGroup(IqCall c) {
        JSONObject req = json(c);
        String name = req.getString("name");
        if (name == null || name.isEmpty() || groups(c.server).containsKey(name)) name = "g" + System.nanoTime();
        Group group = new Group(name);
        group.owner = c.account().name;
        group.members.put(c.account().name, "");
        JSONArray members = req.getJSONArray("members");
        if (members != null) {
            for (Object m : members) {
                Account a = c.server.account(local(String.valueOf(m)));
                if (a != null) group.members.put(a.name, "");
            }
        }
        if (req.getString("subject") != null) group.info.setSubject(req.getString("subject"));
        JSONObject description = req.getString("description") == null ? new JSONObject() : JSON.parseObject(req.getString("description"));
        if (description.getString("news") != null) group.info.setNews(description.getString("news"));
        group.info.setSecurity("security_group".equals(description.getString("security")))
                .setIsPublic("true".equals(req.getString("isPublic"))).setGalneZaAllowed(true);
        groups(c.server).put(name, group);
        for (String m : members(c.server, name)) {
            Account a = c.server.account(m);
            if (a != null) goneGroups(a).remove(name);
        }
        changed(c.server, group, c.account(), List.of());
        return versions(group, c.account());
    }

    /** Settings names of the update request that MucRoomInfo keeps under the same name. */
    static final String[] SETTINGS = {"Subject", "News", "Security", "AvatarUrl", "OnlyOwnerVoice", "OnlyAudio", "Akeyid",
            "Akeyidsearch", "ReadonlyScreenshotPunish", "ScreenshotPunish", "IsPublic", "MemberSendTopMessage",
            "AutoRequestAgree", "GalneZaAllowed", "MemberHide", "BanViewMemberInfo", "ForbiddenBurn", "GroupInfoProhibited",
            "AllowMembersVote", "ForbidModGroupNickname", "SignInSwitch", "SignInPublic", "SignInAuto", "SignInMessage",
            "LeaveGroupRemind", "AllowMembersSendCards", "SendMessageLimit", "GroupMessageStoreDay", "StorageDayType",
            "AllowMembersVoip"};

    static String updateGroup(IqCall c) throws Exception {
        Akeychat.MucRoomSetPropertiesRequest req = Akeychat.MucRoomSetPropertiesRequest.parseFrom(c.req());
        Group group = group(c, req.getMucroommname());
        if (!group.members.containsKey(c.account().name)) throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"not in the room\"}");
        synchronized (group.info) {
            for (String field : SETTINGS) {
                if (!(Boolean) req.getClass().getMethod("has" + field).invoke(req)) continue;
                Object value = req.getClass().getMethod("get" + field).invoke(req);
                Class<?> type = req.getClass().getMethod("get" + field).getReturnType();
                group.info.getClass().getMethod("set" + field, type).invoke(group.info, value);
            }
            if (req.getEmptyMucroomManagers() || req.getMucroomManagersCount() > 0) {
                group.info.clearMucroomManagers().addAllMucroomManagers(req.getMucroomManagersList());
            }
            if (req.getEmptyBanSpeakMembers() || req.getBanSpeakMembersCount() > 0) {
                group.info.clearBanSpeakMembers().addAllBanSpeakMembers(req.getBanSpeakMembersList());
            }
        }
        changed(c.server, group, c.account(), List.of());
        return IqCall.result(Akeychat.MucRoomSetPropertiesResponse.newBuilder().setResult(ok())
                .setVersioncode(group.version).setListversioncode(versionOf(c.account(), "groups")).build());
    }

    /** The account's alias (nickname) in a group. */
    static String groupAlias(IqCall c) throws Exception {
        JSONObject req = json(c);
        Group group = group(c, req.getString("mucroom"));
        if (!group.members.containsKey(c.account().name)) throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"not in the room\"}");
        String nickname = req.getString("nickname");
        group.members.put(c.account().name, nickname == null ? "" : nickname);
        changed(c.server, group, c.account(), List.of());
        return versions(group, c.account());
    }

    static String invite(IqCall c) throws Exception {
        JSONObject req = json(c);
        Group group = group(c, req.getString("name"));
        if (!group.members.containsKey(c.account().name)) throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"not in the room\"}");
        JSONArray members = req.getJSONArray("members");
        for (Object m : members == null ? new JSONArray() : members) {
            Account a = c.server.account(local(String.valueOf(m)));
            if (a == null) continue;
            group.members.putIfAbsent(a.name, "");
            goneGroups(a).remove(group.name);
        }
        changed(c.server, group, c.account(), List.of());
        return versions(group, c.account());
    }

    /** Only the owner (or a manager) removes members; the removed lose the group. */
    static String kick(IqCall c) throws Exception {
        JSONObject req = json(c);
        Group group = group(c, req.getString("name"));
        String me = c.account().name;
        if (!me.equals(group.owner) && !group.info.getMucroomManagersList().contains(me)) {
            throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"only the owner removes members\"}");
        }
        List<String> removed = new ArrayList<>();
        JSONArray members = req.getJSONArray("membersToRemove");
        for (Object m : members == null ? new JSONArray() : members) {
            String name = local(String.valueOf(m));
            if (name.equals(group.owner) || group.members.remove(name) == null) continue;
            removed.add(name);
            Account a = c.server.account(name);
            if (a != null) goneGroups(a).add(group.name);
        }
        if (removed.isEmpty()) throw new IqCall.Failure("item-not-found", "not in the room");
        changed(c.server, group, c.account(), removed);
        return versions(group, c.account());
    }

    /** A member leaves; when the owner leaves, the next member owns the group (the last one's leaving ends it). */
    static String quit(IqCall c) throws Exception {
        Group group = group(c, json(c).getString("name"));
        String me = c.account().name;
        if (group.members.remove(me) == null) throw new IqCall.Failure("item-not-found", "not in the room");
        goneGroups(c.account()).add(group.name);
        List<String> left = members(c.server, group.name);
        if (left.isEmpty()) groups(c.server).remove(group.name);
        else if (me.equals(group.owner)) group.owner = left.get(0);
        changed(c.server, group, c.account(), List.of(me));
        return "<result>success</result><mucroomlistversioncode>" + versionOf(c.account(), "groups") + "</mucroomlistversioncode>";
    }

    /** The owner ends the group: every member loses it. */
    static String destroy(IqCall c) throws Exception {
        Group group = group(c, json(c).getString("name"));
        if (!c.account().name.equals(group.owner)) {
            throw new IqCall.Failure("forbidden", "{\"return_code\":1,\"description\":\"only the owner destroys the group\"}");
        }
        List<String> all = members(c.server, group.name);
        groups(c.server).remove(group.name);
        group.members.clear();
        for (String name : all) {
            Account a = c.server.account(name);
            if (a != null) goneGroups(a).add(group.name);
        }
        changed(c.server, group, c.account(), all);
        return versions(group, c.account());
    }
}
