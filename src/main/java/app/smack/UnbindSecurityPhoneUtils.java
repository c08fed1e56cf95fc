/*
 * Sends a CancelSecurityPhoneIQ for the current user and blocks until its reply arrives or the
 * default Smack reply timeout passes. A successful reply stores the returned request id in the
 * static resultReqId, read later through getResult_reqId, and yields the string success. An error
 * IQ is turned into a message taken from the error's JSON text. Connection, send or timeout
 * problems yield null or a localized network error.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.text.TextUtils;

import app.res.AppContextHolder;
import app.res.StringIds;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class UnbindSecurityPhoneUtils {
    private static String tag = "UnbindSecurityPhoneUtils";
    /**
     * Set only on success and never cleared, so after a failure it still holds the id from an
     * earlier success.
     */
    private static String resultReqId;

    public static String getResult_reqId() {
        return resultReqId;
    }

    /**
     * 返回获取验证码结果文本
     */
    public static String getSmsCodeForUnBindSecurityPhone() {
        CancelSecurityPhoneIQ iq = new CancelSecurityPhoneIQ(UserManager.getInstance().getUserMe().getJID(), null, null, true);
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w(tag, "connection is null get sms code failed");
            return null;
        }
        // The collector is created before sending so that a fast reply matching the stanza id is
        // not missed.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        Stanza packet = null;
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag, "encounter excp(fail) when  get sms code");
            // A send failure returns a localized user-facing message rather than null, so callers
            // compare against success instead of testing for null.
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        CancelSecurityPhoneIQ response;
        try {

            // On timeout nextResult returns null, and casting null succeeds, so that case reaches
            // the null check below and returns null.
            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            response = (CancelSecurityPhoneIQ) packet;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // A ClassCastException means the reply matched the id but was not a
            // CancelSecurityPhoneIQ; it is then read as a plain IQ carrying an error.
            if (e instanceof ClassCastException) {
                IQ resultIq = (IQ) packet;
                // For internal_server_error, the error generator text is parsed as JSON and its
                // description returned; text that is not JSON gives null.
                if (resultIq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String errorMsg = resultIq.getError().getErrorGenerator();
                    Log.w(tag, "get sms code error text:" + errorMsg);
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(errorMsg);
                    } catch (Exception ex) {
                        jsonObject = null;
                    }
                    return jsonObject != null ? jsonObject.getString("description") : null;
                } else {
                    String errorMsg = resultIq.getError().getDescriptiveText();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = JSON.parseObject(errorMsg);
                        } catch (Exception ex) {
                            jsonObject = null;
                        }
                        if (jsonObject != null && jsonObject.containsKey("description") && jsonObject.containsKey("return_code")) {
                            // Only this return_code makes the description the result; any other
                            // code, or text that is not such JSON, falls through to the error
                            // generator text.
                            if (jsonObject.getLong("return_code") == 100112) {
                                return jsonObject.getString("description");
                            }
                        }
                    }
                    return resultIq.getError().getErrorGenerator();
                }
            } else {
                // Any other exception, such as an interrupted wait, returns null.
                Log.w(tag, "encounter excp(fail) when get sms code result");
                return null;
            }
        }
        if (response == null) {
            Log.w(tag, "response is null when  get sms code");
            return null;
        }
        // A non-success reply also returns null, which the caller cannot tell apart from a
        // timeout.
        if (response.isSuccess()) {
            resultReqId = response.getResult_reqId();
            return "success";
        } else {
            return null;
        }
    }

}
