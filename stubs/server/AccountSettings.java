/*
 * Stand-in server: the account's own private settings beside Settings' part (privacy, security and notice
 * switches, the search switches, the security phone, the chats' push switches, the translation language).
 * Kept in each account's data (keys "accountsettings.*"); they come back in the own private info of the
 * sign-in sync, whose version each change raises.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.Descriptors;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountSettings {
    private AccountSettings() {}

    private static final String AK = "http://akey.im/protocol/xmpp/iq/";
    /** The values the app sends for a switch that is on ("close" for closing pushes while a desktop is active). */
    private static final List<String> ON = Arrays.asList("on", "true", "close");

    public static void register() {
        Handlers.iq("userproperties", AK + "userpropertiesset", AccountSettings::setProperties);
        Handlers.iq("userexproperties", AK + "userexpropertiesset", AccountSettings::setProperties);
        Handlers.iq("user", AK + "user#setsearchswitch", AccountSettings::setProperties);
        Handlers.iq("pushstatus", AK + "userprop#pushstatus", AccountSettings::setPushStatus);
        Handlers.iq("securityphone", AK + "securityphone", AccountSettings::securityPhone);
        Handlers.iq("cancelsecurityphone", AK + "cancelsecurityphone", AccountSettings::cancelSecurityPhone);
        Handlers.iq("translate_info_set", AK + "translate_info_set", AccountSettings::setTranslateLanguage);
    }

    /** The account's settings by name (a private info field's name, or "alias"/"focusList"/"pushstatus" by the other's id). */
    @SuppressWarnings("unchecked")
    public static Map<String, String> kept(Account account, String part) {
        return (Map<String, String>) account.data.computeIfAbsent("accountsettings." + part, k -> new ConcurrentHashMap<String, String>());
    }

    /** A change is kept: the private info's version goes up, and the app's parsers read "success" and that version. */
    private static String changed(IqCall c) {
        SignIn.changed(c.server, c.account(), SignIn.PRIVATE);
        return "<result>success</result><versioncode>" + SignIn.version(c.account(), SignIn.PRIVATE).get() + "</versioncode>";
    }

    private static JSONObject req(IqCall c) throws IqCall.Failure {
        String text = c.text("req");
        if (text == null || text.trim().isEmpty()) throw refusal("bad-request", "The request is empty");
        return JSON.parseObject(text);
    }

    static IqCall.Failure refusal(String condition, String description) {
        return new IqCall.Failure(condition, "{\"return_code\":" + Settings.REFUSED + ",\"description\":\"" + description + "\"}");
    }

    /** Name and value pairs kept as sent (an empty value is no change); with a "name", each value is kept for that contact or group. */
    private static String setProperties(IqCall c) throws Exception {
        JSONObject req = req(c);
        String with = req.getString("name");
        for (String key : req.keySet()) {
            String value = req.getString(key);
            if (key.equals("name") || value == null || value.isEmpty()) continue;
            if (with != null) kept(c.account(), key).put(with, value);
            else kept(c.account(), "props").put(key, value);
        }
        return changed(c);
    }

    private static String setPushStatus(IqCall c) throws Exception {
        JSONObject req = req(c);
        if (req.getString("jid") == null) throw refusal("bad-request", "No chat named");
        kept(c.account(), "pushstatus").put(req.getString("jid"), req.getString("pushstatus"));
        return changed(c);
    }

    private static String smsAnswer(IqCall c, String phone) {
        return "<result>" + new JSONObject().fluentPut("reqid", Settings.sendSms(c.server, c.account(), phone)).toJSONString() + "</result>";
    }

    /** A get sends an SMS code to the phone named; a set with that code keeps it as the security phone. */
    private static String securityPhone(IqCall c) throws Exception {
        JSONObject req = req(c);
        if ("get".equals(c.type)) {
            String phone = req.getString("phonenum");
            if (phone == null || phone.isEmpty()) throw refusal("bad-request", "The phone number is empty");
            for (Account other : c.server.accounts.values()) {
                if (other != c.account() && phone.equals(kept(other, "props").get("securityphone"))) {
                    throw refusal("conflict", "This phone number belongs to another account");
                }
            }
            return smsAnswer(c, phone);
        }
        Settings.Sms sms = Settings.smsSent(c.server).get(String.valueOf(req.getString("reqid")));
        if (sms == null || !Settings.smsMatches(c.server, c.account(), req.getString("reqid"), req.getString("smscode"))) {
            throw refusal("not-acceptable", "The SMS code is wrong");
        }
        kept(c.account(), "props").put("securityphone", sms.phone);
        return changed(c);
    }

    /** A get sends an SMS code to the security phone; a set with that code removes it. */
    private static String cancelSecurityPhone(IqCall c) throws Exception {
        String phone = kept(c.account(), "props").get("securityphone");
        if (phone == null) throw refusal("item-not-found", "There is no security phone");
        if ("get".equals(c.type)) return smsAnswer(c, phone);
        JSONObject req = req(c);
        if (!Settings.smsMatches(c.server, c.account(), req.getString("reqid"), req.getString("smscode"))) {
            throw refusal("not-acceptable", "The SMS code is wrong");
        }
        kept(c.account(), "props").remove("securityphone");
        return changed(c);
    }

    private static String setTranslateLanguage(IqCall c) throws Exception {
        kept(c.account(), "props").put("translate", Akeychat.TranslateInfoSet.parseFrom(c.req()).getReceiveMsgTranslateLang());
        return IqCall.result(Akeychat.TranslateInfoSetReponse.newBuilder().setResult(Settings.ok()).build());
    }

    /** Fills the own private info of the sign-in sync from what the account keeps. */
    static void privateInfo(Account account, Akeychat.UserPrivateSyncResponse.Builder own) {
        for (Map.Entry<String, String> e : kept(account, "props").entrySet()) {
            Descriptors.FieldDescriptor field = own.getDescriptorForType().findFieldByName(e.getKey());
            if (field == null) continue;
            if (field.getJavaType() == Descriptors.FieldDescriptor.JavaType.BOOLEAN) own.setField(field, ON.contains(e.getValue()));
            if (field.getJavaType() == Descriptors.FieldDescriptor.JavaType.STRING) own.setField(field, e.getValue());
        }
        Akeychat.UserPrivateWithProperties.Builder with = Akeychat.UserPrivateWithProperties.newBuilder();
        kept(account, "alias").forEach((id, v) -> with.addAlias(Akeychat.UserPrivateWithString.newBuilder().setWithId(id).setValue(v)));
        kept(account, "focusList").forEach((id, v) -> with.addFocusList(Akeychat.UserPrivateWithString.newBuilder().setWithId(id).setValue(v)));
        // the app keeps pushStatus = !value, true for a chat whose pushes are closed: "close" comes back false
        kept(account, "pushstatus").forEach((id, v) -> with.addPushstatus(Akeychat.UserPrivateWithBoolean.newBuilder().setWithId(id).setValue(!"close".equals(v))));
        own.setWithProperties(with);
    }
}
