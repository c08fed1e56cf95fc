/*
 * Builds and reads a mucmessagestatus get IQ that asks for the per-member status of a group
 * message. The three-argument constructor writes a hand-built JSON-like request in a req element.
 * The provider fills a bare instance by passing text nodes to parseResults. parseResults parses
 * the reply with fastjson and sets success and the member status array only when return_code is 0.
 * getmArray then hands out that array, or null if the query failed.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryReceiptsIq extends AkeyIQ
{
    private final String tag = "QueryReceiptsExtension";
    private final String messageId;
    private final String mucRoom;
    private final String messageType;

    private boolean success = false;

    private JSONArray memberStatusArray;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        xml.append(">");
        // The request is written only when both the room and the message id are set. For example,
        // "r1", "m9" and "text" give {mucroom:"r1",messageid:"m9",messagetype:"text"}. A null
        // messageType is written as "null" in quotes.
        if (mucRoom != null && messageId != null){
            String requestBody = "{mucroom:"
                    + "\""+mucRoom+"\""
                    +",messageid:"+"\""+messageId+"\""
                    +",messagetype:"+"\""+messageType+"\""
                    +"}";
            xml.optElement("req", requestBody);
        }

        return xml;
    }

    /**
     * Returns null when the query failed. When it succeeded it can still return null, if the reply
     * had no mucmemstatus key.
     */
    public JSONArray getmArray()
    {
        if (!success)
        {
            Log.w(tag,"qurey failed return null");
            return null;
        }
        if (memberStatusArray != null){
            Log.w(tag,"query result:" + memberStatusArray.toJSONString());
        }else{
            Log.w(tag,"query result is empty.");
        }
        return memberStatusArray;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            // Any parse failure is logged. Values set by an earlier successful text event stay as
            // they were.
            JSONObject object = JSON.parseObject(text);
            // fastjson's getIntValue yields 0 when return_code is absent, so such a reply counts
            // as success.
            int code = object.getIntValue("return_code");
            String des = object.getString("description");
            if (code == 0)
            {
                success = true;
                memberStatusArray = object.getJSONArray("mucmemstatus");
            }else{
                Log.w(tag, "return code is :" + code + ",des:" + des);
            }

        } catch (Exception eExcp) {
            Log.w(tag,"encounter excp in parse results" + eExcp.getMessage());
        }
    }

    /**
     * Used by the provider. It sets no type, recipient or sender, and its null fields keep the
     * request body out.
     */
    public QueryReceiptsIq() {
        super("mucmessagestatus", "http://akey.im/protocol/xmpp/iq/mucmessagestatus");
        this.success = false;
        mucRoom = null;
        messageId = null;
        messageType = null;
    }

    public QueryReceiptsIq(String mucRoom, String messageId,String messageType) {
        super("mucmessagestatus", "http://akey.im/protocol/xmpp/iq/mucmessagestatus");
        this.success = false;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucRoom = mucRoom;
        this.messageId = messageId;
        this.messageType = messageType;
    }

    public static class QueryReceiptsProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            QueryReceiptsIq result = new QueryReceiptsIq();
            boolean done = false;
            // Reads until the end tag named mucmessagestatus. Each text event is passed to
            // parseResults.
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType){
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("mucmessagestatus")){
                        done = true;
                    }

                }
                else if(XmlPullParser.TEXT == eventType){
                    result.parseResults(parser);
                }
            }
            return result;
        }
    }
}
