/*
 * Builds and reads a mucroom#nickname set IQ that assigns a nickname within a group. The
 * two-argument constructor sends a JSON object with the group and the nickname in a req element.
 * The provider creates an instance with the no-argument constructor and routes the result,
 * versioncode and mucroomlistversioncode child elements to their parse methods. Parsing result
 * also sets success. Serialisation uses the request form when mucRoom is set, and otherwise echoes
 * only the received reply fields.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomNicknameIq extends AkeyIQ {

    private String nicknameKey = "nickname";
    private String mucRoomKey = "mucroom";
    public String extraData;

    /**
     * A value of -1 stands for no version code received. Serialisation skips the element while it
     * is -1.
     */
    private long groupVersionCode = -1L;
    private long listVersionCode = -1;
    private String mucRoom;
    private boolean success;
    private String nickname;
    private String result;
    private static final String TAG = "t5";

    public MucRoomNicknameIq(String mucRoom, String nickname) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#nickname");
        this.mucRoom = mucRoom;
        this.nickname = nickname;
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    protected void parseGroupVersionCode(XmlPullParser parser)
            throws Exception {
        try {
            // nextText reads up to the element's end tag and leaves the parser there. Text that is
            // not a number is logged, and the field stays unchanged.
            groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception eExcp) {
            Log.w(TAG, "encounter excp in parse g-v-c:" + eExcp.getMessage());
        }
    }

    protected void parseListVersionCode(XmlPullParser parser)
            throws Exception {
        try {
            listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception eExcp) {
            Log.w(TAG, "encounter excp in parse m-l-v-c:" + eExcp.getMessage());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-null mucRoom means an outgoing request. Parsed instances leave it null and take
        // the reply branch.
        if (mucRoom != null)
        {
            JSONObject object = new JSONObject();
            try {
                object.put(mucRoomKey, mucRoom);
                object.put(nicknameKey, nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With org.json, putting a null nickname removes the key. For example, mucRoom "g1"
            // with a null nickname is sent as {"mucroom":"g1"}.
            xml.optElement("req", object.toString());

        }
        else
        {
            // Only the set fields are echoed. For example, result "success" with both codes at -1
            // produces just the result element.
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

    public String getmResult()
    {
        return result;
    }

    public boolean isSuccess()
    {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.nextText();
            // success is computed once, at parse time, by an exact match. For example, "Success"
            // or a missing result element leaves it false.
            success = "success".equals(result);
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
     * Sets neither type nor recipient. This is the form the provider fills from a reply.
     */
    public MucRoomNicknameIq() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#nickname");
    }

    public static class MucRoomNicknameProvider extends IQProvider{
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception{
            MucRoomNicknameIq result = new MucRoomNicknameIq();
            boolean done = false;
            // Loops until the end tag named mucroom. Unknown child tags and text events are
            // skipped.
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType)
                {
                    String name = parser.getName();
                    if ("result".equals(name))
                        result.parseResults(parser);
                    else if ("versioncode".equals(name))
                        result.parseGroupVersionCode(parser);
                    else if ("mucroomlistversioncode".equals(name))
                        result.parseListVersionCode(parser);
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("mucroom")){
                        done = true;
                    }

                }
                else if(XmlPullParser.TEXT == eventType){
                }
            }
            return result;
        }
    }
}
