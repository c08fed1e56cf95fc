/*
 * Builds and reads a mucroom#roomdestroy set IQ. The public constructor sends a JSON request
 * naming the group and whether to notify its members. For replies, the provider walks the child
 * start tags and routes result, versioncode and mucroomlistversioncode to their parse methods.
 * Those methods fill result and the two version codes. Serialisation picks the request form when
 * groupName is set. Otherwise it echoes only the reply fields that were received.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DestroyGroupIq extends AkeyIQ {
    private final String groupName;
    private final boolean notifyMembers;
    private final String TAG = this.getClass().getSimpleName();
    private String result;
    /**
     * A value of -1 means no versioncode was received. The getter then returns -1, and
     * serialisation omits the element.
     */
    private long groupVersionCode = -1L;
    private long listVersionCode = -1;
    private final String SUCCESS_VALUE = "success";

    protected void parseGroupVersionCode(XmlPullParser parser)
            throws Exception {
        try {
            // nextText consumes the element's text and leaves the parser on its end tag. Text that
            // is not a number is logged, and the field stays -1.
            groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception eExcp) {
            Log.w(TAG, "encounter excp in parse g-v-c:" + eExcp.getMessage());
        }
    }

    protected void parseListVersionCode(XmlPullParser parser)
            throws Exception {
        try {
            // Same as parseGroupVersionCode. A failed parse leaves listVersionCode at -1.
            listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception eExcp) {
            Log.w(TAG, "encounter excp in parse m-l-v-c:" + eExcp.getMessage());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-null groupName marks an outgoing request. Parsed instances have a null name and
        // take the reply branch.
        if (groupName != null){
            JSONObject object = new JSONObject();
            try {
                object.put("name", groupName);
                object.put("notifying_group_members",notifyMembers);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG,"illegal group params,destroy group failed.");
            }

            xml.optElement("req", object.toString());

        }else {
            // Each reply field is written only if it was set. For example, groupVersionCode 42,
            // listVersionCode -1 and result "success" yield versioncode 42 and result success,
            // with no mucroomlistversioncode.
            if (groupVersionCode != -1L)
                xml.optElement("versioncode", Long.valueOf(groupVersionCode));
            if (listVersionCode != -1L)
                xml.optElement("mucroomlistversioncode", Long.valueOf(listVersionCode));
            if (result != null)
                xml.optElement("result", result);
        }
        return xml;
    }

    public long getmGroupVersionCode()
    {
        return groupVersionCode;
    }

    public long getmListVersionCode()
    {
        return listVersionCode;
    }

    /**
     * Exact, case-sensitive comparison with "success". A null result gives false.
     */
    public boolean isDestroyGroupSuccess()
    {
        return SUCCESS_VALUE.equals(result);
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Stores the result element's text. On failure it logs and keeps the previous value.
            result = parser.nextText();
        } catch (Exception eExcp) {
            Log.w(TAG, "encounter excp in parse results" + eExcp.getMessage());
        }
    }

    public void setmGroupVersionCode(long groupVersionCode)
    {
        this.groupVersionCode = groupVersionCode;
    }

    public void setmListVersionCode(long listVersionCode)
    {
        this.listVersionCode = listVersionCode;
    }

    /**
     * Used by the provider. The null groupName forces the reply branch in serialisation.
     */
    private DestroyGroupIq() {
        super("roomdestroy", "http://akey.im/protocol/xmpp/iq/mucroom#roomdestroy");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = null;
        notifyMembers = false;
    }

    public DestroyGroupIq(String groupName,boolean notifyMembers) {
        super("roomdestroy", "http://akey.im/protocol/xmpp/iq/mucroom#roomdestroy");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = groupName;
        this.notifyMembers=notifyMembers;
    }

    public static class DestroyGroupProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            DestroyGroupIq result = new DestroyGroupIq();
            boolean done = false;
            Log.i("DestroyGroupExtension","start parse iq result in DestroyGroupExtension");
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType)
                {
                    String name = parser.getName();
                    // Other child names are ignored. Because the parse methods call nextText, the
                    // next event comes after the child's end tag, which never matches roomdestroy.
                    if ("result".equals(name))
                        result.parseResults(parser);
                    else if ("versioncode".equals(name))
                        result.parseGroupVersionCode(parser);
                    else if ("mucroomlistversioncode".equals(name))
                        result.parseListVersionCode(parser);
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("roomdestroy")){
                        done = true;
                    }

                }
                else if(XmlPullParser.TEXT == eventType){
                }
            }
            // getChildElementXML runs the reply branch, so the log shows the fields just parsed.
            Log.i("DestroyGroupExtension", "end parse iq result in destroy group ext:"+result.getChildElementXML());

            return result;
        }
    }
}
