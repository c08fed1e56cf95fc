/*
 * Acts as a relay page that receives one of three inputs and passes it on to MainActivity or
 * straight to its target: an intent forwarded from inside the app, a deep link carrying encrypted
 * report parameters, or a share from another app. onCreate picks the branch. The internal branch
 * replays the embedded intent through a PendingIntent, while the other branches end in
 * openMainActivity. For shared files, the stream URI is resolved to a path and prepared on an io
 * thread by prepareSharedFile, and the result comes back on the main thread. launchIntent and
 * hasOpenReport are set in onCreate and read by openMainActivity, so they must be assigned before
 * any call to it.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.OpenReportData;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ImageNameUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.alibaba.fastjson.JSON;

import app.res.StringIds;

import java.lang.ref.WeakReference;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import ak.crypto.AesCipher;

import observer.ResultObserver;

/**外部分享、内部跳转的中转页*/
public class JumpActivity extends OldActivity {
    /**
     * The intent being relayed. It starts as the incoming intent and is replaced by the embedded
     * intent when the user is not logged in; openMainActivity attaches the shared path to it as
     * EXTRA_STREAM.
     */
    Intent launchIntent;
    /**
     * Set only when the deep link carried a complete, decryptable report payload that was stored
     * in AppConfigManager; reset to false at each onCreate.
     */
    boolean hasOpenReport;

    /**
     * Routes the relayed intent. When logged in and AppConfigManager reports isLoginByFeedBack,
     * the intent is handled in place (report check or outside-intent handling) and MainActivity is
     * not started; otherwise MainActivity starts with the whole launchIntent under
     * enter_main_activity_purpose_key.
     */
    private void openMainActivity(String path,boolean hasOpenReport){
        Intent intent=new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(!TextUtils.isEmpty(path)){
            // The path goes onto launchIntent rather than onto the MainActivity intent, so it
            // reaches MainActivity nested inside the purpose extra.
            launchIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            Log.i("JumpActivity", "check got path-final:" + path);
        }
        Log.i("JumpActivity", "action is " + launchIntent.getAction());
        if(AKApplication.isAppHadLogin()&& AppConfigManager.getInstance().isLoginByFeedBack()){
            if(hasOpenReport){
                AkeyChatUtils.checkReportAfterLogin(getIBaseActivity(),true);
            }else {
                AkeyChatUtils.handleOutsideIntent(launchIntent,this);
            }
        }else {
            intent.putExtra("enter_main_activity_purpose_key", launchIntent);
            // Finishing right away with a zero transition keeps this relay page out of the back
            // stack and free of any animation.
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }

    }

