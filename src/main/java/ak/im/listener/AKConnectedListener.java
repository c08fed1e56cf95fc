/*
 * Brings the app to a logged-in, synced state each time a new XMPP connection comes up.
 * newConnection logs the login type and opens the database on a first login, and drops out early
 * for a background connect. Otherwise it queries the key bundle and hands off to syncAfterLogin,
 * which loads local data (groups on a worker thread) while configuration steps run, then syncs all
 * data, sessions and feedback sessions and posts the event-bus events the rest of the app waits
 * on. After that it checks the server against an authorization service with host and API
 * fallbacks, and on a reconnect may stop the foreground service once the app stays in the
 * background. State is shared through static flags on AKApplication and the manager singletons,
 * and loadLocalData flips the had-login flag, so the order of reads and writes of that flag
 * matters.
 */
package ak.im.listener;

import app.handler.CloudFileUploader;
import app.handler.UploadCallback;
import app.handler.XmppExecutor;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.NewAuthInfoResult;
import ak.im.module.RestfulResult;
import ak.im.module.User;
import ak.im.receiver.KeepLiveReceiver;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.EmoticonManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.IntentManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.ReOperationManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EmotionUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.push.AKPushManager;
import app.smack.LoginErrorInfo;
import app.smack.ReliabilityRegisterIQ;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ak.im.event.EventTypeBase;
import event.FeedbackSyncDoneEvent;
import event.LocalDataLoadedEvent;
import event.LoginCompleteEvent;
import event.ModeChangeEvent;
import event.OnlineStartedEvent;
import event.ReconnectSyncDoneEvent;
import event.ReloginSyncingEvent;
import event.SessionSyncDoneEvent;
import event.SyncAllDoneEvent;
import ak.im.event.TimedBackEvent;

import io.reactivex.Observable;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import app.net2.AuthApi;

import ak.im.rx.CheckPointGroup;
import ak.im.rx.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import listener.BaseConnectionListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.pjsip.pjsua2.app.VoIpManager;

import io.reactivex.functions.Function;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import observer.ResultObserver;

public class AKConnectedListener extends BaseConnectionListener {

    private String logTag = "AKConnectedListener";
    /**
     * Context given at construction; used for the database helper, the message manager, workflow
     * data and the kill-self broadcast, while other calls go through AppContextHolder.get().
     */
    private Context context;

    public AKConnectedListener(Context context) {
        this.context = context;
    }

