/*
 * Keeps the app-wide organization tree and the chosen enterprise, and builds the discovery URLs
 * used to find an enterprise's servers. Organization records come from
 * queryOrganizationFromServer, either straight from the configured app server or after first
 * fetching the server config from the current enterprise's discover server.
 * inflateOrganizationData then links parents and children, computes levels and fills
 * organizationMap, which the lookup methods read. Three of the discover methods write the chosen
 * host and port into Server's static temporary discover fields. parseEnterpriseInfo later copies
 * those fields into a new EnterpriseInfo, so a discover call must come before parsing its result.
 * chooseEnterprise then saves that enterprise and announces it on the event bus.
 */
package ak.im.sdk.manager;

import ak.im.module.BoxBean;
import ak.im.module.EnterpriseInfo;
import ak.im.module.OrganizationBean;
import ak.im.module.Server;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ContactComparator;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ak.im.event.EnterpriseTarget;

import io.reactivex.Observable;

import app.res.AppContextHolder;
import app.res.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import io.reactivex.functions.Function;

import retrofit2.Retrofit;

import app.net2.OrganizationApi;

import retrofit2.converter.gson.GsonConverterFactory;

import ak.im.flavor.FlavorConfigKt;

import observer.ResultObserver;

public class OrganizationManager {
    private String TAG = "EnterpriseManager";

    /**
     * Last server passed to parseEnterpriseInfo or setMTmpServer; getTmpServer, getMTmpServer and
     * setMTmpServer all use this one field.
     */
    public Server tmpServer;
    /**
     * Scratch buffer for the recursive getOrganizationListById: names are added while walking up
     * and the buffer is emptied when the walk ends at id "0".
     */
    private ArrayList<String> departmentNames = new ArrayList<>();
    private Context context = AppContextHolder.get();
    /**
     * Loaded from the stored enterprise config when the single instance is built;
     * getCurrentEnterpriseInfo reloads it if it is later null.
     */
    private EnterpriseInfo currentEnterpriseInfo = AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo();
    /**
     * Organization id to record; null until the first inflateOrganizationData call, and the
     * lookups treat null as an empty tree. Later inflates clear and refill this same map.
     */
    private  ConcurrentHashMap<String, OrganizationBean> organizationMap;
    /**
     * Set only at the end of inflateOrganizationData, so initOrganizations keeps fetching until
     * one load has gone through; nothing shown resets it.
     */
    private boolean initialized;

    /**
     * Suffix that applyFlavorDiscoverUrl appends directly to the key, so it must carry its own
     * leading separator. It starts null, and null or empty leaves the discover URL unchanged.
     */
    private  String currentDomain;
    private BoxBean currentBoxBean;
    /**
     * Backed by the holder class, so the instance and its field initializers, which read the app
     * context and the stored enterprise config, are created on the first call; JVM class
     * initialization makes this lazy and thread-safe.
     */
    public static OrganizationManager getInstance() {
        return EnterpriseManagerHolder.instance;
    }

    /**
     * Same as the two-argument form with needSwitchServer true.
     */
    public void chooseEnterprise(EnterpriseInfo info) {
        chooseEnterprise(info,true);
    }

    /**
     * 选择一个企业
     */
    public void chooseEnterprise(EnterpriseInfo info,boolean needSwitchServer) {
        // A null info is ignored and the previous enterprise stays current. Otherwise the steps
        // run in order: record the choice with a timestamp, let AppConfigManager adopt it
        // (switching server when asked), persist the server info, recompute the app data path,
        // save the new server id, and post EnterpriseTarget last, so subscribers see the saved
        // state.
        if (info==null){
            Log.w(TAG,"current info is null do not choose ,use old ");
            return;
        }
        currentEnterpriseInfo = info;
        info.chooseTimestamp = System.currentTimeMillis();
        Log.d("dbgx2","discovery ip is "+info.discoverServerIP);
        AppConfigManager.getInstance().chooseOneEnterprise(info,needSwitchServer);
        AppConfigManager.getInstance().saveServerInfo();
        AppConstants.AppPaths.appDataPath = FileUtil.getAppDataPath();
        AppConfigManager.getInstance().saveNewServerId();
        EventBusUtils.sendEvent(new EnterpriseTarget(info));
    }

    public Boolean judgeProductType() {
        return false;
    }

