/*
 * Sets or queries the user's switches for being found by phone number or by account id, using the
 * user#setsearchswitch IQ. A set request sends JSON with phonesearch and akeyidsearch, putting the
 * value under one key and an empty string under the other; a query is a get IQ with no payload.
 * Serialization and parsing pick set or query mode from the static queryMode, which the
 * four-argument constructor writes and every instance shares. As a result, the provider's instance
 * parses in the mode of the most recently built request. Set replies yield success or a version
 * code, and query replies fill a map and a name list.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 设置/查询具体添加好友方式的开关
 */

public class SearchSwitchIq extends AkeyIQ {

    private String searchValue;
    private long versionCode;
    private boolean success;
    private boolean byPhone;//是否按手机号
    /**
     * Static and shared by all instances. The four-argument constructor overwrites it, and the
     * no-argument constructor leaves it unchanged.
     */
    private static boolean queryMode;
    private String resultText;

    private JSONObject resultJson;
    private Map<String, String> queryResultMap;
    private List<String> nameList;


    public SearchSwitchIq(String jid, String val, boolean byPhone, boolean queryFlag) {
        super("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch");
        if (queryFlag) {
            setType(Type.get);
        } else {
            setType(Type.set);
        }
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(jid);
        this.searchValue = val;
        this.byPhone = byPhone;
        // Writing the static field here also changes the mode of every other instance that has not
        // yet been serialized or parsed.
        queryMode = queryFlag;
    }

    /**
     * 获取查询的结果Map
     *
     * @return Map:key是搜索方式，Value是对应的开关值
     */
    public Map<String, String> getResult_for_query_map() {
        // Null until a query-mode reply has been parsed successfully.
        return queryResultMap;
    }

    /**
     * 获取设置请求返回的文本
     *
     * @return String
     */
    public String getResult_t() {
        return resultText;
    }

    public List<String> getNamelist() {
        return nameList;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (!queryMode) {
            //设置
            JSONObject reqHeader = new JSONObject();
            // For example, byPhone true with value v sends {"phonesearch": v, "akeyidsearch": ""};
            // byPhone false swaps which key holds v.
            if (byPhone) {
                reqHeader.put("phonesearch", searchValue);
                reqHeader.put("akeyidsearch", "");
            } else {
                reqHeader.put("phonesearch", "");
                reqHeader.put("akeyidsearch", searchValue);
            }
            xml.optElement("req", reqHeader.toString());
        } else {
            // A query sends only the closed start tag, and the get type alone marks it as a query.
            Log.i("GetAndSetSearchMeWithAsimIdExtension", "Query");
        }
        return xml;
    }

    /**
     * 获取用户名
     *
     * @param jid 要查询的UserJid
     * @return 用户名
     */
    public String getUserNameByJid(String jid) {
        String[] temp;
        String delimeter = "@";
        // Returns everything before the first @; a jid without @ comes back whole, and a null jid
        // throws NullPointerException.
        temp = jid.split(delimeter);
        return temp[0];
    }

    /**
     * Used by the provider; the instance keeps whatever queryMode was last set.
     */
    public SearchSwitchIq() {
        super("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch");
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        /*
        可能的结果: success iq返回的text是成功的情况的固定值,或是指定版本号
        或者是解析JSON，包含phonesearch和akeyidsearch两项
         */
        try {
            if (!queryMode) {
                //设置
                resultText = parser.getText();
                Log.d("GetAndSetSearchMeWithAsimIdExtension", "mResult:" + resultText);
                // Any text other than success must be a decimal long: "42" gives versionCode 42
                // with success false. Text that does not parse throws, the catch below swallows
                // it, and versionCode stays 0.
                if ("success".equals(resultText)) {
                    success = true;
                } else {
                    versionCode = Long.parseLong(resultText);
                }
            } else {
                //查询
                resultJson = JSON.parseObject(parser.getText());
                queryResultMap = new HashMap<>();
                nameList = new ArrayList<>();
                String byPhone = resultJson.getString("phonesearch");
                String byAkeyId = resultJson.getString("akeyidsearch");
                nameList.add("phonesearch");
                nameList.add("akeyidsearch");
                queryResultMap.put("phonesearch", byPhone);
                queryResultMap.put("akeyidsearch", byAkeyId);
            }
        } catch (Exception e) {
            // On any error the fields keep whatever values they had when the exception was thrown,
            // and nothing is rethrown to the provider.
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public long getVersionCode() {
        return versionCode;
    }

    //创建解析类
    public static class SearchSwitchProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            SearchSwitchIq iq = new SearchSwitchIq();

            boolean done = false;
            // Ends at the closing user tag; each text node is parsed in the current static mode.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("user")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