    /**
     * Initializes the VoIP stack on the io scheduler and observes the result on the main thread.
     * zis counts attempts: a failure with zis 0 retries once with 1, and a second failure is only
     * logged, so there are at most two init calls per outside call. The outer catch only covers
     * errors thrown while building the chain; init failures arrive in onError.
     */
    @SuppressLint("CheckResult")
    private void initPjsip(final int zis) {
        Log.i(logTag, "start pjsip");
        try {
            Observable.just(zis).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer i) throws Exception {
                    VoIpManager.getInstance().init(AppContextHolder.get());
                    return i;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Integer>() {

                @Override
                public void onError(Throwable e) {
                    Log.i(logTag, "init pjsip failed ,error is " + e.getMessage());
                    if (zis == 0) {
                        initPjsip(1);
                    }
                }

                @Override
                public void onNext(Integer trg) {
                    Log.i(logTag, "init pjsip end " + trg);
                }
            });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Uploads the original and thumbnail avatar images saved before sign-up, and only when both
     * temp paths are valid; otherwise it does nothing. The uploader reports each file by order
     * name: numorder_1 stores the original URL on the current user, and numorder_2 stores the
     * thumb URL, deletes both temp files, sends the public info update with type 1 and then runs
     * syncAfterLogin. Failures are only logged, so the temp files stay and no sync starts from
     * this path.
     */
    private void uploadAvatarBeforeSignUp(final XMPPConnection connection, final boolean appHadLogin) {
        // The user object is captured once and mutated by the callbacks, so both URL setters land
        // on the same instance that the type 1 update sends.
        User userMe = UserManager.getInstance().getUserMe();
        final String originName = FileUtil.getAvatarTempImageNameBeforeSignUp();
        final String thumbName = FileUtil.getAvatarTempImageNameForThumbBeforeSignUp();
        if (FileUtil.checkPathValid(originName) && FileUtil.checkPathValid(thumbName)) {
            Uri originUri = Uri.fromFile(new File(originName));
            Uri thumbUri = Uri.fromFile(new File(thumbName));
            Uri[] uploadfile = new Uri[]{originUri, thumbUri};
            CloudFileUploader cloudFileUploader = new CloudFileUploader(AppContextHolder.get(), uploadfile, new UploadCallback() {
                @Override
                public void onFailure(Exception exception) {
                    if (exception != null) exception.printStackTrace();
                    Log.w(logTag, "oops terrible");
                }

                @Override
                public void onProcess(long currentSize, long totalSize) {
                    Log.i(logTag, "onProgress......");
                }

                @Override
                public void onSuccess(String nameInOrder, String url) {
                    // Returned URLs pass through getRealUrl before being stored; a null order name
                    // or any other name is ignored.
                    String realUrl = GlideImageManager.getInstance().getRealUrl(url);
                    if (nameInOrder != null) {
                        if (nameInOrder.equals("numorder_1")) {
                            userMe.setHeadImgOrignal(realUrl);
                            Log.i(logTag, "get uplaod avatarUrl origin url:" + realUrl);
                        } else if (nameInOrder.equals("numorder_2")) {
                            Log.i(logTag, "get uplaod avatarUrl thumb url:" + realUrl);
                            userMe.setHeadImgThumb(realUrl);
                            FileUtil.deleteFile(originName);
                            FileUtil.deleteFile(thumbName);
                            UserManager.getInstance().updateUserPublicInfo(userMe, 1, null);
                            syncAfterLogin(connection, appHadLogin);
                        }
                    }
                }
            });
            cloudFileUploader.exec();
        }
    }

    /**
     * 返回true表示可以继续，false表示中断
     */
    private boolean waitForForeground() throws InterruptedException {
        if (!AKApplication.isAppInBackground)
            return true;

        //每隔3秒查看一次
        Thread.sleep(3000);
        return !AKApplication.isAppInBackground;
    }

    /**
     * Checks the current server against an authorization endpoint until a verdict sets the checked
     * flag, after which calls return at once. count picks the path: 0 and 1 use the white-server
     * API on the new OSS host, and anything above 1 uses the older auth-info API on the old host.
     * Example: count 0 gets code 133137, waits authfallbackinterval minutes and calls with 1; a
     * second 133137 either moves to count 2 (old API) when oldauthfallbackenable is on, or shows
     * the conflict screen with reason 901.
     */
    private void checkAuthInfo(final int count) {
        if (AKApplication.getCheckedAuthInfo()) return;
        Log.i(logTag, "start check auth");
        String ES = AppConfigManager.getInstance().getServer().getEnterpriseId();
        String XMPPIP = AppConfigManager.getInstance().getServer().getXmppIP();
        String dis = "https://" + OrganizationManager.getInstance().getCurrentEnterpriseInfo().discoverServerIP + "/app/get_server_https";
        String resource = AppConfigManager.getInstance().getResource();
        String version = AppConfigManager.getInstance().getVersion();
        // The params map is only sent on the new-API branch; the old branch passes the same five
        // values as separate arguments.
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", ES);
        params.put("serverIp", XMPPIP);
        params.put("discoveryServerAddress", dis);
        params.put("deviceId", resource);
        params.put("appVersion", version);
        if (count > 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("https://");
            builder.append(AppConfigManager.getInstance().getOssCenterHost());
            // A fresh OkHttp client and Retrofit instance are built on each call, bound to the old
            // host and the current access token.
            OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(builder.toString(), AppConfigManager.getInstance().getAccessToken(),
                    false).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(builder.toString()).client(client).addCallAdapterFactory
                    (RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
            Observable<RestfulResult> observable = retrofit.create(AuthApi.class).getAuthInfo(ES, XMPPIP, dis, resource, version);
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<RestfulResult>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    AkeyChatUtils.logException(e);
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", "5006");
                            put("msg", "e:" + e.getMessage());
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    Log.w(logTag, "get_auth_info url request failed");
                    if (NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHost())
                        checkAuthInfo(0);
                }

                @Override
                public void onNext(RestfulResult trg) {
                    AKApplication.setCheckedAuthInfo(true);
                    // Return code 133137 is handled as an illegal server: the conflict screen
                    // opens with reason 901 and the server description, or the built-in warning
                    // text when the description is empty. SINGLE_TOP keeps a repeat start from
                    // stacking another copy when that screen is already on top.
                    if (trg.getReturnCode() == 133137) {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5002");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        Log.w(logTag, "illegal server " + XMPPIP);
                        Intent intent = new Intent();
                        intent.setClass(AKApplication.getTopActivity(), UserConflictActivity.class);
                        intent.putExtra("reason", 901);
                        intent.putExtra("description", TextUtils.isEmpty(trg.getDescription()) ? StringUtils2.getStrByResId
                                (StringIds.illegal_server_warnning) : trg.getDescription());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        AppContextHolder.get().startActivity(intent);
                    } else {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5004");
                                put("msg", "code:" + trg.getReturnCode() + ",res:" + trg.getDescription());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }
                    AppConfigManager.getInstance().saveNewOssCenterHost();
                }
            });
        } else {
            String url = "https://" + AppConfigManager.getInstance().getOssCenterHostNew();
            // The new host is read separately from the old one, so host switches on either branch
            // do not affect the other.
            OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url,
                    AppConfigManager.getInstance().getAccessToken(),
                    false).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(url).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();
            Observable<NewAuthInfoResult> observable = retrofit.create(AuthApi.class).checkWhiteServer(params, AKCAppConfiguration.instance.ossNew());
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<NewAuthInfoResult>() {
                // Same retry rule as the old branch: with a physical network and a successful
                // new-host switch, the check restarts at count 0; otherwise it stays unmarked.
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", "5005");
                            put("msg", "e:" + e.getMessage());
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    if (NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHostNew())
                        checkAuthInfo(0);
                }