    /**
     * Number of loaded organizations; 0 before any data has been inflated.
     */
    public int getOrganizationSize(){
        if (organizationMap==null){
            return 0;
        }
        return organizationMap.size();
    }
    private OrganizationManager(){
    }

    private static class EnterpriseManagerHolder {
        private static OrganizationManager instance = new OrganizationManager();
    }

    /**
     * 初始化组织机构数据
     */
    public void initOrganizations(){
        // The fetched list is inflated with isSync false, so the user and group refreshes are
        // posted on the io scheduler rather than run on the thread that delivers the result.
        if (initialized){
            Log.w(TAG,"had init do not need init it again");
            return;
        }
        Observable<ArrayList<OrganizationBean>> organizationsObserver = queryOrganizationFromServer();
        if (organizationsObserver==null){
            Log.w(TAG,"observer is null");
            return;
        }
        organizationsObserver.subscribe(new ResultObserver<ArrayList<OrganizationBean>>() {
            @Override
            public void onNext(ArrayList<OrganizationBean> organizationBeans) {
                inflateOrganizationData(organizationBeans,false);
            }
        });
    }

    /**
     * Rebuilds the tree from a full list. Each pair i<j is compared in both directions, so a child
     * is linked whether it comes before or after its parent, and the parent gains the child's id.
     * Every bean needs non-null mId and mParentId, because equals is called on them; for a
     * duplicate id the later bean stays in the map. Example: with [B(parent A), A(parent "0")],
     * the pair (B, A) takes the second branch and A gains child B.
     */
    public void inflateOrganizationData(ArrayList<OrganizationBean> list,boolean isSync){
        if (list==null){
            Log.w(TAG,"org list is null");
            return;
        }
        // Reuses the existing map but empties it first, so organizations missing from the new list
        // do not remain.
        if (organizationMap ==null){
            organizationMap = new ConcurrentHashMap<>(list.size());
        }else {
            organizationMap.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            OrganizationBean currentOrg = list.get(i);
            for (int j = i + 1; j < list.size(); j++) {
                OrganizationBean org = list.get(j);
                if (org.mParentId.equals(currentOrg.mId)){
                    currentOrg.addChildId(org.mId);
                    org.mParentId = currentOrg.mId;
                }else if (org.mId.equals(currentOrg.mParentId)){
                    org.addChildId(currentOrg.mId);
                    currentOrg.mParentId = org.mId;
                }
            }
            organizationMap.put(currentOrg.mId,currentOrg);
        }
        // Runs as a second pass because calculateLevel looks parents up by id and so needs the map
        // filled first.
        for (OrganizationBean bean : list){
            bean.refreshPinYin();
            calculateLevel(bean);
        }
        OrgDepartmentManger.setDetailOrgNameInList(list);
        initialized = true;
        // With isSync false, a zero-delay timer on the io scheduler runs the user and group
        // refreshes on another thread. With isSync true they run on the calling thread before this
        // method returns.
        if (!isSync) {
            Observable.timer(0L, TimeUnit.SECONDS, Schedulers.io())
                    .map(newValue-> notifyOrganizationsUpdated(newValue)).subscribe();
        }else {
            UserManager.getInstance().notifyOrganizationsDataSetUpdated();
            // 刷新群组中的排序字母
            GroupManager.getInstance().refreshSortLettersAmongGroups();
        }

    }
    /**
     * Returns its input unchanged so it can serve as the timer's map step; it runs the two
     * refreshes in the same order as the synchronous branch.
     */
    private static Long notifyOrganizationsUpdated(Long value) throws Exception{
        UserManager.getInstance().notifyOrganizationsDataSetUpdated();
        GroupManager.getInstance().refreshSortLettersAmongGroups();
        return value;
    }

    /**
     * Returns the depth below a root and stores it on the bean, recursing upward when the parent
     * has no positive level yet. A bean whose parent id is "0", or whose parent is not in the map,
     * returns 0 and its own level is left as it was. For A(parent "0"), B(parent A), C(parent B)
     * with no levels set, C recurses to B and B to A, which returns 0, so B gets 1 and C gets 2.
     * The parent chain is assumed to end, since a cycle would keep recursing.
     */
    private  int calculateLevel(OrganizationBean org){
        if ("0".equals(org.mParentId)) {
            return 0;
        }

        OrganizationBean parent = getOrganizationById(org.mParentId);
        if (parent==null){
            return 0;
        }
        int parentLevel = parent.getLevel();
        if (parentLevel > 0) { // 父节点的level已经计算过了，直接加1即为当前节点的level
            int curLevel = parentLevel + 1;
            org.setLevel(curLevel);
            return curLevel;
        } else { // 父节点的level还没有计算，先递归计算出父节点的level再加1
            parentLevel = calculateLevel(parent);
            int level = parentLevel + 1;
            org.setLevel(level);
            return level;
        }
    }

