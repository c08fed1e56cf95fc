/*
 * Stand-in server: the complaints and feedback part (a stand-in, not the real servers). Keeps each
 * complaint the app posts to app/usercomplain (a multipart form: its fields and a picture), and each
 * feedback the ops centre gets (oss/server/upload_client_log: who, what, and the log uploaded before it
 * under a token of freeseaweedfschunksuploadtoken), in memory.
 */
package server;

import com.asim.protobuf.Akeychat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Complaints {
    private Complaints() {}

    public static void register() {
        Handlers.http("/app/usercomplain", Complaints::complain);
        Handlers.iq("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken", Complaints::logToken);
        Handlers.http("/oss/server/upload_client_log", Complaints::feedback);
    }

    /** The feedbacks the ops centre received: username, description, log_url and the rest of the query. */
    public static List<Map<String, String>> feedbacks(StandInServer server) {
        return server.state("complaints.feedbacks", CopyOnWriteArrayList::new);
    }

    /** An upload token for a log (or other file) of the given size: one fid, or one per chunk of the size the app asks. */
    private static String logToken(IqCall c) throws Exception {
        Akeychat.GetFreeSeaweedfsUploadTokenRequest req = Akeychat.GetFreeSeaweedfsUploadTokenRequest.parseFrom(c.req());
        long chunk = req.getChunksizeWithBytes() > 0 ? req.getChunksizeWithBytes() : 512 * 1024;
        Akeychat.GetSeaweedfsUploadTokenResponse.Builder answer = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setResult(Settings.ok()).setFid(UUID.randomUUID().toString().replace("-", "")).setChunksize(chunk);
        if (req.getSize() > chunk) {
            for (long n = (req.getSize() + chunk - 1) / chunk; n > 0; n--) answer.addChunkfidList(UUID.randomUUID().toString().replace("-", ""));
        }
        return IqCall.result(answer.build());
    }

    private static HttpCall.Reply feedback(HttpCall c) {
        String user = c.param("username");
        if (user == null || c.server.account(user) == null) return HttpCall.Reply.json(answer(1, "Unknown user"));
        if (c.param("log_url") == null || c.param("log_url").isEmpty()) return HttpCall.Reply.json(answer(1, "No log"));
        feedbacks(c.server).add(new LinkedHashMap<>(c.params));
        return HttpCall.Reply.json(answer(0, ""));
    }

    /** The complaints received: each one's text fields, and the picture's name under "FileData.filename". */
    public static List<Map<String, String>> received(StandInServer server) {
        return server.state("complaints.received", CopyOnWriteArrayList::new);
    }

    private static Map<String, Object> answer(int code, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", code);
        answer.put("description", description);
        return answer;
    }

    /** The form's text fields are kept with the picture's file name ("FileData" parts, one needed). */
    private static HttpCall.Reply complain(HttpCall c) {
        if (c.param("target_id") == null || c.param("target_id").isEmpty()) return HttpCall.Reply.json(answer(1, "No one to complain about"));
        if (!c.files.containsKey("FileData")) return HttpCall.Reply.json(answer(1, "A complaint needs a picture"));
        received(c.server).add(new LinkedHashMap<>(c.params));
        return HttpCall.Reply.json(answer(0, ""));
    }

}
