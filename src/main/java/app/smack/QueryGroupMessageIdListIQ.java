/*
 * Fetches, for each group chat, the list of message ids kept in its history. The request is a get
 * IQ whose req child is the supplied jid array, or an empty JSON array when none is given. The
 * reply text is a JSON object parsed with fastjson. A return code other than "0" stops processing;
 * otherwise each history entry whose jid is longer than four characters is stored in a map from
 * jid to its message id array. isQuerySuccess reports whether the history array was walked, and
 * getQueryMsgsResult returns the map, which stays null until that happens.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 群历史消息的IDList Pull
 */
public class QueryGroupMessageIdListIQ extends AkeyIQ {
    private final String logTag = "QueryGroupMessageIDListExtension";
    private JSONArray requestIds;

    // 请求成功标识
    private boolean querySuccess;

    /**
     * JSON keys that parseResults reads from the reply object and from each history entry.
     */
    private String returnCodeKey = "return_code";
    private String descriptionKey = "descrtiption";
    private String resultsKey = "muchistorys";
    private String jidKey = "jid";
    private String messageIdListKey = "message_id_list";

    /**
     * Created lazily on the first successful parse. A repeated jid replaces the earlier id list.
     */
    private HashMap<String, JSONArray> msgIdListByJid;

    /**
     * 创建一个查询群消息IDList的请求
     *
     * @param noMsgGroupsByJids 请求参数，为null时发送空数组
     */
    public QueryGroupMessageIdListIQ(JSONArray noMsgGroupsByJids) {

        super("muchistory", "http://akey.im/protocol/xmpp/iq/muchistory");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.requestIds = noMsgGroupsByJids;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestIds != null) {
            // The array object itself is handed to optElement rather than a prepared string.
            xml.optElement("req",requestIds);
        } else {
            xml.optElement("req","[]");
        }
        return xml;
    }


    /**
     * 返回合法的群的历史消息的Idlist
     *
     * @return 合法数据
     */
    public HashMap<String, JSONArray> getQueryMsgsResult() {
        return msgIdListByJid;
    }

    public boolean isQuerySuccess() {
        return querySuccess;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        JSONArray muchistorys;
        try {
            // return code -- 0 -- 成功返回
            JSONObject result = JSON.parseObject(parser.getText());
            String returnCode = result.getString(returnCodeKey);
            String description = result.getString(descriptionKey);
            // If the code key is absent, returnCode is null and equals throws
            // NullPointerException. The generic catch below logs it and returns, so querySuccess
            // stays false.
            if (!returnCode.equals("0")) {
                Log.w(logTag, "return code is :" + returnCode + ",des:" + description);
                return;
            }
            muchistorys = result.getJSONArray(resultsKey);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
            return;
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
            return;
        }

        if (msgIdListByJid == null) {
            msgIdListByJid = new HashMap<>();
        }
        // This loop runs outside the outer try. If the history key is missing, muchistorys is
        // null, and the exception from size() reaches the provider.
        for (int i = 0; i < muchistorys.size(); i++) {
            try {
                JSONObject muchistory = muchistorys.getJSONObject(i);
                String jid = muchistory.getString(jidKey);
                JSONArray messageIdList = muchistory.getJSONArray(messageIdListKey);
                // Example: a jid of "abcde" (5 characters) is kept, while "abcd" or a missing jid
                // is dropped.
                if (jid != null && jid.length() > 4) {
                    msgIdListByJid.put(jid, messageIdList);
                }
            } catch (Exception e) {
                // A malformed entry is skipped without stopping the remaining ones.
                e.printStackTrace();
            }
        }
        // Reached even when every entry was dropped, so success can come with an empty map.
        querySuccess = true;
    }

    public static class QueryGroupMessageIdListProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            // Uses the no-arg constructor, so the parsed instance has no request ids and no type
            // or addresses.
            QueryGroupMessageIdListIQ iq = new QueryGroupMessageIdListIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("muchistory")) {
                    done = true;
                }
            }
            return iq;
        }
    }

    /**
     * 用于解析的构造函数
     */
    public QueryGroupMessageIdListIQ() {
        super("muchistory", "http://akey.im/protocol/xmpp/iq/muchistory");
    }
}
