/*
 * One enterprise's settings, stored as public fields and exchanged as a flat JSON object under the
 * key constants below. loadEnterpriseInfo reads the fields with fastjson, and toJsonString writes
 * them back under the same keys. boxNetId has a key constant, but neither method reads or writes
 * it, so it does not survive a round trip through JSON.
 */
package ak.im.module;

import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

//企业信息
//      {"id": "企业id",
//          "name": "企业名称",
//          "desc": "企业说明",
//          "logo_url": "企业logo",
//          "is_fix":"企业的server网络是否有固定公网ip",
//          "ip":"企业内服务器的ip地址",
//          "port":"企业内服务器的服务端口",
//          "time": "选择该企业作为当前使用时的时间",
//          "cloud_vendor":"云存储供应商",
//          "upload_url":"当前用户使用的上传URL",
//          "download_prefix":"当前使用的下载url",
//          "file_bucket_name":"文件存储到云存储时的bucket名字",
//        }

public class EnterpriseInfo {
    /**
     * Log tag for parse warnings.
     */
    static String TAG = "EnterpriseInfo";

    public String enterpriseID;//企业id
    public String enterpriseName;//企业名称
    public String enterpriseDescription;//企业说明
    public String enterpriseLogoUrl;//企业logo
    /**
     * A boxed Long, so it can be null; it is set only by direct assignment, never from JSON.
     */
    public Long boxNetId;//网盒网络id
    /**
     * Kept as the raw JSON string, not converted to a boolean.
     */
    public String isFixedWanIP;//企业的server网络是否有固定公网ip
    public String discoverServerIP;//服务器的ip地址
    public String discoverServerPort;//服务端口
    /**
     * EnterpriseConfig compares this value to pick the current entry; a larger value wins.
     */
    public long chooseTimestamp;//最近作为当前id的时间
    //     "cloud_vendor":"云存储供应商",
    public String cloudVendor;
    //     "upload_url":"当前用户使用的上传URL",
    public String uploadUrl;
    //     "download_prefix":"当前使用的下载url",
    public String downloadUrlPrefix;
    //     "file_bucket_name":"文件存储到云存储时的bucket名字",
    public String fileBucketName;

    /**
     * The load and save methods share these keys, so changing one changes the JSON format in both
     * directions.
     */
    public static String JSON_ID_KEY = "id";
    public static String JSON_ENTERPRISE_NAME_KEY = "name";
    public static String JSON_ENTERPRISE_DESC_KEY = "desc";
    public static String JSON_ENTERPRISE_LOGO_URL_KEY = "logo_url";
    public static String JSON_BOXNET_ID_KEY = "bn_network_id";
    public static String JSON_ENTERPRISE_ISFIXEDWANIP_KEY = "is_fix";

    public static String JSON_DISCOVER_SERVER_IP_KEY = "ip";
    public static String JSON_DISCOVER_SERVER_PORT_KEY = "port";
    public static String JSON_TIMESTAMP_KEY = "time";

    public static String JSON_CLOUD_VENDOR_KEY = "cloud_vendor";
    public static String JSON_UPLOADURL_KEY = "upload_url";
    public static String JSON_DOWNLOADURLPREFIX_KEY = "download_prefix";
    public static String JSON_FILEBUCKETNAME_KEY = "file_bucket_name";

    public EnterpriseInfo(String id){
        enterpriseID = id;
    }

