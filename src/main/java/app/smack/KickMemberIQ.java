/*
 * Asks the server to remove members from a group chat and reads the outcome. A request instance
 * carries the group name and a JSON array of members, serialised as a JSON object in the req child
 * of a set IQ. KickMemberProvider parses the reply by sending the result, versioncode and
 * mucroomlistversioncode start tags to the three parse methods, which fill result and the two
 * version codes. Callers then check isKickGroupMemberSuccess and read the version getters. A
 * version code still at -1 means the reply did not carry a parsable number.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class KickMemberIQ extends AkeyIQ {
    /**
     * isKickGroupMemberSuccess compares the server's result text with this value; a null result
     * gives false.
     */
    private final String successValue = "success";
    private String result;
    /**
     * -1 means not received. The parse method overwrites it only when the element text parses as a
     * long.
     */
    private long groupVersionCode = -1;
    private long listVersionCode = -1;
    private final JSONArray membersToRemove;
    private final String groupName;

    private final String logTag;


    protected void parseGroupVersionCode(XmlPullParser parser) throws Exception {
        try {
            // nextText reads the element's text and leaves the parser on its end tag, so the
            // provider loop resumes after this element.
            String groupVersionString = parser.nextText();
            this.groupVersionCode = Long.parseLong(groupVersionString);
        } catch (Exception e) {
            // Non-numeric or empty text makes parseLong throw; the value is logged and the field
            // stays at -1.
            Log.w(logTag, "encounter excp in parse g-v-c:" + e.getMessage());
        }
    }

    protected void parseListVersionCode(XmlPullParser parser) throws Exception {
        try {
            String groupListVersionString = parser.nextText();
            this.listVersionCode = Long.parseLong(groupListVersionString);
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-null group name marks an outgoing request. The parsing constructor sets it to
        // null, so parsed replies take the else branch.
        if (groupName != null) {
            JSONObject para = new JSONObject();
            try {
                para.put("name", groupName);
                // If a put fails, the error is logged and para is still written with whatever keys
                // were added before the failure.
                para.put("membersToRemove", membersToRemove);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,kick group member failed.");
            }
            xml.optElement("req", para.toString());
        } else {
            if (this.result != null) {
                xml.optElement("result", result);
            }
            if (groupVersionCode != -1) {
                xml.optElement("versioncode", "versioncode");
            }
            if (listVersionCode != -1) {
                xml.optElement("mucroomlistversioncode", "mucroomlistversioncode");
            }
        }
        return xml;
    }

    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    public String getmResult() {
        return result;
    }

    public boolean isKickGroupMemberSuccess() {
        return successValue.equals(result);
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Stores the element text; isKickGroupMemberSuccess later compares it with
            // successValue.
            this.result = parser.nextText();
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    public void setmGroupVersionCode(long groupVersionCode) {
        this.groupVersionCode = groupVersionCode;
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }


    public static class KickMemberProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            // Built with the private constructor, so groupName is null and the instance serialises
            // as a reply.
            KickMemberIQ iq = new KickMemberIQ();
            boolean done = false;
            Log.i("KickGroupMemberExtension", "start parse iq result in KickGroupMemberExtension");
            // Only start tags of the three known elements are acted on; any other element is
            // stepped over. The loop ends at the closing kickmember tag.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    if ("result".equals(elementName)) {
                        iq.parseResults(parser);
                    } else if ("versioncode".equals(elementName)) {
                        iq.parseGroupVersionCode(parser);
                    } else if ("mucroomlistversioncode".equals(elementName)) {
                        iq.parseListVersionCode(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("kickmember")) {
                    done = true;
                }
            }
            return iq;
        }
    }

    /**
     * 方便解析
     */
    private KickMemberIQ() {
        super("kickmember", "http://akey.im/protocol/xmpp/iq/mucroom#kickmember");
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.membersToRemove = null;
        this.groupName = null;
        // The tag is taken from the runtime class, so a subclass logs under its own name.
        logTag = getClass().getSimpleName();
    }

    /**
     * The members array is stored as given and placed under the membersToRemove key when the IQ is
     * serialised.
     */
    public KickMemberIQ(String groupName, JSONArray membersToRemove) {
        super("kickmember", "http://akey.im/protocol/xmpp/iq/mucroom#kickmember");
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = groupName;
        this.membersToRemove = membersToRemove;
        logTag = getClass().getSimpleName();

    }
}
