/*
 * Stand-in server: the messages part (see Handlers). Relays chat and group messages with the sender
 * set by the server and a session sequence number, answers each with the app's server receipt, keeps
 * messages for an offline account until it signs in, answers the session IQs from the numbered
 * messages it keeps, and stores uploaded files (seaweedfs upload token, upload with chunks and
 * manifest, download). Not the real server: data in memory, only what the app's jobs send.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

public final class Messages {
    private Messages() {}

    static final String PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
    static final String RECEIPTS = "http://akey.im/protocol/xmpp/extend/server-receipts";
    private static final String AK = "http://akey.im/protocol/xmpp/iq/";
    /** Account data: stanzas kept while the account was offline, List<String>. */
    public static final String OFFLINE = "messages.offline";
    /** Server state: each session's numbered messages (session id -> seq -> stanza), and the stored files by fid. */
    static final String SESSIONS = "messages.sessions", FILES = "messages.files";
    /** Server state: the statuses of the numbered messages marked in each session (session id -> seq -> status). */
    static final String STATUSES = "messages.statuses";
    /** The cloud store the server's settings name for files (the one whose upload token this part answers). */
    public static volatile String cloudStore = "seaweedfs";
    /** Bytes per chunk of a seaweedfs upload token. */
    static final long CHUNK = 512 * 1024;

    /** The accounts a group message goes to (server, group JID) -> names: the members the sign-in part's group lists. */
    public static volatile BiFunction<StandInServer, String, Collection<String>> groupMembers = (server, group) -> {
        Akeychat.MucRoomInfo room = SignIn.rooms(server).get(local(group));
        List<String> names = new java.util.ArrayList<>();
        if (room != null) for (Akeychat.MucMemberInfo member : room.getMemberinfolistList()) names.add(member.getUsername());
        return names;
    };

    public static void register() {
        Handlers.MESSAGE.put("chat", Messages::chat);
        Handlers.MESSAGE.put("groupchat", Messages::groupchat);
        Handlers.iq("sessionmessage", AK + "sessionmessage", Messages::sessionMessage);
        Handlers.iq("sessionmessagestatus", AK + "sessionmessagestatus", Messages::sessionMessageStatus);
        // The app registers for assured delivery once its sign-in has opened its store: the kept messages go then.
        Handlers.iq("assurance", AK + "assurance", c -> {
            if (String.valueOf(c.text("req")).contains("add")) deliverOffline(c.session);
            return null;
        });
        Handlers.iq("friendkeysbundlequery", AK + "friendkeysbundlequery", Messages::friendKeys);
        Handlers.iq("seaweedfschunksuploadtoken", AK + "seaweedfschunksuploadtoken", Messages::uploadToken);
        Handlers.http("/app/seaweedfsupload", Messages::upload);
        Handlers.http("/app/seaweedfsdownload", Messages::download);
        // The discovery answer names the cloud store the app keeps files in: this part's seaweedfs.
        Discovery.SECTIONS.put("cloudfs", s -> Discovery.section("cloudfstype", cloudStore));
    }

    // ---- relay ----

    private static void chat(StanzaCall c) throws Exception {
        String to = bare(c.attr("to"));
        Account peer = c.server.account(local(to));
        // A receiver who blocked the sender gets nothing from him.
        if (peer != null && Contacts.blocked(peer).contains(c.session.account.name)) return;
        Map<String, String> props = properties(c.stanza);
        long seq = -1;
        if (peer != null) {
            boolean numbered = "message.prop.type.chat".equals(props.get("message.prop.type")) || attachment(props.get("message.prop.ctrl.msgtype"));
            String session = sessionId(c.session.account.name, peer.name);
            String xml = relayed(c, c.session.fullJid(c.server), bare(c.session.fullJid(c.server)), numbered ? next(c.server, session) : -1);
            if (numbered) seq = keep(c.server, session, xml);
            deliver(c.server, peer, xml);
        }
        receipt(c, props, seq);
    }

    private static void groupchat(StanzaCall c) throws Exception {
        String group = bare(c.attr("to"));
        Map<String, String> props = properties(c.stanza);
        String me = c.session.account.name;
        // A group the sender is not in (never joined, left or removed) refuses the text.
        if (!groupMembers.apply(c.server, group).contains(me)) {
            c.session.send("<message type='error' from='" + Xmpp.escape(group) + "' to='" + Xmpp.escape(c.session.fullJid(c.server)) + "' id='"
                    + Xmpp.escape(c.attr("id")) + "'><error type='modify'><not-acceptable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>");
            return;
        }
        String session = local(group);
        String xml = relayed(c, group + "/" + me + "@" + c.server.domain, group, next(c.server, session));
        long seq = keep(c.server, session, xml);
        for (String member : groupMembers.apply(c.server, group)) {
            Account account = c.server.account(member);
            if (account != null && !member.equals(me)) deliver(c.server, account, xml);
        }
        receipt(c, props, seq);
    }

    /** Sent now, or kept for the account's next sign-in. */
    @SuppressWarnings("unchecked")
    static void deliver(StandInServer server, Account account, String xml) {
        if (!server.send(account.name, xml)) {
            ((List<String>) account.data.computeIfAbsent(OFFLINE, k -> new CopyOnWriteArrayList<String>())).add(xml);
        }
    }

    /** A server notification of the friends-and-groups kind (its type, the JSON body the app's notification list reads) to the account. */
    static void notify(StandInServer server, Account account, String type, JSONObject body) {
        StringBuilder xml = new StringBuilder("<message type='chat' id='" + UUID.randomUUID() + "' from='notification_friendsandmucrooms@notification."
                + server.domain + "' to='" + account.name + "@" + server.domain + "'><body>" + Xmpp.escape(body.toJSONString()) + "</body><properties xmlns='"
                + PROPS + "'>");
        for (String[] p : new String[][]{{"type", "message.prop.type.notification"}, {"notification.msgtype", "friendsandmucrooms_notification." + type},
                {"id", UUID.randomUUID().toString().replace("-", "")}, {"timestamp", String.valueOf(System.currentTimeMillis())}, {"security", "plain"}}) {
            xml.append("<property><name>message.prop.").append(p[0]).append("</name><value type='string'>").append(p[1]).append("</value></property>");
        }
        deliver(server, account, xml + "</properties></message>");
    }

    @SuppressWarnings("unchecked")
    private static void deliverOffline(Session session) {
        List<String> kept = (List<String>) session.account.data.remove(OFFLINE);
        if (kept != null) for (String xml : kept) session.send(xml);
    }

    /**
     * The app's server receipt: the id it tracks the message by (the peer and the message id for chat
     * and attachment messages, the stanza id for the rest), the time and the session sequence number.
     */
    private static void receipt(StanzaCall c, Map<String, String> props, long seq) {
        String id = c.attr("id");
        String with = props.get("message.prop.with");
        if (id.isEmpty()) return;
        if (with != null && !with.startsWith("customerservice")
                && ("message.prop.type.chat".equals(props.get("message.prop.type")) || attachment(props.get("message.prop.ctrl.msgtype")))) {
            id = with + "_" + id;
        }
        c.session.send("<message to='" + Xmpp.escape(c.session.fullJid(c.server)) + "' from='" + c.server.domain + "' id='" + UUID.randomUUID()
                + "'><received xmlns='" + RECEIPTS + "' id='" + Xmpp.escape(id) + "' type='message' timestamp='" + System.currentTimeMillis()
                + "'/><properties xmlns='" + PROPS + "'><property><name>message.prop.seqno</name><value type='string'>" + seq
                + "</value></property></properties></message>");
    }

    /**
     * The stanza as the receiver gets it: from set by the server, the chat it belongs to on the receiving
     * side (the sender, or the group) as message.prop.with, the session sequence number among its properties.
     */
    private static String relayed(StanzaCall c, String from, String with, long seq) throws Exception {
        Element copy = (Element) c.stanza.cloneNode(true);
        copy.setAttribute("from", from);
        NodeList list = copy.getElementsByTagName("property");
        for (int i = 0; i < list.getLength(); i++) {
            Element property = (Element) list.item(i);
            if ("message.prop.with".equals(child(property, "name"))) childElement(property, "value").setTextContent(with);
        }
        String xml = Xmpp.xml(copy);
        if (seq < 0) return xml;
        String property = "<property><name>message.prop.seqno</name><value type=\"string\">" + seq + "</value></property>";
        int end = xml.lastIndexOf("</properties>");
        return end < 0 ? xml.replace("</message>", "<properties xmlns=\"" + PROPS + "\">" + property + "</properties></message>")
                : xml.substring(0, end) + property + xml.substring(end);
    }

    // ---- sessions ----

    /** A single chat's session id, as the app makes it: the two names in order, joined by "_". */
    static String sessionId(String a, String b) { return a.compareTo(b) <= 0 ? a + "_" + b : b + "_" + a; }

    static Map<String, TreeMap<Long, String>> sessions(StandInServer server) { return server.state(SESSIONS, ConcurrentHashMap::new); }

    static synchronized long next(StandInServer server, String session) {
        TreeMap<Long, String> kept = sessions(server).computeIfAbsent(session, k -> new TreeMap<>());
        long seq = kept.isEmpty() ? 1 : kept.lastKey() + 1;
        kept.put(seq, "");
        return seq;
    }

    static synchronized long keep(StandInServer server, String session, String xml) {
        TreeMap<Long, String> kept = sessions(server).get(session);
        long seq = kept.lastKey();
        kept.put(seq, xml);
        return seq;
    }

    /** The numbered messages of the range, sent again to the asking session (len < 0 reads backwards). */
    private static String sessionMessage(IqCall c) throws Exception {
        Akeychat.ChatSessionMessageGetRequest req = Akeychat.ChatSessionMessageGetRequest.parseFrom(c.req());
        long from = req.getLen() < 0 ? req.getMessageSeqNo() + req.getLen() : req.getMessageSeqNo();
        long to = req.getLen() < 0 ? req.getMessageSeqNo() : req.getMessageSeqNo() + req.getLen();
        for (String xml : range(c, req.getSessionId(), from, to).values()) c.session.send(asGot(c, req.getSessionId(), xml));
        return IqCall.result(Akeychat.ChatSessionMessageGetResponse.newBuilder().setResult(ok()).build());
    }

    /**
     * The app's session sync: of each session of the account that the request lacks or that has moved on past the
     * request's last sequence number, the kept messages past it, its own among them, sent again as the app takes a
     * message (the app opens a chat from what it stored and pulls from the server only when nothing is stored). A
     * group's session goes by the app's name for it, as in range.
     */
    static synchronized void changedSessions(IqCall c, Akeychat.ChangedMessageSyncRequest req) {
        String me = c.account().name;
        Map<String, Long> last = new java.util.HashMap<>();
        for (Akeychat.ChangedChatSessionInfo info : req.getChangedSessionListList()) last.put(info.getSessionId(), info.getLastMessageSeqNo());
        sessions(c.server).forEach((session, kept) -> {
            boolean group = SignIn.rooms(c.server).containsKey(session);
            if (group ? !groupMembers.apply(c.server, session).contains(me) : !List.of(session.split("_")).contains(me)) return;
            kept.tailMap(last.getOrDefault(group ? sessionId(me, session) : session, 0L), false).values().stream()
                    .filter(xml -> !xml.isEmpty()).forEach(xml -> c.session.send(asGot(c, session, xml)));
        });
    }

    /**
     * A kept single-chat message as the account asking for it takes it: one it sent (kept as its peer got it, with
     * the sender as message.prop.with) names the peer again as message.prop.with, as the account's app sent it, so the
     * app, which tells an own message of a chat (from itself, with the peer) from one to itself (with itself), files it
     * in the chat it was sent in.
     */
    private static String asGot(IqCall c, String session, String xml) {
        String me = c.account().name, peer = List.of(session.split("_")).stream().filter(n -> !n.equals(me)).findFirst().orElse(me);
        if (!session.contains("_") || !xml.contains(" from='" + me + "@" + c.server.domain + "/")) return xml;
        return xml.replaceFirst("(<name>message\\.prop\\.with</name><value[^>]*>)[^<]*", "$1" + peer + "@" + c.server.domain);
    }

    /** Marks a numbered message of the session (deleted, destroyed). */
    static void mark(StandInServer server, String session, long seq, Akeychat.MessageStatus status) {
        server.state(STATUSES, () -> new ConcurrentHashMap<String, Map<Long, Akeychat.MessageStatus>>())
                .computeIfAbsent(session, k -> new ConcurrentHashMap<>()).put(seq, status);
    }

    /** The marked messages of the range, each with its sequence number and status (the others stand as sent). */
    private static String sessionMessageStatus(IqCall c) throws Exception {
        Akeychat.ChatSessionMessageStatusGetRequest req = Akeychat.ChatSessionMessageStatusGetRequest.parseFrom(c.req());
        Map<Long, Akeychat.MessageStatus> marked = c.server.state(STATUSES, () -> new ConcurrentHashMap<String, Map<Long, Akeychat.MessageStatus>>())
                .getOrDefault(req.getSessionId(), Map.of());
        Akeychat.ChatSessionMessageStatusGetResponse.Builder answer = Akeychat.ChatSessionMessageStatusGetResponse.newBuilder().setResult(ok());
        for (long seq : range(c, req.getSessionId(), req.getFirstMessageSeqNo(), req.getLastMessageSeqNo()).keySet()) {
            if (marked.containsKey(seq)) answer.addMsgs(Akeychat.IMMessageStatus.newBuilder().setSeqNo(seq).setStatus(marked.get(seq)));
        }
        return IqCall.result(answer.build());
    }

    /**
     * A session's messages in [from, to]; only its own sessions (or a group's) can be read. A group's are kept under its
     * name; the app names a group session as a single chat's, by the group's and its own name.
     */
    private static synchronized Map<Long, String> range(IqCall c, String session, long from, long to) throws IqCall.Failure {
        String me = c.account().name;
        TreeMap<Long, String> kept = sessions(c.server).get(SignIn.rooms(c.server).keySet().stream()
                .filter(group -> sessionId(me, group).equals(session)).findFirst().orElse(session));
        if (session.contains("_") && !List.of(session.split("_")).contains(c.account().name)) {
            throw new IqCall.Failure("forbidden", "not your session");
        }
        return kept == null ? Map.of() : new TreeMap<>(kept.subMap(Math.min(from, to), true, Math.max(from, to), true));
    }

    /** A user's public key bundle for the security mode, from the bundle the sign-in part keeps for the account. */
    private static String friendKeys(IqCall c) throws Exception {
        Account friend = c.server.account(Akeychat.FriendE2EKeyBundleQueryRequest.parseFrom(c.req()).getUsername());
        if (friend == null) throw new IqCall.Failure("item-not-found", "no such user");
        return IqCall.result(Akeychat.FriendE2EKeyBundleQueryResponse.newBuilder().setResult(ok()).setKeybundle(SignIn.publicKeys(friend)).build());
    }

    // ---- files (seaweedfs) ----

    static Map<String, byte[]> files(StandInServer server) { return server.state(FILES, ConcurrentHashMap::new); }

    /** A fid for the file and, when it is larger than one chunk, a fid for each chunk (the file's fid then takes the manifest). */
    private static String uploadToken(IqCall c) throws Exception {
        Akeychat.GetSeaweedfsUploadTokenRequest req = Akeychat.GetSeaweedfsUploadTokenRequest.parseFrom(c.req());
        Akeychat.GetSeaweedfsUploadTokenResponse.Builder answer = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setResult(ok()).setFid(fid()).setChunksize(CHUNK);
        if (req.getSize() > CHUNK) {
            for (long n = (req.getSize() + CHUNK - 1) / CHUNK; n > 0; n--) answer.addChunkfidList(fid());
        }
        return IqCall.result(answer.build());
    }

    private static String fid() { return UUID.randomUUID().toString().replace("-", ""); }

    /** One multipart file part under its fid; with cm=true the part is the manifest of chunks, which are joined. */
    private static HttpCall.Reply upload(HttpCall c) throws Exception {
        String fid = c.param("fid");
        byte[] part = c.files.get("file");
        if (fid == null || part == null) return HttpCall.Reply.json(Map.of("error", "no file"));
        // With cm=true the chunks are joined into one file here and their fids are removed, so
        // only the manifest's fid can be downloaded afterwards. SeaweedFS itself stores a chunk
        // manifest as it is, joins the chunks only when the file is read, and leaves each chunk's
        // fid readable on its own.
        if ("true".equals(c.param("cm"))) {
            JSONObject manifest = JSON.parseObject(new String(part, StandardCharsets.UTF_8));
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (Object chunk : manifest.getJSONArray("chunks")) {
                byte[] bytes = files(c.server).remove(((JSONObject) chunk).getString("fid"));
                if (bytes == null) return HttpCall.Reply.json(Map.of("error", "missing chunk"));
                whole.write(bytes);
            }
            part = whole.toByteArray();
        }
        files(c.server).put(fid, part);
        // As seaweedfs answers: the uploaded file's name (the app maps it to the fid it asked for) and its size.
        return HttpCall.Reply.json(Map.of("name", String.valueOf(c.param("file.filename")), "size", part.length));
    }

    private static HttpCall.Reply download(HttpCall c) {
        byte[] bytes = c.param("fid") == null ? null : files(c.server).get(c.param("fid"));
        return bytes == null ? new HttpCall.Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8))
                : new HttpCall.Reply(200, "application/octet-stream", bytes);
    }

    // ---- stanza helpers ----

    /** The app's properties (JivePropertiesExtension) of a stanza, by name. */
    static Map<String, String> properties(Element stanza) {
        Map<String, String> props = new ConcurrentHashMap<>();
        NodeList list = stanza.getElementsByTagName("property");
        for (int i = 0; i < list.getLength(); i++) {
            Element property = (Element) list.item(i);
            String name = child(property, "name"), value = child(property, "value");
            if (name != null && value != null) props.put(name, value);
        }
        return props;
    }

    private static String child(Element parent, String name) {
        Element e = childElement(parent, name);
        return e == null ? null : e.getTextContent();
    }

    private static Element childElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) return (Element) n;
        }
        return null;
    }

    static boolean attachment(String ctrl) {
        return Set.of("audio", "video", "image", "file", "articles", "webpage", "card", "muc_vote", "tips_redpocket", "redpocket").contains(String.valueOf(ctrl));
    }

    static String bare(String jid) { return jid == null ? "" : jid.split("/")[0]; }

    static String local(String jid) { return jid.split("@")[0]; }

    private static Akeychat.OpBaseResult ok() { return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok").build(); }
}