    /**
     * Returns the same path it received. HEIC images are passed to ImageNameUtil.changeImageToJpg
     * first, and a failure there is only logged, so the share still proceeds. Runs on an io thread
     * because it can block.
     */
    private static String prepareSharedFile(String intentType, String path) throws Exception {
        if(!TextUtils.isEmpty(intentType)){
            if(intentType.startsWith("image/")){
                if(path.toLowerCase().endsWith(".heic")){
                    try {
                        Log.i("JumpActivity", "deal heic file:" + path);
                        ImageNameUtil.changeImageToJpg(path);
                    } catch (Exception e) {
                        Log.i("JumpActivity", "deal heic file failed:" + e.getMessage());
                    }
                }
            }
        }
        // 已登录时最多等待10秒连接可用
        int i=0;
        // Polls once per second, so at most about ten seconds pass. The loop ends at once if the
        // user is not logged in, and the path is still returned if the connection never becomes
        // effective.
        while(!XMPPConnectionManager.ConnectionState.getInstance().isEffective()&&i<10&&AKApplication.isAppHadLogin()){
            i++;
            Thread.sleep(1000);
        }
        return path;
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("JumpActivity", "onCreate");
        // The title feature must be requested before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();
        hasOpenReport=false;
        // An intent embedded under this extra marks an internal jump.
        Intent loginIntent = launchIntent.getParcelableExtra("anVtcF9pbnRlbnQ=");
        // The embedded intent is kept only when it names an explicit component in this app's own
        // package; anything else is treated as an ordinary external launch.
        if (loginIntent != null && (loginIntent.getComponent() == null || !getPackageName().equals(loginIntent.getComponent().getPackageName()))) {
            loginIntent = null;
        }
        if (loginIntent != null) {//内部跳转进来的intent
            // URI grant flags are cleared, so replaying the intent never passes on read, write,
            // persistable or prefix URI permissions.
            loginIntent.setFlags(loginIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            try {
                if (AKApplication.isAppHadLogin()) {
                    finish();
                    //先关闭当前的activity，再将intent放进pendingIntent中send
                    try {
                        String intentType = loginIntent.getStringExtra("message.prop.chattype");
                        // type ends up holding the conversation partner id: the group for group
                        // chats, the user for feedback or single chats, and empty otherwise.
                        String type = "";
                        if ("group".equals(intentType))
                            type = loginIntent.getStringExtra("aim_group");
                        else if("feedback".equals(intentType) || "single".equals(intentType))
                            type = loginIntent.getStringExtra("aim_user");
                        if (!TextUtils.isEmpty(type)){
                            // Finishes the first open chat page whose partner equals type, so the
                            // replayed intent does not land on top of an existing page for the
                            // same chat.
                            for (WeakReference<Activity> noticeActivity: AKApplication.getActivityList()){
                                if (noticeActivity.get() instanceof BaseChatActivity){
                                    BaseChatActivity baseChatActivity = (BaseChatActivity)noticeActivity.get();
                                    Log.debug("JumpActivity","lwx with is "+type+",activity with "+baseChatActivity.getWith());
                                    if (type.equals(baseChatActivity.getWith())){
                                        baseChatActivity.finish();
                                        break;
                                    }
                                }
                            }
                        }
                        PendingIntent pendingIntent = null;
                        // FLAG_IMMUTABLE is available from API 23 (M), so older versions use
                        // FLAG_UPDATE_CURRENT alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pendingIntent = PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        }else {
                            pendingIntent = PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        pendingIntent.send();
                    }catch (PendingIntent.CanceledException e){
                        e.printStackTrace();
                    }
                } else {
                    // Not logged in: the embedded intent becomes launchIntent and is handed to
                    // MainActivity inside the purpose extra.
                    launchIntent = loginIntent;
                    openMainActivity(null,hasOpenReport);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.w("JumpActivity", "handle internal intent");
            // Internal jumps never fall through to the deep-link and share handling below.
            return;
        }
        Uri dataUri = launchIntent.getData();
        if(dataUri != null){
            String type = dataUri.getQueryParameter("type");
            // An openreport link carries phoneNum and serverId encrypted with AES-GCM under the
            // report key, nonce and associated data, plus ccc as the timestamp and url as the
            // agent id.
            if(!TextUtils.isEmpty(type) && "openreport".equals(type) ){
                String phoneNum = dataUri.getQueryParameter("phoneNum");
                String loginName = dataUri.getQueryParameter("serverId");
                String timeStamp = dataUri.getQueryParameter("ccc");
                try {
                    loginName = AesCipher.decryptGcm(loginName, AKCAppConfiguration.instance.ReportGCMKey(), AKCAppConfiguration.instance.ReportGCMNonce(), "AKeyReport");
                    phoneNum = AesCipher.decryptGcm(phoneNum, AKCAppConfiguration.instance.ReportGCMKey(), AKCAppConfiguration.instance.ReportGCMNonce(), "AKeyReport");
                }catch (Exception e){
                    e.printStackTrace();
                    loginName = null;
                    phoneNum = null;
                }

                String agentId = dataUri.getQueryParameter("url");
                if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(agentId)){
                    // The login name is lower-cased and trimmed, and the current time from
                    // TimeUtils.getRightTime is stored alongside it.
                    OpenReportData openReportData = new OpenReportData(loginName.toLowerCase().trim(),phoneNum,timeStamp,agentId,TimeUtils.getRightTime(), false,0);
                    AppConfigManager.getInstance().setOpenReportData(openReportData,true);
                    Log.debug("JumpActivity","OpenReportData:"+ JSON.toJSONString(openReportData));
                    hasOpenReport = true;
                }
            }
        }

        final String type = launchIntent.getType();
        final Uri uri= (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A text-typed share with no stream, or an empty one, needs no file preparation and is
        // passed on as is.
        if(type != null && type.contains("text") && (uri == null
                || TextUtils.isEmpty(uri.toString()))){
            openMainActivity(null,hasOpenReport);
            Log.w("JumpActivity", "we think it is txt share action");
            return;
        }
        // Any other intent without a stream, including a bare deep link, goes straight on.
        if(uri==null){
            Log.w("JumpActivity", "is other intent");
            openMainActivity(null,hasOpenReport);
            return;
        }
        Log.i("JumpActivity","check got path-before:"+uri.getPath() + ",type is " + type);
        // Resolves the stream URI to a file path, prepares it off the main thread, then opens
        // MainActivity with the result. A progress dialog shows from subscription until completion
        // or error, and on error MainActivity is not opened.
        AkeyChatUtils.getFilePathByUri(this, uri).map(path->prepareSharedFile(type, path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        getIBaseActivity().showPGDialog(null,LocalizedStringUtil.getString(activityContext,StringIds.please_wait));
                    }

                    @Override
                    public void onNext(String s) {
                        openMainActivity(s,hasOpenReport);
                    }
                });
    }

}
