/*
 * Static helpers with no shared state: screen size queries, starting activities and services with
 * explicit intents, blank-text checks, DNS lookup, trimming sequence numbers to 32 bits, and
 * reading a file path from a content URI. Each method builds what it needs from the Context or
 * Activity passed in. isChina and parseHostGetIPAddress do blocking network lookups, so Android
 * requires them to run off the main thread.
 */
package ak.im.utils;

import ak.application.AKApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.net.InetAddress;

public class AppUtils {
    /**
     * Returns true when the host cannot be reached within 3000 ms, and also when resolving or
     * probing it throws, since rst starts as true; the call can block for the DNS lookup plus up
     * to three seconds.
     */
    public static boolean isChina() {
        boolean rst = true;
        try {
            rst = !InetAddress.getByName("google.com").isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Width divided by height as a double, e.g. 1080 by 1920 gives 0.5625; each side comes from
     * its own metrics query.
     */
    public static double getRatioPixel(Activity activity) {
        return getWidthPixels(activity) / (double) getHeightPixels(activity);
    }

    public static int getHeightPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getWidthPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void launchActivity(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        // Every launch helper here adds this flag, so activities started through them open without
        // a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void launchActivityForResult(Activity context, Class<?> target, int resultCode) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivityForResult(intent, resultCode);
    }

    public static void launchForegroundService(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        // From Android O on, a background app must use startForegroundService, and the started
        // service then has to call startForeground soon or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopForegroundService(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        // The stop request is delivered as a start with this action, so it reaches the service
        // through its start command; the same version split as launchForegroundService applies.
        intent.setAction("stop_fg_service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void launchService(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        context.startService(intent);
    }


    public static void stopService(Context context, Class<?> target) {
        // Stops only when the app reports the service, looked up by canonical class name, as
        // running; otherwise nothing happens.
        if (AKApplication.isServiceRunning(target.getCanonicalName())) {
            context.stopService(new Intent(context, target));
        }
    }

    public static void launchActivity(Context context, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(context, target);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void launchActivity(Context context, Class<?> target, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        launchActivity(context, target, bundle);
    }

    public static void launchActivity(Context context, Class<?> target, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        launchActivity(context, target, bundle);
    }

    @SuppressWarnings("unused")
    public static void launchActivityForResult(Activity activity, Intent intent, int resultCode) {
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * The context must be an Activity, because it is cast for startActivityForResult; any other
     * Context throws ClassCastException.
     */
    public static void launchActivityForResult(Context context, Class<?> target, Bundle bundle, int resultCode) {
        Intent intent = new Intent(context, target);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ((Activity) context).startActivityForResult(intent, resultCode);
    }

    /**
     * True for null, empty or whitespace-only text, and for text equal to "null"; that last check
     * is untrimmed and, since String.equals needs another String, only matches when text is a
     * String.
     */
    public static boolean isNull(CharSequence text) {
        return (text == null || "".equals(text.toString().trim()) || "null".equals(text));
    }

    /**
     * 解析域名获得ip
     */
    public static String[] parseHostGetIPAddress(String hostName) {
        // Returns every resolved address as text; any lookup failure is logged and gives null
        // rather than an empty array.
        String addresses[] = null;
        try {
            InetAddress[] inetAddresses = InetAddress.getAllByName(hostName);
            if (inetAddresses != null && inetAddresses.length > 0) {
                addresses = new String[inetAddresses.length];
                for (int i = 0; i < inetAddresses.length; i++) {
                    addresses[i] = inetAddresses[i].getHostAddress();
                }
            }
        } catch (Exception e) {
            Log.e("parseHostGetIPAddress", "error is " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        if (addresses != null) {
            for (String s : addresses) {
                Log.i("parseHostGetIPAddress", "ip is " + s);
            }
        }
        return addresses;
    }

    /**
     * Keeps only the low 32 bits of a non-negative value that is 32 bits or wider.
     */
    public static long cut32Protobuf(long lastMessageSeqNo) {

        try {
            // Negative values come back unchanged. A non-negative value with 32 or more binary
            // digits keeps only its low 32: 4294967301 (33 digits, 2^32 + 5) becomes 5, while
            // 4294967295 (exactly 32 ones) stays as it is. Any exception leaves the value as
            // passed in.
            if (lastMessageSeqNo >= 0) {

                String binaryStr = Long.toBinaryString(lastMessageSeqNo);

                if (binaryStr.length() >= 32) {
                    Log.e("setLastMessageSeqNo", "before is " + lastMessageSeqNo);
                    lastMessageSeqNo = Long.parseLong(binaryStr.substring(binaryStr.length() - 32), 2);
                    Log.e("setLastMessageSeqNo", "after is " + lastMessageSeqNo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("setLastMessageSeqNo", "error is " + e.getMessage());
        }
        return lastMessageSeqNo;
    }

    /**
     * Returns the DATA column of the first row the resolver gives for uri, or null when there is
     * no row; the finally block closes the cursor on every path.
     */
    public static String query(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
}
