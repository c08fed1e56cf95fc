/*
 * Builds a set IQ that tells the server how to reach this client through a push service, or
 * updates its chat/away state, with the payload as JSON inside req. The (online, pushType)
 * constructor registers the push token when online is true and removes it otherwise; the (goChat)
 * constructor leaves pushType null and reports chat or away; both fill the capability flags from
 * AppConfigManager via loadSwitches. The JSON is assembled only when getIQChildElementBuilder
 * runs, so setters called after construction, and the push token read at that moment, decide what
 * is sent.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.push.AKPushManager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 更新小米push配置iq
 */
public class XiaomiPushIQ extends AkeyIQ {
    private final String logTag = "PushClientExtension";
    private final String usernameKey = "username";
    private final String phoneTypeKey = "phonetype";
    private final String operationKey = "operation";
    private final String androidValue = "android";
    private final String addValue = "add";
    private final String removeValue = "remove";
    private final String chatValue = "chat";
    private final String awayValue = "away";
    private static String serviceTypeKey = "pushServiceType";
    private String deviceTokenKey = "deviceToken"; // device token key
    private String pushKitTokenKey = "pushKitDeviceToken"; // pushKit token key
    private String supportMcuKey = "supportMCU"; //support mult and conf flag
    /**
     * Together with pushType this picks the body: with a push type it selects add or remove,
     * without one it must be true for a status body to be sent.
     */
    private boolean online = false; //上下线状态
    private boolean goChat = true;
    private boolean supportVoIP = true; //支持voip
    private boolean supportIM = true; //支持消息推送
    private boolean supportMcu = true; //支持音视频通话和多人会议
    private boolean normalPush = true;
    private boolean feedback = false;
    private String pushType; //推送客户端类型  xiaomi or huawei

    /**
     * supportMcu and supportVoIP both follow the same SIP switch, while supportIM follows the
     * normal message switch; the setters below can override these afterwards.
     */
    void loadSwitches() {
        supportIM = AppConfigManager.getInstance().isNormalMessageSwitch();
        supportMcu = AppConfigManager.getInstance().isSipMessageSwitch();
        supportVoIP = AppConfigManager.getInstance().isSipMessageSwitch();
    }

    /**
     * Known push types are returned unchanged and anything else, including null, maps to the
     * default type; for example "honor" stays "honor" while "abc" becomes the default.
     */
    String resolvePushType(String pushType){
        if ("huawei".equals(pushType) || "oppo".equals(pushType) ||
                "vivo".equals(pushType) || "meizu".equals(pushType) ||
                "fcm".equals(pushType) || "honor".equals(pushType))
            return  pushType;
        return "xiaomi";
    }
    /**
     * 设置客户端是否在线
     * @param online
     */
    public XiaomiPushIQ(boolean online, String pushType){
        super("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush");
        this.pushType = pushType;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername()));
        this.online = online;
        loadSwitches();
    }

    /**
     * 设置当前状态,true:chat,false:away
     * @param goChat
     */
    public XiaomiPushIQ(boolean goChat){
        super("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername()));
        this.online = true;
        this.goChat = goChat;
        loadSwitches();
    }

    /**
     * Sets neither pushType nor online, so serialization takes the last branch, logs the
     * parameters and leaves the element empty; no type or addresses are set either.
     */
    public XiaomiPushIQ(){
        super("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-empty pushType selects the registration body; null or empty falls through to the
        // status branch.
        if(!TextUtils.isEmpty(pushType)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(usernameKey, AppConfigManager.getInstance().getUsername());
            if (online) {
                jsonObject.put(operationKey, addValue);
                jsonObject.put(phoneTypeKey, androidValue);
                jsonObject.put(pushKitTokenKey, "");
                jsonObject.put("product_type", "bonchat");
                // pushServiceType is only added for non-default types, so the default type is
                // signalled by the key being absent.
                if (!"xiaomi".equals(resolvePushType(pushType)))
                    jsonObject.put(serviceTypeKey, resolvePushType(pushType));
                // The token is fetched at serialization time and reused for im_push_token and,
                // depending on the raw pushType, the call token fields.
                String pushToken = AKPushManager.Companion.getInstance().obtainId();
                jsonObject.put(deviceTokenKey, pushToken);
                jsonObject.put("supportDesktopVoip", true);

                jsonObject.put("im_push_type", resolvePushType(pushType));
                jsonObject.put("im_push_token", pushToken);
                jsonObject.put("cp_resend_count", 2);
                jsonObject.put("cp_resend_interval", 20);
                // These test the raw pushType: only exactly "fcm" yields the fcm_data call type
                // with the token in call_push_token, and only the default type's own literal fills
                // call_push_token_xiaomi; every other type gets the default call type with empty
                // call tokens.
                jsonObject.put("call_push_type", "fcm".equals(pushType) ? "fcm_data" : "xiaomi");
                jsonObject.put("call_push_token", "fcm".equals(pushType) ? pushToken : "");
                jsonObject.put("supportIM", supportIM);
                jsonObject.put("supportVoIP", supportVoIP);
                jsonObject.put(supportMcuKey, supportMcu);
                jsonObject.put("call_push_token_xiaomi", "xiaomi".equals(pushType) ? pushToken : "");

                jsonObject.put("version", AppConfigManager.getInstance().getVersion());
                jsonObject.put("package", "com.cipherchat.bonchat");
                // feedback is sent as the string "true" rather than a boolean, and omitted when
                // false.
                if (feedback) {
                    jsonObject.put("feedback", "true");
                }
            } else {
                // Going offline sends only the username and the remove operation.
                jsonObject.put(operationKey, removeValue);
            }
            Log.debug("xiaomipush",jsonObject.toJSONString());
            xml.optElement("req", jsonObject.toString());
        } else if (online){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(usernameKey, AppConfigManager.getInstance().getUsername());
            // The status body carries chat when goChat is true and away otherwise.
            jsonObject.put(operationKey, goChat?chatValue:awayValue);
            jsonObject.put(phoneTypeKey, androidValue);
            xml.optElement("req", jsonObject.toString());
            Log.i(logTag, "generate online status push iq " + goChat);
        } else {
            Log.i(logTag, "invalid push iq params: online " + online + ", type " + pushType + ", gochat " + goChat);
        }
        return xml;
    }

    public boolean getFeedback() {
        return feedback;
    }

    /**
     * Must be set before the IQ is serialized, since the JSON is assembled then.
     */
    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setNormalPush(boolean normalPush) {
        this.normalPush = normalPush;
    }

    /**
     * Overrides the value loadSwitches read from AppConfigManager; it only reaches the JSON in the
     * registration body built with online true.
     */
    public void setSupportIM(boolean supportIM) {
        this.supportIM = supportIM;
    }

    public void setSupportMcu(boolean supportMcu) {
        this.supportMcu = supportMcu;
    }

    public void setSupportVoIP(boolean supportVoIP) {
        this.supportVoIP = supportVoIP;
    }
}
