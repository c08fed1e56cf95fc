/*
 * Holds integer identifiers for animation resources as compile-time constants, one per name,
 * listed in alphabetical order with values rising by one from 0x7f010000 to 0x7f010060. The class
 * has no methods and no state beyond these fields, and callers read the constants directly. Each
 * is a static final int set from a literal, so javac copies the value into every class that uses
 * it, and a changed value only takes effect there once those classes are recompiled.
 */
package app.res;

/**
 * The offset of a constant from 0x7f010000 equals its position in the list counting from zero,
 * across all 97 entries; for example abc_fade_out is 0x7f010001, position 1, and
 * umeng_socialize_slide_out_from_bottom is 0x7f010060, position 96, the last one. No two entries
 * share a value.
 */
public final class AnimRes {
    /**
     * The twelve abc_ entries fill offsets 0x00 to 0x0b, so abc_tooltip_exit at 0x7f01000b is the
     * twelfth entry and abkey_loading_animation continues the run at 0x0c.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int abkey_loading_animation = 0x7f01000c;
    public static final int activity_alpha_action_in = 0x7f01000d;
    public static final int alpha_change = 0x7f01000e;
    public static final int base_slide_remain = 0x7f01000f;
    public static final int base_slide_right_in = 0x7f010010;
    public static final int base_slide_right_out = 0x7f010011;
    /**
     * The six btn_checkbox_ entries take offsets 0x12 to 0x17, with the three to_checked names
     * first and the three to_unchecked names after them.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010012;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010013;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010014;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010015;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010016;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010017;
    /**
     * The btn_radio_ entries continue directly at 0x18, with the three to_off names before the
     * three to_on names, ending at 0x1d.
     */
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010018;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010019;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001a;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001b;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001c;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001d;
    public static final int cancel_rc = 0x7f01001e;
    public static final int cancel_rc2 = 0x7f01001f;
    public static final int custom_item_anim = 0x7f010020;
    public static final int design_bottom_sheet_slide_in = 0x7f010021;
    public static final int design_bottom_sheet_slide_out = 0x7f010022;
    public static final int design_snackbar_in = 0x7f010023;
    public static final int design_snackbar_out = 0x7f010024;
    public static final int disappear = 0x7f010025;
    /**
     * The enter_ pair at 0x26 and 0x27 comes before the matching exit_ pair at 0x28 and 0x29,
     * because the list follows alphabetical order rather than placing each enter name next to its
     * exit name.
     */
    public static final int enter_avatar_anim = 0x7f010026;
    public static final int enter_avatar_auxiliary_ainm = 0x7f010027;
    public static final int exit_avatar_anim = 0x7f010028;
    public static final int exit_avatar_auxiliary_ainm = 0x7f010029;
    public static final int fragment_fast_out_extra_slow_in = 0x7f01002a;
    /**
     * The grow_from_ names occupy 0x2b to 0x30, and the shrink_from_ names further down use the
     * same six suffixes in the same order at 0x45 to 0x4a. Each grow constant and its shrink
     * counterpart therefore differ by 0x1a, as with grow_from_top 0x2e and shrink_from_top 0x48.
     */
    public static final int grow_from_bottom = 0x7f01002b;
    public static final int grow_from_bottomleft_to_topright = 0x7f01002c;
    public static final int grow_from_bottomright_to_topleft = 0x7f01002d;
    public static final int grow_from_top = 0x7f01002e;
    public static final int grow_from_topleft_to_bottomright = 0x7f01002f;
    public static final int grow_from_topright_to_bottomleft = 0x7f010030;
    public static final int guide_welcome_fade_in_scale = 0x7f010031;
    public static final int in_from_bottom = 0x7f010032;
    public static final int in_from_down = 0x7f010033;
    public static final int in_from_up = 0x7f010034;
    public static final int layout_animation = 0x7f010035;
    public static final int left_enter_anim = 0x7f010036;
    public static final int left_exit_anim = 0x7f010037;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f010038;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010039;
    public static final int mtrl_card_lowers_interpolator = 0x7f01003a;
    public static final int out_from_up = 0x7f01003b;
    public static final int out_to_up = 0x7f01003c;
    public static final int pophidden_anim = 0x7f01003d;
    public static final int popshow_anim = 0x7f01003e;
    public static final int pump_bottom = 0x7f01003f;
    public static final int pump_top = 0x7f010040;
    public static final int rail = 0x7f010041;
    public static final int record_delay_anim = 0x7f010042;
    public static final int right_enter_anim = 0x7f010043;
    public static final int right_exit_anim = 0x7f010044;
    public static final int shrink_from_bottom = 0x7f010045;
    public static final int shrink_from_bottomleft_to_topright = 0x7f010046;
    public static final int shrink_from_bottomright_to_topleft = 0x7f010047;
    public static final int shrink_from_top = 0x7f010048;
    public static final int shrink_from_topleft_to_bottomright = 0x7f010049;
    public static final int shrink_from_topright_to_bottomleft = 0x7f01004a;
    /**
     * The eight slide_ names take offsets 0x4b to 0x52, and alphabetical sorting places
     * slide_in_bottom between slide_in and slide_left_in.
     */
    public static final int slide_in = 0x7f01004b;
    public static final int slide_in_bottom = 0x7f01004c;
    public static final int slide_left_in = 0x7f01004d;
    public static final int slide_left_out = 0x7f01004e;
    public static final int slide_out = 0x7f01004f;
    public static final int slide_out_bottom = 0x7f010050;
    public static final int slide_right_in = 0x7f010051;
    public static final int slide_right_out = 0x7f010052;
    /**
     * The six translate_ entries span 0x53 to 0x58.
     */
    public static final int translate_down = 0x7f010053;
    public static final int translate_down_btn = 0x7f010054;
    public static final int translate_down_current = 0x7f010055;
    public static final int translate_up = 0x7f010056;
    public static final int translate_up_current = 0x7f010057;
    public static final int translate_up_current_btn = 0x7f010058;
    /**
     * The two ucrop_ entries at 0x59 and 0x5a are followed by six umeng_socialize_ entries, which
     * end the list at 0x60, the highest value in the class.
     */
    public static final int ucrop_loader_circle_path = 0x7f010059;
    public static final int ucrop_loader_circle_scale = 0x7f01005a;
    public static final int umeng_socialize_fade_in = 0x7f01005b;
    public static final int umeng_socialize_fade_out = 0x7f01005c;
    public static final int umeng_socialize_shareboard_animation_in = 0x7f01005d;
    public static final int umeng_socialize_shareboard_animation_out = 0x7f01005e;
    public static final int umeng_socialize_slide_in_from_bottom = 0x7f01005f;
    public static final int umeng_socialize_slide_out_from_bottom = 0x7f010060;
}
