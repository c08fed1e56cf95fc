/*
 * Sends a set-type IQ from the current user to the server domain with a JSON object that holds a
 * group name and a member array, and reads back a result string and two version numbers. The
 * public constructor stores the name and members, and the builder writes them as JSON text into a
 * "req" element. The private constructor leaves both null, which switches the builder to writing
 * back the parsed result and version codes. The provider builds such an instance and routes the
 * text of the result, versioncode and mucroomlistversioncode start tags to the matching parse
 * methods. It ends at the IQ's own end tag.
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

public class InviteGroupMemberIq extends AkeyIQ {

    private final String logTag = "InviteGroupMemberExtension";
    /**
     * -1 means "not received". The builder leaves out any code that is still -1, and the getters
     * return -1 in that case.
     */
    private long groupVersionCode = -1,listVersionCode=-1;
    private final JSONArray members;
    private final String groupName;
    /**
     * nextText reads the element's text and leaves the parser on that element's end tag. For
     * example, "<versioncode>42</versioncode>" sets 42. Text that is not a number is logged and
     * leaves the field unchanged.
     */
    protected void parseGroupVersionCode(XmlPullParser xpp) throws Exception{
        try
        {
            groupVersionCode = Long.parseLong(xpp.nextText());
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse g-v-c:"+e.getMessage());
        }
    }
    /**
     * Parses the room list version the same way as the group version. Failures are logged and
     * leave listVersionCode as it was.
     */
    protected void parseListVersionCode(XmlPullParser xpp) throws Exception{
        try
        {
            listVersionCode = Long.parseLong(xpp.nextText());
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse m-l-v-c:"+e.getMessage());
        }
    }

    private String inviteResult;
    private final String successValue = "success";
    /**
     * Stores the raw text of the result element. If reading fails, the failure is logged and
     * inviteResult stays null.
     */
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try
        {
            inviteResult = xpp.nextText();
        }catch (Exception e){
            Log.w(logTag,"encounter excp in parse results"+e.getMessage());
        }
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-null member array selects the request form. The private constructor always leaves
        // it null, so parsed instances write the response form instead.
        if(members != null)
        {
            JSONObject params = new JSONObject();
            try {
                params.put("name", groupName);
                params.put("members", members);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,create group failed.");
            }
            xml.optElement("req", params.toString());
        }else
        {
            // Each response element is emitted only when it has a value. An instance with nothing
            // parsed yields an empty child element.
            if(inviteResult != null) {
                xml.optElement("result", inviteResult);
            }
            if(groupVersionCode != -1){
                xml.optElement("versioncode",groupVersionCode);
            }
            if(listVersionCode != -1){
                xml.optElement("mucroomlistversioncode",listVersionCode);
            }
        }
        return xml;
    }
    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public String getmInviteResult() {
        return inviteResult;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    /**
     * True only when the result text is exactly "success". Calling equals on the constant makes a
     * null result give false instead of throwing.
     */
    public boolean isCreateGroupSuccess() {
        return successValue.equals(inviteResult);
    }

    public static class InviteGroupMemberProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser arg0, int arg1)
                throws Exception {
            // Created through the private constructor, so the instance starts with null members
            // and both version codes at -1.
            InviteGroupMemberIq InviteGroupMemberExtension = new InviteGroupMemberIq();
            boolean done = false;

            Log.i(InviteGroupMemberExtension.logTag,"start parse iq result in "+ InviteGroupMemberExtension.logTag);
            while (!done) {
                int eventType = arg0.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = arg0.getName();
                    // Each recognised start tag is consumed up to its end tag by its parse method.
                    // Unknown tags are skipped without reading their text.
                    if ("result".equals(name)) {
                        InviteGroupMemberExtension.parseResults(arg0);
                    } else if("versioncode".equals(name)){
                        InviteGroupMemberExtension.parseGroupVersionCode(arg0);
                    }else if("mucroomlistversioncode".equals(name)){
                        InviteGroupMemberExtension.parseListVersionCode(arg0);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the end tag matching the IQ's element name ends parsing. End tags of
                    // unrecognised children fall through here without matching.
                    if (arg0.getName().equals(InviteGroupMemberExtension.getElementName())) {
                        done = true;
                    }
                }
            }

            return InviteGroupMemberExtension;
        }

    }
    /**
     * Lets callers replace a version code. Setting -1 again hides it from the built XML.
     */
    public void setmGroupVersionCode(long groupVersionCode) {
        this.groupVersionCode = groupVersionCode;
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }

    /**
     * Used only by the nested provider to hold parsed reply values. It still sets the sender to
     * the current user's JID.
     */
    private InviteGroupMemberIq(){
        super("invitemember", "http://akey.im/protocol/xmpp/iq/mucroom#invitemember");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        members=null;
        groupName = null;
    }

    /**
     * Request constructor. Passing a non-null params array makes the builder emit the JSON
     * request.
     */
    public InviteGroupMemberIq(String name,JSONArray params){
        super("invitemember", "http://akey.im/protocol/xmpp/iq/mucroom#invitemember");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        members=params;
        groupName = name;
    }
}
