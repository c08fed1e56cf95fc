/*
 * Declares a final class that only holds public int constants, with no methods or state. Each
 * constant is a compile-time value, so code that references it gets the number copied in at build
 * time. Changing a value here does not reach code built against the old one until that code is
 * recompiled.
 */
package app.resourceids;

public final class CommonResourceIds {
    public static final int common_full_open_on_phone = 2131231130;
    /**
     * The entries from here through the last text variant have consecutive values, one per name,
     * in the order listed.
     */
    public static final int common_google_signin_btn_icon_dark = 2131231131;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231132;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231133;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231134;
    public static final int common_google_signin_btn_icon_disabled = 2131231135;
    public static final int common_google_signin_btn_icon_light = 2131231136;
    public static final int common_google_signin_btn_icon_light_focused = 2131231137;
    public static final int common_google_signin_btn_icon_light_normal = 2131231138;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231139;
    public static final int common_google_signin_btn_text_dark = 2131231140;
    public static final int common_google_signin_btn_text_dark_focused = 2131231141;
    public static final int common_google_signin_btn_text_dark_normal = 2131231142;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231143;
    public static final int common_google_signin_btn_text_disabled = 2131231144;
    public static final int common_google_signin_btn_text_light = 2131231145;
    public static final int common_google_signin_btn_text_light_focused = 2131231146;
    public static final int common_google_signin_btn_text_light_normal = 2131231147;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231148;
    /**
     * These two values sit in a separate range that does not continue the run above.
     */
    public static final int googleg_disabled_color_18 = 2131232875;
    public static final int googleg_standard_color_18 = 2131232876;
}
