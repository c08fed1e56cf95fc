/*
 * Looks up display strings, preferring text from AKApplication.serverResources and falling back to
 * the app's bundled resources when the server string is null or empty. Each getString overload
 * follows that same order and differs only in where the local string comes from (a Context, a
 * Resources object or an IBaseActivity's activity). isRtl reads the layout direction from a
 * Context.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.ui.activity.IBaseActivity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * 独立的用来处理有多语言的utils
 */
public class LocalizedStringUtil {
    /**
     * A server string, even one that is only whitespace, wins over the bundled resource; only an
     * empty result falls back.
     */
    public static String getString(Context context, @StringRes int resId) {
        String s = AKApplication.serverResources.getServerString(resId);
        if(!TextUtils.isEmpty(s)){
            return s;
        }
        return context.getString(resId);
    }

    /**
     * Looks up a string by resource name rather than id; returns null when no bundled string of
     * that name exists.
     */
    public static String getStringByKey(String stringKey){
        String s = AKApplication.serverResources.getServerString(stringKey);
        if (TextUtils.isEmpty(s)){
            Resources resources = AKApplication.serverResources.getContext().getResources();
            // getIdentifier returns 0 for an unknown name, which is mapped to null instead of an
            // exception.
            int key = resources.getIdentifier(stringKey, "string", AKApplication.serverResources.getContext().getPackageName());
            if (key==0){
                return null;
            }
            try {
                return resources.getString(key);
            }catch (Resources.NotFoundException e){
                return null;
            }
        }
        return s;
    }

    /**
     * A null context is treated as left-to-right.
     */
    public static boolean isRtl(Context c){
        if (c == null){
            return false;
        }
        return c.getResources().getConfiguration().getLayoutDirection() ==View.LAYOUT_DIRECTION_RTL;
    }

    public static String getString(Resources resources, @StringRes int resId) {
        String s = AKApplication.serverResources.getServerString(resId);
        if(!TextUtils.isEmpty(s)){
            return s;
        }
        return resources.getString(resId);
    }

    public static String getString(IBaseActivity baseActivity, @StringRes int resId) {
        String s = AKApplication.serverResources.getServerString(resId);
        if(!TextUtils.isEmpty(s)){
            return s;
        }
        return baseActivity.getActivity().getString(resId);
    }

    /**
     * A server string is formatted with String.format in the default locale; the fallback formats
     * through Context.getString with the same args.
     */
    public static String getString(Context context, @StringRes int resId,Object... formatArgs) {
        String s = AKApplication.serverResources.getServerString(resId);
        if(!TextUtils.isEmpty(s)){
            return String.format(s,formatArgs);
        }
        return context.getString(resId,formatArgs);
    }

    public static String getString(IBaseActivity baseActivity,@StringRes int resId,Object... formatArgs) {
        String s = AKApplication.serverResources.getServerString(resId);
        if(!TextUtils.isEmpty(s)){
            return String.format(s,formatArgs);
        }
        return baseActivity.getActivity().getString(resId,formatArgs);
    }

    public static String getString(Resources resources,@StringRes int resId,Object... formatArgs){
        String s = AKApplication.serverResources.getServerString(resId);
        if(!TextUtils.isEmpty(s)){
            return String.format(s,formatArgs);
        }
        return resources.getString(resId,formatArgs);
    }

}
