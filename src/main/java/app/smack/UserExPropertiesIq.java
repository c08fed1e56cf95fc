/*
 * Sends a set IQ to the server domain whose "req" element holds a fastjson object written out as
 * text. The reply text is then read as either the word "success" or a numeric version code. The
 * JSON constructor marks the instance as a request. The provider builds one with the no-argument
 * constructor and passes each text event of the reply to parseResults. It stops at the end tag
 * that matches the element name. Callers then check isSuccess, getVersionCode or the raw text from
 * getmResult.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserExPropertiesIq extends AkeyIQ {

    private static final String logTag = "u6";
    private boolean success;

    private String successValue = "success";
    private JSONObject jsonParams;
    private String result;
    private long versionCode;
    boolean isRequest;
    public static class UserExPropertiesProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser,int type)
                throws Exception {
            UserExPropertiesIq iq = new UserExPropertiesIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(iq.getElementName())) {
                        done = true;
                    }
                }
            }

            return iq;
        }

    }
    /**
     * If the text is exactly "success", success is set. Any other text is parsed as a long: "17"
     * gives versionCode 17, while non-numeric text such as "error" throws, is printed, and leaves
     * versionCode at 0.
     */
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try {
            result =xpp.getText();
            Log.d(logTag,"mResult :"+result);
            if(successValue.equals(result)){
                success = true;
            }else {
                versionCode = Long.parseLong(result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // The request branch calls toString on jsonParams, so it must be non-null. Only the JSON
        // constructor sets isRequest.
        if(isRequest){
        xml.optElement("req",jsonParams.toString());
        }else{
            xml.optElement("req",result);
        }
        return xml;
    }
    /**
     * Request constructor. It stores the JSON to send and addresses a set IQ to the configured
     * server domain.
     */
    public UserExPropertiesIq(JSONObject jsonParams) {
        super("userexproperties", "http://akey.im/protocol/xmpp/iq/userexpropertiesset");
        this.jsonParams = jsonParams;
        setType(Type.set);
        isRequest = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
    public long getVersionCode() {
        return versionCode;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Used by the provider to hold a parsed reply. isRequest stays false, and no type or
     * destination is set.
     */
    public UserExPropertiesIq() {
        super("userexproperties", "http://akey.im/protocol/xmpp/iq/userexpropertiesset");
    }
}
