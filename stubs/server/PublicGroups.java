/*
 * Stand-in server: public groups, join requests, owner changes, and a group's attention and top messages (see
 * Handlers). The groups are the sign-in part's (read and changed through the contacts part's group helpers), the
 * group messages the messages part's numbered sessions; the join requests waiting for an answer, the messages
 * marked for attention and the top messages each member confirmed are kept here (a group's owner and managers are
 * told of each request by a notification). Every answer is computed from the groups, the messages and what the
 * accounts sent.
 */
package server;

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

public final class PublicGroups {
    private PublicGroups() {}

    private static final String AK = "http://akey.im/protocol/xmpp/iq/";

    public static void register() {
        Handlers.iq("publicmuc", "http://messenger.example/protocol/xmpp/iq/publicmuc", PublicGroups::search);
        Handlers.iq("mucroom", AK + "mucroom#sub", PublicGroups::request);
        Handlers.iq("mucroom", "http://messaging.example/protocol/xmpp/iq/mucroom#request_new", PublicGroups::requests);
        Handlers.iq("mucroom", AK + "mucroom#reply", PublicGroups::reply);
        Handlers.iq("mucroom", AK + "mucroomownerchange", PublicGroups::changeOwner);
        Handlers.iq("attentionmessagemanagement", AK + "attentionmessagemanagement", PublicGroups::markAttention);
        Handlers.iq("sessiongroupattentionmessage", AK + "sessiongroupattentionmessage", PublicGroups::attentionMessages);
        Handlers.iq("sessiongroupunconfirmedtopmessage", AK + "sessiongroupunconfirmedtopmessage", PublicGroups::topMessages);
        Handlers.iq("sessiongrouptopmessageconfirm", AK + "sessiongrouptopmessageconfirm", PublicGroups::confirmTop);
    }

    /** The join requests no one answered yet: group simple name to requester to the reason given. */
    public static Map<String, Map<String, String>> waiting(StandInServer server) {
        return server.state("publicgroups.requests", ConcurrentHashMap::new);
    }

    static boolean runs(Akeychat.MucRoomInfo room, String name) {
        return name.equals(room.getOwner()) || room.getMucroomManagersList().contains(name);
    }

    static IqCall.Failure refusal(String condition, String description) {
        return new IqCall.Failure(condition, "{\"return_code\":1,\"description\":\"" + description + "\"}");
    }

    /**
     * Public groups whose name, subject or id holds the filter (all of them for none), a page from index (from 1);
     * without checkPublicSwitch a group that is not public is found by its exact id too.
     */
    static String search(IqCall c) throws Exception {
        Akeychat.PublicMucGetRequest req = Akeychat.PublicMucGetRequest.parseFrom(c.req());
        String key = req.getFilter().trim().toLowerCase();
        List<Akeychat.MucRoomInfo> found = new ArrayList<>();
        for (Akeychat.MucRoomInfo room : new TreeMap<>(SignIn.rooms(c.server)).values()) {
            boolean match = key.isEmpty() || room.getMucroommname().toLowerCase().contains(key)
                    || room.getSubject().toLowerCase().contains(key) || room.getAkeyid().toLowerCase().contains(key);
            if (match && (room.getIsPublic() || !req.getCheckPublicSwitch() && !key.isEmpty() && key.equals(room.getAkeyid().toLowerCase()))) {
                found.add(room);
            }
        }
        Akeychat.PublicMucGetResponse.Builder b = Akeychat.PublicMucGetResponse.newBuilder().setResult(Contacts.ok()).setTotalCount(found.size());
        long from = Math.max(0, req.getIndex() - 1), to = req.getLen() <= 0 ? found.size() : Math.min(found.size(), from + req.getLen());
        for (long i = from; i < to; i++) {
            Akeychat.MucRoomInfo room = found.get((int) i);
            Akeychat.MucroomBasicSearchInfo.Builder item = Akeychat.MucroomBasicSearchInfo.newBuilder().setMucroom(room)
                    .setIsMember(Contacts.members(c.server, room.getMucroommname()).contains(c.account().name));
            Account owner = c.server.account(room.getOwner());
            if (owner != null) item.setOwner(Contacts.stranger(owner));
            b.addPublicMucList(item);
        }
        return IqCall.result(b.build());
    }