    /**
     * 从json字符串中加载企业信息
     */
    public static EnterpriseInfo loadEnterpriseInfo(String jsonString){
        // Stays null unless parsing gets as far as constructing the object.
        EnterpriseInfo info = null;
        try {
            // Malformed JSON throws and is caught below, so the method returns null; a null parse
            // result is logged and also returns null.
            JSONObject jsonObj = JSON.parseObject(jsonString);
            if(null == jsonObj){
                Log.w(TAG,"json obj is null:"+jsonString);
                return null;
            }
            // getString returns null for a missing key, so the id may be null, and
            // EnterpriseConfig rejects such entries.
            String enterpriseID = jsonObj.getString(JSON_ID_KEY);
            info = new EnterpriseInfo(enterpriseID);
            info.enterpriseName = jsonObj.getString(JSON_ENTERPRISE_NAME_KEY);
            info.enterpriseDescription = jsonObj.getString(JSON_ENTERPRISE_DESC_KEY);
            info.enterpriseLogoUrl = jsonObj.getString(JSON_ENTERPRISE_LOGO_URL_KEY);
            info.isFixedWanIP = jsonObj.getString(JSON_ENTERPRISE_ISFIXEDWANIP_KEY);
            info.discoverServerIP = jsonObj.getString(JSON_DISCOVER_SERVER_IP_KEY);
            info.discoverServerPort = jsonObj.getString(JSON_DISCOVER_SERVER_PORT_KEY);
            // getLong returns a boxed Long. A missing "time" key makes the unboxing throw, and so
            // does a value that cannot become a number. The outer catch then returns the object
            // already built, with chooseTimestamp at 0 and the cloud fields unset.
            info.chooseTimestamp = jsonObj.getLong(JSON_TIMESTAMP_KEY);
            // A failure among the cloud fields leaves the earlier fields in place; only the fields
            // after the failing one stay null.
            try {
                info.cloudVendor = jsonObj.getString(JSON_CLOUD_VENDOR_KEY);
                info.uploadUrl = jsonObj.getString(JSON_UPLOADURL_KEY);
                info.downloadUrlPrefix = jsonObj.getString(JSON_DOWNLOADURLPREFIX_KEY);
                info.fileBucketName = jsonObj.getString(JSON_FILEBUCKETNAME_KEY);
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Writes every field except boxNetId under the keys loadEnterpriseInfo reads, with
     * chooseTimestamp as a number.
     */
    public String toJsonString(){
        JSONObject object = new JSONObject();
        object.put(JSON_ID_KEY, enterpriseID);
        object.put(JSON_ENTERPRISE_NAME_KEY, enterpriseName);
        object.put(JSON_ENTERPRISE_DESC_KEY, enterpriseDescription);
        object.put(JSON_ENTERPRISE_LOGO_URL_KEY,enterpriseLogoUrl);
        object.put(JSON_ENTERPRISE_ISFIXEDWANIP_KEY, isFixedWanIP);
        object.put(JSON_DISCOVER_SERVER_IP_KEY, discoverServerIP);
        object.put(JSON_DISCOVER_SERVER_PORT_KEY, discoverServerPort);
        object.put(JSON_TIMESTAMP_KEY, chooseTimestamp);
        object.put(JSON_CLOUD_VENDOR_KEY,cloudVendor);
        object.put(JSON_UPLOADURL_KEY,uploadUrl);
        object.put(JSON_DOWNLOADURLPREFIX_KEY, downloadUrlPrefix);
        object.put(JSON_FILEBUCKETNAME_KEY, fileBucketName);
        return object.toJSONString();
    }

    @Override
    public String toString() {
        return "EnterpriseInfo{" +
                "enterpriseID='" + enterpriseID + '\'' +
                ", enterpriseName='" + enterpriseName + '\'' +
                ", enterpriseDescription='" + enterpriseDescription + '\'' +
                ", enterpriseLogoUrl='" + enterpriseLogoUrl + '\'' +
                ", boxNetId=" + boxNetId + '\''+
                ", isFixedWanIP='" + isFixedWanIP + '\'' +
                ", discoverServerIP='" + discoverServerIP + '\'' +
                ", discoverServerPort='" + discoverServerPort + '\'' +
                ", cloudVendor='" + cloudVendor + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", downloadUrlPrefix='" + downloadUrlPrefix + '\'' +
                ", fileBucketName='" + fileBucketName + '\'' +
                ", chooseTimestamp=" + chooseTimestamp +
                '}';
    }

    /**
     * Leaves every field null or 0; the id must then be assigned before the object is stored in
     * EnterpriseConfig.
     */
    public EnterpriseInfo(){
    }
}
