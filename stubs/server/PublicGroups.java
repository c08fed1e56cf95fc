/*
 * Stand-in server: public groups, join requests and owner changes (see Handlers). The groups are the sign-in
 * part's (read and changed through the contacts part's group helpers); the join requests waiting for an
 * answer are kept here by group. Every answer is computed from the groups and the requests the accounts sent.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        }
        return "<result>success</result>";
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
}
