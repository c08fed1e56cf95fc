package ak.im.utils;

import java.util.ArrayList;
import ak.im.module.AKBot;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import ak.im.module.AKChannel;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.ui.activity.IBaseActivity;
import android.net.Uri;
import android.provider.Settings;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.File;
import ak.im.module.AKTopic;
import ak.im.module.AppAction;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.ComplainActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.ImageActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.ApprovalNotificationActivity;
import ak.im.ui.activity.NewUserInfoActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.VoterActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.WorkflowSelectActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.content.ActivityNotFoundException;
import android.hardware.SensorEvent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import app.res.AppConstants;
import app.res.ColorRes2;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.ColorRes;
import androidx.core.content.FileProvider;
import app.res.StringIds;
import java.util.HashMap;
import java.util.Map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import app.res.AppContextHolder;

import java.util.List;
import java.util.Locale;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.ReviewInfoActivity;
import ak.im.ui.activity.VoteInfoActivity;

/**
 * App-wide helpers of the chat screens and managers: names and JIDs of special accounts,
 * permissions, sizes, language and error logging.
 */
public class AkeyChatUtils {

    private static final String TAG = "AkeyChatUtils";

    /** The user name of the app's own customer-service assistant. */
    public static final String AKEY_ASSISTANT_NAME = "customerservice";

    /**
     * An observer of a request kept until the app is online again (an auto-join request from a
     * shared link); it holds its subscription so the request can be dropped.
     */
    public abstract static class PendingRequestObserver<T> implements io.reactivex.Observer<T> {
        public io.reactivex.disposables.Disposable disposable;

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            disposable = d;
        }

