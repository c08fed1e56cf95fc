/*
 * Sends the "cancelsecurityphone" IQ to the server domain in one of two modes, chosen by the
 * constructor's isUnbindIQ flag. In unbind mode the IQ is a get with an empty child element, and
 * the JSON reply's "reqid" is kept for getResult_reqId. Otherwise the IQ is a set carrying the SMS
 * code and request id as a JSON req element, and the reply counts as success only when its text is
 * exactly "success". CancelSecurityPhoneIQProvider feeds each text node of a reply to
 * parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CancelSecurityPhoneIQ extends AkeyIQ {
    private String smsCode;
    private String reqId;
    /**
     * Static, so it is shared by every instance. The four-argument constructor overwrites it, and
     * both getIQChildElementBuilder and parseResults read it. A reply is therefore interpreted in
     * the mode of the most recently constructed request.
     */
    private static boolean isUnbind;
    private boolean success;
    private String successText = "success";
    private JSONObject resultJson;
    private String resultText;
    private String resultReqId;
    boolean flag;

    /**
     * Used by the provider. It leaves isUnbind untouched, so a parsed reply keeps the mode set by
     * the last request.
     */
    public CancelSecurityPhoneIQ() {
        super("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone");
    }

    public CancelSecurityPhoneIQ(String jid, String smsCode, String reqId, boolean isUnbindIQ) {
        super("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone");
        CancelSecurityPhoneIQ.isUnbind = isUnbindIQ;
        flag = true;
        // The SMS code and request id are stored only in set mode. In unbind mode both stay null
        // and are never written.
        if (isUnbind) {
            this.setType(IQ.Type.get);
        } else {
            this.setType(IQ.Type.set);
            this.smsCode = smsCode;
            this.reqId = reqId;
        }
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(jid);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        JSONObject reqJson = new JSONObject();
        try {
            if (!isUnbind) {
                reqJson.put("smscode", smsCode);
                reqJson.put("reqid", reqId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // In unbind mode no req element is written, so the child element has no content.
        if (!isUnbind) {
            xml.optElement("req", reqJson.toString());
        }
        return xml;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult_reqId() {
        return resultReqId;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {

            if (!isUnbind) {
                resultText = parser.getText();
                // The comparison is exact and case-sensitive. Any other text, including null,
                // leaves success false.
                if (successText.equals(resultText)) {
                    success = true;
                }
            } else {
                // Text that is not JSON, or JSON without a "reqid" key, throws and ends in the
                // catch below, which sets success to false.
                resultJson = new JSONObject(parser.getText());
                resultReqId = resultJson.getString("reqid");
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.success = false;
        }
    }

    public static class CancelSecurityPhoneIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            CancelSecurityPhoneIQ cancelSecurityPhoneIQ = new CancelSecurityPhoneIQ();
            Log.i("UnBindSecurityPhoneExtension", "parset :" + parser.toString());
            boolean done = false;
            // Consumes events until the closing cancelsecurityphone tag, passing every text node
            // to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    cancelSecurityPhoneIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("cancelsecurityphone")) {
                    done = true;
                }
            }
            return cancelSecurityPhoneIQ;
        }

    }
}
