package ak.im.utils;

import ak.application.AKApplication;

import android.content.Context;
import android.util.TypedValue;

import app.res.AppContextHolder;

/**
 * 值 转换器
 */
public class ValueConverter {

    /**
     * 把 s 转成 boolean ，失败的user false。
     * @param s  the string
     * @return the boolean
     */
    public static boolean toBoolean(String s) {
        return toBoolean(s, false);
    }

    /**
     * 把 s 转成 short ，失败的user 0。
     * @param s  the string
     * @return the short
     */
    public static short toShort(String s) {
        return toShort(s, (short) 0);
    }

    /**
     * 把 s 转成 float ，失败的user 0。
     * @param s  the string
     * @return the float
     */
    public static float toFloat(String s) {
        return toFloat(s,0f);
    }

    /**
     * 把 s 转成 int ，失败的user 0
     * @param s  the string
     * @return the int
     */
    public static int toInt(String s) {
        return toInt(s,0);
    }

    /**
     * 把 s 转成 long ，失败的user 0
     * @param s  the string
     * @return the long
     */
    public static long toLong(String s) {
        return toLong(s, 0);
    }

    /**
     * Uses the application context. If it is null, the dp value is returned as pixels, truncated
     * and without scaling.
     */
    public static int dip2px(float dpValue) {
        return dip2px(dpValue, AKApplication.appContext);
    }

    /**
     * 把 s 转成 int. 失败的user def
     * @param s  the string
     * @param def to use default value
     * @return the int
     */
    public static int toInt(String s,int def){
        // Parse failures, including out-of-range input such as "3000000000" or surrounding spaces,
        // return def instead of throwing.
        if(StringUtils.isNullOrEmpty(s)) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        }catch (NumberFormatException e) {
            return def;
        }
    }


    public static int px2dip(float pxValue) {
        // Rounds to nearest: 28 px at density 2.75 gives 10.18 + 0.5, which truncates to 10.
        return (int) (pxValue / AppContextHolder.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 s 转成 long. 失败的user def
     * @param s  the string
     * @param def to use default value
     * @return the long
     */
    public static long toLong(String s,long def){
        if(StringUtils.isNullOrEmpty(s)) {
            return def;
        }
        try {
            return Long.parseLong(s);
        }catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 把 s 转成 boolean .失败的user def
     * @param s  the string
     * @param def  the default value
     * @return the boolean
     */
    public static boolean toBoolean(String s,boolean def) {
        if(StringUtils.isNullOrEmpty(s)) {
            return def;
        }
        // Only "true"/"false" in any case and "1"/"0" are recognised; for example, "yes" returns
        // def.
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return false;
        } else if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        return def;
    }

    /**
     * 把 s 转成 short .失败的user def
     * @param s  the string
     * @param def  the default value
     * @return the short
     */
    public static short toShort(String s,short def){
        if(StringUtils.isNullOrEmpty(s)) {
            return def;
        }
        try {
            // Values outside -32768..32767, such as "40000", return def.
            return Short.parseShort(s);
        }catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 把s 转成 float
     * @param s  the string
     * @param def default valuer
     */
    public static float toFloat(String s,float def ){
        if(StringUtils.isNullOrEmpty(s)) {
            return def;
        }
        try {
            // Unlike the integer parsers, parseFloat trims surrounding whitespace and accepts
            // forms like "1e3" and "NaN".
            return Float.parseFloat(s);
        }catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 把s 转成 string
     * @param s th evalue
     * @return s
     */
    public static String toString(String s){
        if(StringUtils.isNullOrEmpty(s)) {
            return "";
        }
        return s;
    }

    /**
     * 把s 转成 string
     * @param s the value
     * @return s
     */
    public static String toString(Object s){
        if(StringUtils.isNullOrEmpty(s)) {
            return "";
        }
        return s.toString();
    }

    /**
     * 根据手机的分辨率将dp转成px
     *
     * @param context the context
     * @param dpValue the dip value
     * @return the int
     */
    public static int dip2px(float dpValue, Context context) {
        // Without a context there is no density, so the dp value is returned unscaled.
        if(context == null){
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率将px(像素)转成dp
     */
    public static int px2sp(float pxValue) {
        return px2dip(pxValue);
    }

    /**
     * 根据手机的分辨率将sp转成px(像素)
     */
    public static int sp2px(float spValue) {
        Context context = AKApplication.appContext;
        if (context == null) {
            return (int) spValue;
        }
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
    public static int dipToPX(Context context, float dip) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
        // Truncates instead of rounding: 10 dp at density 2.75 gives 27, one less than dip2px.
        return (int) px;
    }

}
