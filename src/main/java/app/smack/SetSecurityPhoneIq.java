/*
 * Sets or queries an account's security phone number with one securityphone IQ whose payload is a
 * JSON object. With v2QueryPhone true the IQ is a get carrying phonenum, and the reply's reqid is
 * paired with that number in a SecurityPhone. Otherwise it is a set carrying smscode and reqid,
 * and the reply is either the word success or a version number. phoneMode and phoneNumber are
 * static, so the Provider's bare instance parses a reply with the mode and number of the most
 * recently constructed request.
 */
package app.smack;

import ak.im.module.SecurityPhone;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SetSecurityPhoneIq extends AkeyIQ {
    private SecurityPhone securityPhone;
    private long versionCode;
    private boolean success;

    /**
     * Static, though the constructor assigns it through this. Every instance, including those the
     * Provider creates, reads the number of the last request built.
     */
    private static String phoneNumber;
    private String smsCode;
    private String reqId;
    /**
     * Also static. A reply is parsed in whichever mode the latest constructed request selected, so
     * building a request of the other mode before a reply arrives changes how that reply is read.
     */
    private static boolean phoneMode;

    private JSONObject responseJson;
    private String text;
    private String successKey = "success";
    public SetSecurityPhoneIq(String from,String phoneNumber, String smscode,String reqId,boolean v2QueryPhone){
        super("securityphone","http://akey.im/protocol/xmpp/iq/securityphone");
        this.phoneMode = v2QueryPhone;
        if(v2QueryPhone) {
            setType(Type.get);
        } else {
            setType(Type.set);
            this.smsCode = smscode;
            this.reqId = reqId;
        }
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(from);
        this.phoneNumber = phoneNumber;
    }

    public SetSecurityPhoneIq() {
        super("securityphone","http://akey.im/protocol/xmpp/iq/securityphone");
    }

    public SecurityPhone getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(SecurityPhone securityPhone) {
        this.securityPhone = securityPhone;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.append(">");
        JSONObject mPhoneJSON = new JSONObject();
        try{
            if(!phoneMode) {
                /*Set Phone Num*/
                mPhoneJSON.put("smscode",smsCode);
                mPhoneJSON.put("reqid",reqId);
            }else {
                /*Query Phone Num*/
                mPhoneJSON.put("phonenum",phoneNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.optElement("req",mPhoneJSON.toString());
        return builder;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            if(!phoneMode) {
                //设置手机号
                text = parser.getText();
                // A reply of success sets the flag. Anything else must be a number: 7 gives
                // versionCode 7 with success still false, while non-numeric text throws and the
                // catch sets success false.
                if(successKey.equals(text)){
                    success = true;
                } else {
                    versionCode = Long.parseLong(text);
                }
            }else {
                //查询手机号
                responseJson = new JSONObject(parser.getText());
                // Pairs the static number from the request with the reqid from the reply JSON; a
                // missing reqid throws and the catch sets success false.
                securityPhone = new SecurityPhone(phoneNumber,responseJson.getString("reqid"));
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public static class Provider extends IQProvider {
        public Provider(){

        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SetSecurityPhoneIq queryUserIQ = new SetSecurityPhoneIq();

            boolean done = false;
            Log.i("SetSecurityPhoneExtension", "parset :" + parser.toString());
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