    /** A join request: a group that agrees to requests by itself takes the requester at once, others keep it for the owner. */
    static String request(IqCall c) throws Exception {
        JSONObject req = Contacts.json(c);
        Akeychat.MucRoomInfo room = Contacts.room(c, req.getString("mucroomname"), false);
        String me = c.account().name;
        if (Contacts.members(c.server, room.getMucroommname()).contains(me)) throw refusal("conflict", "already in the group");
        if (room.getAutoRequestAgree()) {
            Map<String, String> members = Contacts.memberMap(room);
            members.put(me, "");
            Contacts.changed(c.server, Contacts.withMembers(room.toBuilder(), members), c.account(), false, List.of());
        } else {
            String reason = req.getString("reason");
            waiting(c.server).computeIfAbsent(room.getMucroommname(), k -> new ConcurrentHashMap<>()).put(me, reason == null ? "" : reason);
            tell(c.server, room, me, reason == null ? "" : reason);
        }
        return "<result>success</result>";
    }

    /**
     * The owner and managers are told of a kept request by a notification as the app's notification list reads it: the
     * notification's type among the message's properties, its body the JSON of the app's NotificationBean.
     */
    static void tell(StandInServer server, Akeychat.MucRoomInfo room, String requester, String reason) {
        List<String> told = new ArrayList<>(room.getMucroomManagersList());
        told.add(0, room.getOwner());
        for (String name : told) {
            Account account = server.account(name);
            if (account == null) continue;
            JSONObject body = new JSONObject(new LinkedHashMap<>());
            body.put("requester", requester);
            body.put("receiver", name);
            body.put("reason", reason);
            body.put("mucroom", room.getMucroommname());
            body.put("groupNickName", room.getSubject());
            body.put("groupAvatarUrl", room.getAvatarUrl());
            Messages.notify(server, account, "mucroom_request", body);
        }
    }

