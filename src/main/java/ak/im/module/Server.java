/*
 * Builds one enterprise's server configuration from a JSON document: endpoint addresses and ports,
 * cloud storage settings, feature switches and branding links. The static loads factory reads the
 * top-level sections such as xmpp, sip, appserver, cloudfs, mcu, functioninfo, three, product_info
 * and startuppage, and fills fields through the setters. The raw JSON is kept in severData, and
 * setUserInput and setScan write their values back into that stored text, so the text and the
 * fields stay in step. loads marks the result effective only when parsing reaches its end without
 * an exception. A few getters apply defaults or conversions when read rather than when loaded.
 */
package ak.im.module;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder with no constructor logic. Most fields are null, zero or false until loads or a
 * caller sets them, apart from the defaults given in their initializers.
 */
public class Server {

    /**
     * Values that videoProvider may hold, as read from functioninfo.videomcu_provider. Nothing in
     * this class checks the provider against them.
     */
    public static final String VIDEO_PROVIDER_MCU = "openmcu";
    public static final String VIDEO_PROVIDER_THREE_TEE = "three";
    public static final String AREA_MAIN="main";

    /**
     * Returned by getArea whenever area is null or empty.
     */
    public static  final String DEDAULT_AREA_ID =AREA_MAIN;
    private static final String TAG = "Server";
    /**
     * Candidate values for akSmackProtocol. TCP is the default, which xmpp.protocol replaces when
     * that key is present.
     */
    public static final String PROTOCOL_BOSH = "bosh";
    public static final String PROTOCOL_TCP = "tcp";
    /**
     * Values matched against cloudfs.cloudfstype in loads. Any other type, or a missing one, is
     * stored as the seaweedfs value.
     */
    public  static final String CLOUD_SERVICE_QINIU="qiniu";
    public  static final String CLOUD_SERVICE_S3="aws";
    public  static final String CLOUD_SERVICE_ALIYUN="aliyun";
    public  static final String CLOUD_SERVICE_SEEWEED ="seaweedfs";
    /**
     * Fallback base used by getRedPacketBaseUrl when no red packet URL was loaded.
     */
    private static final String WEALEDGER_BASE_URL="http://api.im.example/";

    /**
     * Values for allow_cc_list_type, with CC_ALL as the initial value.
     */
    public static final String CC_ALL = "all";
    public static final String CC_PARTIAL = "partial";
    private String xmppIP = null;
    /**
     * -1 marks a port that has not been set. loads always overwrites this one from the required
     * xmpp.port.
     */
    private int xmppPort = -1;
    private String xmppDomain = null;
    private String sipHost = null;
    /**
     * Stays -1 when the sip section has no port key.
     */
    private int sipPort = -1;
    private String stunHost = null;
    private String appSrvHost = null;
    private int appSrvPort = -1;
    private int appSrvHttpPort;
    private String sipDomain = null;
    private String svrUrltype = null;
    private int tlsPort;
    /**
     * Stays -1 when the sip section has no stunserver_port key.
     */
    private int stunPort=-1;
    private boolean useStun;
    private String akSmackProtocol=PROTOCOL_TCP; //ak-smack 传输协议
    /**
     * Set from serverinfo.area. This is separate from the area field, which comes from the
     * top-level area key.
     */
    private String networkArea=AREA_MAIN;
    private String sipTurnServerHost;
    private int sipTurnServerPort;

    private boolean isSupportSmsMsg;
    private boolean isSupportPushMsg;
    private boolean isSupportLdap;
    private boolean isSupportRegisterUser;
    private String enterpriseId;
    private String enterpriseName;
    private String enterpriseLogo;
    private String enterpriseDes;
    private String mcuIP;
    private String mcuDomain;
    private String mcuPort;
    private boolean videoMcu;
    /**
     * Starts as true, so audio MCU counts as enabled unless functioninfo.audiomcu turns it off.
     */
    private boolean audioMcu=true;
    private String videoProvider;
    private String publicKey;
    /**
     * Raw JSON passed to loads. setUserInput and setScan re-serialize it with their keys updated,
     * so the stored text can be handed to loads again and give the same values back.
     */
    private String severData;
    private String threeTeeAccessKey;
    private String threeTeeSecretKey;
    private String threeTeeIP;
    private String threeTeeDomain;
    private int threeTeePort;
    private int mcuTLSPort;
    private String mcuTurnServerHost;
    private int mcuTurnServerPort;
    /**
     * Set to true only at the end of a load that threw nothing, and set to false when the load
     * throws.
     */
    private boolean isEffective;
    private String providerName;
    private String providerShortName;
    private String agreementUrl;
    private String howToUseUrl;
    private String startupPageUrl;
    private String loginPageUrl;
    /**
     * The initial true is overwritten whenever startuppage is present, because that section must
     * then carry automatic_switch.
     */
    private boolean autoSwitchUI=true;
    /**
     * Starts empty. After a load it holds the top-level userInput value, or null when that key is
     * absent.
     */
    private String userInput = "";
    private String area;
    private String productName;
    private String productType;
    private String officialUrl;
    private  String mRedPacketBaseUrl;
    private String mInteralStoreUrl;
    private String m61SuoBaseUrl;
    private int file_encrypt_ver=0;
    private boolean support_feedback=false;
    private String license_key="";
    /**
     * Stored and written into severData, but isScan() does not read it.
     */
    private boolean isScan=false;
    private boolean support_image_check =false;
    private String app_secret = "";
    /**
     * The cc fields start as CC_ALL, an empty default and an empty list. Each is replaced only by
     * the matching functioninfo keys.
     */
    private String allow_cc_list_type = CC_ALL;
    private String default_cc = "";
    private ArrayList<String> allow_cc_list=new ArrayList<>();
    private String qiniuDumps;
    private  String qiniuDumpBucketName;
    private String qiniuFileBucketName;
    private String qiniuPublicHtml;
    private String qiniuFile;
    private String qiniuOta;
    private String qiniuDownloadUrlPrefix;
    private String qiniuUploadUrlPrefix;
    /**
     * Static fields shared by every Server instance. loads never sets them, so they live
     * independently of any loaded configuration.
     */
    private static String tmpDiscoverUrl;
    private static String tmpDiscoverPort;
    /**
     * 云服务种类，决定服务器端提供哪一个种类，
     */
    private  String cloudFS;

