package ak.im.utils;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.sdk.manager.AppConfigManager;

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

/**
 * App-wide helpers of the chat screens and managers: names and JIDs of special accounts,
 * permissions, sizes, language and error logging.
 */
public class AkeyChatUtils {

    private static final String TAG = "AkeyChatUtils";

    /** The user name of the app's own customer-service assistant. */
    public static final String AKEY_ASSISTANT_NAME = "customerservice";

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

    public static boolean judgeThePermission(String permission) {
        Context context = AppContextHolder.get();
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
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
        if (Build.VERSION.SDK_INT >= 33) {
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
}
