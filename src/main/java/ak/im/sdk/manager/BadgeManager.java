/*
 * Sets the app's unread badge. updateBadge totals unread sessions on an IO thread, forces the
 * count to zero while the app is in the foreground, and applies it on the main thread. Devices
 * whose manufacturer matches the XIAOMI constant get the count attached to a notification that is
 * reposted. Other devices use a launcher content provider when one answers, and ShortcutBadger
 * otherwise. clearBadge applies zero with no notification.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.utils.Log;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import me.leolin.shortcutbadger.ShortcutBadger;

import observer.ResultObserver;

public enum BadgeManager {



    /**
     * The enum's only constant, which makes one shared instance; getSingleton returns it.
     */
    Singleton;

    private String tag = "BadgeManager";

    public static final String MANUFACTURER_OF_HARDWARE_HUAWEI = "huawei";//华为
    public static final String MANUFACTURER_OF_HARDWARE_HONOR = "honor";//华为
    public static final String MANUFACTURER_OF_HARDWARE_XIAOMI = "Xiaomi";//小米
    public static final String MANUFACTURER_OF_HARDWARE_OPPO = "OPPO";//OPPO
    public static final String MANUFACTURER_OF_HARDWARE_LENOVO = "lenovo";// 联想
    public static final String MANUFACTURER_OF_HARDWARE_SONY = "Sony Ericsson";//索爱
    public static final String MANUFACTURER_OF_HARDWARE_SANXING = "samsung";//三星
    public static final String MANUFACTURER_OF_HARDWARE_VIVO = "vivo";//vivo


    public static BadgeManager getSingleton() {
        return Singleton;
    }

    public void clearBadge(Context context) {
        // With a null notification, the notification branch only cancels id 2, so on those devices
        // clearing removes the badge notification instead of posting a zero.
        applyBadgeWithNotification(context, 0, null);
    }

    public void updateBadge(Context context, Notification notification) {
        // queryUnreadCount emits one value and then completes, so onNext runs once per call, and
        // the captured notification is applied later on the main thread.
        Observable.create((ObservableEmitter<Integer> emitter) -> queryUnreadCount(emitter)).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onNext(Integer msgCount) {
                        applyBadgeWithNotification(context, msgCount, notification);
                    }
                });
    }


    /**
     * 查询未读总数，应用不在后台时为0
     */
    private static void queryUnreadCount(ObservableEmitter<Integer> emitter) throws Exception {
        int msgCount = SessionManager.getInstance().getTotalUnread();
        if (!AKApplication.isAppInBackground) {
            msgCount = 0;
        }
        emitter.onNext(msgCount);
        emitter.onComplete();
    }

    /**
     * 给硬件提供badge数量
     */
    private void applyBadgeWithNotification(Context context, int count, Notification notification) {
        // equalsIgnoreCase lets the manufacturer match the constant in any letter case.
        if (MANUFACTURER_OF_HARDWARE_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling and then notifying with the same id 2 replaces any earlier badge
            // notification; with a null notification nothing is reposted.
            notificationManager.cancel(2);
            if (notification != null) {
                ShortcutBadger.applyNotification(context, notification, count);
                notificationManager.notify(2, notification);
            }
        } else {
            applyLauncherBadge(context, count);
        }
    }


    /**
     * 小米以外的机型使用badge，在应用启动器图标上显示
     **/
    private void applyLauncherBadge(Context context, int count) {
        ContentResolver contentResolver = context.getContentResolver();
        Log.i(tag, count + " Build.MANUFACTURER is " + Build.MANUFACTURER);
        // getType serves as a probe: a non-empty MIME type means a provider answers at this URI;
        // otherwise ShortcutBadger chooses its own method.
        String type = contentResolver.getType(Uri.parse("content://com.hihonor.android.launcher.settings/badge/"));
        if (TextUtils.isEmpty(type)) {
            ShortcutBadger.applyCount(context, count);
        } else {//华为应用启动badge
            Log.i(tag, "check huawei badge:" + count);
            Bundle bunlde = new Bundle();
            bunlde.putString("package", context.getPackageName());
            // The class is the app's launcher activity, taken from the package's launch intent.
            bunlde.putString("class",
                    context.getPackageManager().getLaunchIntentForPackage(
                            context.getPackageName()).getComponent().getClassName());
            bunlde.putInt("badgenumber", count);
            // The call is wrapped so that a provider which rejects the method or bundle only
            // prints a stack trace instead of crashing the caller.
            try {
                contentResolver.call(Uri.parse("content://com.hihonor.android.launcher.settings/badge/"),
                        "change_badge", null, bunlde);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
