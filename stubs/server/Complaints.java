/*
 * Stand-in server: the complaints and feedback part (a stand-in, not the real servers). Keeps each
 * complaint the app posts to app/usercomplain (a multipart form: its fields and pictures), and each
 * feedback the ops centre gets (oss/server/upload_client_log: who, what, and the log uploaded before it
 * under a token of freeseaweedfschunksuploadtoken), in memory.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        com.asim.protobuf.Akeychat.GetFreeSeaweedfsUploadTokenRequest req = com.asim.protobuf.Akeychat.GetFreeSeaweedfsUploadTokenRequest.parseFrom(c.req());
        long chunk = req.getChunksizeWithBytes() > 0 ? req.getChunksizeWithBytes() : 512 * 1024;
        com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse.Builder answer = com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder()
                .setResult(Settings.ok()).setFid(java.util.UUID.randomUUID().toString().replace("-", "")).setChunksize(chunk);
        if (req.getSize() > chunk) {
            for (long n = (req.getSize() + chunk - 1) / chunk; n > 0; n--) answer.addChunkfidList(java.util.UUID.randomUUID().toString().replace("-", ""));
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

    /** The complaints received: each one's text fields, and "pictures" (how many were sent). */
    public static List<Map<String, String>> received(StandInServer server) {
        return server.state("complaints.received", CopyOnWriteArrayList::new);
    }

    private static Map<String, Object> answer(int code, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", code);
        answer.put("description", description);
        return answer;
    }

    private static HttpCall.Reply complain(HttpCall c) {
        Map<String, String> fields = new LinkedHashMap<>();
        int pictures = multipart(c, fields);
        if (fields.get("target_id") == null || fields.get("target_id").isEmpty()) return HttpCall.Reply.json(answer(1, "No one to complain about"));
        if (pictures == 0) return HttpCall.Reply.json(answer(1, "A complaint needs a picture"));
        fields.put("pictures", String.valueOf(pictures));
        received(c.server).add(fields);
        return HttpCall.Reply.json(answer(0, ""));
    }

    /** Reads a multipart/form-data body: text parts into fields; returns how many file parts it held. */
    private static int multipart(HttpCall c, Map<String, String> fields) {
        String type = c.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) return 0;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so text parts are decoded as UTF-8 from their bytes.
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        int files = 0;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) files++;
            else fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return files;
    }
}
