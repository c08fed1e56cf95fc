/*
 * Stand-in server: the complaints and feedback part (a stand-in, not the real servers). Keeps each
 * complaint the app posts to app/usercomplain (a multipart form: its fields and a picture), and each
 * feedback the ops centre gets (oss/server/upload_client_log: who, what, and the log uploaded before it
 * under a token of freeseaweedfschunksuploadtoken), in memory. The complainant is told of a kept complaint by a
 * notification; its details screen reads it back (content sealed with the complaints' content key, as the app opens it)
 * and withdraws it with an SMS code to the complainant's phone.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Complaints {
    private Complaints() {}

    public static void register() {
        Handlers.http("/app/usercomplain", Complaints::complain);
        Handlers.iq("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken", Complaints::logToken);
        Handlers.http("/oss/server/upload_client_log", Complaints::feedback);
        Handlers.iq("complain_key", AK + "complain_key", Complaints::contentKey);
        Handlers.iq("complain_details", AK + "complain_details", Complaints::details);
        Handlers.iq("canceled_complain_req", AK + "canceled_complain_req", Complaints::cancelCode);
        Handlers.iq("canceled_complain", AK + "canceled_complain", Complaints::cancel);
    }

    private static final String AK = "http://akey.im/protocol/xmpp/iq/";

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
        Map<String, String> complaint = new LinkedHashMap<>(c.params);
        Account me = Workflows.caller(c);
        complaint.put("id", "c" + c.server.state("complaints.ids", AtomicLong::new).incrementAndGet());
        complaint.put("submittime", String.valueOf(System.currentTimeMillis()));
        complaint.put("status", Akeychat.ComplainStatus.unhandled.name());
        if (me != null) complaint.put("complainant", me.name);
        received(c.server).add(complaint);
        if (me != null) tell(c.server, me, complaint);
        return HttpCall.Reply.json(answer(0, ""));
    }

    /** The complainant's notification of the kept complaint, as the app's notification list and details screen read it. */
    private static void tell(StandInServer server, Account me, Map<String, String> complaint) {
        JSONObject body = new JSONObject(new LinkedHashMap<>());
        body.put("receiver", complaint.get("target_id"));
        body.put("target_type", complaint.get("target_type"));
        body.put("target_username", complaint.get("target_id"));
        body.put("content_type", "added");
        body.put("id", complaint.get("id"));
        body.put("first_phone", phone(me, complaint));
        Messages.notify(server, me, "complain", body);
    }

    private static String phone(Account me, Map<String, String> complaint) {
        String phone = Settings.phone(me);
        return phone != null ? phone : complaint.getOrDefault("phonenumber", "");
    }

    /** The complaint of that id the account made, or null. */
    private static Map<String, String> mine(IqCall c, String id) {
        for (Map<String, String> complaint : received(c.server)) {
            if (complaint.get("id").equals(id) && c.account().name.equals(complaint.get("complainant"))) return complaint;
        }
        return null;
    }

    /** The key the complaints' contents are sealed with (AES, ECB), one for the server. */
    private static byte[] key(StandInServer server) {
        return server.state("complaints.key", () -> {
            byte[] key = new byte[16];
            new java.security.SecureRandom().nextBytes(key);
            return key;
        });
    }

    private static String contentKey(IqCall c) {
        return IqCall.result(Akeychat.ComplainKeyResponse.newBuilder().setResult(Settings.ok())
                .setKey(Base64.getEncoder().encodeToString(key(c.server))).build());
    }

    private static String details(IqCall c) throws Exception {
        Map<String, String> complaint = mine(c, Akeychat.ComplainDetailsRequest.parseFrom(c.req()).getId());
        Akeychat.ComplainDetailsResponse.Builder answer = Akeychat.ComplainDetailsResponse.newBuilder();
        if (complaint == null) return IqCall.result(answer.setResult(Settings.refused("No such complaint")).build());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(c.server), "AES"));
        String content = Base64.getEncoder().encodeToString(cipher.doFinal(complaint.get("content").getBytes(StandardCharsets.UTF_8)));
        return IqCall.result(answer.setResult(Settings.ok()).setStatus(Akeychat.ComplainStatus.valueOf(complaint.get("status")))
                .setDownloadPrefix("/complaints/").addInfo(Akeychat.ComplainInfo.newBuilder().setId(complaint.get("id"))
                        .setComplainType(complaint.getOrDefault("complain_type", "")).setSubmittime(Long.parseLong(complaint.get("submittime")))
                        .setContent(content).addImageFile(complaint.get("FileData.filename")).setPhone(phone(c.account(), complaint))).build());
    }

    /** A withdrawal begins with an SMS code to the complainant's phone; the request id names the complaint it withdraws. */
    private static String cancelCode(IqCall c) throws Exception {
        Map<String, String> complaint = mine(c, Akeychat.CanceledComplainReqIDRequest.parseFrom(c.req()).getId());
        Akeychat.CanceledComplainReqIDResponse.Builder answer = Akeychat.CanceledComplainReqIDResponse.newBuilder();
        if (complaint == null) return IqCall.result(answer.setResult(Settings.refused("No such complaint")).build());
        if (!Akeychat.ComplainStatus.unhandled.name().equals(complaint.get("status"))) {
            return IqCall.result(answer.setResult(Settings.refused("The complaint can no longer be withdrawn")).build());
        }
        String phone = phone(c.account(), complaint);
        if (phone.isEmpty()) return IqCall.result(answer.setResult(Settings.refused("The account has no phone number")).build());
        String reqId = Settings.sendSms(c.server, c.account(), phone);
        c.server.<Map<String, String>>state("complaints.cancels", java.util.concurrent.ConcurrentHashMap::new).put(reqId, complaint.get("id"));
        return IqCall.result(answer.setResult(Settings.ok()).setReqid(reqId).build());
    }

    private static String cancel(IqCall c) throws Exception {
        Akeychat.CanceledComplainRequest req = Akeychat.CanceledComplainRequest.parseFrom(c.req());
        Akeychat.CanceledComplainResponse.Builder answer = Akeychat.CanceledComplainResponse.newBuilder();
        String id = c.server.<Map<String, String>>state("complaints.cancels", java.util.concurrent.ConcurrentHashMap::new).get(req.getReqid());
        Map<String, String> complaint = id == null ? null : mine(c, id);
        if (complaint == null || !Settings.smsMatches(c.server, c.account(), req.getReqid(), req.getSmscode())) {
            return IqCall.result(answer.setResult(Settings.refused("The SMS code is wrong")).build());
        }
        complaint.put("status", Akeychat.ComplainStatus.canceled.name());
        return IqCall.result(answer.setResult(Settings.ok()).build());
    }

}
