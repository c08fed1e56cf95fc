/*
 * Stand-in server: the complaints part (a stand-in, not the real server). Keeps each complaint the app
 * posts to app/usercomplain (a multipart form: its fields and pictures) in memory, and answers it.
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
        if (c.headers.get("x-access-token") == null) return HttpCall.Reply.json(answer(1, "Sign in first"));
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
