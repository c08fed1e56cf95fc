/*
 * Stand-in server: the secret folders part (miyun, see Handlers). The secret folders hold the messages
 * of an account's chat with itself, the session the Messages part numbers (its sequence numbers are
 * what the app's move request names). Each account has the default folder (0) and the collection (1)
 * from the start and the folders it makes (from 100 on); a message lies in the default folder until it
 * is moved. Answers the folder list, create, rename and delete, the move and the query of a folder's
 * messages (their stanzas as the Messages part keeps them), the delete of its messages, and the room
 * they take of a fixed capacity. Not the real server: data in memory.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Miyun {
    private Miyun() {}

    private static final String AK = "http://akey.im/protocol/xmpp/iq/";
    /** Account data: the folders (id -> name), TreeMap<Long, String>; the folder of each moved message (seq -> id), Map<Long, Long>. */
    static final String FOLDERS = "miyun.folders", PLACED = "miyun.placed";
    /** The first id of a folder the account makes (the app lets it rename and delete only these), the longest name. */
    static final long FIRST_OWN = 100;
    static final int MAX_NAME = 48;
    /** The room of each account's secret folders (a stand-in setting), in bytes. */
    static final long CAPACITY = 1L << 30;

    public static void register() {
        Handlers.iq("miyundirectoryquery", AK + "miyundirectoryquery", Miyun::list);
        Handlers.iq("miyundirectorycreate", AK + "miyundirectorycreate", Miyun::create);
        Handlers.iq("miyundirectorymodify", AK + "miyundirectorymodify", Miyun::rename);
        Handlers.iq("miyundirectorydelete", AK + "miyundirectorydelete", Miyun::delete);
        Handlers.iq("miyunmessageset", AK + "miyunmessageset", Miyun::move);
        Handlers.iq("miyunmessagedirectoryquery", AK + "miyunmessagedirectoryquery", Miyun::query);
        Handlers.iq("seaweedfscapacity", AK + "seaweedfscapacity", Miyun::capacity);
        Handlers.iq("deletemessage", AK + "deletemessage", Miyun::deleteMessages);
    }

    @SuppressWarnings("unchecked")
    static TreeMap<Long, String> folders(Account account) {
        return (TreeMap<Long, String>) account.data.computeIfAbsent(FOLDERS, k -> new TreeMap<>(Map.of(0L, "default", 1L, "collection")));
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Long> placed(Account account) {
        return (Map<Long, Long>) account.data.computeIfAbsent(PLACED, k -> new ConcurrentHashMap<Long, Long>());
    }

    /** The kept messages of the account's own session (seq -> stanza). */
    private static TreeMap<Long, String> own(IqCall c) {
        TreeMap<Long, String> kept = Messages.sessions(c.server).get(Messages.sessionId(c.account().name, c.account().name));
        TreeMap<Long, String> messages = new TreeMap<>();
        if (kept != null) synchronized (Messages.class) {
            kept.forEach((seq, xml) -> { if (!xml.isEmpty()) messages.put(seq, xml); });
        }
        return messages;
    }

    private static long folderOf(Account account, long seq) { return placed(account).getOrDefault(seq, 0L); }

    private static String list(IqCall c) {
        Akeychat.MiyunDirectoryQueryResponse.Builder answer = Akeychat.MiyunDirectoryQueryResponse.newBuilder().setResult(result(0, "ok"));
        TreeMap<Long, String> messages = own(c);
        synchronized (c.account()) {
            folders(c.account()).forEach((id, name) -> answer.addDirectories(Akeychat.MiyunDirectory.newBuilder().setDirectoryId(id).setName(name)
                    .setParentDirectoryId(0).setCount((int) messages.keySet().stream().filter(seq -> folderOf(c.account(), seq) == id).count())));
        }
        return IqCall.result(answer.build());
    }

    private static String create(IqCall c) throws Exception {
        String name = Akeychat.MiyunDirectoryCreateRequest.parseFrom(c.req()).getName().trim();
        Akeychat.MiyunDirectoryCreateResponse.Builder answer = Akeychat.MiyunDirectoryCreateResponse.newBuilder();
        synchronized (c.account()) {
            TreeMap<Long, String> folders = folders(c.account());
            String refused = refusal(folders, name);
            if (refused != null) return IqCall.result(answer.setResult(result(1, refused)).build());
            long id = Math.max(FIRST_OWN, folders.lastKey() + 1);
            folders.put(id, name);
            return IqCall.result(answer.setResult(result(0, "ok")).setDirectoryId(id).build());
        }
    }

    private static String rename(IqCall c) throws Exception {
        Akeychat.MiyunDirectoryModifyRequest req = Akeychat.MiyunDirectoryModifyRequest.parseFrom(c.req());
        String name = req.getName().trim();
        synchronized (c.account()) {
            TreeMap<Long, String> folders = folders(c.account());
            String refused = req.getDirectoryId() < FIRST_OWN || !folders.containsKey(req.getDirectoryId()) ? "no such folder of yours" : refusal(folders, name);
            if (refused == null) folders.put(req.getDirectoryId(), name);
            return IqCall.result(Akeychat.MiyunDirectoryModifyResponse.newBuilder().setResult(refused == null ? result(0, "ok") : result(1, refused)).build());
        }
    }

    /** A deleted folder's messages go back to the default folder. */
    private static String delete(IqCall c) throws Exception {
        long id = Akeychat.MiyunDirectoryDeleteRequest.parseFrom(c.req()).getDirectoryId();
        boolean ok;
        synchronized (c.account()) {
            ok = id >= FIRST_OWN && folders(c.account()).remove(id) != null;
            if (ok) placed(c.account()).values().removeIf(folder -> folder == id);
        }
        return IqCall.result(Akeychat.MiyunDirectoryDeleteResponse.newBuilder().setResult(ok ? result(0, "ok") : result(1, "no such folder of yours")).build());
    }

    /** Moves messages of the account's own session, by sequence number, into a folder. */
    private static String move(IqCall c) throws Exception {
        Akeychat.MiyunMessageSetRequest req = Akeychat.MiyunMessageSetRequest.parseFrom(c.req());
        TreeMap<Long, String> messages = own(c);
        String refused = null;
        synchronized (c.account()) {
            if (!folders(c.account()).containsKey(req.getDirectoryId())) refused = "no such folder";
            else if (req.getSeqNosCount() == 0 || !messages.keySet().containsAll(req.getSeqNosList())) refused = "no such message in your secret folders";
            else for (long seq : req.getSeqNosList()) placed(c.account()).put(seq, req.getDirectoryId());
        }
        return IqCall.result(Akeychat.MiyunMessageSetResponse.newBuilder().setResult(refused == null ? result(0, "ok") : result(1, refused)).build());
    }

    /** Deletes messages of the account's own session by sequence number: the numbers stay taken, the messages and their folders go. */
    private static String deleteMessages(IqCall c) throws Exception {
        Akeychat.ChatMessageDeleteRequest req = Akeychat.ChatMessageDeleteRequest.parseFrom(c.req());
        Akeychat.ChatMessageDeleteResponse.Builder answer = Akeychat.ChatMessageDeleteResponse.newBuilder();
        String session = Messages.sessionId(c.account().name, c.account().name);
        if (!session.equals(req.getSessionId()) || req.getSeqNosCount() == 0 || !own(c).keySet().containsAll(req.getSeqNosList())) {
            return IqCall.result(answer.setResult(result(1, "no such message in your secret folders")).build());
        }
        synchronized (Messages.class) {
            for (long seq : req.getSeqNosList()) Messages.sessions(c.server).get(session).put(seq, "");
        }
        synchronized (c.account()) {
            placed(c.account()).keySet().removeAll(req.getSeqNosList());
        }
        return IqCall.result(answer.setResult(result(0, "ok")).build());
    }

    /**
     * A page of a folder's messages (every folder's for -1), newest first or largest file first, those
     * whose text holds the filter; index counts from 1; the total before paging in the result.
     */
    private static String query(IqCall c) throws Exception {
        Akeychat.MiyunMessageDirectoryQueryRequest req = Akeychat.MiyunMessageDirectoryQueryRequest.parseFrom(c.req());
        Akeychat.MiyunMessageDirectoryQueryResponse.Builder answer = Akeychat.MiyunMessageDirectoryQueryResponse.newBuilder();
        synchronized (c.account()) {
            if (req.getDirectoryId() != -1 && !folders(c.account()).containsKey(req.getDirectoryId())) {
                return IqCall.result(answer.setResult(result(1, "no such folder")).build());
            }
        }
        List<Map.Entry<Long, String>> found = new ArrayList<>();
        for (Map.Entry<Long, String> e : own(c).descendingMap().entrySet()) {
            if ((req.getDirectoryId() == -1 || folderOf(c.account(), e.getKey()) == req.getDirectoryId()) && body(e.getValue()).contains(req.getFilter())) found.add(e);
        }
        if (req.getSortType() == Akeychat.ResultSortType.SortBySizeDesc) found.sort(Comparator.comparingLong((Map.Entry<Long, String> e) -> size(e.getValue())).reversed());
        int from = (int) Math.max(0, req.getIndex() - 1), to = (int) Math.min(found.size(), from + Math.max(0, req.getLen()));
        for (int i = from; i < to; i++) answer.addMessages(found.get(i).getValue());
        return IqCall.result(answer.setResult(result(0, "ok").toBuilder().setTotalCount(found.size()).build()).build());
    }

    /** The room the account's secret folders take (each message's file size, else its text's bytes) of CAPACITY. */
    private static String capacity(IqCall c) throws Exception {
        String session = Akeychat.GetSeaweedfsCapacityRequest.parseFrom(c.req()).getSessionId();
        if (!Messages.sessionId(c.account().name, c.account().name).equals(session)) throw new IqCall.Failure("forbidden", "not your secret folders");
        long used = 0;
        for (String stanza : own(c).values()) used += Math.max(size(stanza), body(stanza).getBytes(StandardCharsets.UTF_8).length);
        return IqCall.result(Akeychat.GetSeaweedfsCapacityResponse.newBuilder().setResult(result(0, "ok")).setIsCapacityLimit(true)
                .setCurrentcapacity(used).setMaxcapacity(CAPACITY).build());
    }

    /** A folder name the account may give: not empty, not too long, not one of its folders' names already. */
    private static String refusal(TreeMap<Long, String> folders, String name) {
        if (name.isEmpty()) return "the folder name is empty";
        if (name.length() > MAX_NAME) return "the folder name is too long";
        return folders.containsValue(name) ? "a folder of that name is there already" : null;
    }

    private static String body(String stanza) throws Exception {
        NodeList bodies = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(stanza.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("body");
        return bodies.getLength() == 0 ? "" : bodies.item(0).getTextContent();
    }

    /** A file message's size, from the attachment its body holds (0 for the rest). */
    private static long size(String stanza) {
        try {
            return JSON.parseObject(body(stanza)).getLongValue("size");
        } catch (Exception e) {
            return 0;
        }
    }

    private static Akeychat.OpBaseResult result(int code, String text) { return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(text).build(); }
}
