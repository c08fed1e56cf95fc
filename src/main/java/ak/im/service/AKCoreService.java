package ak.im.service;

import ak.bluetooth.ble.AsimCoreService;
import ak.im.event.LoginType;
import ak.im.receiver.StopServiceReceiver;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.db.EncryptedDatabaseHelper;
import app.handler.SendUnstableChatCtrlHandler;
import app.res.AppConstants;
import app.smack.AKSASLMechanism;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;

/**
 * The app's core service: started at launch, boot and by the keep-alive job, and bound by the chat
 * screens, which send the unstable-chat control messages through its AsimCoreService binder. A
 * killSelfAction broadcast stops it; serviceCreated tells whether it is running.
 */
public class AKCoreService extends Service {
    public static final String killSelfAction = "ak.im.service.AKCoreService.killSelf." + AppConstants.pid;
    public static volatile boolean serviceCreated = false;

    private static final String TAG = "AKCoreService";
    private StopServiceReceiver stopServiceReceiver;
    private UnStableChatStatusReceiver unStableChatStatusReceiver;

    private final AsimCoreService.Stub binder = new AsimCoreService.Stub() {
        @Override
        public void make_unstablechat_call(String from, String to, String chatId) {
            sendCtrlMessage(from, to, chatId, "launch_unstablechat_in");
        }

        @Override
        public void unstablechat_accept(String from, String to, String chatId) {
            sendCtrlMessage(from, to, chatId, "launch_unstablechat_accept");
        }

        @Override
        public void unstablechat_hangup(String from, String to, String chatId) {
            sendCtrlMessage(from, to, chatId, "launch_unstablechat_cancle");
        }

        @Override
        public void unstablechat_heart(String from, String to, String chatId) {
            sendCtrlMessage(from, to, chatId, "unstablechat_heart");
        }

        @Override
        public void unstablechat_config(String from, String to, String chatId) {
            sendCtrlMessage(from, to, chatId, "launch_unstablechat_config");
        }

        @Override
        public void unstablechat_destroy(String from, String to, String chatId) {
            sendCtrlMessage(from, to, chatId, "destroy_unstatblechat_in");
        }
    };

    private static void sendCtrlMessage(String from, String to, String chatId, String type) {
        Log.i(TAG, "send unstable chat ctrl " + type + " to " + to + ", id:" + chatId);
        Message message = UnstableChatManager.getIntance().getUnStableChatCtrlMessage(chatId, to, from, type);
        MessageManager.addHandlerIntoSender(new SendUnstableChatCtrlHandler(message));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "on create");
        stopServiceReceiver = new StopServiceReceiver(this);
        register(stopServiceReceiver, new IntentFilter(killSelfAction));
        unStableChatStatusReceiver = new UnStableChatStatusReceiver();
        register(unStableChatStatusReceiver, new IntentFilter(AppConstants.unstableChatCallStateAction));
        register(exitReceiver, new IntentFilter(AppConstants.stopServiceAction));
        EventBusUtils.register(this);
        serviceCreated = true;
    }

    /**
     * The sign-in presenter found the account's server: connect and log in off the main thread. The
     * outcome reaches the sign-in form as a LoginErrorInfo, or as LoginCompleteEvent once synced.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(LoginType event) {
        Log.i(TAG, "login " + event.getLoginType());
        AKSASLMechanism.initContext(this, AKSASLMechanism.LoginParams.newBuilder().setResource(AppConfigManager.getInstance().getResource())
                .setIsManualLogin("manual_login".equals(event.getLoginType())).setLoginType(event.getLoginType()));
        XMPPConnectionManager.getInstance().reconnect(true);
    }

    /**
     * An exit (sign-out) hands its last steps to the running service (AppContextHolder.sendStopService):
     * delete the user's files and database and forget the user name and password as asked, stop, then
     * start the app again or end the process.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            AppConfigManager config = AppConfigManager.getInstance();
            if (intent.getBooleanExtra("stop_service_need_clear_data", false)) {
                FileUtil.deleteFile(FileUtil.getUserRootPath());
                FileUtil.deleteFile(FileUtil.getSandBoxPath());
                FileUtil.deleteFile(FileUtil.getDownloadPath(context));
                if (!TextUtils.isEmpty(config.getUsername())) FileUtil.deleteFile(EncryptedDatabaseHelper.getEncryptedDatabasePath(context, config.getUsername()));
            }
            if (intent.getBooleanExtra("stop_service_need_clear_username", false)) config.setUsername(null);
            if (intent.getBooleanExtra("stop_service_need_clear_pwd", false)) {
                config.setPassword(null);
                config.setEncryptedPassword(null);
            }
            config.saveLoginConfig();
            stopSelf();
            Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent.getBooleanExtra("need_restart", false) && start != null) {
                startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            if (intent.getBooleanExtra("need_kill_process", false)) android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    // The actions carry this process's pid and are sent by the app only.
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "on start command");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A toast the app's parts ask for (the call screens among them), shown over whichever screen is up. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ak.im.event.ToastEvent event) {
        String text = event.message != null ? event.message : ak.im.utils.LocalizedStringUtil.getString(this, event.messageRes);
        android.widget.Toast.makeText(this, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "on destroy");
        serviceCreated = false;
        EventBusUtils.unregister(this);
        unregisterReceiver(stopServiceReceiver);
        unregisterReceiver(unStableChatStatusReceiver);
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
