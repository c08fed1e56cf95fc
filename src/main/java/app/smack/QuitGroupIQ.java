/*
 * Asks the server to quit a group and reports whether it worked. The public constructor stores the
 * group name, and getIQChildElementBuilder sends it as a JSON object inside req; the private
 * constructor, used by the nested provider, leaves the name null so the same builder instead
 * writes back any parsed result and list version code. The provider reads the result and
 * mucroomlistversioncode child elements, and isQuitGroupSuccess combines them into one answer.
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

public class QuitGroupIQ extends AkeyIQ {
    private String result;
    private final String successValue="success";
    /**
     * -1 means no version code was received or its text was not a valid long; any other value
     * counts as success in isQuitGroupSuccess.
     */
    private long listVersionCode=-1;
    private final String logTag;
    private final  String groupName;

    protected void parseListVersionCode(XmlPullParser parser)throws Exception{
        try {
            // nextText reads the element's text and leaves the parser on its end tag, so the
            // provider loop continues with the next element.
            String strListVersionCode=parser.nextText();
            listVersionCode=Long.parseLong(strListVersionCode);
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A non-null groupName marks an outgoing request; the private constructor sets it null so
        // parsed replies take the else branch.
        if(groupName!=null){
            JSONObject jo=new JSONObject();
            try {
                jo.put("name",groupName);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag,"illegal group params,quit group failed.");
            }
            xml.optElement("req", jo.toString());
        }else{
            // A null result and the -1 sentinel are both left out, so a reply that carried neither
            // serializes as an empty element.
            if(result!=null)
                xml.optElement("result",result);
            if(listVersionCode!=-1)
                xml.optElement("mucroomlistversioncode",listVersionCode);
        }
        return xml;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    public String getmquitResult() {
        return result;
    }

    public boolean isQuitGroupSuccess(){
        // Either signal is enough: result "success" with no version code gives true, and result
        // "failed" with version code 42 also gives true; only a non-success or null result
        // together with -1 gives false.
        return successValue.equals(result)||listVersionCode!=-1;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // On failure result keeps its previous value and the method returns before the
            // after-parse log line.
            result = parser.nextText();
            Log.i(logTag, "start parse result in quit group:" + result);
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
            return;
        }
        Log.i(logTag,"after parse result:"+result);
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }

    public static class QuitGroupIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int outerInitialDepth) throws Exception {
            QuitGroupIQ iq = new QuitGroupIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // This reply is read element by element: result and mucroomlistversioncode are
                // recognized by their start tags, other elements and text are skipped, and the
                // closing quit tag ends the loop.
                if (eventType == XmlPullParser.START_TAG) {
                    String name=parser.getName();
                    if("result".equals(name)) {
                        iq.parseResults(parser);
                    }else if("mucroomlistversioncode".equals(name)){
                        iq.parseListVersionCode(parser);
                    }
                }else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("quit")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
    private QuitGroupIQ(){
        super("quit","http://akey.im/protocol/xmpp/iq/mucroom#quit");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Both constructors read the current user's JID from UserManager, so this lookup also runs
        // for every reply the provider parses.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        groupName=null;
        logTag = getClass().getSimpleName();
    }

    public QuitGroupIQ(String groupName){
        super("quit","http://akey.im/protocol/xmpp/iq/mucroom#quit");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName=groupName;
        logTag = getClass().getSimpleName();
    }
}