    /**
     * Scans every entry and keeps those whose mParentId equals parentID, so the cost grows with
     * the whole tree, not with the number of children. Returns an empty list when nothing is
     * loaded.
     */
    private  ArrayList<Object> getChildOrganizations(String parentID) {
        ArrayList<Object> tempList = new ArrayList<>();
        if (organizationMap==null){
            return tempList;
        }
        Iterator iterator = organizationMap.keySet().iterator();
        while (iterator.hasNext()) {
            OrganizationBean org = organizationMap.get(iterator.next());
            if (org.mParentId.equals(parentID)) {
                tempList.add(org);
            }
        }
        return tempList;
    }

    /**
     * Direct children of id, ordered by ContactComparator; passing "0" gives the entries whose
     * parent id is "0", the roots.
     */
    public ArrayList<Object> getOrganizationList(String id){
        ArrayList<Object> childOrganizations = getChildOrganizations(id);
        if (childOrganizations!=null) {
            Collections.sort(childOrganizations, new ContactComparator());
        }
        return childOrganizations;
    }

    public OrganizationBean getOrganizationById(String id){
        if (organizationMap==null){
            return null;
        }
        return organizationMap.get(id);
    }


    public String getDiscoverServerIpById(String discoverKey) {
        StringBuilder path = new StringBuilder();
        path.append("https://");
        if (!discoverKey.contains(".")) {
            Server.setTmpDiscoverUrl(resolveDiscoverHost(discoverKey, ".pro.example"));

            if (FlavorConfigKt.isFlavor("beepchat") || FlavorConfigKt.isFlavor("teleme")) {
                applyFlavorDiscoverUrl(discoverKey);
            }
        } else {
            if (discoverKey.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
                Server.setTmpDiscoverUrl(discoverKey);
            } else {
                Server.setTmpDiscoverUrl(discoverKey);
            }
        }

        path.append(Server.getTmpDiscoverUrl());
        if (!Server.getTmpDiscoverUrl().contains(":")) {
            Server.setTmpDiscoverPort("30149");
            path.append(":").append(Server.getTmpDiscoverPort());
        }
        path.append("/app/");
        Log.d(TAG, "dbg current path is " + path);
        return path.toString();
    }

    public String getDiscoverServerUrl(String discoverKey) {
        if (TextUtils.isEmpty(discoverKey)) {
            Log.w(TAG, " key is empty");
            return "";
        }
        StringBuilder path = new StringBuilder();
        path.append("https://");
        if (!discoverKey.contains(".")) {
            discoverKey = resolveDiscoverHost(discoverKey, ".pro.example");
        } else {
            if (discoverKey.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
            }
        }

        path.append(discoverKey);
        if (!discoverKey.contains(":")) {
            path.append(":").append("30149");
        }
        path.append("/app/");
        Log.d(TAG, "getDiscoverServerUrl path is " + path);
        return path.toString();
    }