        @Override
        public void onComplete() {
        }
    }

    /** The observer of the pending group auto-join that GroupManager finishes once online. */
    public static PendingRequestObserver<String> autoJoinObserver;

    /** Purpose of a send that started outside the app (a share into it). */
    public static final String PURPOSE_OUTSIDE_SEND = "outside_send";

    public static void logException(Throwable e) {
        if (e == null) return;
        Log.e(TAG, "catch exception:" + e.getMessage(), e);
    }

    /** Whether a name or JID is the assistant account. */
    public static boolean isAKeyAssistant(String nameOrJid) {
        return AKEY_ASSISTANT_NAME.equals(StringUtils2.getUserNameByJid(nameOrJid));
    }

    /**
     * Single and group chats load their history by sequence number; every other chat type still
     * uses the old loading by time.
     */
    public static boolean useOldLoadMsg(String chatType) {
        return !"single".equals(chatType) && !"group".equals(chatType);
    }

    /**
     * Saves a copy of the message's attachment where the user finds it: images and videos under
     * the pictures folder, other files in the download folder. An image not on this device yet is
     * downloaded first. The outcome is shown as a toast.
     */
    public static void saveAsMsgAttachment(ChatMessage message) {
        io.reactivex.Observable.fromCallable(() -> {
            Attachment att = message.getAttachment();
            String src = att == null ? null : att.getSrcUri();
            if (!FileUtil.checkPathValid(src) && ChatMessage.CHAT_IMAGE.equals(message.getType())
                    && FileUtil.downloadImageSource(message)) {
                src = FileUtil.getImgPath(message);
            }
            if (!FileUtil.checkPathValid(src)) throw new java.io.FileNotFoundException("no local attachment of " + message.getUniqueId());
            String type = message.getType();
            boolean media = ChatMessage.CHAT_IMAGE.equals(type) || ChatMessage.CHAT_VIDEO.equals(type);
            String dir = media ? FileUtil.getSaveAttachImagePath() : FileUtil.getDownloadPath(AppContextHolder.get());
            String dest = FileUtil.generateAFileWithoutRepeatName(dir + FileUtil.getFileName(src));
            FileUtil.copyFile(new File(src), dest);
            return dest;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(dest -> {
                    String type = message.getType();
                    int hint = ChatMessage.CHAT_IMAGE.equals(type) ? StringIds.image_has_saved_as
                            : ChatMessage.CHAT_VIDEO.equals(type) ? StringIds.video_has_saved_as
                            : ChatMessage.CHAT_AUDIO.equals(type) ? StringIds.audio_has_saved_as : StringIds.file_has_saved_as;
                    showToast(LocalizedStringUtil.getString(AppContextHolder.get(), hint) + " " + dest);
                }, e -> {
                    Log.w(TAG, "save as failed: " + e.getMessage());
                    showToast(StringIds.file_save_as_fail);
                });
    }

    /**
     * Long press on a member in a group's attention grid: offers to add the member to the group's
     * special attention list, or to take the member off it when already there.
     */
    public static void doAddOrCancelSpecialAttentionOperation(java.util.ArrayList<ak.im.module.AKeyMenuOperation> operations,
                                                              User user, Activity activity, ak.im.module.Group group) {
        String name = user.getName();
        com.alibaba.fastjson.JSONArray attention = group.getmAttentionList();
        String token = activity.getClass().getSimpleName();
        ak.im.sdk.manager.GroupManager gm = ak.im.sdk.manager.GroupManager.getInstance();
        if (attention != null && attention.contains(name)) {
            operations.add(new ak.im.module.AKeyMenuOperation(LocalizedStringUtil.getString(activity, StringIds.cancel_attention_list),
                    () -> gm.cancelGroupMemebrIntoSpecialAttentionList(group, name, token)));
        } else {
            operations.add(new ak.im.module.AKeyMenuOperation(LocalizedStringUtil.getString(activity, StringIds.add_attention_list),
                    () -> gm.addGroupMemebrIntoSpecialAttentionList(group, name, token)));
        }
        String[] names = new String[operations.size()];
        for (int i = 0; i < names.length; i++) names[i] = operations.get(i).getmName();
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            dialog.dismiss();
            operations.get(which).doOperation();
        }).show();
    }

    /** Offers the image file at path to the phone's other apps (the system share sheet). */
    public static void shareToPhone(String path, Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, getUriByFileProvider(activity, new File(path)));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }

    /**
     * A thumbnail of the picture at path, at most 240 by 240, written to the cache folder; its path
     * with the picture's own width and height, or null when the picture cannot be read.
     */
    public static ak.im.module.AKImageInfo generateAKImageThumb(String path) {
        int[] size = BitmapHelper.readBitmapSize(path);
        if (size[0] <= 0 || size[1] <= 0) return null;
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inSampleSize = Math.max(1, Math.max(size[0], size[1]) / 480);
        Bitmap thumb = BitmapHelper.zoomBitmap(android.graphics.BitmapFactory.decodeFile(path, o), 240, 240);
        String thumbPath = FileUtil.getGlobalCachePath() + "thumb_" + System.currentTimeMillis() + "_" + new File(path).getName();
        if (!BitmapHelper.saveImage(thumb, thumbPath)) return null;
        return new ak.im.module.AKImageInfo().setWidth(size[0]).setHeight(size[1]).setThumbnailPath(thumbPath);
    }

    /** A tap on a previewed picture hides the title and the bottom bar and lets it use the whole screen. */
    public static void hideTitleAfterImageClick(android.view.View title, android.view.View bottom, Activity activity) {
        title.setVisibility(android.view.View.GONE);
        if (bottom != null) bottom.setVisibility(android.view.View.GONE);
        android.view.Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The next tap brings the title and the bottom bar back with the window's saved bar look. */
    public static void displayTitleAfterImageClick(android.view.View title, android.view.View bottom, Activity activity,
                                                   int uiVisibility, int navigationBarColor, int statusBarColor) {
        title.setVisibility(android.view.View.VISIBLE);
        if (bottom != null) bottom.setVisibility(android.view.View.VISIBLE);
        android.view.Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(uiVisibility);
        window.setNavigationBarColor(navigationBarColor);
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * The web page another app shares through the AKey share action ("ak-data", a Base64-encoded
     * Akeychat.AKWebShare) as a message to with, in a chat of chatType.
     */
    public static ChatMessage generateAKShareMsgByIntent(String with, String chatType, Intent intent) {
        return ak.im.sdk.manager.MessageManager.generateOneWebShareMessage(intent.getStringExtra("ak-data"), chatType, with);
    }

    /** Asks again for the storage permissions the album needs (the media ones from Android 13 on). */
    public static io.reactivex.Observable<Boolean> getRequestWriteAndReadPermissionsAgain(com.tbruyelle.rxpermissions2.RxPermissions rxPermissions) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? rxPermissions.request("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
                : rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * After signing in from a report link: opens the report page the link named and forgets it.
     * finish closes the screen that asked.
     */
    public static void checkReportAfterLogin(IBaseActivity base, boolean finish) {
        ak.im.module.OpenReportData report = AppConfigManager.getInstance().getOpenReportData();
        if (report != null && !TextUtils.isEmpty(report.getUrl())) {
            startWebActivityForReport(report.getUrl(), base.getActivity());
            AppConfigManager.getInstance().setOpenReportData(null, true);
        }
        if (finish) base.getActivity().finish();
    }

    /**
     * A share from another app while signed in: the chat list opens to pick where it goes
     * (outside_send, or the AKey share action), carrying the shared stream and text along.
     */
    public static void handleOutsideIntent(Intent launchIntent, Activity activity) {
        Intent intent = new Intent(launchIntent);
        intent.setClass(activity, ak.im.ui.activity.RecentChatListActivity.class);
        String purpose = "com.cipherchat.bonchat.ak_share_action".equals(launchIntent.getAction())
                ? launchIntent.getAction() : PURPOSE_OUTSIDE_SEND;
        intent.putExtra("purpose", purpose);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The local path of a shared uri: the file itself when the uri names one, otherwise a copy of
     * its content in the cache folder.
     */
    public static io.reactivex.Observable<String> getFilePathByUri(Context context, Uri uri) {
        return io.reactivex.Observable.fromCallable(() -> {
            String path = FileUtil.getPath(context, uri);
            if (FileUtil.checkPathValid(path)) return path;
            String name = uri.getLastPathSegment() == null ? "shared" : new File(uri.getLastPathSegment()).getName();
            String dest = FileUtil.getGlobalCachePath() + System.currentTimeMillis() + "_" + name;
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new java.io.FileNotFoundException(uri.toString());
                FileUtil.copyFile(in, dest);
            }
            return dest;
        });
    }

    public static boolean judgeThePermission(String permission) {
        Context context = AppContextHolder.get();
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether a saved login category is one this customized build does not offer: builds that sign
     * in by AKey ID (default category 2) have no phone logins (categories 1 and 3).
     */
    public static boolean needClearLoginTypeForCustomized(int loginType) {
        return ak.im.flavor.FlavorConfigKt.getDefaultLoginCategory() == 2 && (loginType == 1 || loginType == 3);
    }

    public static boolean isOutsideSend(String purpose) {
        return PURPOSE_OUTSIDE_SEND.equals(purpose);
    }

    public static String getBotJid(String botName) {
        if (botName == null || botName.contains("@")) return botName;
        return botName + AKBot.BOT_SPLIT + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    public static String getChannelJid(String channelName) {
        if (channelName == null || channelName.contains("@")) return channelName;
        return channelName + AKChannel.CHANNEL_SPLIT + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /** The server id of a known domain (this server's or a friend server's); any other value comes back as it is. */
    public static String getServerIdByDomain(String value) {
        String id = AppConfigManager.getInstance().getServerIdByDomain(value);
        return id == null ? value : id;
    }

    /** The phone with its country code in front, without the "+". */
    public static String getWholePhone(String countryCode, String phone) {
        String cc = countryCode == null ? "" : countryCode.replace("+", "");
        return cc + phone;
    }

    /**
     * A phone shown as "+code number". country is [name, code, region]; without a code the phone
     * is shown as it is.
     */
    public static String newShowPhone(String phone, List<String> country) {
        if (TextUtils.isEmpty(phone) || country == null || country.size() < 2 || TextUtils.isEmpty(country.get(1))) {
            return phone;
        }
        String cc = country.get(1).replace("+", "");
        String number = phone.startsWith("+") ? phone.substring(1) : phone;
        if (number.startsWith(cc) && number.length() > cc.length()) number = number.substring(cc.length());
        return "+" + cc + " " + number;
    }

    public static float dp2Px(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** A byte count as B, KB, MB or GB with up to two decimals. */
    public static String getFormatFileSize(long size) {
        if (size < 1024) return size + "B";
        double kb = size / 1024.0;
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.US, "%.2fMB", mb);
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /** The app's language as a tag such as zh-CN; with region false, only the language. */
    public static String getLan(boolean withRegion) {
        Locale locale = AppContextHolder.get().getResources().getConfiguration().getLocales().get(0);
        if (!withRegion || TextUtils.isEmpty(locale.getCountry())) return locale.getLanguage();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /** The language as the server's interfaces take it: zh_CN style. */
    public static String getLanForInterface() {
        return getLan(true).replace('-', '_');
    }

    /** Registers a receiver for the app's own broadcasts only. */
    public static void registerNewReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Takes or gives back the audio focus, so that other players pause while ours plays. */
    public static boolean muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return false;
        if (mute) {
            return am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return am.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static boolean isIgnoringBatteryOptimizations() {
        Context context = AppContextHolder.get();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Id of the job that restarts the core service when the network is back (AKJobService). */
    public static final int CONNECTIVITY_JOB_ID = 1;

    /** Schedules AKJobService to run (and restart the core service) whenever a network is there. */
    public static void startJobService(IBaseActivity iBaseActivity) {
        Context context = iBaseActivity.getContext();
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        android.app.job.JobInfo job = new android.app.job.JobInfo.Builder(CONNECTIVITY_JOB_ID,
                new android.content.ComponentName(context, ak.im.service.AKJobService.class))
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(job);
    }

    /** Cancels the job scheduled by startJobService. */
    public static void cancelConnectivityJobScheduler() {
        Context context = AppContextHolder.get();
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) scheduler.cancel(CONNECTIVITY_JOB_ID);
    }

    /** Turns the screen on for a moment, for an incoming call or message. */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isInteractive()) return;
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "akeychat:wake");
        lock.acquire(3000);
    }

    /** The names of a broadcast's targets, joined by commas. */
    public static String getBroadcastTargetName(List<String> targets) {
        return StringUtils2.generateListString(targets, ",");
    }

    /** The text to send: trailing blanks dropped; null when nothing is left. */
    public static String checkTextBeforeSend(String text) {
        if (text == null) return null;
        String t = text.replaceAll("\\s+$", "");
        return t.length() == 0 ? null : t;
    }

    /** The thumbnail file next to an image: its path with "_thumb" before the extension. */
    public static String generateThumbnailPath(String path) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot <= slash) return path + "_thumb";
        return path.substring(0, dot) + "_thumb" + path.substring(dot);
    }

    /** A url of the app's server over https has its certificate checked. */
    public static boolean isNeedVerifyCertificate(String url) {
        return url != null && url.startsWith("https");
    }

    public static boolean isNeedVerifyCertificate(java.net.URL url) {
        return url != null && isNeedVerifyCertificate(url.toString());
    }

    /** Shows a short toast on the main thread, with the app's context. */
    private static void toast(final String text) {
        if (TextUtils.isEmpty(text)) return;
        final Context context = AppContextHolder.get();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        toast(LocalizedStringUtil.getString(AppContextHolder.get(), resId));
    }

    public static void showToast(String text) {
        toast(text);
    }

    /** Tells the user why an IQ got no usable answer: a time-out, being offline or a server fault. */
    public static void handleIQException(IQException e) {
        if (e == null) return;
        Log.w(TAG, "iq exception:" + e.status_code);
        switch (e.status_code) {
            case IQException.TIMEOUT:
                showToast(StringIds.op_timeout);
                break;
            case IQException.OFFLINE:
                showToast(StringIds.offline_pls_try_later);
                break;
            case IQException.SERVER_INTERNAL_ERR:
                showToast(StringIds.server_internal_error);
                break;
            default:
                showToast(StringIds.net_err_op_failed);
                break;
        }
    }

    /**
     * In server-off mode: the dialog that says the server is off, with the time it comes back
     * unless that is "immediately".
     */
    public static void showServerOffDialog(Context context) {
        if (context == null) return;
        final AKeyDialog dialog = new AKeyDialog(context);
        dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.server_model_3));
        String status = AppConfigManager.getInstance().getCurrentServerStatus();
        String tip = LocalizedStringUtil.getString(context, StringIds.server_model_4);
        if (status != null && !"immediately".equals(status)) {
            tip += "\n" + LocalizedStringUtil.getString(context, StringIds.server_model_2, status);
        }
        dialog.setMessage(tip);
        dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.system_hint_3), v -> dialog.dismiss());
        dialog.show();
    }

    /** Connected and signed in; otherwise the user is told to try later and false comes back. */
    public static boolean checkIsConnected() {
        if (XMPPConnectionManager.getInstance().isEffective()) return true;
        showToast(StringIds.offline_pls_try_later);
        return false;
    }

    /** An input left empty: the user is told that {@code name} must not be empty. */
    public static boolean isEmpty(EditText input, String name) {
        if (input != null && input.getText().toString().trim().length() > 0) return false;
        toast(LocalizedStringUtil.getString(AppContextHolder.get(), StringIds.xx_should_not_be_empty, name));
        return true;
    }

    public static void setTextColor(TextView view, @ColorRes int colorRes) {
        if (view == null) return;
        view.setTextColor(view.getContext().getResources().getColor(colorRes, view.getContext().getTheme()));
    }

    /**
     * Logs a user action on a chat ({@code with}, a group when {@code isGroup}): the action, its
     * value and count.
     */
    public static void logNormalAppAction(boolean isGroup, String with, AppAction action, String value, long count) {
        logNormalAppAction(isGroup, with, action, value, count, null);
    }

    public static void logNormalAppAction(boolean isGroup, String with, AppAction action, String value, long count,
                                          Map<String, String> tracks) {
        Map<String, String> map = new HashMap<>();
        map.put("t", String.valueOf(action.getValue()));
        map.put("g", isGroup ? "1" : "0");
        if (!TextUtils.isEmpty(with)) map.put("w", with);
        if (value != null) map.put("tex", value);
        map.put("c", String.valueOf(count));
        if (tracks != null) map.putAll(tracks);
        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the chat with {@code with}; chatType picks the screen (group, unstable, the notification and approval notice lists or the others). */
    public static void startChatActivity(Context context, String with, String purpose, String chatType, AKTopic topic) {
        startChatActivity(context, with, purpose, chatType, topic, null);
    }

    /** As above, with more extras for the chat screen. */
    public static void startChatActivity(Context context, String with, String purpose, String chatType, AKTopic topic,
                                         Bundle extras) {
        if (context == null || TextUtils.isEmpty(with)) {
            Log.w(TAG, "no chat to open:" + with);
            return;
        }
        Intent intent;
        if ("group".equals(chatType)) {
            intent = new Intent(context, GroupChatActivity.class);
            intent.putExtra("aim_group", with);
        } else if ("unstable".equals(chatType)) {
            intent = new Intent(context, NewUnStableChatActivity.class);
            intent.putExtra("aim_user", with);
        } else if ("session_type_notification".equals(chatType)) {
            intent = new Intent(context, NotificationListActivity.class);
        } else if ("approval_notice".equals(chatType)) {
            intent = new Intent(context, ApprovalNotificationActivity.class);
        } else {
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("aim_user", with);
        }
        intent.putExtra("message.prop.chattype", chatType);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        if (purpose != null) intent.putExtra("purpose", purpose);
        if (topic != null) intent.putExtra(AKTopic.TOPIC_KEY, topic.topic);
        if (extras != null) intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    public static void startBotChatActivity(Context context, String botName, String purpose, Bundle extras) {
        startChatActivity(context, botName, purpose, "bot", null, extras);
    }

    public static void startChannelChatActivity(Context context, String channelName, String purpose, Bundle extras) {
        startChatActivity(context, channelName, purpose, "channel", null, extras);
    }

    /** The info page of a user: one's own profile, or the user's page. */
    public static void startUserInfoActivity(Context context, String jid) {
        startUserInfoActivity(context, jid, 0, null);
    }

    /** As above; from a group ({@code groupName}) the page may show the member's group details. */
    public static void startUserInfoActivity(Context context, String jid, int from, String groupName) {
        if (context == null || TextUtils.isEmpty(jid)) return;
        Intent intent = new Intent();
        User me = UserManager.getInstance().getUserMe();
        if (me != null && jid.equals(me.getJID())) {
            intent.setClass(context, ProfileActivity.class);
        } else {
            intent.setClass(context, NewUserInfoActivity.class);
            intent.putExtra("aim_user", jid);
            if (!TextUtils.isEmpty(groupName)) intent.putExtra("group_name_key", groupName);
        }
        start(context, intent);
    }

    /** The search page of a type; a classify search starts empty. */
    public static void startSearchActivity(Context context, String searchType, boolean isClassify) {
        startSearchActivity(context, searchType, isClassify, null);
    }

    public static void startSearchActivity(Context context, String searchType, boolean isClassify, String hint) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_type", searchType);
        intent.putExtra("EXTRA_IS_CLASSIFY", isClassify);
        if (hint != null) intent.putExtra("EXTRA_SEARCH_HINT", hint);
        start(context, intent);
    }

    /** Opens a web page inside the app. */
    public static void startWebActivity(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        start(context, intent);
    }

    /** Opens a page of the web reports (a report's details or the reports on a target) inside the app. */
    public static void startWebActivityForReport(String url, Context context) {
        startWebActivity(url, context);
    }
    /** Opens a web page in the browser outside the app. */
    public static void startOutsideWeb(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        start(context, intent);
    }

    /** Request code of the country list; the result carries countryName, countryNumber, countryRegion. */
    public static final int REQUEST_SELECT_COUNTRY = 25;

    public static void startSelectCountry(Activity activity) {
        startSelectCountry(activity, null, null, false);
    }

    public static void startSelectCountry(Activity activity, String code, String name) {
        startSelectCountry(activity, code, name, false);
    }

    /** The country list, the current choice marked; limited to the partial list when asked. */
    public static void startSelectCountry(Activity activity, String code, String name, boolean isLimited) {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        if (code != null) intent.putExtra("tempCode", code);
        if (name != null) intent.putExtra("tempName", name);
        intent.putExtra("isLimited", isLimited);
        activity.startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
    }

    /** The choices one member (by username) made in a group's vote. */
    public static void startVoterActivity(Context context, long voteId, GroupUser user, String groupSimpleName) {
        Intent intent = new Intent(context, VoterActivity.class);
        intent.putExtra("vote_id", voteId);
        intent.putExtra("aim_user", user == null ? null : user.getName());
        intent.putExtra("aim_group", groupSimpleName);
        start(context, intent);
    }

    /** The values of a workflow's select field; the one tapped comes back to request 15. */
    public static void startWorkflowSelectActivity(String workflowId, String fieldId, Activity activity) {
        Intent intent = new Intent(activity, WorkflowSelectActivity.class);
        intent.putExtra(AppConstants.passWorkflowIdKey, workflowId);
        intent.putExtra(AppConstants.passBaseIdKey, fieldId);
        activity.startActivityForResult(intent, 15);
    }

    /**
     * Asks for the note of a friend request (TipsInputActivity) and hands it back to the activity's
     * onActivityResult: request 51 when the roster already shows our pending "to" subscription,
     * 50 for a new request. Already friends ("both"): nothing is asked.
     */
    public static void addFriend(User user, Activity activity) {
        if (user == null || activity == null) return;
        int requestCode = 50;
        org.jivesoftware.smack.roster.Roster roster = XMPPConnectionManager.getInstance().getRoster();
        if (roster != null) {
            for (org.jivesoftware.smack.roster.RosterEntry entry : roster.getEntries()) {
                if (!user.getJID().equals(entry.getUser())) continue;
                if (org.jivesoftware.smack.roster.packet.RosterPacket.ItemType.both.equals(entry.getType())) {
                    Log.d(TAG, "already friend:" + user.getJID());
                    return;
                }
                if (org.jivesoftware.smack.roster.packet.RosterPacket.ItemType.to.equals(entry.getType())) requestCode = 51;
            }
        }
        Intent intent = new Intent(activity, ak.im.ui.activity.TipsInputActivity.class);
        intent.putExtra("aim_user", user.getJID());
        activity.startActivityForResult(intent, requestCode);
    }

    // ---- helpers of the chat, broadcast, member and review screens ----
    /**
     * Sends message (a card to recommend, a message to forward) to what the picker of request 20
     * returned: an existing group ("message_forwarding" with "aim_group") or the users under
     * "aim_user_list". Every target must take that kind of message, else nothing is sent and the
     * reason is shown.
     */
    public static void handleSelectUsers(IBaseActivity base, Intent data, ChatMessage message) {
        if (base == null || data == null || message == null) {
            Log.w(TAG, "nothing to send to the selected users");
            return;
        }
        ArrayList<Object> targets = new ArrayList<>();
        if (data.getBooleanExtra("message_forwarding", false)) {
            String name = data.getStringExtra("aim_group");
            ak.im.module.Group group = TextUtils.isEmpty(name) ? null
                    : ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName(name.split("@")[0]);
            if (group == null) {
                base.showToast(StringIds.not_in_group);
                return;
            }
            String check = checkSendMessagePermission(group.getSimpleName(), "group", message.getType(), message.getDestroy());
            if (!"C-S-M-P".equals(check)) {
                base.showToast(check);
                return;
            }
            targets.add(group);
        } else {
            ArrayList<String> jids = data.getStringArrayListExtra("aim_user_list");
            if (jids == null || jids.isEmpty()) return;
            for (String jid : jids) {
                String check = checkSendMessagePermission(jid, "single", message.getType(), message.getDestroy());
                if (!"C-S-M-P".equals(check)) {
                    base.showToast(check);
                    return;
                }
                targets.add(jid);
            }
        }
        base.showPGDialog(StringIds.waiting_pls);
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(message);
        Handler main = new Handler(Looper.getMainLooper());
        ak.im.sdk.manager.MessageManager.getInstance().newTransform(base.getActivity(), messages, null,
                new app.forward.TransformCallback() {
                    @Override
                    public void onSuccess() {
                        main.post(() -> {
                            base.dismissPGDialog();
                            base.showToast(StringIds.share_success);
                        });
                    }

                    @Override
                    public void onFailed() {
                        main.post(() -> {
                            base.dismissPGDialog();
                            base.showToast(StringIds.forwarding_failed);
                        });
                    }
                }, targets, false);
    }

    /** Request code of the video recorder; its result holds "video_path_key" and "video_thumb_key". */
    public static final int REQUEST_RECORD_VIDEO = 14;

    /** Records a short video with the app's recorder (camera and microphone asked for first). */
    public static void startVideoRecord(IBaseActivity base) {
        Activity activity = base.getActivity();
        String[] needed = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        Runnable record = () -> activity.startActivityForResult(
                new Intent().setClassName(activity, "ak.im.NewMediaRecordActivity"), REQUEST_RECORD_VIDEO);
        if (judgeThePermission(needed[0]) && judgeThePermission(needed[1])) {
            record.run();
            return;
        }
        String appName = ak.application.AKApplication.getAppName();
        if (!handlePermissionDenied(base, LocalizedStringUtil.getString(activity, StringIds.boxtalk_request_camera, appName), needed[0], true)
                || !handlePermissionDenied(base, LocalizedStringUtil.getString(activity, StringIds.boxtalk_request_audio, appName), needed[1], true)) {
            return;
        }
        base.requestPermission(needed).subscribe(granted -> {
            if (granted) record.run();
        }, AkeyChatUtils::logRXException);
    }

    /**
     * Shows a photo just taken in the image preview, to be sent or dropped; it answers
     * REQUEST_SELECT_IMAGE with the path under "imageUrl", like the image picker.
     */
    public static void startImageChooseActivity(File file, IBaseActivity base, String purpose) {
        if (file == null || !file.exists()) {
            Log.w(TAG, "no photo to choose");
            return;
        }
        Activity activity = base.getActivity();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(file.getAbsolutePath());
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.ImageSelectPreviewActivity");
        intent.putStringArrayListExtra("photodata", photos);
        if (purpose != null) intent.putExtra("purpose", purpose);
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * Asked to remove oneself from groupName: the owner can't, but may hand the group over first,
     * picking the new owner (UserListActivity, purpose select_a_user_transfer).
     */
    public static void showKickOwnerDialog(GroupUser me, IBaseActivity base, String groupName) {
        ak.im.sdk.manager.GroupManager gm = ak.im.sdk.manager.GroupManager.getInstance();
        ak.im.module.Group group = gm.getGroupBySimpleName(gm.getSimpleNameByGroupname(groupName));
        Context context = base.getContext();
        if (group == null || me == null || !group.isOwner(me.getName())) {
            base.showToast(StringIds.group_owner_kickout);
            return;
        }
        base.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.group_owner_kickout),
                LocalizedStringUtil.getString(context, StringIds.exit_group_hint_for_transfer_group), v -> {
                    base.dismissAlertDialog();
                    if (AppConfigManager.getInstance().isOffServerModel()) {
                        showServerOffDialog(base.getActivity());
                        return;
                    }
                    Intent intent = new Intent().setClassName(base.getActivity(), USER_LIST_ACTIVITY);
                    intent.putExtra("purpose", "select_a_user_transfer");
                    intent.putExtra("aim_group", group.getSimpleName());
                    base.getActivity().startActivity(intent);
                });
    }

    /**
     * Asks before removing member from group; only the owner and managers may, and the owner is
     * never removed (nor a manager by another manager).
     */
    public static void showKickMemberDialog(GroupUser member, ak.im.module.Group group, IBaseActivity base) {
        if (member == null || group == null || member.getUser() == null) return;
        String me = AppConfigManager.getInstance().getUsername();
        if (!group.isOwnerOrManager(me) || group.isOwner(member.getName())
                || (group.isOwnerOrManager(member.getName()) && !group.isOwner(me))) {
            base.showToast(StringIds.kick_failed);
            return;
        }
        Context context = base.getContext();
        base.showAlertDialog(app.user.DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(member),
                LocalizedStringUtil.getString(context, StringIds.kick_member_confirm), v -> {
                    base.dismissAlertDialog();
                    kickGroupMember(base, group, member.getUser());
                });
    }

    /**
     * Reads the QR code in the picture at path (off the main thread, host's screen showing the
     * wait) and acts on it as a scanned one (handleQRCodeContent).
     */
    public static void recogniseQRCode(String path, IBaseActivity base, Activity host) {
        if (TextUtils.isEmpty(path)) {
            base.showToast(StringIds.can_read_info_from_qr_code);
            return;
        }
        base.showPGDialog(StringIds.recognising_qr__code);
        io.reactivex.Observable.fromCallable(() -> {
            String text = QRCodeUtil.decode(path);
            return text == null ? "" : text;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    base.dismissPGDialog();
                    if (host.isFinishing()) return;
                    if (text.isEmpty()) base.showToast(StringIds.can_read_info_from_qr_code);
                    else handleQRCodeContent(text, base, null);
                }, e -> {
                    base.dismissPGDialog();
                    logRXException(e);
                });
    }

    /**
     * Acts on the text of a QR code. An invitation link (its "shareinfo" parameter, a Base64
     * QRCodeShareInfo) names a server and the user who shared it; a card link names what
     * QRCodeActivity shows by "type" and "name". Scanning for a server (purpose scan_server) posts
     * the server's id as a ServerIdChosenEvent to the server choice; otherwise a user, group, bot or
     * channel opens, a web link opens in the browser, and any other text is shown. True when the
     * code was taken (something opened, or a server picked), false when the user was only told.
     */
    public static boolean handleQRCodeContent(String content, IBaseActivity base, String purpose) {
        Activity activity = base.getActivity();
        Uri uri = Uri.parse(content.trim());
        boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        String server = null, type = null, name = null;
        String share = uri.isHierarchical() ? uri.getQueryParameter("shareinfo") : null;
        if (share != null) {
            try {
                Akeychat.QRCodeShareInfo info = Akeychat.QRCodeShareInfo.parseFrom(ak.im.doc.Base64Codec.decode(share));
                if (info.getExpiredtime() > 0 && info.getExpiredtime() < TimeUtils.getRightTime()) {
                    base.showToast(StringIds.invite_code_expired);
                    return false;
                }
                server = info.getDiscoverId();
                type = "userinfo";
                name = info.getShareuser();
            } catch (Exception e) {
                Log.w(TAG, "bad share info in qr code: " + e.getMessage());
            }
        } else if (uri.isHierarchical() && uri.getQueryParameter("type") != null) {
            type = uri.getQueryParameter("type");
            name = uri.getQueryParameter("name");
            if ("server".equals(type)) server = name;
        }
        if ("scan_server".equals(purpose)) {
            if (server == null && !web && !content.contains(" ")) server = content.trim();
            if (TextUtils.isEmpty(server)) {
                base.showToast(StringIds.error_qr_code_type);
                return false;
            }
            EventBusUtils.sendEvent(new ak.im.event.ServerIdChosenEvent(server));
            return true;
        }
        if (!TextUtils.isEmpty(name) && type != null) {
            switch (type) {
                case "userinfo":
                    startUserInfoActivity(activity, name.contains("@") ? name : UserManager.getJidByName(name));
                    return true;
                case "groupinfo":
                    startGroupInfoOrGroupPreviewActivity(activity, name);
                    return true;
                case "botinfo":
                    startBotInfoActivity(activity, name);
                    return true;
                case "channelinfo":
                    startChannelInfoActivity(activity, name);
                    return true;
                default:
                    break;
            }
        }
        if (web) {
            startWebActivity(content.trim(), activity);
            return true;
        }
        base.showAlertDialog(LocalizedStringUtil.getString(activity, StringIds.lng_qrcode_info), content, v -> base.dismissAlertDialog());
        return false;
    }

    /** The member under a long press in a member list (its name view tagged with the GroupUser): what may be done with it. */
    public static boolean handleGroupMemberLongClick(android.view.View nickView, ak.im.module.Group group, IBaseActivity base) {
        if (nickView == null) return false;
        return new ak.im.listener2.MemberActionHelper(base, group).onLongClick(nickView);
    }

    /**
     * Scans a QR code with the camera (asked for first) in QRCodeScanActivity, which acts on it by
     * purpose (handleQRCodeContent; scan_server: pick a server).
     */
    public static void startQRCodeScanActivity(IBaseActivity base, String purpose) {
        Activity activity = base.getActivity();
        Runnable scan = () -> {
            Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.QRCodeScanActivity");
            intent.putExtra("purpose", purpose);
            activity.startActivity(intent);
        };
        String camera = android.Manifest.permission.CAMERA;
        if (judgeThePermission(camera)) {
            scan.run();
        } else if (handlePermissionDenied(base, LocalizedStringUtil.getString(activity, StringIds.boxtalk_request_camera,
                ak.application.AKApplication.getAppName()), camera, true)) {
            base.requestPermission(camera).subscribe(granted -> {
                if (granted) scan.run();
            }, AkeyChatUtils::logRXException);
        }
    }

    /**
     * Writes the review's results as a CSV table (reviewer, each item's score, feedback; the
     * totals last) and lets the user pick the chats to send the file to.
     */
    public static void exportCSV(ak.im.module.Group group, Akeychat.MucReviewInfo review, IBaseActivity base) {
        if (group == null || review == null) return;
        base.showPGDialog(StringIds.waiting_pls);
        io.reactivex.Observable.fromCallable(() -> {
            List<Akeychat.MucReviewItem> items = review.getMucReviewItemListList();
            StringBuilder csv = new StringBuilder("\uFEFF");
            List<String> row = new ArrayList<>();
            row.add(review.getSubject());
            csvLine(csv, row);
            row.add(LocalizedStringUtil.getString(AppContextHolder.get(), StringIds.reviewer));
            for (Akeychat.MucReviewItem item : items) row.add(item.getName() + " (" + item.getMaxScore() + ")");
            row.add(LocalizedStringUtil.getString(AppContextHolder.get(), StringIds.review_feedback));
            csvLine(csv, row);
            for (Akeychat.UserMucReviewResult r : review.getResult().getUserReviewResultListList()) {
                row.add(app.user.DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(r.getReviewer(), group.getSimpleName()));
                for (Akeychat.MucReviewItem item : items) {
                    String score = "";
                    for (Akeychat.MucReviewItem mine : r.getMucReviewItemListList()) {
                        if (mine.getItemId() == item.getItemId()) score = mine.getCurrentScore();
                    }
                    row.add(score);
                }
                row.add(r.getFeedback());
                csvLine(csv, row);
            }
            if (review.getResult().getTotalCount() > 0) {
                row.add("total");
                for (long t : review.getResult().getTotalList()) row.add(String.valueOf(t));
                csvLine(csv, row);
            }
            File file = new File(FileUtil.getUserFilePath() + handleFileName(review.getSubject()) + "_" + review.getMucReviewId() + ".csv");
            try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
                out.write(csv.toString());
            }
            return file;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    base.dismissPGDialog();
                    prepareTransmitMsg(ak.im.sdk.manager.MessageManager.getInstance().generateOneFileMessage(
                            file.getAbsolutePath(), null, null, "never_burn", null, null, false, false), base.getActivity());
                }, e -> {
                    base.dismissPGDialog();
                    logRXException(e);
                    base.showToast(StringIds.file_save_as_fail);
                });
    }

    /** Adds the row to csv as one line (fields with commas, quotes or breaks quoted) and empties it. */
    private static void csvLine(StringBuilder csv, List<String> row) {
        for (int i = 0; i < row.size(); i++) {
            String f = row.get(i) == null ? "" : row.get(i);
            if (f.contains(",") || f.contains("\"") || f.contains("\n")) f = "\"" + f.replace("\"", "\"\"") + "\"";
            csv.append(i == 0 ? "" : ",").append(f);
        }
        csv.append("\r\n");
        row.clear();
    }

    /**
     * Picks users from the contacts (UserListActivity, purpose "select_any_users"), leaving out
     * the forbidden names; one only in radioMode. The JIDs come back under "aim_user_list" to
     * request 16.
     */
    public static void startSelectUserActivity(IBaseActivity base, java.util.ArrayList<String> forbidden, boolean radioMode) {
        startSelectUserActivity(base, forbidden, radioMode, Integer.MAX_VALUE, null);
    }

    /** The same, with the most users that may be picked and the title shown on the back text. */
    public static void startSelectUserActivity(IBaseActivity base, java.util.ArrayList<String> forbidden, boolean radioMode,
                                               int maxCount, String title) {
        if (base == null || base.getActivity() == null) return;
        Intent intent = new Intent(base.getActivity(), ak.im.ui.activity.UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putStringArrayListExtra("forbidden_list", forbidden);
        intent.putExtra("radioMode", radioMode);
        intent.putExtra("max_count", maxCount);
        if (title != null) intent.putExtra("extra_back_text", title);
        base.getActivity().startActivityForResult(intent, REQUEST_SELECT_USERS);
    }

    /**
     * Asks with the tip, then restarts at sign-in: the core service stops and the stored password
     * is cleared (and the account's local data when clearData). With an account (switching to it),
     * its enterprise server is taken first.
     */
    public static void handleRestartProgress(Activity activity, IBaseActivity iBaseActivity, String tip, boolean clearData,
                                             ak.im.module.AccountInfo account) {
        iBaseActivity.showAlertDialog(tip, v -> {
            iBaseActivity.dismissAlertDialog();
            if (account != null && account.getEnt() != null) {
                AppConfigManager.getInstance().setAndSaveServerInfo(account.getEnt());
            }
            securityExit(activity, iBaseActivity, clearData);
        });
    }

    /** Signs out at once (no question): as handleRestartProgress after its answer. */
    public static void securityExit(Activity activity, IBaseActivity iBaseActivity, boolean clearData) {
        iBaseActivity.showPGDialog(LocalizedStringUtil.getString(activity, StringIds.waiting));
        ak.application.AKApplication.setAppHadLogin(false);
        AppContextHolder.sendStopService(false, true, false, clearData, true);
    }

    /** addFriend from a screen known by its IBaseActivity. */
    public static void addFriendByUser(User user, IBaseActivity base) {
        if (base != null) addFriend(user, base.getActivity());
    }

    /**
     * Sends the friend request (a subscribe presence carrying the note tips) off the main thread.
     * A new request (isNew) that fails to go out takes its just-written notice back.
     */
    public static void addUser(final User user, final String tips, final boolean isNew) {
        if (user == null) return;
        new Thread(() -> {
            try {
                UserManager.getInstance().createSubscriber(user.getJID(), user.getDisplayName(), tips);
                if (isNew) showToast(StringIds.add_new_user);
            } catch (Exception e) {
                Log.w(TAG, "add user failed:" + user.getJID() + "," + e.getMessage());
                if (isNew) ak.im.sdk.manager.NoticeManager.getInstance().delNoticeByWith(user.getJID());
                showToast(StringIds.add_new_user_failure);
            }
        }, "sb-task").start();
    }

    /** Back to the main screen, over every screen opened above it. */
    public static void switchToMainActivity(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * Asks with the tip whether to sign out; on confirm the exit runs off the main thread
     * (clearing the account's local data when asked) and the app starts again at sign-in.
     */
    public static void handleExitProgress(Activity activity, IBaseActivity base, String tip, boolean clearData) {
        base.showAlertDialog(tip, v -> {
            base.dismissAlertDialog();
            base.showPGDialog(StringIds.please_wait);
            new app.handler.SecurityExitThread(activity, 1, clearData, true).start();
        });
    }

    /** The form to apply for the workflow of this type (its id among the loaded workflows). */
    public static void startWorkflowApplyActivity(String workflowType, Activity activity) {
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.WorkflowApplyActivity");
        intent.putExtra("purpose", workflowType);
        activity.startActivity(intent);
    }

    /** The largest side of an image shown in a chat bubble, in pixels. */
    public static int maxImageSize = (int) dp2Px(150);

    /** The narrowest an image in a chat bubble is shown, in pixels. */
    public static int minImageWidth = (int) dp2Px(60);

    /** An image's size scaled down, keeping its ratio, so that no side is over maxImageSize. */
    public static int[] calculateScaledSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[]{maxImageSize, maxImageSize};
        }
        double scale = Math.min(1.0, maxImageSize / (double) Math.max(width, height));
        return new int[]{Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale))};
    }

    /**
     * Shows a message's picture (the quoted message's, with isRef) in iv from its local thumbnail
     * (else its attachment's thumbnail here, sent or fetched, else its own file here), decoded down
     * to about the size wh (whole, with doNotScale or no size); the placeholder while there is none.
     */
    public static void loadChatMessageBitmap(ChatMessage msg, android.widget.ImageView iv, Bitmap placeholder,
                                             boolean isRef, boolean doNotScale, int[] wh) {
        String path = msg == null ? null : (isRef ? msg.getLocalRefThumbnailPath() : msg.getLocalThumbnailPath());
        Attachment att = msg == null || isRef ? null : msg.getAttachment();
        if (TextUtils.isEmpty(path) && att != null) {
            path = FileUtil.checkPathValid(att.getThumbUri()) ? att.getThumbUri() : att.getSrcUri();
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            if (!doNotScale && wh != null && wh.length > 1 && wh[0] > 0 && wh[1] > 0) {
                options.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(path, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= wh[0] && options.outHeight / (sample * 2) >= wh[1]) {
                    sample *= 2;
                }
                options = new android.graphics.BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        }
        iv.setImageBitmap(bitmap != null ? bitmap : placeholder);
    }

    /** The same, scaled to the size wh. */
    public static void loadBitmap(ChatMessage msg, android.widget.ImageView iv, Bitmap placeholder, boolean isRef, int[] wh) {
        loadChatMessageBitmap(msg, iv, placeholder, isRef, false, wh);
    }

    /** The size an image message's picture is shown at, from its attachment's size. */
    public static int[] calculateScaledSize(ChatMessage msg) {
        Attachment att = msg == null ? null : msg.getAttachment();
        if (att == null) return calculateScaledSize(0, 0);
        return calculateScaledSize(att.getWidth(), att.getHeight());
    }

    /**
     * Before asking for a permission: true when it may be asked for (held already, or never
     * refused). Once refused, the system asks no more, so with {@code showTip} the user gets the
     * tip and a way to the app's settings instead, and false comes back.
     */
    public static boolean handlePermissionDenied(IBaseActivity host, String tips, String permission, boolean showTip) {
        if (judgeThePermission(permission)) return true;
        if (AppConfigManager.getInstance().getMMKV().getBoolean(permission, true)) return true;
        if (showTip && host != null) {
            host.showAlertDialog(tips, v -> gotoApplicationSetting());
        }
        return false;
    }

    /** The system's settings page of this app. */
    public static void gotoApplicationSetting() {
        Context context = AppContextHolder.get();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    /**
     * A content Uri of the app's FileProvider for a file of this app, which other apps (camera,
     * cropper, share sheet, viewers) may use once the intent grants it.
     */
    public static Uri getUriByFileProvider(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The text of a server return code in the user's language, or null when none is known. */
    public static String getLocalErrorByReturnCode(int code, String params) {
        return getLocalErrorByReturnCode(code, params, "lng_error_");
    }

    /**
     * The string named prefix + code (from the server's language pack or the app), with each
     * "{key}" filled from params when they are a JSON object; null when there is none.
     */
    public static String getLocalErrorByReturnCode(int code, String params, String prefix) {
        String text = LocalizedStringUtil.getStringByKey(prefix + code);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(params)) return text;
        try {
            JSONObject json = JSON.parseObject(params);
            if (json != null) {
                for (String key : json.keySet()) {
                    text = text.replace("{" + key + "}", String.valueOf(json.get(key)));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "params are not json:" + params);
        }
        return text;
    }

    /**
     * The app's IQs ask for multi-language replies (xml:app_multi_lang="v1"): a failed result then
     * carries its return code with the code's parameters as description. The description becomes
     * the code's text in the user's language, filled from those parameters, and the reply comes
     * back with that result; a success, or a code with no known text, leaves it as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T extends GeneratedMessage> T dealIqResponseParam(Akeychat.OpBaseResult result, T response) {
        if (result == null || response == null || result.getReturnCode() == 0) return response;
        String text = getLocalErrorByReturnCode(result.getReturnCode(), result.getDescription());
        if (TextUtils.isEmpty(text)) return response;
        Descriptors.FieldDescriptor field = response.getDescriptorForType().findFieldByName("result");
        if (field == null || field.getJavaType() != Descriptors.FieldDescriptor.JavaType.MESSAGE
                || field.getMessageType() != Akeychat.OpBaseResult.getDescriptor()) return response;
        return (T) response.toBuilder().setField(field, result.toBuilder().setDescription(text).build()).build();
    }

    /** Logs a translation request and its outcome. */
    public static void logForTranslate(Map<String, String> params) {
        AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
    }

    public static void logRXException(Throwable e) {
        logException(e);
    }

    /** A country code of mainland China. */
    public static boolean isChina(String countryCode) {
        return countryCode != null && "86".equals(countryCode.replace("+", "").trim());
    }

    /** Shows a country as "name +code"; country is [code, name, region]. */
    public static void showCountryName(TextView view, String[] country) {
        if (view == null) return;
        if (country == null || country.length < 2 || TextUtils.isEmpty(country[0])) {
            view.setText("");
            return;
        }
        String code = country[0].replace("+", "");
        view.setText(TextUtils.isEmpty(country[1]) ? "+" + code : country[1] + " +" + code);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's core service, which keeps the connection. */
    public static void startAKCoreService(Context context) {
        Intent intent = new Intent(context, AKCoreService.class);
        intent.setPackage(context.getPackageName());
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "can not start core service now:" + e.getMessage());
        }
    }

    /**
     * Starts the core service for an incoming call pushed while it was not running; a high-priority
     * push lets the app start it from the background.
     */
    public static void startAKCoreServiceForVoip(Context context) {
        Log.i(TAG, "start core service for a pushed call");
        startAKCoreService(context);
    }

    /** The package name of an APK file, or null when it can't be read. */
    public static String getPackageNameFromApk(String path) {
        android.content.pm.PackageInfo info = AppContextHolder.get().getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    /** Logs whether the user lets the app show notifications. */
    public static void reportNotifySetting() {
        android.app.NotificationManager nm = (android.app.NotificationManager) AppContextHolder.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("t", "notify_setting");
        map.put("enabled", String.valueOf(nm != null && nm.areNotificationsEnabled()));
        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP.getValue());
    }

    /** The complaint form about a user or a group ({@code target} "user" or "mucroom"). */
    public static void complaintUser(Context context, String id, String target) {
        complaintUser(context, id, target, true);
    }

    public static void complaintUser(Context context, String id, String target, boolean needCheck) {
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("target", target);
        intent.putExtra("need_check", needCheck);
        start(context, intent);
    }

    /**
     * A mainland number: eleven digits starting with 1. A wrong one is pointed out to the user.
     */
    public static boolean isMobileNumber(EditText input) {
        String phone = input.getText().toString().replaceAll("\\s*", "");
        if (phone.matches("^1\\d{10}$")) return true;
        showToast(StringIds.illegal_phone_number);
        return false;
    }

    /** A number of another country: five to fifteen digits. A wrong one is pointed out to the user. */
    public static boolean isCountryMobileNumber(EditText input) {
        String phone = input.getText().toString().replaceAll("\\s*", "");
        if (phone.matches("^\\d{5,15}$")) return true;
        showToast(StringIds.illegal_phone_number);
        return false;
    }

    /**
     * Checks a phone number's length for its country (eleven digits in mainland China, five to
     * fifteen elsewhere): "" when it fits, else the message, shown as a toast when asked.
     */
    public static String isValidPhoneNumberLength(String countryCode, String phone, boolean showTip) {
        String digits = phone == null ? "" : phone.replaceAll("\\s*", "");
        boolean ok = isChina(countryCode) ? digits.length() == 11 : digits.length() >= 5 && digits.length() <= 15;
        if (ok) return "";
        String msg = LocalizedStringUtil.getString(AppContextHolder.get(), StringIds.illegal_phone_number);
        if (showTip) toast(msg);
        return msg;
    }

    /** A phone as shown to the user: "+code number". */
    public static String getDisplayPhone(String countryCode, String phone) {
        if (TextUtils.isEmpty(countryCode)) return phone;
        return "+" + countryCode.replace("+", "") + " " + phone;
    }

    /** {@code text} with {@code part} in the app's main colour. */
    public static SpannableString addColorToStr(String text, String part) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(part)) return span;
        int start = text.indexOf(part);
        if (start >= 0) {
            int color = AppContextHolder.get().getResources().getColor(ColorRes2.main_green, null);
            span.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** {@code text} without what matches {@code regex}. */
    public static String replaceAll(String text, String regex) {
        return text == null ? null : text.replaceAll(regex, "");
    }

    /** The proximity sensor reads far (nothing at the ear): audio goes to the speaker. */
    public static boolean needSpeakerMode(SensorEvent event, float maxRange) {
        return event != null && event.values.length > 0 && event.values[0] >= maxRange;
    }

    public static void startActivityWithoutAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /** The app's page in the phone's app store. */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app store");
        }
    }

    /** The app's page on Google Play (the Play app, or the web page without it). */
    public static void goToGooglePlay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage("com.android.vending");
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void gotoPhoneSetting() {
        start(AppContextHolder.get(), new Intent(Settings.ACTION_SETTINGS));
    }

    /** The phone's date and time settings, where a wrong clock is put right. */
    public static void gotoPhoneDateSetting() {
        start(AppContextHolder.get(), new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    /** The dialer, with the number filled in. */
    public static void startCallPhone(IBaseActivity activity, String phone) {
        if (TextUtils.isEmpty(phone)) return;
        start(activity.getActivity(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The messaging app, with the number and text filled in. */
    public static void startSendSMS(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        if (body != null) intent.putExtra("sms_body", body);
        start(context, intent);
    }

    /** Logs a start-up step's time, as a warning when it took over a second. */
    public static void checkTimeDiff(long diff, String step) {
        if (diff > 1000) {
            Log.w(TAG, "slow " + step + ":" + diff + "ms");
        } else {
            Log.i(TAG, step + ":" + diff + "ms");
        }
    }

    /** Request codes of the image steps, as the screens' onActivityResult read them. */
    public static final int REQUEST_PICK_IMAGE = 3;
    public static final int REQUEST_CAPTURE_IMAGE = 4;
    public static final int REQUEST_CROP_IMAGE = 5;

    /** The gallery, to pick one image; the result's data is its Uri. */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /** The camera, writing its photo to {@code file}. */
    public static void captureImage(Activity activity, File file, IBaseActivity base) {
        if (file == null) {
            Log.w(TAG, "no file for the photo");
            return;
        }
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriByFileProvider(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException e) {
            if (base != null) base.showToast(StringIds.msg_camera_framework_bug);
        }
    }

    /** The system's cropper: a square crop of {@code src} written to {@code out}. */
    public static void crop(Uri src, Uri out, IBaseActivity base) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            base.getActivity().startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app crops images");
        }
    }

    /** Asks whether to take a photo (into the app's temp picture) or pick one from the gallery. */
    public static void showDialogChooseImage(IBaseActivity base) {
        showDialogChooseImage(base, null);
    }

    public static void showDialogChooseImage(IBaseActivity base, DialogInterface.OnCancelListener onCancel) {
        final Activity activity = base.getActivity();
        String[] items = {LocalizedStringUtil.getString(activity, StringIds.shooting),
                LocalizedStringUtil.getString(activity, StringIds.get_picture_from_album)};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> {
                    if (which == 0) {
                        String temp = AppConfigManager.getInstance().getTempPic();
                        captureImage(activity, new File(temp != null ? temp : FileUtil.getGlobalCachePath() + "temp_pic.jpg"), base);
                    } else {
                        pickImage(activity);
                    }
                })
                .create();
        if (onCancel != null) dialog.setOnCancelListener(onCancel);
        dialog.show();
    }

    /** Opens a file in an app that can show it (a vault file through a plain copy). */
    public static void openFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (FileUtil.isVaultPath(path)) {
            file = FileUtil.copyVaultFileToTemp(path);
            if (file == null) return;
        }
        // A PDF opens in the app's own viewer, with the document's path.
        if (path.toLowerCase(Locale.US).endsWith(".pdf")) {
            start(context, new Intent(context, ak.signature.PDFSignActivity.class).setData(Uri.fromFile(file)));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriByFileProvider(context, file), FileUtil.getMIMEType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + path);
        }
    }

    /** Opens the attachment file of a message. */
    public static void openFile(Activity activity, String path, ChatMessage msg, Bundle extras) {
        openFile(activity, path);
    }

    /** The error is, or is caused by, a certificate that could not be trusted. */
    public static boolean IsOrContainCertificateException(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof java.security.cert.CertificateException) return true;
        }
        return false;
    }

    /** The error is, or is caused by, a certificate out of its validity dates. */
    public static boolean IsCertificateDateValidException(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof java.security.cert.CertificateExpiredException
                    || t instanceof java.security.cert.CertificateNotYetValidException) return true;
        }
        return false;
    }

    /** The feedback chat with the service account {@code userName}. */
    public static void startFeedBackActivity(Activity activity, String userName, String purpose, Bundle extras) {
        if (activity == null || TextUtils.isEmpty(userName)) return;
        startChatActivity(activity, StringUtils2.getJidByName(userName), TextUtils.isEmpty(purpose) ? null : purpose,
                "feedback", null, extras);
    }

    /** Request code of the image picker screen; its result carries the picked images. */
    public static final int REQUEST_SELECT_IMAGE = 17;

    /** The app's image picker for a purpose (null: send the images to the open chat). */
    public static void startSelectImageActivity(IBaseActivity base, String purpose) {
        startSelectImageActivity(base, purpose, -1);
    }

    /** As above, with at most {@code maxNum} images (where the purpose takes a limit). */
    public static void startSelectImageActivity(IBaseActivity base, String purpose, int maxNum) {
        Activity activity = base.getActivity();
        Intent intent = new Intent(activity, ImageGridViewActivity.class);
        if (purpose != null) intent.putExtra("purpose", purpose);
        if (maxNum >= 0) intent.putExtra("maxNum", maxNum);
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * The message for content shared into the app: the intent's text when no file path is given,
     * else an image, video or file message of {@code path} by its MIME type; addressed to
     * {@code with} in a chat of {@code chatType} ("single", "group").
     */
    public static ChatMessage generateChatMessageByShareContent(String type, String path, String with, String chatType,
                                                                Intent intent) {
        ak.im.module.ChatMessageBuilder b;
        if (TextUtils.isEmpty(path)) {
            CharSequence text = intent == null ? null : intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            b = ak.im.sdk.manager.MessageManager.generateDefaultTextMessageBuilder(text == null ? "" : text.toString());
            b.setWith(with).setChatType(chatType);
            return ak.im.sdk.manager.MessageManager.generateOneTextMessage(b, text == null ? "" : text.toString());
        }
        String mime = FileUtil.getMIMEType(path);
        if (mime == null) mime = type == null ? "" : type;
        if (mime.startsWith("image/")) {
            b = ak.im.sdk.manager.MessageManager.generateDefaultImageMessageBuilder(path);
            b.setWith(with).setChatType(chatType);
            return ak.im.sdk.manager.MessageManager.generateOneImageMessage(b);
        }
        if (mime.startsWith("video/")) {
            b = ak.im.sdk.manager.MessageManager.generateDefaultVideoMessageBuilder(path, null);
            b.setWith(with).setChatType(chatType);
            return ak.im.sdk.manager.MessageManager.generateOneVideoMessage(b);
        }
        b = ak.im.sdk.manager.MessageManager.generateDefaultFileMessageBuilder(path, new java.io.File(path).isDirectory());
        b.setWith(with).setChatType(chatType);
        return ak.im.sdk.manager.MessageManager.generateOneFileMessage(b);
    }

    /** The MD5 (hex) of the certificate the app's package is signed with; "" when it can't be read. */
    @SuppressWarnings("deprecation")
    public static String getAPKSignature() {
        Context context = AppContextHolder.get();
        try {
            android.content.pm.PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            return ak.im.doc.Md5Utils.MD5Hash(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info: " + e.getMessage());
            return "";
        }
    }

    /** The same picker over the members of group {@code groupSimpleName} (DLP access lists). */
    public static void startSelectGroupMembers4DLP(IBaseActivity base, String groupSimpleName,
                                                   java.util.ArrayList<String> forbiddenList, int maxCount) {
        Activity activity = base.getActivity();
        Intent intent = new Intent().setClassName(activity, USER_LIST_ACTIVITY);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("aim_group", groupSimpleName);
        intent.putStringArrayListExtra("forbidden_list", forbiddenList);
        intent.putExtra("maxNum", maxCount);
        activity.startActivityForResult(intent, REQUEST_SELECT_USERS);
    }

    /** The member picker for inviting to a call; limited to group {@code simpleGroupName} when given. */
    public static void startVoIPInviteActivity(Activity activity, String simpleGroupName) {
        Intent intent = new Intent().setClassName(activity, USER_LIST_ACTIVITY);
        intent.putExtra("purpose", "voip_invite");
        if (!TextUtils.isEmpty(simpleGroupName)) intent.putExtra("aim_group", simpleGroupName);
        activity.startActivity(intent);
    }

    /** Request code of the user pickers above. */
    public static final int REQUEST_SELECT_USERS = 16;
    /** The user picker screen, named so that this class does not need the screen to compile. */
    private static final String USER_LIST_ACTIVITY = "ak.im.ui.activity.UserListActivity";

    /** Shows an image from the web, full screen. */
    public static void startImageActivityOpenHttp(Context context, String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("image_uri", url);
        intent.putExtra("image_type", "http");
        start(context, intent);
    }

    /** Shows an image file, full screen. */
    public static void startImageActivityOpenFile(Context context, String path) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("image_uri", path);
        intent.putExtra("image_type", "file");
        start(context, intent);
    }

    /** The picture held as Base64 text; null when the text is not one. */
    public static Bitmap getBitmapByBase64Data(String data) {
        if (TextUtils.isEmpty(data) || data.startsWith("http://") || data.startsWith("https://")) return null;
        try {
            String b64 = data.contains(",") && data.startsWith("data:") ? data.substring(data.indexOf(',') + 1) : data;
            byte[] bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT);
            return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The icon of the key type the user is bound to (its binding id names the type, as AKeyManager
     * reads it); 0 when the user is bound to no key.
     */
    public static int getUserAKeyImage(User user) {
        AKeyManager akm = AKeyManager.getInstance();
        if (!akm.isBindAKeyTypeSame(null, user)) return 0;
        if (akm.isBindAKeyTypeSame("akey.bt", user)) return app.res.DrawableRes2.bkey_normal;
        if (akm.isBindAKeyTypeSame("akey.tf", user)) return app.res.DrawableRes2.tkey_normal;
        if (akm.isBindAKeyTypeSame("akey.sw", user)) return app.res.DrawableRes2.skey_normal;
        return app.res.DrawableRes2.ukey_normal;
    }

    /** Sends the add-friend request kept from a shared card, now that the app is online. */
    public static void addFriendFromShareInfo() {
        ak.im.sdk.manager.UserManager.getInstance().checkRequestAddFriend();
    }

    /** The attachment of the message a message quotes, or null for a quoted text or none. */
    public static ak.im.module.Attachment loadRefAttachment(ak.im.module.Attachment attachment) {
        if (attachment == null || TextUtils.isEmpty(attachment.getRefBody()) || "text".equals(attachment.getRefMsgType())) {
            return null;
        }
        return ak.im.module.Attachment.loads(attachment.getRefBody());
    }

    /** Whether this build checks the server's certificate (the remote configuration may turn it off). */
    public static boolean oemNeedServerCertificateVerify() {
        return ak.im.uitls.AKCAppConfiguration.INSTANCE.serverCertVerify();
    }

    /** Asks a discover server (its base url) for the description at path; the answer's text. */
    public static io.reactivex.Observable<String> discoverServerFromRemote(String baseUrl, String path) {
        return io.reactivex.Observable.fromCallable(() -> {
            String url = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + path;
            okhttp3.OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, null, false).build();
            try (okhttp3.Response response = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("discover failed: " + response.code());
                }
                return response.body().string();
            }
        });
    }

    /** Asks the box's discover service (at baseUrl) for the box serving this user. */
    public static io.reactivex.Observable<ak.im.module.BoxBean> discoverBoxNew(String baseUrl, String username) {
        return baseApi(false, baseUrl).create(app.net2.DiscoverApi.class).discoverBox("discover", username);
    }

    /** A Retrofit for the app server, sending the access token when useToken. */
    public static retrofit2.Retrofit baseApi(boolean useToken) {
        return baseApi(useToken, null);
    }

    /**
     * A Retrofit for the server at baseUrl (the app server when null), sending the access token
     * when useToken.
     */
    public static retrofit2.Retrofit baseApi(boolean useToken, String baseUrl) {
        String url = baseUrl == null ? AppConfigManager.getInstance().getBaseURL() : baseUrl;
        if (!url.endsWith("/")) url += "/";
        okhttp3.OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url,
                useToken ? AppConfigManager.getInstance().getAccessToken() : null, false).build();
        return new retrofit2.Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(app.net2.RetrofitUtil.getAKGsonConvertFactory())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create()).build();
    }

    /** A Retrofit for the box-talk calls on the app server; they pass the token themselves. */
    public static retrofit2.Retrofit boxtalkBaseApi() {
        return baseApi(false, null);
    }

    /** A Retrofit for the box-talk calls on the box at baseUrl. */
    public static retrofit2.Retrofit boxtalkBaseApi(String baseUrl) {
        return baseApi(false, baseUrl);
    }

    public static void startBotListActivity(Context context) {
        if (context == null) return;
        start(context, new Intent(context, ak.im.ui.activity.BotListActivity.class));
    }

    public static void startChannelListActivity(Context context) {
        if (context == null) return;
        start(context, new Intent(context, ak.im.ui.activity.ChannelListActivity.class));
    }

    /** The server choice, for this purpose (e.g. scan_server). */
    public static void startChooseEnterpriseActivity(Activity activity, String purpose) {
        Intent intent = new Intent(activity, ak.im.ui.activity.ChooseEnterpriseActivity.class);
        intent.putExtra("purpose", purpose);
        activity.startActivity(intent);
    }

    /** The steps of sign-up and password reset (purpose for_sign_up or for_reset_pwd). */
    public static void startInputPhoneActivity(IBaseActivity base, String purpose) {
        startInputStep(base, ak.im.ui.activity.InputPhoneActivity.class, purpose);
    }

    public static void startInputSMSCodeActivity(IBaseActivity base, String purpose) {
        startInputStep(base, ak.im.ui.activity.InputSMSCodeActivity.class, purpose);
    }

    public static void startInputPasswordActivity(IBaseActivity base, String purpose) {
        startInputStep(base, ak.im.ui.activity.InputPasswordActivity.class, purpose);
    }

    public static void startInputProfilesActivity(IBaseActivity base, String purpose) {
        startInputStep(base, ak.im.ui.activity.InputProfilesActivity.class, purpose);
    }

    private static void startInputStep(IBaseActivity base, Class<?> screen, String purpose) {
        Activity activity = base.getActivity();
        Intent intent = new Intent(activity, screen);
        intent.putExtra("purpose", purpose);
        activity.startActivity(intent);
    }

    /** The app's languages: their codes to their language tags, in the order the list shows them. */
    public static java.util.LinkedHashMap<Integer, String> getIntegerStringHashMap() {
        return ak.im.uitls.AKTools.getIntegerStringHashMap();
    }

    /** The number of a whole phone without its country code in front (shown after "+code "). */
    public static String getNewDisplayPhone(String countryCode, String phone) {
        if (phone == null || TextUtils.isEmpty(countryCode)) return phone;
        String p = phone.replace(" ", "");
        String code = countryCode.replace("+", "");
        if (p.startsWith("+")) p = p.substring(1);
        return p.startsWith(code) ? p.substring(code.length()) : p;
    }

    /** The url a stored file (a key, or already a whole url) is downloaded from. */
    public static String getDownloadUrl(String key) {
        if (key == null || key.startsWith("http://") || key.startsWith("https://")) return key;
        return FileUtil.getDownloadUrlByKey(key);
    }
    // ---- screens and actions of the profile, user, group and notification screens ----
    /** A group's info page for its members; others get its preview, looked up on the server. */
    public static void startGroupInfoOrGroupPreviewActivity(Activity activity, String simpleName) {
        if (activity == null || TextUtils.isEmpty(simpleName)) return;
        String name = simpleName.split("@")[0];
        ak.im.sdk.manager.GroupManager gm = ak.im.sdk.manager.GroupManager.getInstance();
        ak.im.module.Group group = gm.getGroupBySimpleName(name);
        Intent intent;
        if (group != null && gm.isMemberInGroupByName(AppConfigManager.getInstance().getUsername(), group.getName())) {
            intent = new Intent(activity, ak.im.ui.activity.NewGroupInfoActivity.class);
            intent.putExtra("aim_group", group.getName());
        } else {
            gm.queryStrangeGroupFromServer(name);
            intent = new Intent(activity, ak.im.ui.activity.GroupPreviewActivity.class);
            intent.putExtra("aim_group", name);
        }
        activity.startActivity(intent);
    }

    /** Lets the user pick the chats to forward MessageManager's waiting list to. */
    public static void toRecentChatListForTransmit(IBaseActivity base) {
        if (base == null || base.getActivity() == null) return;
        Intent intent = new Intent(base.getActivity(), ak.im.ui.activity.RecentChatListActivity.class);
        intent.putExtra("purpose", "dHJhbnNtaXRfbXNncw==");
        base.getActivity().startActivity(intent);
    }

    /** Opens the folder (zip) attachment of the message with this id (kept in the tmp table). */
    public static void startFolderPreviewActivity(IBaseActivity base, String uniqueId, String folderPath, boolean readOnly) {
        startFolderPreviewActivity(base, uniqueId, folderPath, null, null, readOnly);
    }

    /**
     * Opens a folder of the message's attachment: folderPath (null or empty: its top), an archive
     * inside it to unpack (originPath) and the path shown above, as "a > b".
     */
    public static void startFolderPreviewActivity(IBaseActivity base, String uniqueId, String folderPath, String originPath,
                                                  String shownPath, boolean readOnly) {
        if (base == null || base.getActivity() == null) return;
        Intent intent = new Intent(base.getActivity(), ak.im.ui.activity.FolderPreviewActivity.class);
        intent.putExtra("message.im.key", uniqueId);
        intent.putExtra("folder_key", folderPath);
        intent.putExtra("attachment.file.path.key", originPath);
        intent.putExtra("folder_file_path", shownPath);
        intent.putExtra("only_read", readOnly);
        base.getActivity().startActivity(intent);
    }

    /**
     * Whether a message of this type ("card", "file", ...) and destroy mode may be sent to the
     * target (a group's simple name, or a user name for "single"): "C-S-M-P" when it may, else the
     * text that says why not.
     */
    public static String checkSendMessagePermission(String target, String chatType, String msgType, String destroy) {
        Context c = AppContextHolder.get();
        boolean burn = "burn_after_read".equals(destroy);
        if (burn && ("file".equals(msgType) || "folder".equals(msgType))) return LocalizedStringUtil.getString(c, StringIds.files_not_suport_burn);
        if (("file".equals(msgType) || "folder".equals(msgType)) && !AppConfigManager.getInstance().isSupportFileSend()) {
            return LocalizedStringUtil.getString(c, StringIds.forbidden_chat);
        }
        if ("group".equals(chatType)) {
            ak.im.module.Group g = ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName(target);
            if (g == null) return LocalizedStringUtil.getString(c, StringIds.forbidden_chat);
            if (burn && g.isForbiddenBurn()) return LocalizedStringUtil.getString(c, StringIds.burn_not_support_in_session);
            if ("card".equals(msgType) && !g.isAllowSendCard()) return LocalizedStringUtil.getString(c, StringIds.forbidden_send_card);
        } else {
            String name = target != null && target.contains("@") ? target.substring(0, target.indexOf('@')) : target;
            if (UserManager.getInstance().getBlockData().getData().contains(name)) {
                return LocalizedStringUtil.getString(c, StringIds.lng_account_block_alert_1);
            }
            if ("card".equals(msgType) && !UserManager.getInstance().isMyFriend(name)) {
                return LocalizedStringUtil.getString(c, StringIds.not_friend_ship_snd_card_msg_failed);
            }
        }
        return "C-S-M-P";
    }

    /**
     * What a card (a user, group, bot or channel) stands for, to open it: the User of a user card
     * (asked from the server when not known here, blocking: subscribe off the main thread), else
     * the card itself.
     */
    public static io.reactivex.Observable<Object> recogniseCardInfo(ak.im.module.IMMessage.CardInfo card, IBaseActivity base) {
        return io.reactivex.Observable.fromCallable(() -> {
            if (!"single".equals(card.cardType)) return card;
            User user = UserManager.getInstance().getUserInfoByName(card.name);
            if (user == null) {
                java.util.HashMap<String, User> found = UserManager.getInstance().getStrangerFromServer(card.name);
                user = found == null ? null : found.get(card.name);
            }
            if (user == null) throw new IllegalStateException("no user " + card.name);
            return user;
        });
    }

    /**
     * Opens what recogniseCardInfo found: a user's info, a group's info or preview, a bot's or a
     * channel's info page; then finishes the host when finishHost and runs after (may be null).
     */
    public static observer.ResultObserver<Object> generateUGCHandleSubscriber(IBaseActivity base, Activity activity, boolean finishHost, Runnable after) {
        return new observer.ResultObserver<Object>() {
            @Override
            public void onNext(Object o) {
                if (o instanceof User) {
                    startUserInfoActivity(activity, ((User) o).getJID());
                } else if (o instanceof ak.im.module.IMMessage.CardInfo) {
                    ak.im.module.IMMessage.CardInfo card = (ak.im.module.IMMessage.CardInfo) o;
                    if ("group".equals(card.cardType)) {
                        startGroupInfoOrGroupPreviewActivity(activity, card.name);
                    } else if ("bot".equals(card.cardType) || "channel".equals(card.cardType)) {
                        boolean bot = "bot".equals(card.cardType);
                        Intent intent = new Intent(activity, bot ? ak.im.ui.activity.BotInfoActivity.class : ak.im.ui.activity.ChannelInfoActivity.class);
                        intent.putExtra(bot ? "40AD75F28615AD86" : "12CFF710F2357181", card.name);
                        activity.startActivity(intent);
                    }
                }
                if (finishHost) activity.finish();
                if (after != null) after.run();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                base.showToast(LocalizedStringUtil.getString(activity, StringIds.net_err_op_failed));
            }
        };
    }

    /** The channel's articles (ArticleListActivity; the fragment reads the name under its key). */
    public static void startArticleListActivity(Activity activity, String channelName) {
        if (activity == null) return;
        Intent intent = new Intent(activity, ak.im.ui.activity.ArticleListActivity.class);
        intent.putExtra("12CFF710F2357181", channelName);
        activity.startActivity(intent);
    }

    /** Opens a shared web page (a "webpage" message) in the in-app browser. */
    public static void startShareWebViewActivity(Akeychat.AKWebShare share, Activity activity) {
        if (share == null || activity == null || TextUtils.isEmpty(share.getUrl())) return;
        startWebActivity(share.getUrl(), activity);
    }

    /** Opens a file of a message with the viewer its kind takes (openFile with no extras). */
    public static void openFileUnfied(Activity activity, String path, ChatMessage msg) {
        openFile(activity, path, msg, null);
    }

    /** Where an archive found inside the message's unpacked folder is unpacked in turn. */
    public static String getUnzipFolderPath(ChatMessage msg, String archivePath) {
        String name = new File(archivePath).getName();
        if (name.toLowerCase(Locale.US).endsWith(".zip")) name = name.substring(0, name.length() - 4);
        return getUnzipFolderPath(msg) + "_zip" + File.separator + name;
    }

    /** Unpacks the message's own folder attachment (no password); 0 when done. */
    public static int unzipFolderArchive(ChatMessage msg) throws Exception {
        return unzip(msg.getAttachment().getSrcUri(), getUnzipFolderPath(msg), null);
    }

    /**
     * Unpacks an archive from inside the message's folder with the password pwd; 0 when done.
     * Throws "need password" when it is encrypted and no password was given, and zip4j's "Wrong
     * Password" error for a wrong one.
     */
    public static int unzipFolderArchive(ChatMessage msg, String archivePath, String pwd) throws Exception {
        return unzip(archivePath, getUnzipFolderPath(msg, archivePath), pwd);
    }

    private static int unzip(String archive, String dest, String pwd) throws Exception {
        net.lingala.zip4j.core.ZipFile zip = new net.lingala.zip4j.core.ZipFile(archive);
        if (zip.isEncrypted()) {
            if (TextUtils.isEmpty(pwd)) throw new Exception("need password: " + archive);
            zip.setPassword(pwd);
        }
        File out = new File(dest);
        File temp = new File(dest + ".part");
        FileUtil.deleteFile(temp);
        zip.extractAll(temp.getAbsolutePath());
        FileUtil.deleteFile(out);
        if (!temp.renameTo(out)) throw new Exception("cannot move the unpacked files to " + dest);
        return 0;
    }

    /** The entries of the message's unpacked folder attachment. */
    public static List<ak.im.module.FolderPreviewItem> listFolderItem(ChatMessage msg) {
        return listFolderItem(getUnzipFolderPath(msg), msg);
    }

    /** The entries of a folder (folders first, then by name), each tagged with the message's sender and time. */
    public static List<ak.im.module.FolderPreviewItem> listFolderItem(String folder, ChatMessage msg) {
        List<ak.im.module.FolderPreviewItem> items = new java.util.ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files == null) return items;
        java.util.Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        long time = 0;
        try {
            time = Long.parseLong(msg.getTimestamp());
        } catch (Exception ignored) {
        }
        for (File f : files) {
            items.add(new ak.im.module.FolderPreviewItem(f.getAbsolutePath(), f.getName(), f.isDirectory(),
                    f.isDirectory() ? 0 : f.length(), FileUtil.getFileType(f.getName(), f.isDirectory()), msg.getFrom(), time));
        }
        return items;
    }

    /** Lets the user pick the chats to forward the message to; the message waits in the tmp table. */
    public static void prepareTransmitMsg(ChatMessage message, Activity activity) {
        if (message == null || activity == null) return;
        ak.im.sdk.manager.MessageManager.addOneMsgIntoTmp(message);
        Intent intent = new Intent(activity, ak.im.ui.activity.RecentChatListActivity.class);
        intent.putExtra("purpose", "dHJhbnNtaXQtbmV3LW1zZw==");
        intent.putExtra("message.im.key", message.getUniqueId());
        activity.startActivity(intent);
    }

    /** Sends the user's card to the chats the user picks. */
    public static void sendCard(IBaseActivity base, User user) {
        if (base == null || user == null) return;
        ak.im.module.ChatMessageBuilder builder = ak.im.sdk.manager.MessageManager.generateDefaultCardMessageBuilder(user.getName(), null);
        builder.setCardAvatarUrl(user.getHeadImgThumb());
        builder.setCardAKeyID(user.getAkeyId());
        builder.setCardNickname(user.getNickName());
        builder.setCardType("single");
        prepareTransmitMsg(ak.im.sdk.manager.MessageManager.generateOneCardMessage(builder), base.getActivity());
    }

    /** An app of the workspace, shown as a web page. */
    public static void startWebActivityForWorkSpace(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose", "work-space");
        intent.putExtra("ak-url-k", url);
        start(context, intent);
    }

    /** Dissolves the group on the server; notifyMembers tells its members. */
    public static void destroyGroup(String groupName, boolean notifyMembers) {
        io.reactivex.Observable.fromCallable(() -> ak.im.sdk.manager.GroupManager.getInstance().destroyOneGroup(groupName, notifyMembers))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(done -> { if (!done) showToast(StringIds.delete_failed); }, AkeyChatUtils::logRXException);
    }

    /** Clears every message of the group, for all its members. */
    public static void destroyGroupAllMsgs(IBaseActivity base, ak.im.module.Group group) {
        if (group == null) return;
        base.showPGDialog(StringIds.waiting_pls);
        ak.im.sdk.manager.GroupManager.getInstance().clearScreenWithRx(group.getSimpleName())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    base.dismissPGDialog();
                    if (result.getReturnCode() == 0) base.showToast(StringIds.destroy_group_all_messages_success);
                    else base.showToast(result.getDescription());
                }, e -> {
                    base.dismissPGDialog();
                    base.showToast(StringIds.delete_all_message_failed);
                });
    }

    /** Asks the server for a new group made after this one (its members and settings). */
    public static void handleCopyGroupClick(ak.im.module.Group group, IBaseActivity base) {
        if (group == null) return;
        base.showPGDialog(StringIds.waiting_pls);
        io.reactivex.Observable.fromCallable(() -> {
            app.smack.CopyGroupIq iq = (app.smack.CopyGroupIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.CopyGroupIq(group.getSimpleName(), null));
            return iq.getmResponse();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    base.dismissPGDialog();
                    if (result.getReturnCode() != 0) base.showToast(result.getDescription());
                }, e -> {
                    base.dismissPGDialog();
                    base.showToast(StringIds.unknow_error);
                });
    }

    /** Asks, then deletes the friend as the app does (his row, chats and roster entry; he stays a stranger). */
    public static void deleteOneFriend(User user, IBaseActivity base) {
        if (user == null || base == null) return;
        AKeyDialog dialog = new AKeyDialog(base.getContext());
        dialog.setTitle(StringIds.delete_user);
        dialog.setPositiveButton(StringIds.ok, v -> {
            dialog.dismiss();
            base.showPGDialog(StringIds.waiting_pls);
            io.reactivex.Observable.fromCallable(() -> {
                UserManager.getInstance().safeDeleteAFriend(user);
                return true;
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(done -> {
                        base.dismissPGDialog();
                        base.showToast(StringIds.delete_success);
                        base.getActivity().finish();
                    }, e -> {
                        base.dismissPGDialog();
                        base.showToast(StringIds.delete_failed);
                    });
        });
        dialog.setNegativeButton(StringIds.cancel, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Blocks (block true) or unblocks the user; the callback gets whether the user is blocked now.
     * A failure shows the server's description and leaves the callback uncalled.
     */
    public static void changeUserBlockStatus(boolean block, IBaseActivity base, User user,
                                             com.uber.autodispose.AutoDisposeConverter<Akeychat.ChangeBlockUserResponse> converter,
                                             java.util.function.Consumer<Boolean> callback) {
        if (user == null) return;
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        names.add(user.getName());
        base.showPGDialog(StringIds.waiting_pls);
        (block ? UserManager.getInstance().blockUser(names) : UserManager.getInstance().cancelBlockUser(user.getName()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(converter)
                .subscribe(response -> {
                    base.dismissPGDialog();
                    if (response.getResult().getReturnCode() == 0) callback.accept(block);
                    else base.showToast(response.getResult().getDescription());
                }, e -> {
                    base.dismissPGDialog();
                    logRXException(e);
                });
    }

    /**
     * Calls need the app to come to the front from the background (drawing over other apps). When
     * it may not, a dialog (kept in the view's tag tv_approval_key) offers the setting, and the
     * callback gets true; otherwise it gets false at once.
     */
    public static void checkBackendPermission(Activity activity, android.view.View view, java.util.function.Consumer<Boolean> callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            callback.accept(false);
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTitle(StringIds.app_backend_dialog_title);
        dialog.setTip(StringIds.app_backend_dialog_msg);
        dialog.setPositiveButton(StringIds.app_backend_dialog_ok, v -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        });
        dialog.setNegativeButton(StringIds.app_backend_dialog_cancel, v -> callback.accept(true));
        view.setTag(app.res.ViewIds.tv_approval_key, dialog);
        dialog.show();
    }

    private static app.net2.ImageCheckApi imageCheckApi(String baseUrl, String accessToken) {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return new retrofit2.Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(app.net2.RetrofitUtil.getAKGsonConvertFactory())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(HttpURLTools.getOkHttpClientBuilder(base, accessToken, false).build())
                .build()
                .create(app.net2.ImageCheckApi.class);
    }

    /** The signed token of the content check for a kind of content ("image"). */
    public static io.reactivex.Observable<ak.im.module.ImageTokenResult> getCheckApiToken(String detectionType) {
        String token = AppConfigManager.getInstance().getAccessToken();
        return imageCheckApi(AppConfigManager.getInstance().getBaseURL(), token).getImageToken(token, detectionType, null);
    }

    /** Sends the image to the content check the token was signed for. */
    public static io.reactivex.Observable<ak.im.module.CheckImgResult> checkImage(ak.im.module.ImageTokenResult token, File file, String name) {
        java.util.List<okhttp3.MultipartBody.Part> parts = new java.util.ArrayList<>();
        parts.add(okhttp3.MultipartBody.Part.createFormData("file", name,
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), file)));
        return imageCheckApi(token.getHost(), null).checkImage(token.getSign(), token.getTs(), parts);
    }

    /**
     * Puts names or texts (field: mx_userNickname, mx_groupMemberNickname, mx_userSignature, ...)
     * of owner (a user or a group; null for a new account) through the server's content check,
     * then calls back with true when one is refused (codes 501/502). As for images, a failed token
     * or check lets the text pass (false). beforeSignIn: asked with no access token yet.
     */
    public static void checkNickName(com.uber.autodispose.AutoDisposeConverter<ak.im.module.ImageTokenResult> tokenScope,
                                     com.uber.autodispose.AutoDisposeConverter<ak.im.module.CheckImgResult> checkScope,
                                     JSONArray texts, String field, Object owner, boolean beforeSignIn,
                                     kotlin.jvm.functions.Function1<Boolean, ?> callback) {
        String token = beforeSignIn ? null : AppConfigManager.getInstance().getAccessToken();
        JSONObject body = new JSONObject();
        body.put("field", field);
        body.put("texts", texts);
        if (owner instanceof ak.im.module.Group) body.put("owner", ((ak.im.module.Group) owner).getSimpleName());
        else if (owner instanceof User) body.put("owner", ((User) owner).getName());
        imageCheckApi(AppConfigManager.getInstance().getBaseURL(), token).getImageToken(token, "text", null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(tokenScope)
                .subscribe(t -> {
                    if (t.getReturn_code() != 0) {
                        callback.invoke(false);
                        return;
                    }
                    okhttp3.RequestBody req = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body.toJSONString());
                    imageCheckApi(t.getHost(), token).checkNickName(token, t.getSign(), t.getTs(), req)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .as(checkScope)
                            .subscribe(r -> callback.invoke(r.getCode() == 501 || r.getCode() == 502),
                                    e -> callback.invoke(false));
                }, e -> callback.invoke(false));
    }

    /**
     * The files of a chat (purpose single_ak_cloud_check, group_ak_cloud_check) or of the account's
     * cloud drive (ak_cloud_check), from the directory with the given id (0 for the top). search
     * opens the drive's search, over all its directories.
     */
    public static void startCloudDriverActivity(IBaseActivity base, String purpose, String with, long directoryId, boolean search) {
        Intent intent = new Intent(base.getActivity(), ak.im.ui.activity.AttachManageActivity.class);
        intent.putExtra("purpose", purpose);
        intent.putExtra("with", with);
        intent.putExtra("directory_id", search ? -1L : directoryId);
        base.getActivity().startActivity(intent);
    }

    /**
     * What may be done with a member of the group, as its member list offers: see the member's
     * info, chat with the member and, for the owner and managers, remove the member.
     */
    public static List<ak.im.module.AKeyMenuOperation> getGroupMemberHandleItem(ak.im.module.GroupUser member, ak.im.module.Group group,
                                                                                IBaseActivity base, boolean isMember) {
        List<ak.im.module.AKeyMenuOperation> options = new java.util.ArrayList<>();
        Context context = base.getContext();
        User user = member.getUser();
        String me = AppConfigManager.getInstance().getUsername();
        options.add(new ak.im.module.AKeyMenuOperation(LocalizedStringUtil.getString(context, StringIds.personal_info),
                () -> startUserInfoActivity(context, user.getJID(), 1, group.getName())));
        if (me.equals(member.getName())) return options;
        options.add(new ak.im.module.AKeyMenuOperation(LocalizedStringUtil.getString(context, StringIds.send_message),
                () -> startChatActivity(context, user.getJID(), null, "single", null)));
        if (isMember && group.isOwnerOrManager(me) && !group.isOwner(member.getName())) {
            options.add(new ak.im.module.AKeyMenuOperation(LocalizedStringUtil.getString(context, StringIds.kick_member),
                    () -> kickGroupMember(base, group, user)));
        }
        return options;
    }

    private static void kickGroupMember(IBaseActivity base, ak.im.module.Group group, User user) {
        base.showPGDialog(StringIds.waiting_pls);
        io.reactivex.Observable.fromCallable(() -> {
            org.json.JSONArray members = new org.json.JSONArray();
            members.put(user.getJID());
            return ak.im.sdk.manager.GroupManager.getInstance().kickMemberFromExistGroup(group.getName(), members);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    base.dismissPGDialog();
                    if ("kick_failed".equals(result)) base.showToast(StringIds.kick_failed);
                    else if (!"kick_success".equals(result)) base.showToast(result);
                }, e -> {
                    base.dismissPGDialog();
                    base.showToast(StringIds.kick_failed);
                });
    }

    /** Whether the password passes the strength rules; the rule it fails is shown as a toast. */
    public static boolean checkAKPwd(String password) {
        int failure = ak.im.uitls.AKTools.checkAKPwd(password);
        if (failure == -1) return true;
        showToast(failure);
        return false;
    }

    /** The reviews (votes) of the group. */
    public static void startGroupReviewActivity(IBaseActivity base, String groupName) {
        Intent intent = new Intent(base.getActivity(), ak.im.ui.activity.GroupReviewActivity.class);
        intent.putExtra("aim_group", groupName);
        base.getActivity().startActivity(intent);
    }

    /** The picture at a local path or a server uri, loaded where it is subscribed. */
    public static io.reactivex.Observable<Bitmap> loadBitmapWithRx(String uri) {
        return io.reactivex.Observable.fromCallable(() -> {
            if (FileUtil.checkPathValid(uri)) return android.graphics.BitmapFactory.decodeFile(uri);
            return com.bumptech.glide.Glide.with(AppContextHolder.get()).asBitmap()
                    .load(ak.im.sdk.manager.GlideImageManager.getInstance().getRealUrl(uri)).submit().get();
        });
    }

    /** Largest file a chat sends (bytes); larger ones are refused before upload. */
    public static final long MAX_SEND_FILE_SIZE = 1024L * 1024 * 1024;

    /** Request code of the system file picker that chats open to send a file. */
    public static final int REQUEST_PICK_FILE = 13;

    /**
     * Starts a call with with: a point-to-point call to that user when p2p, otherwise the member
     * picker of the group with, whose picked members the conference invites.
     */
    public static void prepareAVCall(Activity activity, String with, boolean isVideo, boolean p2p) {
        if (TextUtils.isEmpty(with)) return;
        org.pjsip.pjsua2.app.VoIpManager voip = org.pjsip.pjsua2.app.VoIpManager.getInstance();
        if (p2p) {
            voip.startCallActivity(AppConfigManager.getInstance().getUsername(), with, org.pjsip.pjsua2.app.SipCall.VOIP_P2P_CALL,
                    isVideo ? org.pjsip.pjsua2.app.SipCall.TYPE_P2P_VIDEO : org.pjsip.pjsua2.app.SipCall.TYPE_P2P_AUDIO);
        } else {
            activity.startActivity(new Intent(activity, ak.im.ui.activity.UserListActivity.class).putExtra("purpose", "voip_call")
                    .putExtra("aim_group", with).putExtra("is_video", isVideo));
        }
    }

    /**
     * The brit flavor holds video calls as meetings: a video conference of its own is opened and the
     * others join it by invitation.
     */
    public static void delBritVideoMeeting(Context context) {
        org.pjsip.pjsua2.app.VoIpManager.getInstance().launchAVConference(new java.util.ArrayList<>(), null, true, false);
    }

    /**
     * Opens the system file picker for a file to send to target (the chat answers request code
     * REQUEST_PICK_FILE); refused with a toast when the server forbids sending files.
     */
    public static void handleFileSendAction(IBaseActivity base, String target) {
        if (!AppConfigManager.getInstance().isSupportFileSend()) {
            base.showToast(StringIds.forbidden_send_file);
            return;
        }
        Log.i(TAG, "pick a file to send to " + target);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker is another app: the key must stay ready while it is in front.
        ak.application.AKApplication.isKeyReady = true;
        try {
            base.getActivity().startActivityForResult(intent, REQUEST_PICK_FILE);
        } catch (ActivityNotFoundException e) {
            ak.application.AKApplication.isKeyReady = false;
            base.showToast(StringIds.cannot_open_file_chooser);
        }
    }

    /** Opens a web page of the server for the chat with chatTarget, passing the chat's extra info. */
    public static void startZMWebActivity(String url, Activity activity, String chatTarget, String extraInfo) {
        Uri.Builder b = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(chatTarget)) b.appendQueryParameter("target", chatTarget);
        if (!TextUtils.isEmpty(extraInfo)) b.appendQueryParameter("extra", extraInfo);
        startWebActivity(b.build().toString(), activity);
    }

    private static String openFileAppKey(String fileType) {
        return "open_file_app_" + fileType;
    }

    /** Remembers app as the one that opens files of fileType when always is set; forgets it otherwise. */
    public static void handleSelectAppForOpenFile(android.content.pm.ResolveInfo app, String fileType, boolean always) {
        if (always) {
            AppConfigManager.getInstance().getMMKV().putString(openFileAppKey(fileType),
                    app.activityInfo.packageName + "/" + app.activityInfo.name);
        } else {
            AppConfigManager.getInstance().getMMKV().remove(openFileAppKey(fileType));
        }
    }

    /** Opens uri (of fileType) in the activity of app, with read access to it. */
    public static void startTargetActivityForOpenFile(Activity activity, String fileType, Uri uri, android.content.pm.ResolveInfo app) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, fileType);
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(StringIds.file_cannotopen);
        }
    }

    /** Opens a new broadcast to targets (user names). */
    public static void startNewBroadcastActivity(Activity activity, java.util.ArrayList<String> targets) {
        Intent intent = new Intent(activity, ak.im.ui.activity.NewBroadcastActivity.class);
        intent.putStringArrayListExtra("aim_user_list", targets);
        activity.startActivity(intent);
    }

    /** Shows a burn-after-reading message (one of my broadcasts) in its viewer. */
    public static void openBurnMessage(Activity activity, ChatMessage message) {
        ak.im.sdk.manager.MessageManager.addOneMsgIntoTmp(message);
        Intent intent = new Intent(activity, ak.im.ui.activity.BurnMsgViewActivity.class);
        intent.putExtra("burn_message_left_or_right_tag", "right");
        intent.putExtra("burn_message_single_or_group_tag", "single");
        intent.putExtra("message.im.key", message.getUniqueId());
        activity.startActivity(intent);
    }

    /** name with the characters a file name cannot hold replaced by '_'. */
    public static String handleFileName(String name) {
        if (name == null) return "";
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    private static boolean isFileLike(ChatMessage message) {
        String type = message.getType();
        return "file".equals(type) || "image".equals(type) || "video".equals(type) || "audio".equals(type);
    }

    /**
     * Whether the attachment of message may be saved or opened: not when it is read-only, nor when
     * file sending is off and it is a file. limit is a DLP limit of the file (Integer.MIN_VALUE: none);
     * a negative one forbids it.
     */
    public static boolean beforeOpCheckMessageAttach(ChatMessage message, boolean showToast, boolean supportFileSend, int limit) {
        Attachment att = message == null ? null : message.getAttachment();
        if (att == null) return true;
        if (att.isReadOnly() || (limit != Integer.MIN_VALUE && limit < 0)) {
            if (showToast) showToast(StringIds.unsupported_feature);
            return false;
        }
        if (!supportFileSend && isFileLike(message)) {
            if (showToast) showToast(StringIds.forbidden_send_file);
            return false;
        }
        return true;
    }

    /** Whether message may be forwarded: its file must be downloaded, file sending on, and it not read-only. */
    public static boolean beforeTransmitDoCheck(ChatMessage message, boolean showToast, boolean supportFileSend) {
        Attachment att = message == null ? null : message.getAttachment();
        if (att == null) return true;
        if (!supportFileSend && isFileLike(message)) {
            if (showToast) showToast(StringIds.forbidden_send_file);
            return false;
        }
        if (att.isReadOnly()) {
            if (showToast) showToast(StringIds.transmit_include_not_supported_msg);
            return false;
        }
        if ("file".equals(message.getType()) && !FileUtil.isFileExist(att.getSrcUri())) {
            if (showToast) showToast(StringIds.download_file_before_forward);
            return false;
        }
        return true;
    }

    /** 0 when the file at path can be sent, 1 when it is missing or empty, 2 when it is over MAX_SEND_FILE_SIZE. */
    public static int judgeFileSize(String path) {
        if (TextUtils.isEmpty(path)) return 1;
        File f = new File(path);
        return judgeSize(f.exists() ? f.length() : 0);
    }

    /** judgeFileSize for a content or file uri. */
    public static int judgeFileSize(Uri uri) {
        if (uri == null) return 1;
        if ("file".equals(uri.getScheme())) return judgeFileSize(uri.getPath());
        try (android.content.res.AssetFileDescriptor fd = AppContextHolder.get().getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return judgeSize(fd == null ? 0 : fd.getLength());
        } catch (Exception e) {
            Log.w(TAG, "cannot read size of " + uri + ": " + e.getMessage());
            return 1;
        }
    }

    private static int judgeSize(long size) {
        if (size <= 0) return 1;
        return size > MAX_SEND_FILE_SIZE ? 2 : 0;
    }

    /** Tells the user why judgeFileSize refused a file; nothing for 0. */
    public static void handleJudgeFileSizeResult(IBaseActivity base, int result) {
        if (result == 1) {
            base.showToast(StringIds.file_is_empty_send_failed);
        } else if (result == 2) {
            base.showToast(StringIds.file_size_over_limit);
        }
    }

    /** The folder a folder (zip) message's archive is unpacked into, by the message's unique id. */
    public static String getUnzipFolderPath(ChatMessage message) {
        return FileUtil.getUserFilePath() + "unzip" + File.separator + message.getUniqueId();
    }

    /** One name label per broadcast target (user jids), for the recipients row. */
    public static ArrayList<android.view.View> getBroadcastTargetNameList(List<String> targets, Context context) {
        ArrayList<android.view.View> views = new ArrayList<>();
        if (targets == null) return views;
        for (String jid : targets) {
            TextView name = new TextView(context);
            User user = UserManager.getInstance().getUserInfoByJid(jid);
            name.setText(user == null ? jid : app.user.DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
            views.add(name);
        }
        return views;
    }

    /** Opens the group's chat showing only the messages of its special-attention members. */
    public static void watchSpecialAttentionMsg(Context context, String groupName) {
        Bundle extras = new Bundle();
        extras.putString("watch_special_attention_key", "spec_attn_on");
        startChatActivity(context, groupName, null, "group", null, extras);
    }

    /**
     * Saves an enterprise server's logo at its local logo path (FileUtil.getServerLogoPath); a
     * blocking call, made off the main thread. False when there is no url or the download fails.
     */
    public static boolean downloadServerIcon(String logoUrl, String enterpriseId) {
        if (TextUtils.isEmpty(logoUrl)) return false;
        okhttp3.Request request = new okhttp3.Request.Builder().url(logoUrl).build();
        try (okhttp3.Response response = HttpURLTools.getOkHttpClientBuilder(logoUrl, null, false).build()
                .newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "server icon of " + enterpriseId + " not downloaded: " + response.code());
                return false;
            }
            File target = new File(FileUtil.getServerLogoPath(logoUrl));
            File temp = new File(target.getPath() + ".tmp");
            try (java.io.InputStream in = response.body().byteStream();
                 java.io.OutputStream out = new java.io.FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            Log.w(TAG, "server icon of " + enterpriseId + " not downloaded: " + e);
            return false;
        }
    }

    /**
     * The user picker of the 61-suo approval chain: the next level's people above levelOfMe, the
     * current ones forbidden; the names come back with request code 16.
     */
    public static void start61SuoSelectUserActivity(IBaseActivity activity, List<String> currentList, int maxCount,
                                                    boolean is61Suo, String levelOfMe, String usernameMe) {
        Intent intent = new Intent().setClassName(activity.getActivity(), "ak.im.ui.activity.UserListActivity");
        intent.putExtra("purpose", "select_any_users");
        intent.putStringArrayListExtra("forbidden_list", currentList == null ? new ArrayList<>() : new ArrayList<>(currentList));
        intent.putExtra("radioMode", maxCount == 1);
        intent.putExtra("is_61_suo", is61Suo);
        intent.putExtra("key_61_suo_level", levelOfMe);
        intent.putExtra("key_61_suo_cur_user", usernameMe);
        activity.getActivity().startActivityForResult(intent, REQUEST_SELECT_USERS);
    }

    /** Opens the organization tree to pick a department; the pick is posted as a ChooseDepartmentEvent. */
    public static void startChooseDepartmentActivity(IBaseActivity activity) {
        Intent intent = new Intent().setClassName(activity.getActivity(), "ak.im.ui.activity.OrganizationSelectActivity");
        intent.putExtra("purpose", "choose_department");
        activity.getActivity().startActivity(intent);
    }

    /** Opens the editor of one's own organization entries for this purpose (e.g. set_department). */
    public static void startOrgEditActivity(String purpose, Activity activity) {
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.OrganizationEditActivity");
        intent.putExtra("purpose", purpose);
        activity.startActivity(intent);
    }

    /** Opens one's labels. */
    public static void startLabelActivity(IBaseActivity activity) {
        activity.getActivity().startActivity(new Intent().setClassName(activity.getActivity(), "ak.im.ui.activity.LabelActivity"));
    }

    /** Plays a video message full screen. */
    public static void startVideoPreviewActivity(Activity activity, ChatMessage message) {
        if (activity == null || message == null) return;
        ak.im.sdk.manager.MessageManager.addOneMsgIntoTmp(message);
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.VideoPreviewActivity");
        intent.putExtra("message.im.key", message.getUniqueId());
        activity.startActivity(intent);
    }

    /**
     * Shows the QR code card of a user, group, bot, channel or server (type: userinfo, groupinfo,
     * botinfo, channelinfo, server), with the akey id under it when given.
     */
    public static void startQRCodeActivity(Activity activity, String type, String name, String akeyId) {
        if (activity == null) return;
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.QRCodeActivity");
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("akey_id", akeyId);
        activity.startActivity(intent);
    }

    /** Logs a session removal (remote destroy); noRevoke tells whether the peer's copy is kept. */
    public static void logGalneZaAction(boolean noRevoke, String with, AppAction action) {
        logNormalAppAction(false, with, action, String.valueOf(noRevoke), 0);
    }

    /**
     * Opens the chat with {@code with} (type 1 single, 2 group, 3 channel, 4 bot) from a search
     * hit; the ids of the messages found go along under "search_msg_ids".
     */
    public static void startAChatActivity(String with, int type, String[] messageIds, Activity activity) {
        String[] types = {"single", "group", "channel", "bot"};
        if (type < 1 || type > types.length) return;
        Bundle extras = new Bundle();
        extras.putStringArray("search_msg_ids", messageIds);
        // a user's chat is with his JID, a group's with its address (a bot's and a channel's chat screen makes its own)
        if (type == 1) with = StringUtils2.getJidByName(with);
        else if (type == 2) with = StringUtils2.getGroupNameBySimpleName(with);
        startChatActivity(activity, with, null, types[type - 1], null, extras);
    }

    /** The info page of a bot. */
    public static void startBotInfoActivity(Activity activity, String botName) {
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.BotInfoActivity");
        intent.putExtra("40AD75F28615AD86", botName);
        activity.startActivity(intent);
    }

    /** The info page of a channel. */
    public static void startChannelInfoActivity(Activity activity, String channelName) {
        Intent intent = new Intent().setClassName(activity, "ak.im.ui.activity.ChannelInfoActivity");
        intent.putExtra("12CFF710F2357181", channelName);
        activity.startActivity(intent);
    }

    /** The observer waiting for the answer to the pending automatic friend request (see generateAutoAddFriendSub). */
    public static AutoAddFriendObserver opBaseResultObserver;

    /**
     * Handles the server's answer to an automatic friend request sent to name: on success opens the
     * chat with name when openChat is set and closes the host screen when finishHost is set;
     * otherwise tells why it failed.
     */
    public static class AutoAddFriendObserver extends PendingRequestObserver<Akeychat.OpBaseResult> {
        private final String name;
        private final boolean finishHost;
        private final boolean openChat;
        private final IBaseActivity base;

        AutoAddFriendObserver(String name, boolean finishHost, boolean openChat, IBaseActivity base) {
            this.name = name;
            this.finishHost = finishHost;
            this.openChat = openChat;
            this.base = base;
        }

        @Override
        public void onNext(Akeychat.OpBaseResult result) {
            base.dismissPGDialog();
            if (result.getReturnCode() != 0) {
                base.showToast(getLocalErrorByReturnCode(result.getReturnCode(), result.getDescription()));
                return;
            }
            if (openChat) startChatActivity(base.getContext(), UserManager.getJidByName(name), null, "single", null);
            if (finishHost) base.getActivity().finish();
        }

        @Override
        public void onError(Throwable e) {
            Log.w(TAG, "auto add friend " + name + " failed: " + e.getMessage());
            base.dismissPGDialog();
            base.showToast(e instanceof java.util.concurrent.TimeoutException ? StringIds.op_timeout : StringIds.net_err_op_failed);
        }

        @Override
        public void onComplete() {
            opBaseResultObserver = null;
        }
    }

    /** Sets up the observer for the answer to the automatic friend request just sent to name (see AutoAddFriendObserver). */
    public static void generateAutoAddFriendSub(String name, boolean finishHost, boolean openChat, IBaseActivity base) {
        // An observer of an earlier request stops listening; the request just sent stays pending.
        if (opBaseResultObserver != null && opBaseResultObserver.disposable != null) opBaseResultObserver.disposable.dispose();
        opBaseResultObserver = new AutoAddFriendObserver(name, finishHost, openChat, base);
    }

    // ---- forwarding and sharing: RecentChatListActivity's channel and bot targets and outside sends,
    // the feedback of votes and reviews, articles ----

    /**
     * Forwards copies of messages to one chat (with, of chatType) through MessageManager.newTransform;
     * the screen of base shows the outcome and closes once they are queued.
     */
    private static void transmitToOneChat(List<ChatMessage> messages, String with, String chatType, IBaseActivity base) {
        ak.im.module.ChatHisBean target = new ak.im.module.ChatHisBean();
        target.setWith(with);
        target.setChatType(chatType);
        ArrayList<Object> targets = new ArrayList<>();
        targets.add(target);
        Activity activity = base.getActivity();
        MessageManager.getInstance().newTransform(activity, messages, null, new app.forward.TransformCallback() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> {
                    base.showToast(LocalizedStringUtil.getString(activity, StringIds.new_transform_8));
                    EventBusUtils.sendEvent(new event.ForwardFinishedEvent());
                    activity.finish();
                });
            }

            @Override
            public void onFailed() {
                activity.runOnUiThread(() -> base.showToast(LocalizedStringUtil.getString(activity, StringIds.forwarding_failed)));
            }
        }, targets, false);
    }

    /** The JID a chat of chatType with the user or group named (simple name or JID) goes to. */
    private static String chatJid(String nameOrJid, String chatType) {
        if ("group".equals(chatType)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(nameOrJid.split("@")[0]);
            return group == null ? nameOrJid : group.getName();
        }
        if (nameOrJid.contains("@")) return nameOrJid;
        User user = UserManager.getInstance().getUserInfoByName(nameOrJid);
        return user == null ? nameOrJid : user.getJID();
    }

    /** Forwards a channel's article to the chat with (a channel or bot, by chatType), unless the channel forbids it. */
    public static void doTransmitArticle(IMMessage.ArticleMsgInfo article, String with, RecentChatListActivity activity, String chatType) {
        if (article == null) return;
        if (!article.allowForward) {
            activity.getIBaseActivity().showToast(StringIds.prohibit_forward);
            return;
        }
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(MessageManager.generateOneArticleMessage(article, chatType, with));
        transmitToOneChat(messages, with, chatType, activity.getIBaseActivity());
    }

    /** Forwards one message to the chat with (a channel or bot, by chatType) when it may be forwarded. */
    public static void doTransmitMsg(ChatMessage message, String with, RecentChatListActivity activity, String chatType,
                                     boolean chooseMore) {
        if (message == null || !beforeTransmitDoCheck(message, true, AppConfigManager.getInstance().isSupportFileSend())) return;
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(message);
        if (chooseMore) Log.i(TAG, "forward " + message.getUniqueId() + " to " + with + " as one of several");
        transmitToOneChat(messages, with, chatType, activity.getIBaseActivity());
    }

    /** Forwards the messages waiting for transmit to the chat with; none is sent when one of them may not be forwarded. */
    public static void doTransmitMessages(List<ChatMessage> messages, String with, IBaseActivity base, String chatType) {
        if (messages == null || messages.isEmpty()) return;
        boolean supportFileSend = AppConfigManager.getInstance().isSupportFileSend();
        for (ChatMessage message : messages) {
            if (!beforeTransmitDoCheck(message, true, supportFileSend)) return;
        }
        transmitToOneChat(new ArrayList<>(messages), with, chatType, base);
    }

    /**
     * Sends what another app shared (the file at uri of MIME type, or the intent's text when there is
     * no uri) to the user or group with, in a chat of chatType; a file only when file sending is on.
     */
    public static void sendAkeyIMMessage(RecentChatListActivity activity, String with, Uri uri, String type, String chatType,
                                         Intent intent, boolean supportFileSend) {
        IBaseActivity base = activity.getIBaseActivity();
        if (uri != null) {
            if (!supportFileSend) {
                base.showToast(StringIds.forbidden_send_file);
                return;
            }
            int sizeResult = judgeFileSize(uri);
            if (sizeResult != 0) {
                handleJudgeFileSizeResult(base, sizeResult);
                return;
            }
        }
        io.reactivex.Observable<String> path = uri == null ? io.reactivex.Observable.just("") : getFilePathByUri(activity, uri);
        path.map(p -> {
            String jid = chatJid(with, chatType);
            List<ChatMessage> messages = new ArrayList<>();
            messages.add(generateChatMessageByShareContent(type, p, jid, chatType, intent));
            return new Object[]{jid, messages};
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    @SuppressWarnings("unchecked") List<ChatMessage> messages = (List<ChatMessage>) r[1];
                    transmitToOneChat(messages, (String) r[0], chatType, base);
                }, e -> {
                    Log.w(TAG, "outside send to " + with + " failed: " + e.getMessage());
                    base.showToast(LocalizedStringUtil.getString(activity, StringIds.forwarding_failed));
                });
    }

    /** Sends the web page shared through the AKey share action (the intent's "ak-data") to the user or group with. */
    public static void sendAKShareContent(RecentChatListActivity activity, String with, String chatType, Intent intent) {
        IBaseActivity base = activity.getIBaseActivity();
        io.reactivex.Observable.fromCallable(() -> chatJid(with, chatType))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(jid -> {
                    List<ChatMessage> messages = new ArrayList<>();
                    messages.add(generateAKShareMsgByIntent(jid, chatType, intent));
                    transmitToOneChat(messages, jid, chatType, base);
                }, e -> {
                    Log.w(TAG, "ak share to " + with + " failed: " + e.getMessage());
                    base.showToast(LocalizedStringUtil.getString(activity, StringIds.forwarding_failed));
                });
    }

    /**
     * Writes the members' feedback of a vote (chosen options and comment, one member a line) into a
     * text file and lets the user pick the chats to forward it to.
     */
    public static void transmitVoteFeedback(Group group, Akeychat.MucVoteInfo vote, VoteInfoActivity activity) {
        if (group == null || vote == null) return;
        StringBuilder text = new StringBuilder(vote.getSubject()).append('\n');
        for (Akeychat.UserMucVoteResult r : vote.getResult().getUserVoteResultListList()) {
            List<String> options = new ArrayList<>();
            for (int index : r.getOptionIndexList()) {
                if (index >= 0 && index < vote.getOptionListCount()) options.add(vote.getOptionList(index));
            }
            text.append(app.user.DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(r.getVoter(), group.getSimpleName()))
                    .append('\t').append(TextUtils.join(", ", options)).append('\t').append(r.getFeedback()).append('\n');
        }
        transmitFeedbackFile(group, vote.getSubject(), text.toString(), activity.getIBaseActivity());
    }

    /**
     * Writes the members' feedback of a review (each item's score and the comment, one member a line)
     * into a text file and lets the user pick the chats to forward it to.
     */
    public static void transmitReviewFeedback(Group group, Akeychat.MucReviewInfo review, ReviewInfoActivity activity) {
        if (group == null || review == null) return;
        StringBuilder text = new StringBuilder(review.getSubject()).append('\n');
        for (Akeychat.UserMucReviewResult r : review.getResult().getUserReviewResultListList()) {
            List<String> scores = new ArrayList<>();
            for (Akeychat.MucReviewItem item : r.getMucReviewItemListList()) {
                scores.add(item.getName() + ": " + item.getCurrentScore() + "/" + item.getMaxScore());
            }
            text.append(app.user.DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(r.getReviewer(), group.getSimpleName()))
                    .append('\t').append(TextUtils.join(", ", scores)).append('\t').append(r.getFeedback()).append('\n');
        }
        transmitFeedbackFile(group, review.getSubject(), text.toString(), activity.getIBaseActivity());
    }

    /** Saves text as "subject_feedback.txt" and opens the chat picker to forward it as a file message of the group's chat. */
    private static void transmitFeedbackFile(Group group, String subject, String text, IBaseActivity base) {
        io.reactivex.Observable.fromCallable(() -> {
            String name = handleFileName((TextUtils.isEmpty(subject) ? group.getSimpleName() : subject) + "_feedback.txt");
            File file = new File(FileUtil.getGlobalCachePath() + System.currentTimeMillis() + File.separator + name);
            if (!file.getParentFile().mkdirs() && !file.getParentFile().isDirectory()) throw new java.io.IOException("cannot create " + file);
            try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
                out.write(text);
            }
            ak.im.module.ChatMessageBuilder b = MessageManager.generateDefaultFileMessageBuilder(file.getAbsolutePath(), false);
            b.setWith(group.getName()).setChatType("group");
            ChatMessage message = MessageManager.generateOneFileMessage(b);
            message.setStatus("download");
            return message;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(message -> prepareTransmitMsg(message, base.getActivity()), e -> {
                    Log.w(TAG, "feedback of " + subject + " not written: " + e.getMessage());
                    base.showToast(LocalizedStringUtil.getString(base.getActivity(), StringIds.forwarding_failed));
                });
    }

    /**
     * Opens a channel's article in the in-app browser (its page on the server, by article id); the
     * article itself rides along under "a-m-k" so it can be forwarded from there.
     */
    public static void startArticleViewActivity(IMMessage.ArticleMsgInfo article, Activity activity) {
        if (article == null || activity == null || TextUtils.isEmpty(article.articleId)) return;
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-article");
        intent.putExtra("ak-url-k", AppConfigManager.getInstance().getBaseURL() + "/app/article/" + Uri.encode(article.articleId));
        intent.putExtra("a-m-k", article);
        activity.startActivity(intent);
    }
}