    /** The requests the account may answer (to groups it owns or manages: "from") and those it sent ("to", with the group's data). */
    static String requests(IqCall c) {
        String me = c.account().name;
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<String, String>> group : new TreeMap<>(waiting(c.server)).entrySet()) {
            Akeychat.MucRoomInfo room = SignIn.rooms(c.server).get(group.getKey());
            if (room == null) continue;
            for (Map.Entry<String, String> r : new TreeMap<>(group.getValue()).entrySet()) {
                if (!runs(room, me) && !r.getKey().equals(me)) continue;
                JSONObject item = new JSONObject(new LinkedHashMap<>());
                item.put("mucroomname", room.getMucroommname());
                item.put("requester", r.getKey());
                item.put("reason", r.getValue());
                item.put("direction", r.getKey().equals(me) ? "to" : "from");
                if (r.getKey().equals(me)) {
                    JSONObject description = new JSONObject(new LinkedHashMap<>());
                    description.put("security", String.valueOf(room.getSecurity()));
                    description.put("news", room.getNews());
                    description.put("avatarUrl", room.getAvatarUrl());
                    description.put("only_owner_voice", String.valueOf(room.getOnlyOwnerVoice()));
                    description.put("only_audio", String.valueOf(room.getOnlyAudio()));
                    item.put("description", description.toJSONString());
                    item.put("subject", room.getSubject());
                    item.put("akeyid", room.getAkeyid());
                }
                list.add(item);
            }
        }
        return "<result>" + list.toJSONString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</result>";
    }

    /** The owner's (or a manager's) answers: allow makes the requester a member; reject and ignore drop the request. */
    static String reply(IqCall c) throws Exception {
        JSONArray answers = JSONArray.parseArray(c.text("req"));
        JSONArray versions = new JSONArray();
        for (int i = 0; i < answers.size(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            Akeychat.MucRoomInfo room = Contacts.room(c, answer.getString("mucroomname"), true);
            if (!runs(room, c.account().name)) throw refusal("forbidden", "only the owner answers requests");
            String requester = Contacts.local(answer.getString("requester"));
            Map<String, String> group = waiting(c.server).get(room.getMucroommname());
            if (group == null || group.remove(requester) == null) throw refusal("item-not-found", "no such request");
            if ("allow".equals(answer.getString("reply")) && c.server.account(requester) != null) {
                Map<String, String> members = Contacts.memberMap(room);
                members.put(requester, "");
                room = Contacts.changed(c.server, Contacts.withMembers(room.toBuilder(), members), c.account(), false, List.of());
            }
            JSONObject version = new JSONObject(new LinkedHashMap<>());
            version.put("roomname", room.getMucroommname());
            version.put("versioncode", room.getVersioncode());
            versions.add(version);
        }
        return "<result>success</result><versioncodelist>" + versions.toJSONString() + "</versioncodelist><mucroomlistversioncode>"
                + Contacts.versionOf(c.account(), SignIn.GROUPS_LIST) + "</mucroomlistversioncode>";
    }

    /** The owner hands the group to another member, who stops being a manager. */
    static String changeOwner(IqCall c) throws Exception {
        JSONObject req = Contacts.json(c);
        Akeychat.MucRoomInfo room = Contacts.room(c, req.getString("mucroom"), true);
        String owner = Contacts.local(req.getString("owner"));
        if (!c.account().name.equals(room.getOwner())) throw refusal("forbidden", "only the owner hands the group on");
        if (owner.equals(room.getOwner()) || !Contacts.members(c.server, room.getMucroommname()).contains(owner)) {
            throw refusal("item-not-found", "not a member of the group");
        }
        List<String> managers = new ArrayList<>(room.getMucroomManagersList());
        managers.remove(owner);
        Contacts.changed(c.server, room.toBuilder().setOwner(owner).clearMucroomManagers().addAllMucroomManagers(managers), c.account(),
                false, List.of());
        return "<result>success</result>";
    }

    // ---- a group's attention and top messages ----

    /** The messages marked for attention: group simple name to their sequence numbers. */
    public static Map<String, Set<Long>> attention(StandInServer server) {
        return server.state("publicgroups.attention", ConcurrentHashMap::new);
    }

    /** The top messages (those that name the account) it confirmed: group simple name to their sequence numbers. */
    static Map<String, Set<Long>> confirmed(Account account) {
        return Contacts.data(account, "publicgroups.confirmed", ConcurrentHashMap::new);
    }

    /** The group of a group session id as the app makes it (the group's simple name and the account's, in order, joined by "_"). */
    static Akeychat.MucRoomInfo groupOf(IqCall c, String sessionId) throws IqCall.Failure {
        String me = c.account().name, name = sessionId;
        boolean group = SignIn.rooms(c.server).containsKey(sessionId);
        if (!group && sessionId.startsWith(me + "_")) name = sessionId.substring(me.length() + 1);
        else if (!group && sessionId.endsWith("_" + me)) name = sessionId.substring(0, sessionId.length() - me.length() - 1);
        return Contacts.room(c, name, true);
    }

    /** The group's numbered messages the messages part keeps. */
    static TreeMap<Long, String> kept(StandInServer server, Akeychat.MucRoomInfo room) {
        TreeMap<Long, String> kept = Messages.sessions(server).get(room.getMucroommname());
        synchronized (Messages.class) {
            return kept == null ? new TreeMap<>() : new TreeMap<>(kept);
        }
    }

    static Akeychat.OpBaseResult failed(String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription(description).build();
    }

    /** Marks (or with cancel unmarks) messages of the group; where members may not pin messages only the owner and managers do. */
    static String markAttention(IqCall c) throws Exception {
        Akeychat.AttentionMessageManagementRequest req = Akeychat.AttentionMessageManagementRequest.parseFrom(c.req());
        Akeychat.MucRoomInfo room = groupOf(c, req.getSessionId());
        Akeychat.AttentionMessageManagementResponse.Builder b = Akeychat.AttentionMessageManagementResponse.newBuilder();
        if (room.hasMemberSendTopMessage() && !room.getMemberSendTopMessage() && !runs(room, c.account().name)) {
            return IqCall.result(b.setResult(failed("only the owner and managers mark messages")).build());
        }
        TreeMap<Long, String> kept = kept(c.server, room);
        for (long seq : req.getSeqNosList()) {
            if (kept.getOrDefault(seq, "").isEmpty()) return IqCall.result(b.setResult(failed("no such message")).build());
        }
        Set<Long> marked = attention(c.server).computeIfAbsent(room.getMucroommname(), k -> ConcurrentHashMap.newKeySet());
        if (req.getCancel()) marked.removeAll(req.getSeqNosList()); else marked.addAll(req.getSeqNosList());
        return IqCall.result(b.setResult(Contacts.ok()).build());
    }

    /** The marked messages of the range (len < 0 reads backwards), sent again to the asking session marked as attention messages. */
    static String attentionMessages(IqCall c) throws Exception {
        Akeychat.GroupAttentionMessageGetRequest req = Akeychat.GroupAttentionMessageGetRequest.parseFrom(c.req());
        Akeychat.MucRoomInfo room = groupOf(c, req.getSessionId());
        Set<Long> marked = attention(c.server).getOrDefault(room.getMucroommname(), Set.of());
        long from = req.getLen() < 0 ? req.getMessageSeqNo() + req.getLen() : req.getMessageSeqNo();
        long to = req.getLen() < 0 ? req.getMessageSeqNo() : req.getMessageSeqNo() + req.getLen();
        for (Map.Entry<Long, String> m : kept(c.server, room).subMap(Math.min(from, to), true, Math.max(from, to), true).entrySet()) {
            if (!marked.contains(m.getKey())) continue;
            String property = "<property><name>message.prop.attention</name><value type=\"string\">attention</value></property>";
            c.session.send(m.getValue().replace("</properties>", property + "</properties>"));
        }
        return IqCall.result(Akeychat.GroupAttentionMessageGetResponse.newBuilder().setResult(Contacts.ok()).build());
    }

    /**
     * The group's messages from others that name the account (its name in the message's at list) and that it has not
     * confirmed: the newest |len| up to the sequence number (up to the newest for none), as their stanzas.
     */
    static String topMessages(IqCall c) throws Exception {
        Akeychat.GroupUnconfirmedTopMessageGetRequest req = Akeychat.GroupUnconfirmedTopMessageGetRequest.parseFrom(c.req());
        Akeychat.MucRoomInfo room = groupOf(c, req.getSessionId());
        String me = c.account().name;
        Set<Long> seen = confirmed(c.account()).getOrDefault(room.getMucroommname(), Set.of());
        TreeMap<Long, String> kept = kept(c.server, room);
        List<Akeychat.GroupUnconfirmedTopMessage> found = new ArrayList<>();
        for (Map.Entry<Long, String> m : (req.getMessageSeqNo() > 0 ? kept.headMap(req.getMessageSeqNo(), true) : kept).descendingMap().entrySet()) {
            if (found.size() >= Math.max(1, Math.abs(req.getLen())) || seen.contains(m.getKey()) || !names(m.getValue(), me, c.server)) continue;
            found.add(0, Akeychat.GroupUnconfirmedTopMessage.newBuilder().setSeqNo(m.getKey()).setContent(m.getValue()).build());
        }
        return IqCall.result(Akeychat.GroupUnconfirmedTopMessageGetResponse.newBuilder().setResult(Contacts.ok()).addAllMsgs(found).build());
    }

    /** Whether a kept group message from another member names the account in its at list. */
    static boolean names(String xml, String me, StandInServer server) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        org.w3c.dom.Element stanza = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
        if (stanza.getAttribute("from").endsWith("/" + me + "@" + server.domain)) return false;
        String at = Messages.properties(stanza).get("message.prop.at");
        if (at == null || at.isEmpty()) return false;
        for (Object name : JSONArray.parseArray(at)) if (me.equals(Contacts.local(String.valueOf(name)))) return true;
        return false;
    }

    /** The account has seen these top messages of the group: they no longer come back. */
    static String confirmTop(IqCall c) throws Exception {
        Akeychat.GroupTopMessageConfirmRequest req = Akeychat.GroupTopMessageConfirmRequest.parseFrom(c.req());
        Akeychat.MucRoomInfo room = groupOf(c, req.getSessionId());
        Akeychat.GroupTopMessageConfirmResponse.Builder b = Akeychat.GroupTopMessageConfirmResponse.newBuilder();
        TreeMap<Long, String> kept = kept(c.server, room);
        for (long seq : req.getSeqNosList()) {
            if (kept.getOrDefault(seq, "").isEmpty()) return IqCall.result(b.setResult(failed("no such message")).build());
        }
        confirmed(c.account()).computeIfAbsent(room.getMucroommname(), k -> ConcurrentHashMap.newKeySet()).addAll(req.getSeqNosList());
        return IqCall.result(b.setResult(Contacts.ok()).build());
    }
}