    private String awsDownloadUrlPrefix;
    private String aliyunfsFileBucketName;
    private String aliyunfsDownloadUrlPrefix;
    private String aliyunfsEndpoint;
    /**
     * Stays null unless cloudfs carries a downloadPrefixList array.
     */
    private List<String> downloadPrefixList;
    /**
     * Stays null unless cloudfs carries support_proxy_cloudfs_type. isSupportProxy treats null as
     * meaning no proxy support.
     */
    private List<String> support_proxy_cloudfs_type;

    /**
     * Returns null in two cases: jsonData is empty, or LDAP is enabled with no public_key.
     * Otherwise it always returns a Server, even when parsing threw part way, and isEffective()
     * tells the two apart. Sections are read in a fixed order, so fields set before a failure keep
     * their values.
     */
    public static Server loads(String jsonData) {
        Server server = new Server();
        // Stored before anything else because setUserInput and setScan, called near the end, parse
        // severData and put their keys into it.
        server.setSeverData(jsonData);
        JSONObject jsonObject=null;
        try {
            if (TextUtils.isEmpty(jsonData)) {
                Log.w(TAG, "json is null");
                return null;
            }
            // The xmpp, sip and appserver sections are required. A missing one yields null here,
            // the next call on it throws, and the catch below marks the server not effective.
            jsonObject = JSON.parseObject(jsonData);
            JSONObject jsonObjectXmpp = jsonObject.getJSONObject("xmpp");
            server.setXmppIP(jsonObjectXmpp.getString("ip"));
            // setXmppDomain lowercases the value, so a missing domain throws. setXmppPort unboxes
            // an Integer, so a missing port also throws.
            server.setXmppDomain(jsonObjectXmpp.getString("domain"));
            server.setXmppPort(jsonObjectXmpp.getInteger("port"));
            if(jsonObjectXmpp.containsKey("protocol")){
                server.setAkSmackProtocol(jsonObjectXmpp.getString("protocol"));
            }
            JSONObject jsonObjectSip = jsonObject.getJSONObject("sip");
            server.setSipHost(jsonObjectSip.getString("ip"));
            if(jsonObjectSip.containsKey("stunserver_ip")){
                server.setStunHost(jsonObjectSip.getString("stunserver_ip"));
            }
            if(jsonObjectSip.containsKey("stunserver_port")){
                server.setStunPort(jsonObjectSip.getInteger("stunserver_port"));
            }
            if(jsonObjectSip.containsKey("turnserver_ip")){
                server.setSipTurnServerHost(jsonObjectSip.getString("turnserver_ip"));
            }
            if(jsonObjectSip.containsKey("turnserver_port")){
                server.setSipTurnServerPort(jsonObjectSip.getInteger("turnserver_port"));
            }
            server.setSipDomain(jsonObjectSip.getString("domain"));
            if(jsonObjectSip.containsKey("port")) {
                server.setSipPort(jsonObjectSip.getInteger("port"));
            }
            if(jsonObjectSip.containsKey("tls_port")) {
                server.setTlsPort(jsonObjectSip.getInteger("tls_port"));
            }
            // An absent use_stun key means STUN is used. An explicit value is taken as given.
            if(!jsonObjectSip.containsKey("use_stun")) {
                server.setUseStun(true);
            }else{
                server.setUseStun(jsonObjectSip.getBoolean("use_stun"));
            }
            JSONObject jsonObjectAppServer = jsonObject.getJSONObject("appserver");
            server.setAppSrvHost(jsonObjectAppServer.getString("ip"));
            // The port is unboxed into an int, so appserver.port must be present.
            server.setAppSrvPort(jsonObjectAppServer.getInteger("port"));
            // The URL scheme is always https and is not read from the JSON.
            server.setSvrUrltype("https://");

            // The HTTP port stays 0 when http_port is absent.
            if(jsonObjectAppServer.containsKey("http_port")){
                server.setAppSrvHttpPort(jsonObjectAppServer.getInteger("http_port"));
            }

            // The lookup happens before the containsKey check, but the object is only used inside
            // the guarded block.
            JSONObject jsonObjectCloudFs=jsonObject.getJSONObject("cloudfs");
            if(jsonObject.containsKey("cloudfs")) {
                String cloudfstype = jsonObjectCloudFs.getString("cloudfstype");
                // Stays empty for the seaweedfs branch, so the removal below then only drops
                // empty-string entries.
                String downloadUrlPrefix="";
                if (CLOUD_SERVICE_QINIU.equals(cloudfstype)) {
                    server.setQiniuDumps(jsonObjectCloudFs.getString("dumps"));
                    server.setQiniuDumpBucketName(jsonObjectCloudFs.getString("dump_bucket_name"));
                    server.setQiniuFileBucketName(jsonObjectCloudFs.getString("file_bucket_name"));
                    server.setQiniuPublicHtml(jsonObjectCloudFs.getString("public_html"));
                    server.setQiniuFile(jsonObjectCloudFs.getString("file"));
                    server.setQiniuOta(jsonObjectCloudFs.getString("ota"));
                    server.setQiniuUploadUrlPrefix(jsonObjectCloudFs.getString("upload_url"));
                    downloadUrlPrefix=jsonObjectCloudFs.getString("download_url_prefix");
                    server.setQiniuDownloadUrlPrefix(downloadUrlPrefix);
                    server.setCloudFS(cloudfstype);
                } else if (CLOUD_SERVICE_ALIYUN.equals(cloudfstype) ) {
                    server.setAliyunfsEndpoint(jsonObjectCloudFs.getString("aliyun_endpoint"));
                    server.setAliyunfsFileBucketName(jsonObjectCloudFs.getString("aliyun_file_bucket_name"));
                    downloadUrlPrefix=jsonObjectCloudFs.getString("aliyun_download_url_prefix");
                    server.setAliyunfsDownloadUrlPrefix(downloadUrlPrefix);
                    server.setCloudFS(cloudfstype);
                }else if (CLOUD_SERVICE_S3.equals(cloudfstype)){
                    downloadUrlPrefix=jsonObjectCloudFs.getString("aws_download_url_prefix");
                    server.setAwsDownloadUrlPrefix(downloadUrlPrefix);
                    server.setCloudFS(cloudfstype);
                }else{
                    // Any unrecognised or missing cloudfstype falls back to seaweedfs, and no
                    // storage fields are read for it.
                    server.setCloudFS(CLOUD_SERVICE_SEEWEED);
                }
                // This block has its own try, so a malformed prefix list is logged without making
                // the whole load fail.
                try {
                    if(jsonObjectCloudFs.containsKey("downloadPrefixList")) {
                        String downListStr = "";
                        List<String> downList = jsonObjectCloudFs.getJSONArray("downloadPrefixList").toJavaList(String.class);
                        // List.remove drops only the first entry equal to the primary prefix. For
                        // example, ["p1","p2"] with prefix "p1" leaves ["p2"], so the list keeps
                        // just the alternatives.
                        downList.remove(downloadUrlPrefix);
                        List<String> newList = new ArrayList<>();
                        for(String d:downList){
                            if(d.contains("/app/seaweedfsdownload?fid=")){
                                newList.add("https://"+server.getAppSrvHost()+":"+server.getAppSrvPort()+"/app/seaweedfsdownload?fid=");
                            }else{
                                newList.add(d);
                            }
                        }
                        // The serialized form is used only for the debug log, and the list object
                        // itself is stored.
                        downListStr = JSON.toJSONString(newList);
                        Log.debug(TAG,downListStr);
                        server.setDownloadPrefixList(newList);
                    }
                    if(jsonObjectCloudFs.containsKey("support_proxy_cloudfs_type")){
                        server.setSupport_proxy_cloudfs_type(jsonObjectCloudFs.getJSONArray("support_proxy_cloudfs_type").toJavaList(String.class));
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                    Log.i(TAG,"downloadPrefixList failed ,"+e1.getMessage());
                }
            }
            if(jsonObject.containsKey("mcu")){
                JSONObject jsonObjectMcu=jsonObject.getJSONObject("mcu");
                server.setMcuIP(jsonObjectMcu.getString("ip"));
                server.setMcuDomain(jsonObjectMcu.getString("domain"));
                // If both port and prot are present, prot is read second and so wins.
                if(jsonObjectMcu.containsKey("port"))
                    server.setMcuPort(jsonObjectMcu.getString("port"));
                if(jsonObjectMcu.containsKey("prot"))// older servers spell the key "prot"
                    server.setMcuPort(jsonObjectMcu.getString("prot"));
                if(jsonObjectMcu.containsKey("turnserver_port"))
                    server.setMcuTurnServerPort(jsonObjectMcu.getInteger("turnserver_port"));
                if(jsonObjectMcu.containsKey("turnserver_ip"))
                    server.setMcuTurnServerHost(jsonObjectMcu.getString("turnserver_ip"));
                // getIntValue returns 0 instead of null for a null value, so this call does not
                // throw on unboxing the way getInteger would.
                if(jsonObjectMcu.containsKey("tls_port"))
                    server.setMcuTLSPort(jsonObjectMcu.getIntValue("tls_port"));
            }

            if(jsonObject.containsKey("serverinfo")) {
                JSONObject jsonObjectServer = jsonObject.getJSONObject("serverinfo");
                // Guards against the key being present with an explicit JSON null value.
                if (jsonObjectServer != null) {
                    server.setEnterpriseId(jsonObjectServer.getString("id"));
                    server.setEnterpriseName(jsonObjectServer.getString("name"));
                    server.setEnterpriseDes(jsonObjectServer.getString("description"));
                    server.setEnterpriseLogo(jsonObjectServer.getString("logo_url"));
                    if(jsonObjectServer.containsKey("area")) {
                        server.setNetworkArea(jsonObjectServer.getString("area"));
                    }
                    if(jsonObjectServer.containsKey("license_key")) {
                        server.setLicense_key(jsonObjectServer.getString("license_key"));
                    }
                }
            }
            if(jsonObject.containsKey("functioninfo")) {
                JSONObject jsonObjectFunction = jsonObject.getJSONObject("functioninfo");
                if (jsonObjectFunction != null) {
                    // smsmessage and pushmessage are required once functioninfo exists. A missing
                    // key gives null, booleanValue throws, and the load is marked not effective.
                    server.setSupportSmsMsg(jsonObjectFunction.getBoolean("smsmessage").booleanValue());
                    server.setSupportPushMsg(jsonObjectFunction.getBoolean("pushmessage").booleanValue());
                    if (jsonObjectFunction.containsKey("videomcu")) {
                        server.setVideoMcu(jsonObjectFunction.getBoolean("videomcu").booleanValue());
                    }
                    if (jsonObjectFunction.containsKey("audiomcu")) {
                        server.setAudioMcu(jsonObjectFunction.getBoolean("audiomcu").booleanValue());
                    }
                    if(jsonObjectFunction.containsKey("videomcu_provider")){
                        server.setVideoProvider(jsonObjectFunction.getString("videomcu_provider"));
                    }
                    if(jsonObjectFunction.containsKey("ldap")){
                        server.setSupportLdap(jsonObjectFunction.getBoolean("ldap").booleanValue());
                    }
                    if(jsonObjectFunction.containsKey("file_encrypt_ver")){
                        server.setFile_encrypt_ver(jsonObjectFunction.getIntValue("file_encrypt_ver"));
                    }
                    if(jsonObjectFunction.containsKey("support_feedback")){
                        server.setSupport_feedback(jsonObjectFunction.getBoolean("support_feedback"));
                    }
                    // Registration is allowed by default and turned off only by an explicit
                    // register_user false.
                    boolean isSupportRegiser=true;
                    if(jsonObjectFunction.containsKey("register_user")){
                        isSupportRegiser=jsonObjectFunction.getBoolean("register_user");
                    }
                    server.setSupportRegisterUser(isSupportRegiser);
                    if(jsonObjectFunction.containsKey("support_image_check")){
                        server.setSupport_image_check(jsonObjectFunction.getBoolean("support_image_check"));
                    }
                    if(jsonObjectFunction.containsKey("app_secret")){
                        server.setApp_secret(jsonObjectFunction.getString("app_secret"));
                    }
                    if(jsonObjectFunction.containsKey("allow_cc_list_type")){
                        server.setAllow_cc_list_type(jsonObjectFunction.getString("allow_cc_list_type"));
                    }
                    if(jsonObjectFunction.containsKey("default_cc")){
                        server.setDefault_cc(jsonObjectFunction.getString("default_cc"));
                    }
                    // Errors while reading the cc list are swallowed. When the list is present,
                    // default_cc is read again, so an absent default_cc then sets null instead of
                    // keeping the empty initial value.
                    if(jsonObjectFunction.containsKey("allow_cc_list")) {
                        try {
                            JSONArray tmp = jsonObjectFunction.getJSONArray("allow_cc_list");
                            ArrayList<String> cc_list_tmp = new ArrayList<>(tmp.toJavaList(String.class));
                            server.setAllow_cc_list(cc_list_tmp);
                            server.setDefault_cc(jsonObjectFunction.getString("default_cc"));
                        }catch (Exception e){

                        }
                    }
                }
            }
            // Runs only when functioninfo supplied no app_secret, or an empty one. In that case
            // the built-in value below is used.
            if(server.getApp_secret().isEmpty()){
                server.setApp_secret("AsFT0sLwQXN4IEE82p+Q2OJBmS0qI+m9lOsZgKb3EoC7kRfyv366El8kGDpBLTmhPVBM2b3DRW2QybGUpnNQ9XBcIcOWbdMgu6P/0uRk/+Yq1znJ54/INsZOY1d9ChcJJM+lF+jMiOwZeATpjd3QP0j=");
            }
            // Every key in the three section is optional. Ports that are absent stay 0.
            if(jsonObject.containsKey("three")){
                JSONObject threeJsonObject=jsonObject.getJSONObject("three");
                if(threeJsonObject.containsKey("ka")){
                    server.setThreeTeeAccessKey(threeJsonObject.getString("ka"));
                }
                if(threeJsonObject.containsKey("ks")){
                    server.setThreeTeeSecretKey(threeJsonObject.getString("ks"));
                }
                if(threeJsonObject.containsKey("ip")){
                    server.setThreeTeeIP(threeJsonObject.getString("ip"));
                }
                if(threeJsonObject.containsKey("domain")){
                    server.setThreeTeeDomain(threeJsonObject.getString("domain"));
                }
                if(threeJsonObject.containsKey("port")){
                    server.setThreeTeePort(threeJsonObject.getInteger("port"));
                }
            }
            // Keys that are missing inside product_info are stored as null.
            if(jsonObject.containsKey("product_info")){
                JSONObject productInfo=jsonObject.getJSONObject("product_info");
                if(productInfo!=null){
                    server.setAgreementUrl(productInfo.getString("agreement_url"));
                    server.setProviderName(productInfo.getString("provider_name"));
                    server.setProviderShortName(productInfo.getString("provider_shortname"));
                    server.setHowToUseUrl(productInfo.getString("android_how_to_use_url"));
                    server.setProductName(productInfo.getString("product_name"));
                    server.setProductType(productInfo.getString("product_type"));
                    server.setOfficialUrl(productInfo.getString("official_url"));
                }
            }
            if(jsonObject.containsKey("startuppage")){
                JSONObject startupPageInfo=jsonObject.getJSONObject("startuppage");
                if(startupPageInfo!=null) {
                    server.setStartupPageUrl(startupPageInfo.getString("startup_url"));
                    // automatic_switch is unboxed from a Boolean, so startuppage without that key
                    // throws and the load is marked not effective.
                    server.setAutoSwitchUI(startupPageInfo.getBoolean("automatic_switch"));
                    server.setLoginPageUrl(startupPageInfo.getString("login_in_url"));
                }
            }
            // This must come after functioninfo because it reads the LDAP flag set there. LDAP
            // without public_key rejects the whole configuration, and loads returns null.
            if(jsonObject.containsKey("public_key")) {
                server.setPublicKey(jsonObject.getString("public_key"));
            }else if(server.isSupportLdap()) {
                Exception exception=new Exception("illegal public key load server failed");
                AkeyChatUtils.logException(exception);
                return null;
            }

            // An empty top-level area is stored as "main". An absent one leaves the field null,
            // and getArea also returns main in that case.
            if(jsonObject.containsKey("area")){
                String area = jsonObject.getString("area");
                if(TextUtils.isEmpty(area))
                {
                    server.setArea("main");
                }
                else {
                    server.setArea(area);
                }
            }

            // Red packet and integral store URLs are optional, and their getters supply defaults
            // when they are missing.
            if(jsonObject.containsKey("yilian")){
                JSONObject yilianInfo=jsonObject.getJSONObject("yilian");
                if(yilianInfo != null){
                    server.setRedPacketBaseUrl(yilianInfo.getString("red_evenlope_base_url"));
                    server.setInteralStoreUrl(yilianInfo.getString("integral_store_url"));
                }
            }

            if(jsonObject.containsKey("attendance")){
                JSONObject jsonObject1 = jsonObject.getJSONObject("attendance");
                if(jsonObject1 != null){
                    server.setM61SuoBaseUrl(jsonObject1.getString("base_url"));
                }
            }
            // Called for its side effect as well: setUserInput writes the value back into
            // severData.
            server.setUserInput(jsonObject.getString("userInput"));
            // Reached only when every step above completed without an exception.
            server.setEffective(true);
            Log.i(TAG, "server json data loaded");
        } catch (Exception e) {
            e.printStackTrace();
            server.setEffective(false);
        }
        // Runs outside the main try, so it also applies after a failed load. A missing isScan key,
        // or a null jsonObject, makes this throw, and the catch records true instead.
        try {
            server.setScan(jsonObject.getBoolean("isScan"));
        } catch (Exception e1) {
            Log.d("Server", "old enterprise ,so set isScan true");
            server.setScan(true);
        }
        return server;
    }

    /**
     * The temporary discovery fields are static, so a value set here is seen by every Server
     * instance.
     */
    public static String getTmpDiscoverPort() {
        return tmpDiscoverPort;
    }

    public static void setTmpDiscoverPort(String tmpDiscoverPort) {
        Server.tmpDiscoverPort = tmpDiscoverPort;
    }

    public static String getTmpDiscoverUrl() {
        return tmpDiscoverUrl;
    }

    public static void setTmpDiscoverUrl(String tmpDiscoverUrl) {
        Server.tmpDiscoverUrl = tmpDiscoverUrl;
    }

    public String getXmppIP() {
        return xmppIP;
    }

    public void setXmppIP(String xmppIP) {
        this.xmppIP = xmppIP;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    /**
     * A null domain throws here. equals compares domains ignoring case anyway.
     */
    public void setXmppDomain(String domain) {
        xmppDomain = domain.toLowerCase();
    }

    public int getXmppPort() {
        return xmppPort;
    }

    /**
     * The Integer is unboxed into the int field, so passing null throws.
     */
    public void setXmppPort(Integer port) {
        xmppPort = port;
    }

    public String getSvrUrltype() {
        return svrUrltype;
    }

    public void setSvrUrltype(String svrUrltype) {
        this.svrUrltype = svrUrltype;
    }

    public String getSipHost() {
        return sipHost;
    }

    public void setSipHost(String sipHost) {
        this.sipHost = sipHost;
    }

    public int getSipPort() {
        return sipPort;
    }

    public void setSipPort(Integer port) {
        sipPort = port;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public void setTlsPort(Integer port) {
        this.tlsPort = port;
    }

    public String getStunHost() {
        return stunHost;
    }

    public void setStunHost(String stunHost) {
        this.stunHost = stunHost;
    }

    public String getAppSrvHost() {
        return appSrvHost;
    }

    public void setAppSrvHost(String appSrvHost) {
        this.appSrvHost = appSrvHost;
    }

    public int getAppSrvPort() {
        return appSrvPort;
    }

    public void setAppSrvPort(Integer port) {
        appSrvPort = port;
    }

    public int getAppSrvHttpPort() {
        return appSrvHttpPort;
    }

    public void setAppSrvHttpPort(Integer port) {
        appSrvHttpPort = port;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public boolean isUseStun() {
        return useStun;
    }

    public void setUseStun(boolean useStun) {
        this.useStun = useStun;
    }

    public int getStunPort() {
        return stunPort;
    }

    public void setStunPort(int stunPort) {
        this.stunPort = stunPort;
    }

    public boolean isSupportSmsMsg() {
        return isSupportSmsMsg;
    }

    public void setSupportSmsMsg(boolean isSupportSmsMsg) {
        this.isSupportSmsMsg = isSupportSmsMsg;
    }

    public boolean isSupportPushMsg() {
        return isSupportPushMsg;
    }

    public void setSupportPushMsg(boolean isSupportPushMsg) {
        this.isSupportPushMsg = isSupportPushMsg;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseDes() {
        return enterpriseDes;
    }

    public void setEnterpriseDes(String enterpriseDes) {
        this.enterpriseDes = enterpriseDes;
    }

    public String getEnterpriseLogo() {
        return enterpriseLogo;
    }

    public void setEnterpriseLogo(String enterpriseLogo) {
        this.enterpriseLogo = enterpriseLogo;
    }

    public String getMcuIP() {
        return mcuIP;
    }

    public void setMcuIP(String mcuIP) {
        this.mcuIP = mcuIP;
    }

    public String getMcuPort() {
        return mcuPort;
    }

    public void setMcuPort(String mcuPort) {
        this.mcuPort = mcuPort;
    }

    public String getMcuDomain() {
        return mcuDomain;
    }

    public void setMcuDomain(String mcuDomain) {
        this.mcuDomain = mcuDomain;
    }

    public boolean isVideoMcu() {
        return videoMcu;
    }

    public void setVideoMcu(boolean videoMcu) {
        this.videoMcu = videoMcu;
    }

    public String getVideoProvider() {
        return videoProvider;
    }

    public void setVideoProvider(String videoProvider) {
        this.videoProvider = videoProvider;
    }

    public boolean isSupportLdap() {
        return isSupportLdap;
    }

    public void setSupportLdap(boolean supportLdap) {
        isSupportLdap = supportLdap;
    }

    public boolean isAudioMcu() {
        return audioMcu;
    }

    public void setAudioMcu(boolean audioMcu) {
        this.audioMcu = audioMcu;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getThreeTeeAccessKey() {
        return threeTeeAccessKey;
    }

    public void setThreeTeeAccessKey(String threeTeeAccessKey) {
        this.threeTeeAccessKey = threeTeeAccessKey;
    }

    public String getThreeTeeSecretKey() {
        return threeTeeSecretKey;
    }

    public void setThreeTeeSecretKey(String threeTeeSecretKey) {
        this.threeTeeSecretKey = threeTeeSecretKey;
    }

    public String getThreeTeeIP() {
        return threeTeeIP;
    }

    public void setThreeTeeIP(String threeTeeIP) {
        this.threeTeeIP = threeTeeIP;
    }

    public String getThreeTeeDomain() {
        return threeTeeDomain;
    }

    public void setThreeTeeDomain(String threeTeeDomain) {
        this.threeTeeDomain = threeTeeDomain;
    }

    public int getThreeTeePort() {
        return threeTeePort;
    }

    public void setThreeTeePort(int threeTeePort) {
        this.threeTeePort = threeTeePort;
    }

    public String getSeverData() {
        return severData;
    }

    public void setSeverData(String severData) {
        this.severData = severData;
    }

    public int getMcuTLSPort() {
        return mcuTLSPort;
    }

    public void setMcuTLSPort(int mcuTLSPort) {
        this.mcuTLSPort = mcuTLSPort;
    }

    public String getMcuTurnServerHost() {
        return mcuTurnServerHost;
    }

    public void setMcuTurnServerHost(String mcuTurnServerHost) {
        this.mcuTurnServerHost = mcuTurnServerHost;
    }

    public int getMcuTurnServerPort() {
        return mcuTurnServerPort;
    }

    public void setMcuTurnServerPort(int mcuTurnServerPort) {
        this.mcuTurnServerPort = mcuTurnServerPort;
    }

    @Override
    public String toString() {
        // Lists exactly the eight fields that equals compares.
        return "XmppIP:" + getXmppIP() + ",XmppDomain:" + getXmppDomain() + ",XmppPort:" + getXmppPort() +
                ",SipHost:" + getSipHost() + ",SipDomain:" + getSipDomain() + ",SipPort:" + getSipPort()
                + ",AppSrvHost:" + getAppSrvHost() + ",AppSrvPort:" + getAppSrvPort();
    }

    @Override
    public boolean equals(Object server) {
        if (server == null || !(server instanceof Server)) {
            return false;
        } else {
            Server serverCorrent = (Server) server;
            if (this.getXmppIP().equalsIgnoreCase(serverCorrent.getXmppIP())
                    && this.getXmppDomain().equalsIgnoreCase(serverCorrent.getXmppDomain())
                    && this.getXmppPort() == serverCorrent.getXmppPort()
                    && this.getSipHost().equalsIgnoreCase(serverCorrent.getSipHost())
                    && this.getSipDomain().equalsIgnoreCase(serverCorrent.getSipDomain())
                    && this.getSipPort() == serverCorrent.getSipPort()
                    && this.getAppSrvHost().equalsIgnoreCase(serverCorrent.getAppSrvHost())
                    && this.getAppSrvPort() == serverCorrent.getAppSrvPort()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isEffective() {
        return isEffective;
    }

    public void setEffective(boolean effective) {
        isEffective = effective;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getHowToUseUrl() {
        return howToUseUrl;
    }

    public void setHowToUseUrl(String howToUseUrl) {
        this.howToUseUrl = howToUseUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getStartupPageUrl() {
        return startupPageUrl;
    }

    public void setStartupPageUrl(String startupPageUrl) {
        this.startupPageUrl = startupPageUrl;
    }

    public String getLoginPageUrl() {
        return loginPageUrl;
    }

    public void setLoginPageUrl(String loginPageUrl) {
        this.loginPageUrl = loginPageUrl;
    }

    public boolean isSupportRegisterUser() {
        return isSupportRegisterUser;
    }

    public void setSupportRegisterUser(boolean supportRegisterUser) {
        isSupportRegisterUser = supportRegisterUser;
    }

    public boolean isAutoSwitchUI() {
        return autoSwitchUI;
    }

    public void setAutoSwitchUI(boolean autoSwitchUI) {
        this.autoSwitchUI = autoSwitchUI;
    }

    /**
     * Converts userInput through getServerIdByDomain and stores the result back in the field, so
     * the first read changes it. If the converted value still contains a dot, enterpriseId is
     * returned instead, and that may be null.
     */
    public String getUserInput() {
        String oldUserInput = userInput;
        if (!TextUtils.isEmpty(userInput)) {
            userInput = AkeyChatUtils.getServerIdByDomain(userInput);
            if(userInput.contains(".")){
                if(!TextUtils.isEmpty(enterpriseId)) {
                    Log.i(TAG,"old is "+oldUserInput+",new is "+enterpriseId);
                }
                return enterpriseId;
            }
        }
        // Logs only when the conversion changed a non-empty value.
        if(!TextUtils.isEmpty(userInput)&&!userInput.equals(oldUserInput)){
            Log.i(TAG,"old is "+oldUserInput+",new is "+enterpriseId);
        }
        return userInput;
    }

    /**
     * Also rewrites severData with the new userInput. If severData cannot be parsed, the error is
     * logged and only the field is updated.
     */
    public void setUserInput(String userInput) {
        this.userInput = userInput;
        try {
            JSONObject js = JSON.parseObject(severData);
            js.put("userInput",userInput);
            severData=js.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"setUserInput error ,e is "+e.getMessage());
        }
    }

    /**
     * Returns the main area id when area is null or empty, so callers never get an empty area.
     */
    public String getArea() {

        if (TextUtils.isEmpty(area))
            return DEDAULT_AREA_ID;
        else
            return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNetworkArea() {
        return networkArea;
    }

    public void setNetworkArea(String networkArea) {
        this.networkArea = networkArea;
    }

    public String getAkSmackProtocol() {
        return akSmackProtocol;
    }

    public void setAkSmackProtocol(String akSmackProtocol) {
        this.akSmackProtocol = akSmackProtocol;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getOfficialUrl() {
        return officialUrl;
    }

    public void setOfficialUrl(String officialUrl) {
        this.officialUrl = officialUrl;
    }

    public String getProviderShortName() {
        return providerShortName;
    }

    public void setProviderShortName(String providerShortName) {
        this.providerShortName = providerShortName;
    }

    /**
     * Falls back to the built-in base URL when no red packet URL was loaded or it is empty.
     */
    public String getRedPacketBaseUrl() {
        return TextUtils.isEmpty(mRedPacketBaseUrl)?WEALEDGER_BASE_URL:mRedPacketBaseUrl;
    }

    public void setRedPacketBaseUrl(String s) {
        this.mRedPacketBaseUrl = s;
    }

    /**
     * Returns an empty string in place of null, but keeps an empty value as it is.
     */
    public String getInteralStoreUrl() {
        return mInteralStoreUrl == null ? "" : mInteralStoreUrl;
    }

    public void setInteralStoreUrl(String s) {
        this.mInteralStoreUrl = s;
    }

    public int getFile_encrypt_ver() {
        return file_encrypt_ver;
    }

    public void setFile_encrypt_ver(int file_encrypt_ver) {
        this.file_encrypt_ver = file_encrypt_ver;
    }

    /**
     * Returns an empty string in place of null.
     */
    public String getM61SuoBaseUrl() {
        return m61SuoBaseUrl == null ? "" : m61SuoBaseUrl;
    }

    public void setM61SuoBaseUrl(String m61SuoBaseUrl) {
        this.m61SuoBaseUrl = m61SuoBaseUrl;
    }

    public boolean isSupport_feedback() {
        return support_feedback;
    }

    public void setSupport_feedback(boolean support_feedback) {
        this.support_feedback = support_feedback;
    }

    public String getLicense_key() {
        return license_key;
    }

    public void setLicense_key(String license_key) {
        this.license_key = license_key;
    }

    public boolean isScan() {
        // the stored isScan flag is not consulted; always reported as scanned
        return true;
    }

    /**
     * Besides the field, writes isScan into severData. Parse failures are only logged.
     */
    public void setScan(boolean is) {
        this.isScan = is;
        try {
            JSONObject js = JSON.parseObject(severData);
            js.put("isScan", is);
            severData = js.toJSONString();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"setIsScan error ,e is "+e.getMessage());
        }
    }

    public boolean isSupport_image_check() {
        return support_image_check;
    }

    public void setSupport_image_check(boolean support_image_check) {
        this.support_image_check = support_image_check;
    }

    public String getApp_secret() {
        return app_secret;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }

    public String getAllow_cc_list_type() {
        return allow_cc_list_type;
    }

    public void setAllow_cc_list_type(String allow_cc_list_type) {
        this.allow_cc_list_type = allow_cc_list_type;
    }

    public String getDefault_cc() {
        return default_cc;
    }

    public void setDefault_cc(String default_cc) {
        this.default_cc = default_cc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by callers affect this object.
     */
    public ArrayList<String> getAllow_cc_list() {
        return allow_cc_list;
    }

    public void setAllow_cc_list(ArrayList<String> allow_cc_list) {
        this.allow_cc_list = allow_cc_list;
    }
    public  String getQiniuDumps() {
        return qiniuDumps;
    }

    public  void setQiniuDumps(String qiniuDumps) {
        this.qiniuDumps = qiniuDumps;
    }

    public  String getQiniuDumpBucketName() {
        return qiniuDumpBucketName;
    }

    public  void setQiniuDumpBucketName(String qiniuDumpBucketName) {
        this.qiniuDumpBucketName = qiniuDumpBucketName;
    }

    public  String getQiniuFileBucketName() {
        return qiniuFileBucketName;
    }

    public  void setQiniuFileBucketName(String qiniuFileBucketName) {
        this.qiniuFileBucketName = qiniuFileBucketName;
    }

    public  String getQiniuPublicHtml() {
        return qiniuPublicHtml;
    }

    public  void setQiniuPublicHtml(String qiniuPublicHtml) {
        this.qiniuPublicHtml = qiniuPublicHtml;
    }

    public  String getQiniuFile() {
        return qiniuFile;
    }

    public  void setQiniuFile(String qiniuFile) {
        this.qiniuFile = qiniuFile;
    }

    public  String getQiniuOta() {
        return qiniuOta;
    }

    public  void setQiniuOta(String qiniuOta) {
        this.qiniuOta = qiniuOta;
    }

    public  void setQiniuDownloadUrlPrefix(String qiniuDownloadUrlPrefix) {
        this.qiniuDownloadUrlPrefix = qiniuDownloadUrlPrefix;
    }

    public  String getQiniuDownloadUrlPrefix() {
        return qiniuDownloadUrlPrefix;
    }

    public  void setQiniuUploadUrlPrefix(String qiniuUploadUrlPrefix) {
        this.qiniuUploadUrlPrefix = qiniuUploadUrlPrefix;
    }
    public  String getQiniuUploadUrlPrefix() { return qiniuUploadUrlPrefix;  }

    public String getSipTurnServerHost() {
        return sipTurnServerHost;
    }

    public void setSipTurnServerHost(String sipTurnServerHost) {
        this.sipTurnServerHost = sipTurnServerHost;
    }

    public int getSipTurnServerPort() {
        return sipTurnServerPort;
    }

    public  void setSipTurnServerPort(int sipTurnServerPort) {
        this.sipTurnServerPort = sipTurnServerPort;
    }

    /**
     * Stays null until loads reaches a cloudfs section. After that it is qiniu, aliyun, aws or
     * seaweedfs.
     */
    public String getCloudFS() {
        return cloudFS;
    }

    public void setCloudFS(String cloudFS) {
        this.cloudFS = cloudFS;
    }


    public String getAwsDownloadUrlPrefix() {
        return awsDownloadUrlPrefix;
    }

    public  void setAwsDownloadUrlPrefix(String awsDownloadUrlPrefix) {
        this.awsDownloadUrlPrefix = awsDownloadUrlPrefix;
    }

    public void setAliyunfsFileBucketName(String aliyunfsFileBucketName) {
        this.aliyunfsFileBucketName = aliyunfsFileBucketName;
    }

    public void setAliyunfsEndpoint(String aliyunfsEndpoint ) {
        this.aliyunfsEndpoint = aliyunfsEndpoint;
    }

    public void setAliyunfsDownloadUrlPrefix(String aliyunfsUrl ) {
        this.aliyunfsDownloadUrlPrefix = aliyunfsUrl;
    }
    public  String getAliyunfsEndpoint() {
        return aliyunfsEndpoint;
    }
    public String getAliyunfsFileBucketName() {
        return aliyunfsFileBucketName;
    }
    public String getAliyunfsDownloadUrlPrefix() {
        return aliyunfsDownloadUrlPrefix;
    }

    /**
     * Holds the alternatives built in loads: the primary prefix removed and seaweedfs entries
     * rewritten to the app server address.
     */
    public List<String> getDownloadPrefixList() {
        return downloadPrefixList;
    }

    public void setDownloadPrefixList(List<String> downloadPrefixList) {
        this.downloadPrefixList = downloadPrefixList;
    }

    public List<String> getSupport_proxy_cloudfs_type() {
        return support_proxy_cloudfs_type;
    }

    public void setSupport_proxy_cloudfs_type(List<String> support_proxy_cloudfs_type) {
        this.support_proxy_cloudfs_type = support_proxy_cloudfs_type;
    }
    /**
     * True only when the proxy list exists, cloudFS is non-empty and the list contains it. For
     * example, cloudFS "qiniu" with list ["qiniu","aws"] gives true, while a null list or null
     * cloudFS gives false.
     */
    public boolean isSupportProxy(){
        return !(support_proxy_cloudfs_type==null||TextUtils.isEmpty(cloudFS)) && support_proxy_cloudfs_type.contains(cloudFS);
    }
}