    public Observable<BoxBean> discoverBox(String discoverKey,String username) {
        if (TextUtils.isEmpty(discoverKey)) {
            Log.w(TAG, "discover stop key is empty");
            return Observable.empty();
        }
        StringBuilder path = new StringBuilder();
        path.append("https://");
        if (!discoverKey.contains(".")) {
            String host;
            if ("akeychat".equalsIgnoreCase(discoverKey)) {
                host = "alpha.enterprise.example";
            } else if ("yhy".equalsIgnoreCase(discoverKey)) {
                host = "bravo.enterprise.example";
            } else if ("novasky".equalsIgnoreCase(discoverKey)) {
                host = "charlie.enterprise.example";
            } else if ("bhcmi".equalsIgnoreCase(discoverKey)) {
                host = "delta.enterprise.example";
            } else if ("bhisip".equalsIgnoreCase(discoverKey)) {
                host = "echo.enterprise.example";
            } else if ("pomm97".equalsIgnoreCase(discoverKey)) {
                host = "foxtrot.enterprise.example";
            } else if ("liusuotekong".equalsIgnoreCase(discoverKey)) {
                host = "golf.enterprise.example";
            } else if ("qixinxieli".equalsIgnoreCase(discoverKey)) {
                host = "hotel.enterprise.example";
            } else if ("sxjlw".equalsIgnoreCase(discoverKey)) {
                host = "india.enterprise.example";
            } else if ("zhiyin".equalsIgnoreCase(discoverKey)) {
                host = "juliett.app.example";
            } else if ("knownfuture".equalsIgnoreCase(discoverKey)) {
                host = "kilo.enterprise.example";
            } else if ("server5".equalsIgnoreCase(discoverKey)) {
                host = "server5.pro.example";
            } else if ("server3".equalsIgnoreCase(discoverKey)) {
                host = "server3.test.enterprise.example";
            } else {
                host = discoverKey + ".pro.example";
            }
            Server.setTmpDiscoverUrl(host);

            if (FlavorConfigKt.isFlavor("beepchat") || FlavorConfigKt.isFlavor("teleme")) {
                applyFlavorDiscoverUrl(discoverKey);
            }
        } else {
            if (discoverKey.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
                Server.setTmpDiscoverUrl(discoverKey);
            } else {
                Server.setTmpDiscoverUrl(discoverKey);
            }
        }

        path.append(Server.getTmpDiscoverUrl());
        if (!Server.getTmpDiscoverUrl().contains(":")) {
            Server.setTmpDiscoverPort("33150");
            path.append(":").append(Server.getTmpDiscoverPort());
        }
        path.append("/");
        Log.d(TAG, "path is " + path.toString());
        return AkeyChatUtils.discoverBoxNew(path.toString(),username);
    }

    /**
     * Resolves the host and port and sets Server's static fields exactly as
     * getDiscoverServerIpById does, then requests the server config from that URL with
     * "get_server_https". queryOrganizationFromServer makes the same request and parses its result
     * with Server.loads. An empty key emits nothing.
     */
    public Observable<String> discoverServer(String discoverKey) {
        if (TextUtils.isEmpty(discoverKey)) {
            Log.w(TAG, "discover stop key is empty");
            return Observable.empty();
        }
        StringBuilder path = new StringBuilder();
        path.append("https://");
        if (!discoverKey.contains(".")) {
            Server.setTmpDiscoverUrl(resolveDiscoverHost(discoverKey, ".pro.example"));

            if (FlavorConfigKt.isFlavor("beepchat") || FlavorConfigKt.isFlavor("teleme")) {
                applyFlavorDiscoverUrl(discoverKey);
            }
        } else {
            if (discoverKey.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
                Server.setTmpDiscoverUrl(discoverKey);
            } else {
                Server.setTmpDiscoverUrl(discoverKey);
            }
        }

        path.append(Server.getTmpDiscoverUrl());
        if (!Server.getTmpDiscoverUrl().contains(":")) {
            Server.setTmpDiscoverPort("30149");
            path.append(":").append(Server.getTmpDiscoverPort());
        }
        path.append("/app/");
        Log.d(TAG, "dbg current path is " + path.toString());
        return AkeyChatUtils.discoverServerFromRemote(path.toString(), "get_server_https");
    }