                @Override
                public void onNext(NewAuthInfoResult trg) {
                    Log.i(logTag, "RestfulResult :" + JSON.toJSONString(trg) + ",times:" +
                            count);
                    AppConfigManager.getInstance().saveNewOssCenterHostNew();
                    if (trg.getReturnCode() == 133137) {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5000");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        // A first rejection is not final: after authfallbackinterval minutes the
                        // check runs again with count 1. The timer uses RxJava's default
                        // computation scheduler, so the retry is set up off the main thread.
                        if (count == 0) {
                            Observable.timer(AKCAppConfiguration.instance.authfallbackinterval(), TimeUnit.MINUTES)
                                    .subscribe(new ResultObserver<Long>() {
                                        @Override
                                        public void onNext(Long aLong) {
                                            Log.debug(logTag, "do it");
                                            checkAuthInfo(1);
                                        }
                                    });
                        } else {
                            // On a second rejection the old API gets the last word when enabled;
                            // otherwise the check is marked done and the illegal-server screen is
                            // shown directly.
                            if (AKCAppConfiguration.instance.oldauthfallbackenable()) {
                                Log.debug(logTag, "do it");
                                checkAuthInfo(2);
                            } else {
                                Log.debug(logTag, "do it");
                                AKApplication.setCheckedAuthInfo(true);
                                Log.w(logTag, "illegal server " + XMPPIP);
                                Intent intent = new Intent();
                                intent.setClass(AKApplication.getTopActivity(), UserConflictActivity.class);
                                intent.putExtra("reason", 901);
                                intent.putExtra("description", TextUtils.isEmpty(trg.getDescription()) ? StringUtils2.getStrByResId
                                        (StringIds.illegal_server_warnning) : trg.getDescription());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                AppContextHolder.get().startActivity(intent);
                            }
                        }
                    } else {
                        // Any other return code ends the checking as accepted; only the code and
                        // description are logged.
                        AKApplication.setCheckedAuthInfo(true);
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5003");
                                put("msg", "code:" + trg.getReturnCode() + ",res:" + trg.getDescription());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }
                }
            });
        }
    }

    /**
     * Runs the post-login pipeline on the calling thread, joining the local group load and
     * checking each XmppExecutor step for success right after execute. A failed full sync, or
     * outside feedback login a failed session sync, returns early, so none of the later events
     * (SessionSyncDoneEvent, OnlineStartedEvent, LoginCompleteEvent) are posted and push is not
     * registered from here. appHadLogin chooses whether local data is loaded; appHadLoginBefore
     * chooses the relogin-only steps.
     */
    private void syncAfterLogin(final XMPPConnection connection, final boolean appHadLogin) {
        long currentTime = System.currentTimeMillis();
        // Read before loadLocalData runs, because loadLocalData calls setAppHadLogin(true).
        // appHadLoginBefore therefore reflects the state before this connection, so reconnect-only
        // steps (ReloginSyncingEvent, ReconnectSyncDoneEvent, login status 2) still tell a first
        // login from a relogin.
        boolean appHadLoginBefore = AKApplication.isAppHadLogin();
        AKApplication.setBnOffLine(false);
        ExecutorService executorService = null;
        Future<?> future = null;
        // Only a first login loads local data; the executor exists just to load groups alongside
        // the configuration steps below, and both variables stay null on a relogin.
        if (!appHadLogin) {
            executorService = Executors.newSingleThreadExecutor();
            future = loadLocalData(executorService);
            ChannelManager.getSingleton().loadArticlesFromServer();
        }
        AppConfigManager.getInstance().setLoginByFeedBack(AppConfigManager.getInstance().isLoginByFeedBack(), true);
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        appConfigManager.queryMasterDevice();
        UserManager.getInstance().addPresenceListener();
        appConfigManager.saveLoginConfig();
        appConfigManager.backupData();
        appConfigManager.getUserHadOpenReadStatus();
        OrganizationManager.getInstance().initOrganizations();
        // Joins the group-loading task before syncing, so the remote sync does not overlap the
        // local group load. A failure in that task is only printed, and the single-thread executor
        // is shut down in every case so its thread does not linger.
        if (!(future == null || executorService == null)) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            } finally {
                executorService.shutdown();
            }
        }
        Log.debug(logTag, "cost all dev time " + (System.currentTimeMillis() - currentTime));
        // The metric is logged only when the after-SASL checkpoint was running, which is why a
        // null group is skipped.
        CheckPointGroup v200_sync_1 = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_AFTERSASL_BEOFORESYNC");
        if (v200_sync_1 != null) {
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                put("t", "3");
                put("tt", v200_sync_1.total2() + "");
                put("l", AKCDiscoverInstance.Companion.getCurrentLocation());
            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.getValue());
        }
        // The full sync gets appHadLogin, not appHadLoginBefore, and a failure ends the pipeline
        // here.
        XmppExecutor ex = new XmppExecutor(()->syncAllData(appHadLogin), "sync-all");
        ex.execute();
        if (!ex.isSuccess()){
            Log.w(logTag, "sync-all-failed");
            return;
        }
        UserManager.getInstance().checkRequestAddFriend();
        long currentTime2 = System.currentTimeMillis();
        Log.i(logTag, "after sync-all,time diff:" + (currentTime2 - currentTime));
        EventBusUtils.sendEvent(new SyncAllDoneEvent());
        // Login status 2 and ReloginSyncingEvent only follow a reconnect; status goes back to 0
        // further down once sessions are synced.
        if (appHadLoginBefore) {
            AppConfigManager.getInstance().setLoginStatus(2);
            EventBusUtils.sendEvent(new ReloginSyncingEvent());
        }
        WorkflowManager.Companion.getInstance().initWorkflowData(context);
        // Feedback login skips the regular session sync; its sessions come from the feedback sync
        // below.
        if (!AppConfigManager.getInstance().isLoginByFeedBack()) {
            XmppExecutor ex2 = new XmppExecutor(()->syncMessages(), "sync-all-message");
            ex2.execute();
            if (!ex2.isSuccess()){
                Log.w(logTag, "sync message failed");
                return;
            }
        }
        CheckPointGroup v201_sync_1 = AKCCheckPoint.endCheckActionSinglePoint
                ("CHECKPOINT_LAUNCH_TO_SESSIONSYNC_DONE");
        if (v201_sync_1 != null) {
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                {
                    put("t", "4");
                    put("tt", v201_sync_1.total2() + "");
                    put("l", AKCDiscoverInstance.Companion.getCurrentLocation());
                }
            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.getValue());
        }
        if (AppConfigManager.getInstance().supportFeedback()) {
            int firstAppVeisonCode = AKApplication.getAppVersionCode();
            int LastVei = AppConfigManager.getInstance().getMMKV().getInt(AppConstants.appVersionCodeKey, 0);
            // True only on an upgrade from one of the two listed version codes, and never for the
            // feedback master. Example: stored 12280 with a larger current code on a non-master
            // account gives true; stored 12280 equal to current, or stored 0 on a fresh install,
            // gives false.
            boolean needPullAllSessionForFeedback = LastVei < firstAppVeisonCode && (LastVei == 12280 || LastVei == 12289) && !AppConfigManager.getInstance().isFeedBackMaster();
            // The feedback sync result is not checked, so its failure does not stop the rest of
            // the flow.
            new XmppExecutor(() -> syncFeedbackSession(needPullAllSessionForFeedback), "sync-all-feedback").execute();
        }
        long currentTime3 = System.currentTimeMillis();
        Log.i(logTag, "after sync-all-msg,time diff:" + (currentTime3 - currentTime2));
        Log.i(logTag, "send session sync finish event");
        AppConfigManager.getInstance().setLoginStatus(0);
        // Normal mode runs when feedback login is off or feedback is unsupported; only feedback
        // login on a server that supports feedback takes the branch below.
        if (!AppConfigManager.getInstance().isLoginByFeedBack() || !AppConfigManager.getInstance().supportFeedback()) {
            // The feedback contact is kept only for non-master accounts on servers with feedback;
            // otherwise it is removed.
            if (AppConfigManager.getInstance().supportFeedback() && !AppConfigManager.getInstance().isFeedBackMaster()) {
                User feedbackUser = UserManager.getInstance().loadFeedBackUser();
                UserManager.getInstance().addOneUserIntoContacters(feedbackUser);
            } else {
                UserManager.getInstance().removeFeedbackUser();
            }
            AppConfigManager.getInstance().updateAndInitReportBean();
            EventBusUtils.sendEvent(new SessionSyncDoneEvent());
            if (AKApplication.isCoreServiceRunning()) {
                EventBusUtils.sendEvent(new EventTypeBase("start_online"));
            } else {
                EventBusUtils.sendEventStick(new EventTypeBase("start_online"));
            }
            AppConstants.lastVersionInfo = AppConfigManager.getInstance().getServer().getEnterpriseId();
            try {
                // The catch only covers setting up the timer; the share-based friend add itself
                // runs later on an io thread.
                Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(AKConnectedListener::addFriendFromShare);
            } catch (Exception exception) {
                AkeyChatUtils.logException(exception);
            }
            initPjsip(0);
            Log.i(logTag, "callback running in thread:" + Thread.currentThread().getName());
            MessageManager.getInstance().checkLocalMessage();
            // On a first login, messages that checkMessageList returns for the current user's JID
            // are deleted by unique id on a zero-delay timer, so the pipeline goes on meanwhile.
            if (!appHadLoginBefore) {
                Observable.timer(0, TimeUnit.MILLISECONDS).subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onNext(Long trg) {
                        long lnow = System.currentTimeMillis();
                        List<ChatMessage> l = MessageManager.getInstance().checkMessageList(UserManager.getInstance().getUserMe().getJID());
                        for (IMMessage cm : l) {
                            MessageManager.getInstance().delMessageByUniqueId(cm.getUniqueId());
                        }
                        Log.i(logTag, "check time is " + (System.currentTimeMillis() - lnow));
                    }
                });
            }
            registerPush(connection);
            if (appHadLoginBefore) {
                EventBusUtils.sendEvent(new ReconnectSyncDoneEvent());
            }
            ReOperationManager.getIntance().startReOperationList();
            EventBusUtils.sendEvent(new OnlineStartedEvent());
            // Pings start only after push registration and the online events, with 30 as the
            // interval argument.
            XMPPConnectionManager.ConnectionState.getInstance().startPing(30L);
            // Read before the putInt below overwrites it with the current code, so it still holds
            // the code from the previous run; the feedback check above relies on the same order.
            int oldVersionCode = appConfigManager.getMMKV().getInt(AppConstants.appVersionCodeKey, 0);
            Log.i(logTag, "devq app old version is " + oldVersionCode);
            // Phone visibility is forced off (type 16 update) when the user allows showing the
            // number and either isSign holds or the app just upgraded from an older code with a
            // 2.6.3 version name. Example: a lower stored code, version 2.6.3 and the allow flag
            // set give the reset even when isSign is false.
            if (AppConfigManager.getInstance().isAllowShowNumberToFriendByUser() && (appConfigManager.isSign() || (oldVersionCode < AKApplication.getAppVersionCode() && appConfigManager.getVersion().startsWith("2.6.3")))) {
                Log.i(logTag, "update UPDATE_SHOW_PHONE_SWITCH ,reason is " + AppConfigManager.getInstance().isAllowShowNumberToFriendByUser() + "," + appConfigManager.isSign() + "," + appConfigManager.getVersion());
                User userMe = UserManager.getInstance().getUserMe();
                userMe.setShowPhoneNumber("false");
                UserManager.getInstance().updateUserPublicInfo(userMe, 16, null);
            }
            // Only the normal branch stores the current code; the feedback branch leaves the old
            // value, so the version checks see it again on the next run.
            appConfigManager.getMMKV().putInt(AppConstants.appVersionCodeKey, AKApplication.getAppVersionCode());
            EventBusUtils.sendEventStick(new LoginCompleteEvent());
        } else {
            // Switches the UI mode, marks the app online and puts the feedback user in contacts
            // before deciding whether to open its chat.
            EventBus.getDefault().post(new ModeChangeEvent("feedback"));
            AppConfigManager.getInstance().setOnline(true);
            User user = UserManager.getInstance().loadFeedBackUser();
            UserManager.getInstance().addOneUserIntoContacters(user);
            boolean isClick = false;
            if (IntentManager.getSingleton().getCurrentChatIntent() != null && "feedback"
                    .equals(IntentManager.getSingleton().getCurrentChatIntent().props.get("message.prop.chattype"))) {
                isClick = true;
            }
            Log.i(logTag, "doLoadDataAndSyncAndOther isFeedback " + AppConfigManager.getInstance().isFeedbackModel()
                    + ",isClick:" + isClick);
            // Evaluated as (isFeedbackModel && !appHadLoginBefore) || isClick. A chat intent that is
            // already open on feedback always reopens the screen, even on a relogin.
            if (AppConfigManager.getInstance().isFeedbackModel() && !appHadLoginBefore || isClick) {
                // Clears the pending chat intent, then opens the feedback screen from the top
                // activity with the feedback user's name.
                IntentManager.getSingleton().setCurrentChatIntent(null);
                AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), user.getName(), "", null);
            }
            EventBusUtils.sendEvent(new FeedbackSyncDoneEvent());
            // Registers push with isLogin true and sends the reliability IQ, the counterpart of
            // registerPush in the normal branch.
            sendPushRegistration(connection, true);
        }
    }

    /**
     * Arms a wake-up alarm on the elapsed-realtime clock that fires KeepLiveReceiver 5 seconds
     * from now and then every 5 seconds. The same request code and intent make getBroadcast yield
     * a matching PendingIntent, so cancel clears an earlier schedule first and repeated calls do
     * not stack alarms.
     */
    private void initKeepAliveAlarm() {
        try {
            AlarmManager alarmMgr = (AlarmManager) AppContextHolder.get().getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr == null) {
                Log.w(logTag, "alar mgr is null");
                return;
            }
            Intent intent = new Intent(AppContextHolder.get(), KeepLiveReceiver.class);
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT
            // alone.
            PendingIntent pi = PendingIntent.getBroadcast(AppContextHolder.get(), 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent
                            .FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            // Start time is 5000 ms ahead on the same clock as the alarm type; e.g. with
            // elapsedRealtime 120000 the first fire is at 125000 and later ones follow every 5000
            // ms.
            long current = 5 * 1000 + SystemClock.elapsedRealtime();
            alarmMgr.cancel(pi);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, current,
                        pi);
            }
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, current, 5 * 1000,
                    pi);
        } catch (Exception e) {
            Log.e(logTag, "initKeepAliveAlarm alarmMgr set error , " + e.getMessage());
        }
        Log.debug(logTag, "initKeepAliveAlarm success");
    }

    /**
     * 加载本地数据
     */
    private Future<?> loadLocalData(final ExecutorService executorService) {
        long currentTIme = System.currentTimeMillis();
        AppConfigManager.getInstance().loadPrivacyConfig();
        AppConfigManager.getInstance().loadSecurityConfig();
        AppConfigManager.getInstance().loadServersFromDB();
        if (AppConfigManager.getInstance().isSupportABKey() && AppConfigManager.getInstance().isScanABKey()) {
            AKeyManager.getInstance().scanABKeyTest();
        }
        UserManager.getInstance().initLocalFriends();
        long localContacterTime = System.currentTimeMillis();
        Log.i(logTag, "load local contacters ,time diff:" + (localContacterTime - currentTIme));
        AKeyManager.getInstance().matchASKey();
        if (!AppConfigManager.getInstance().isLoginByFeedBack()) {
            MessageManager.getInstance().initTempSessionData();
            UserManager.getInstance().initLocalStrangers();
        }
        RoleManager.getInstance().initLocalRoles();
        EmoticonManager.Companion.getInstance().initlize();
        long localStrangerTime = System.currentTimeMillis();
        Log.i(logTag, "load local strangers ,time diff:" + (localStrangerTime - localContacterTime));
        Future<?> voidFuture = executorService.submit(() -> initLocalGroups());
        long locadataTime = System.currentTimeMillis();
        Log.i(logTag, "load local data ,time diff:" + (locadataTime - currentTIme));
        EventBusUtils.sendEvent(new LocalDataLoadedEvent());
        // From here on newConnection treats later connections as relogins, skipping database setup
        // and login-type logging.
        AKApplication.setAppHadLogin(true);
        ChannelManager.getSingleton().init();
        BotManager.getSingleton().init();
        EmotionUtil.initAKEmotionData();
        AppConfigManager.getInstance().loadSimpleData();
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(new ResultObserver<Long>() {
            @Override
            public void onNext(Long longtime) {
                MessageManager.getInstance().updateMessagesByLogin();
                MessageManager.getInstance().countDataBySession();
            }
        });
        return voidFuture;
    }

    /**
     * 同步数据
     */
    private static int syncAllData(boolean isHadLogin) {
        return SyncManager.getSingleton().syncAll(isHadLogin);
    }

    /**
     * 同步会话
     */
    private static int syncMessages() {
        return SessionManager.getInstance().syncSession(true);
    }

    /**
     * needPullAllSession comes from the version-upgrade check in syncAfterLogin.
     */
    private static int syncFeedbackSession(boolean needPullAllSession) {
        return SessionManager.getInstance().syncFeedbackSession(needPullAllSession);
    }

    /**
     * Shaped as an RxJava Consumer of Long so it can serve as a method reference for the
     * zero-delay timer; the tick value is ignored.
     */
    private static void addFriendFromShare(Long trg) throws Exception {
        AkeyChatUtils.addFriendFromShareInfo();
    }

    /**
     * Runs on loadLocalData's single-thread executor; feedback login skips the group load and only
     * logs the timing.
     */
    private void initLocalGroups() {
        /**
         * 本地获取群数据
         */
        long loadGroupTime = System.currentTimeMillis();
        if (!AppConfigManager.getInstance().isLoginByFeedBack()) {
            GroupManager.getInstance().initGroupLocal();
        }
        Log.i(logTag, "init local groups ,time diff:" + (System.currentTimeMillis() -
                loadGroupTime));
    }

    /**
     * Wrapped by XmppExecutor in newConnection; a failed query stops the connection flow before
     * any sync.
     */
    private static int queryKeyBundle() {
        return AKeyManager.getInstance().queryMyKeyBundle();
    }

    /**
     * Runs on an io thread from newConnection and returns trg unchanged on every path. It does
     * nothing while a VoIP call is active; otherwise it loops on waitForForeground, which ends
     * only once the app has stayed in the background across a 3-second wait. It then rechecks the
     * call and the last VoIP message age, and when needed turns off the foreground flags, marks
     * the auto-close and broadcasts AKCoreService.killSelfAction.
     */
    private Object autoStopFrontTask(ChatMessage lastV, String trg) throws Exception {
        if (VoIpManager.getInstance().getmCurrentCall() != null) {
            return trg;
        }
        boolean canGo = true;
        do {
            canGo = waitForForeground();
        } while (canGo);
        if (VoIpManager.getInstance().getmCurrentCall() != null) {
            return trg;
        }
        boolean needStop = false;
        if (lastV != null) {
            // Age is DateUtils.getRightTime() minus the message timestamp, compared with
            // stopFrontTaskTime in the same units; e.g. timestamp 1000, now 9000, threshold 5000
            // gives 8000 >= 5000, so the task stops. With no message it stops as well.
            long sendt = Long.parseLong(lastV.getTimestamp());
            needStop = DateUtils.getRightTime() - sendt >= AKCAppConfiguration.instance
                    .stopFrontTaskTime();
        } else {
            needStop = true;
        }
        if (needStop) {
            Log.i(logTag, "auto stop front task");
            AppConfigManager.getInstance().setOpenForeground(false);
            AppConfigManager.getInstance().setHadStartForeground(false);
            AppConfigManager.getInstance().setHadAutoCloseFrontTask(true);
            context.sendBroadcast(new Intent(AKCoreService.killSelfAction));
        }
        return trg;
    }

    /**
     * Opens the per-account database and hands the one helper to each manager that stores data, so
     * it must run before any of them reads or writes; newConnection calls it before the sync. The
     * old and current usernames are both passed to initDBHelper along with 105. The checkpoint
     * timing is logged in finally, so failures are timed too.
     */
    private void initDatabase() {
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_INITDB");
        String serverName = AppConfigManager.getInstance().getUsername();
        String oldserverName = AppConfigManager.getInstance().getOldUsername();
        DataBaseHelper.initDBHelper(context, oldserverName, serverName, 105);
        DataBaseHelper mDbhelper = DataBaseHelper.getDataBaseHelper();
        try {
            UserManager.getInstance().initDbhelper(mDbhelper);
            GroupManager.getInstance().initDbHelper(mDbhelper);
            NoticeManager.getInstance().init(mDbhelper);
            MessageManager.getInstance().init(context, mDbhelper);
            SessionManager.getInstance().init(mDbhelper);
            AppConfigManager.getInstance().initDBHelper(mDbhelper);
            AppLockHolder.Companion.getInstance().initDbhelper(mDbhelper);
        } catch (SQLiteFullException e) {
            //sdcard空间不足的提示
            XMPPConnectionManager.ConnectionState.getInstance().setDoLogin(false);
            EventBusUtils.sendEvent(new LoginErrorInfo(910,
                    StringUtils2.getStrByResId(StringIds.sdcard_no_enough_space)));
            throw e;
        } finally {
            CheckPointGroup checkPoint = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_INITDB");
            if (checkPoint != null) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", "1");
                        put("tt", checkPoint.total2() + "");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.getValue());
            }
        }
    }

    /**
     * Normal-mode push registration, with isLogin false.
     */
    private void registerPush(final XMPPConnection connection) {
        sendPushRegistration(connection, false);
    }

    /**
     * Registers push with the server, then sends a ReliabilityRegisterIQ with the add action over
     * this connection. Any exception is only logged; if the first call throws, the IQ is not sent.
     */
    private void sendPushRegistration(final XMPPConnection connection, boolean isLogin) {
        try {
            AKPushManager.Companion.getInstance().maybeRegisterPushToServer(isLogin);
            connection.sendStanza(new ReliabilityRegisterIQ("add"));
        } catch (Exception t) {
            t.printStackTrace();
            Log.d(logTag, "add push error");
        }
    }

    /**
     * Called for each new connection and runs the whole login flow on the calling thread. hadLogin
     * is read once and reused, so a first connection stays a first login throughout even after
     * loadLocalData sets the flag.
     */
    @Override
    public void newConnection(XMPPConnection connection) {
        AppConfigManager.getInstance().setBoxOffLine(false);
        boolean hadLogin = AKApplication.isAppHadLogin();
        // Login-type metrics are logged only on a first login. Feedback login wins over one-key
        // login with a token, which wins over login categories 1, 2 and 3, each logged with its
        // own e value; other categories log nothing.
        if (!hadLogin) {
            try {
                if (AppConfigManager.getInstance().isLoginByFeedBack()) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "7");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (!TextUtils.isEmpty(AppConfigManager.getInstance().oneKeyLoginToken) && AppConfigManager
                        .getInstance().isOneKeyLogin()) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "1");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (AppConfigManager.getInstance().getLoginCategory() == 1) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "5");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (AppConfigManager.getInstance().getLoginCategory() == 2) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "6");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (AppConfigManager.getInstance().getLoginCategory() == 3) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "3");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MessageManager.getInstance().getTranslateContentLogMap().clear();
        SessionManager.getInstance().clearTipsMap();
        // Cleared after the login-type check above, which reads it, so that check must stay before
        // this line.
        AppConfigManager.getInstance().oneKeyLoginToken = "";
        // Database setup runs only on a first login; a relogin reuses the helpers already handed
        // to the managers.
        if (!hadLogin) initDatabase();
        // A connection made in the background with no ready activity, while leaving is allowed and
        // not ignored, only arms the keep-alive alarm, marks isLaunching and registers push, then
        // returns without any sync.
        if (AKApplication.isAppInBackground && !AKApplication.isActivityReady && AKCAppConfiguration
                .instance.canLeave() && !AppConfigManager.getInstance().isIgnoreCanLeave()) {
            initKeepAliveAlarm();
            AKApplication.isLaunching = true;
            AKPushManager.Companion.getInstance().maybeRegisterPushToServer();
            Log.i(logTag, "back connect,drop sync");
            return;
        }
        // A background connect that gets past the check above still posts TimedBackEvent with
        // leaveTime.
        AKApplication.isActivityReady = false;
        AKApplication.isLaunching = false;
        if (AKApplication.isAppInBackground) {
            EventBusUtils.sendEvent(new TimedBackEvent(false, AKCAppConfiguration.instance.leaveTime()));
        }
        // The per-step segment of the login checkpoint is timed only when that checkpoint is
        // active.
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN", "per");
        }
        XmppExecutor q = new XmppExecutor(()-> queryKeyBundle(), "query-key-bundle");
        q.execute();
        // Without a key bundle the flow stops before sync and the auth check.
        if (!q.isSuccess()){
            Log.w(logTag, "query-key-bundle failed");
            return;
        }
        AppConfigManager.getInstance().loadLicenseInfoFromServer();
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN", "per");
        }
        // The sign-up upload reports through callbacks; its thumb callback also calls
        // syncAfterLogin, apart from the call right below.
        if (AppConfigManager.getInstance().isSignUp()) {
            uploadAvatarBeforeSignUp(connection, hadLogin);
        }
        syncAfterLogin(connection, hadLogin);
        // Current VoIP messages are checked only on a reconnect, or on a relogin while the main
        // activity exists.
        if (AKApplication.isReconnecting || (hadLogin && AKApplication.isMainActivityExist()))
            MessageManager.getInstance().chechkCurrentVoipMessage(AppContextHolder.get());
        AppConfigManager.getInstance().queryRemoteServerStatus();
        XMPPConnectionManager.ConnectionState.setmVerifyCode("");
        // The auth check always starts at count 0, the new API, and returns at once if an earlier
        // call already reached a verdict.
        checkAuthInfo(0);
        AppConfigManager.getInstance().uploadBlackListToServer(null);
        // The foreground-task check below runs only on a reconnect on Android O and above, and
        // only if the task has not already been auto-closed.
        if (!AKApplication.isReconnecting || Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                AppConfigManager.getInstance().isHadAutoCloseFrontTask()) {
            return;
        }
        try {
            ChatMessage lastV = MessageManager.getInstance().getLastVoipMessage();
            boolean needStop = false;
            if (lastV != null) {
                // A non-numeric timestamp throws NumberFormatException here, which the catch below
                // logs, so no stop is scheduled.
                long sendt = Long.parseLong(lastV.getTimestamp());
                needStop = DateUtils.getRightTime() - sendt >= AKCAppConfiguration.instance
                        .stopFrontTaskTime();
            } else {
                needStop = true;
            }
            // Passing lastV lets autoStopFrontTask redo the same age test after its wait, where a
            // call started during the wait still cancels the stop; the foreground-started flag is
            // required only here.
            if (needStop && AppConfigManager.getInstance().isHadStartForeground()) {
                Observable.just("").map(val -> autoStopFrontTask(lastV, val))
                        .subscribeOn(Schedulers.io()).subscribe();
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }
}
