/*
 * Lists four menu resource identifiers, 0x7f0d0000 to 0x7f0d0003, as compile-time constants.
 */
package app.res;

public final class MenuRes {
    public static final int app_menu = 0x7f0d0000;
    public static final int edit_menu = 0x7f0d0001;
    public static final int layout_menu = 0x7f0d0002;
    public static final int ucrop_menu_activity = 0x7f0d0003;
}