    /**
     * Keeps serverObj in tmpServer and copies its enterprise fields into a new EnterpriseInfo. The
     * discover host and port come from Server's static temporary fields, so this must follow the
     * discover call that set them for this server. Null input returns null. An exception is
     * printed and whatever was built so far is returned, which is null if the constructor failed.
     */
    public EnterpriseInfo parseEnterpriseInfo(Server serverObj) {
        EnterpriseInfo enterpriseInfo = null;
        try {
            if (serverObj==null) {
                Log.w(TAG,"info obj is null");
                return null;
            }
            tmpServer = serverObj;
            enterpriseInfo = new EnterpriseInfo(serverObj.getEnterpriseId());
            enterpriseInfo.enterpriseName = (serverObj.getEnterpriseName());
            enterpriseInfo.discoverServerIP = (Server.getTmpDiscoverUrl());
            enterpriseInfo.discoverServerPort = (Server.getTmpDiscoverPort());
            enterpriseInfo.enterpriseLogoUrl = (serverObj.getEnterpriseLogo());
            enterpriseInfo.enterpriseDescription = (serverObj.getEnterpriseDes());
            enterpriseInfo.cloudVendor = (serverObj.getCloudFS());
            enterpriseInfo.uploadUrl = (serverObj.getQiniuUploadUrlPrefix());
            enterpriseInfo.downloadUrlPrefix = (serverObj.getQiniuDownloadUrlPrefix());
            enterpriseInfo.fileBucketName = (serverObj.getQiniuFileBucketName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return enterpriseInfo;
    }

    /**
     * The lookup, sort and type filter run on subscription, not when this method is called, and
     * read organizationMap as it is at that moment.
     */
    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromLocal(String parentId) {
        return Observable.just(parentId)
                .map(e ->getOrganizationList(e))
                .map(objects -> filterOrganizationBeans(objects));
    }

    /**
     * Keeps only OrganizationBean items, in their original order; null or empty input yields a new
     * empty list.
     */
    private static ArrayList filterOrganizationBeans(ArrayList objects) throws Exception{
        if (null == objects) {
            objects = new ArrayList(0);
        }
        ArrayList array = new ArrayList(objects.size());
        if (objects.size() == 0) {
            objects = new ArrayList();
            return objects;
        }
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (!(item instanceof OrganizationBean)) {
                continue;
            }
            array.add(item);
        }
        return array;
    }

    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromServer() {
        StringBuilder url = new StringBuilder();
        url.append("https://");
        Observable<String> stringObservable=null;
        Server info = AppConfigManager.getInstance().getServer();
        if (info==null){
            Log.w(TAG,"info is null,query it again");
            StringBuilder discoverserverUrl  = new StringBuilder();
            discoverserverUrl.append("https://").append(currentEnterpriseInfo.discoverServerIP);
            if (!currentEnterpriseInfo.discoverServerIP.contains(":")){
                discoverserverUrl.append(":").append(currentEnterpriseInfo.discoverServerPort);
            }
            discoverserverUrl.append("/app/");
            stringObservable = AkeyChatUtils.discoverServerFromRemote(discoverserverUrl.toString(),"get_server_https");
        }else {
            url.append(info.getAppSrvHost()).append(":").append(info.getAppSrvPort());
        }
        if (stringObservable!=null){
            return stringObservable.flatMap(new Function<String, Observable<ArrayList<OrganizationBean>>>() {
                @Override
                public Observable<ArrayList<OrganizationBean>> apply(String s) {
                    Log.i(TAG, "server json data:" + 1);
                    Server info = Server.loads(s);
                    if (info == null || !info.isEffective()) {
                        Log.w(TAG, "server is null");
                        return null;
                    }
                    url.append(info.getAppSrvHost()).append(":").append(info.getAppSrvPort());
                    OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url.toString(), AppConfigManager.getInstance().getAccessToken(), false).build();
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(url.toString()).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
                    OrganizationApi api = retrofit.create(OrganizationApi.class);
                    return api.getOrganizations();
                }
            });
        }else {
            url.append("/");
            OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url.toString(), AppConfigManager.getInstance().getAccessToken(), false).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(url.toString()).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
            OrganizationApi api = retrofit.create(OrganizationApi.class);
            return api.getOrganizations();
        }
    }

    /**
     * Falls back to the stored enterprise config whenever the field is null, for example after
     * setmCurrentEnterpriseInfo(null).
     */
    public EnterpriseInfo getCurrentEnterpriseInfo() {
        if (currentEnterpriseInfo==null){
            currentEnterpriseInfo = AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo();
        }
        return currentEnterpriseInfo;
    }

    public void setmCurrentEnterpriseInfo(EnterpriseInfo mCurrentEnterpriseInfo) {
        this.currentEnterpriseInfo = mCurrentEnterpriseInfo;
    }

    /**
     * Walks from id up through parent ids, adding each department name to departmentNames. At id
     * "0", or when nothing is loaded, it returns the collected names reversed into root-first
     * order and empties the buffer. For C(parent B), B(parent A), A(parent "0"), the walk adds C,
     * B, A and returns [A, B, C]. An id missing from the map at any step returns an empty list.
     */
    public ArrayList<String> getOrganizationListById(String id){
        if (organizationMap==null||id.equals("0")){
            Collections.reverse(departmentNames);
            ArrayList<String>  tempList = new ArrayList<>();
            tempList.addAll(departmentNames);
            departmentNames.clear();
            return tempList;
        }else {
            OrganizationBean organizationBean = organizationMap.get(id);
            if (organizationBean==null){
                return new ArrayList<>();
            }
            departmentNames.add(organizationBean.mDepartment);
            return getOrganizationListById(organizationBean.mParentId);
        }
    }

    /**
     * Returns the display name prefixed by its direct parent's, as in "Sales-East". Only one
     * parent level is included. An entry whose parent is not in the map gets just its own name,
     * and an unknown id, or a call before loading, gives "".
     */
    public String getOrgnaizationWithParentById(String id){
        if (organizationMap==null){
            return "";
        }
        OrganizationBean organizationBean = organizationMap.get(id);
        if (organizationBean==null){
            return "";
        }
        OrganizationBean parentOrg = organizationMap.get(organizationBean.mParentId);
        String orgName="";
        if (parentOrg!=null){
            orgName+=parentOrg.getDisplayName()+"-";
        }
        orgName += organizationBean.getDisplayName();
        return  orgName;
    }

    /**
     * True when the key contains a dot, the same test the discover methods use to take a key as a
     * host instead of resolving it through the short-key table.
     */
    public boolean judgeDiscoverKeyToNewID(String discoverKey) {
        boolean isServerID = false;
        if (discoverKey.contains(".")) {
            isServerID = true;
        }
        return isServerID;
    }

    public Boolean changeCurrentDomain() {
        String url = "";
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (currentDomain.equals("")) {
            currentDomain = "";
            return true;
        } else {
            currentDomain = "";
            return false;
        }
    }
    /**
     * 获取子部门数量
     */
    public long getChildOrgCount(String organizationBean) {
        // The argument is a parent id; counts its direct children by the same full-map scan as
        // getOrganizationList, without sorting, and gives 0 before loading.
        ArrayList<Object> tempList = OrganizationManager.getInstance().getChildOrganizations(organizationBean);
        if (tempList == null) return 0;
        return tempList.size();
    }

    /**
     * 获取部门子节点的人员数量
     */
    public int getOrgNodeChildCountExceptForDirectChild(OrganizationBean parentOrg) {
        // Sums mCount over the child ids that inflateOrganizationData recorded on the parent.
        // Every listed id must still be in organizationMap, since the looked-up bean is
        // dereferenced. A null parent gives 0.
        if (parentOrg == null) return 0;
        int totalCount = 0;
        ArrayList<String> childIds = parentOrg.getChildIds();
        for (String childId : childIds) {
            OrganizationBean individualChildNode = OrganizationManager.getInstance().getOrganizationById(childId);
            totalCount += individualChildNode.mCount;
        }
        return totalCount;
    }

    public void setCurrentBoxBean(BoxBean box) {
        this.currentBoxBean = box;
    }

    public BoxBean getCurrentBoxBean() {
        return currentBoxBean;
    }

    public Server getTmpServer() {
        return tmpServer;
    }

    /** The same server, under the name the server choice screen reads and sets it by. */
    public Server getMTmpServer() {
        return tmpServer;
    }

    /**
     * Writes the same field that parseEnterpriseInfo sets, replacing any server remembered there.
     */
    public void setMTmpServer(Server server) {
        tmpServer = server;
    }

    /**
     * Reads the string saved under "enterpriser_info_key" in the private "enterprise_config"
     * preferences. Returns null when nothing is stored or reading throws; an empty string is
     * returned as stored.
     */
    public static String getLocalEnterpriseIPAddress() {
        try {
            SharedPreferences msharedPreferences = AppContextHolder.get().getSharedPreferences("enterprise_config", Context.MODE_PRIVATE);
            String enterpriseipaddress = msharedPreferences.getString("enterpriser_info_key", null);
            if (TextUtils.isEmpty(enterpriseipaddress)) {
            }
            return enterpriseipaddress;
        } catch (Exception em2) {
            em2.printStackTrace();
            return null;
        }
    }

    /**
     * Ids not in the list, compared case-insensitively, have the tmp discover URL replaced by id
     * plus currentDomain when it is set. Listed ids keep the host already set. Duplicate entries have no effect
     * because only contains() is used.
     */
    private void applyFlavorDiscoverUrl(String id) {
        String domain = currentDomain;
        String[] server = {"cy", "lixin", "libo", "qy", "yingfeng", "huage", "chao", "biwan8", "fx", "mechat",
                "888999", "m588", "WT88", "qianyi", "w588", "smh", "a655655", "jz", "OK8899", "quanmin", "lb99",
                "vip666", "bh", "hhyl888", "YY", "lc6869", "mx888", "shanghai518", "zq888", "sx",
                "xf", "DACHUI", "qq123", "jj88", "bs99", "bs99", "kkk888", "xm168", "516888",
                "a666", "C998", "CS1080", "dz", "LH", "m6688", "qx", "wyy", "YLY", "fa888", "178",
                "678999", "71552", "okw666", "ss8888", "vip8888", "www666", "y60020", "akeychat",
                "71552os", "a556556", "a666os", "a688688", "bhos", "biwan8os", "c998os",
                "chaoos", "ck888os", "cs1080os", "csos", "cyos", "df666os", "fa888os", "h678os",
                "jzos", "kkk888os", "lb99os", "lc6869os", "lhos", "liboos", "lixinos", "m588os",
                "mbos", "mechatos", "mixin5os", "mixin7os", "mx888os", "okw666os", "qyos", "smhos",
                "ss8888os", "sxos", "w588os", "www666os", "wyyos", "xfos", "y60020os", "ylyout", "ylyxjp",
                "yyos", "yyos2", "zq888os","server5",
                "ck888", "ck888os", "df666", "df666os", "18768", "18768os",
                "mixyan88", "mb", "mbos", "50458", "50458os", "yc", "ycos",
                "678999os", "888999os", "DACHUIos", "dzos", "m6688os", "mixyan88os",
                "OK8899os", "quanminos", "shanghai518os", "ss8888os", "w588os", "xm168os",
                "h678","cd888",
                "fxos","yingfengos",
                "nh1311","nh1311os",
                "hyc","hycos",
                "ds888","ds888os"
        };
        // Lowercases every entry on each call so the case-insensitive check becomes a plain
        // contains. With currentDomain ".d.example" and the unlisted id "Abc", the URL becomes
        // "Abc.d.example": the id keeps its case and the domain is appended with no separator.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < server.length; i++) {
            list.add(server[i].toLowerCase());
        }
        if (!TextUtils.isEmpty(domain) && !list.contains(id.toLowerCase())) {
            Server.setTmpDiscoverUrl(id + domain);
        }
    }

    /**
     * 获取服务器地址
     */
    private String resolveDiscoverHost(String id, String suffix){
        // Maps a short key to a host through a fixed case-insensitive table and otherwise appends
        // suffix to the key as given. Only the "server5" entry includes a port, which makes
        // callers skip their default port. For example "Xyz" with ".pro.example" gives
        // "Xyz.pro.example", keeping the key's case.
        if("akeychat".equalsIgnoreCase(id)){
            id = "alpha.enterprise.example";
        }else if("yhy".equalsIgnoreCase(id)){
            id = "bravo.enterprise.example";
        }else if("novasky".equalsIgnoreCase(id)){
            id = "charlie.enterprise.example";
        }else if("bhcmi".equalsIgnoreCase(id)){
            id = "delta.enterprise.example";
        }else if("bhisip".equalsIgnoreCase(id)){
            id = "echo.enterprise.example";
        }else if("pomm97".equalsIgnoreCase(id)){
            id = "foxtrot.enterprise.example";
        }else if("liusuotekong".equalsIgnoreCase(id)){
            id = "golf.enterprise.example";
        }else if("qixinxieli".equalsIgnoreCase(id)){
            id = "hotel.enterprise.example";
        }else if("sxjlw".equalsIgnoreCase(id)){
            id = "india.enterprise.example";
        }else if("zhiyin".equalsIgnoreCase(id)){
            id = "juliett.app.example";
        }else if("knownfuture".equalsIgnoreCase(id)){
            id = "kilo.enterprise.example";
        }else if("server5".equalsIgnoreCase(id)){
            id = "server5.pro.example:30349";
        }else if("server3".equalsIgnoreCase(id)){
            id = "server3.test.enterprise.example";
        }else if("shangjia".equalsIgnoreCase(id)){
            id = "shangjia.pro.example";
        }else{
            id = id + suffix;
        }
        return id;
    }
}
