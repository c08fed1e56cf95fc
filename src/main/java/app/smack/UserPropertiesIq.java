/*
 * Sends a set IQ that uploads a user-properties JSON object and reads the server's one-word or
 * numeric reply. The properties constructor makes serialization write the JSON text in a req
 * element. The no-argument constructor, used by the Provider, leaves useProperties false, so
 * serializing that instance writes app-result and app-version instead. The Provider passes each
 * text node to parseResults, which either marks success or records a version number.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserPropertiesIq extends AkeyIQ {
    private static final String TAG = "v6";
    private String result;
    private long versionCode;
    private boolean success;
    private String successValue = "success";
    private JSONObject properties;

    boolean useProperties;

    public UserPropertiesIq(JSONObject properties){
        super("userproperties","http://akey.im/protocol/xmpp/iq/userpropertiesset");
        useProperties = true;
        this.properties = properties;

        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public UserPropertiesIq() {
        super("userproperties","http://akey.im/protocol/xmpp/iq/userpropertiesset");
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

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.append(">");
        if (useProperties) {
            builder.optElement("req", properties.toString());
        } else {
            builder.optElement("app-result", result);
            // Writes the parsed reply back out. versionCode is 0 when the reply was success or
            // nothing was parsed.
            builder.optElement("app-version", Long.valueOf(versionCode));
        }
        return builder;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            Log.d(TAG, "mResult:" + result);
            if(successValue.equals(result)){
                success = true;
            } else {
                // Text other than success is read as a long, so 12 sets versionCode to 12 and
                // leaves success false. Text that cannot be parsed is caught and leaves both
                // fields unchanged.
                versionCode = Long.parseLong(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Provider extends IQProvider {
        public Provider(){

        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserPropertiesIq UserPropertiesIq = new UserPropertiesIq();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    UserPropertiesIq.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("userproperties")) {
                    done = true;
                }
            }

            return UserPropertiesIq;
        }
    }
}
