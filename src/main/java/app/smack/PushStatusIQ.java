/*
 * Sets a user's push status on the server and reads the plain-text reply. The two-argument
 * constructor stores the jid and status and sends a set from that jid to the server domain.
 * getIQChildElementBuilder writes them as a JSON req element. PushStatusIQProvider builds an
 * instance with the no-argument constructor and passes each text node to parseResults. That method
 * treats "success" as success and reads any other text as a numeric version code, exposed through
 * isSuccess and getVersionCode.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PushStatusIQ extends AkeyIQ {
    private long versionCode;
    private String jid = null;
    private String pushStatus = null;
    private boolean success;
    private List<String> jidlist;
    private Map<String, String> result_for_query_map;
    private String result_t;

    public PushStatusIQ() {
        super("pushstatus", "http://akey.im/protocol/xmpp/iq/userprop#pushstatus");
    }

    public PushStatusIQ(String jid, String pushstatus) {
        super("pushstatus", "http://akey.im/protocol/xmpp/iq/userprop#pushstatus");
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(jid);
        this.jid = jid;
        this.pushStatus = pushstatus;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Request mode depends on both jid and pushStatus being non-null, not on a flag. An
        // instance created by the provider has both null, so it serializes its result and version
        // code instead.
        if (pushStatus != null && jid != null) {  // set
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("pushstatus", pushStatus);
                reqJson.put("jid", jid);  // jid
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xml.optElement("req", reqJson.toString());
        } else {
            // Both values are boxed, so they are always written. For example, a parsed "success"
            // reply produces result true and versioncode 0.
            xml.optElement("result", success);
            xml.optElement("versioncode", versionCode);
        }
        return xml;
    }


    public List<String> getJidlist() {
        return jidlist;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult_t() {
        return result_t;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public Map<String, String> getResult_for_query_map() {
        return result_for_query_map;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // For example, "success" sets success to true, and "42" sets versionCode to 42 while
            // success stays false. Text that is not a number throws NumberFormatException, which
            // is caught, leaving both fields unchanged. The raw text is still available through
            // getResult_t.
            result_t = parser.getText();
            if ("success".equals(result_t)) {
                success = true;
            } else {
                versionCode = Long.parseLong(result_t);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class PushStatusIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            PushStatusIQ pushStatusIQ = new PushStatusIQ();

            boolean done = false;
            // Consumes events until the closing pushstatus tag, passing every text node to
            // parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    pushStatusIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("pushstatus")) {
                    done = true;
                }
            }
            return pushStatusIQ;
        }

    }
}
