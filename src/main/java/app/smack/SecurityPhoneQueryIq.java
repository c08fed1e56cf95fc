/*
 * Queries the security phone number bound to an account with a get IQ whose child element is
 * empty, and reads the number from the JSON text of the reply. The caller supplies the from
 * address. The Provider creates a bare instance, hands each text node to parseResults and stops at
 * the closing securityphone tag. isSuccess reports whether the last parse found the phonenum key.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SecurityPhoneQueryIq extends AkeyIQ {
    private boolean success;

    private JSONObject json;
    private String phoneNum = "";
    private String phoneNumKey = "phonenum";
    public SecurityPhoneQueryIq(String from){
        super("securityphone","http://akey.im/protocol/xmpp/iq/securityphone#query");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(from);
    }

    public SecurityPhoneQueryIq() {
        super("securityphone","http://akey.im/protocol/xmpp/iq/securityphone#query");
    }

    public String getmPhoneNum() {
        return phoneNum;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        // Nothing follows the closed start tag, so the request carries only its element name and
        // namespace.
        builder.append(">");
        return builder;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String result = parser.getText();
            json = new JSONObject(result);
            // getString throws if phonenum is absent. In that case success becomes false and
            // phoneNum keeps its previous value, the empty string on a fresh instance.
            phoneNum = json.getString(phoneNumKey);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public static class Provider extends IQProvider {
        public Provider(){}

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SecurityPhoneQueryIq queryUserIQ = new SecurityPhoneQueryIq();

            boolean done = false;
            Log.i("QuerySecurityPhoneExtension", "parset :" + parser.toString());
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    queryUserIQ.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("securityphone")) {
                    done = true;
                }
            }

            return queryUserIQ;
        }
    }
}
