/*
 * Holds a flat table of named int constants, one per text entry, that other code refers to by
 * field name instead of by number. Every field is public static final and set from an int literal,
 * so each is a compile-time constant that the Java compiler copies into any class reading it.
 * Editing a value here therefore does not reach callers that were already compiled until they are
 * rebuilt. Names appear in ASCII alphabetical order, and the values rise strictly in that same
 * order with gaps, so no two fields share a value.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed, and it has no instance fields or methods; all access
 * goes through the static fields, for example StringResources.cancel, which yields 2131821073.
 * Because every value is distinct, any of these fields can serve together as case labels in one
 * switch without a duplicate-label compile error.
 */
public final class StringResources {

    /**
     * The abc_ entries run from 2131820548 here to 2131820574 at abc_toolbar_collapse_description:
     * 27 fields with consecutive values. Only within this block does a field's value equal
     * 2131820548 plus its position counted from zero; abc_capital_on, the eighth field, is
     * 2131820548 + 7 = 2131820555.
     */
    public static final int abc_action_bar_home_description = 2131820548;

    public static final int abc_action_bar_up_description = 2131820549;

    public static final int abc_action_menu_overflow_description = 2131820550;

    public static final int abc_action_mode_done = 2131820551;

    public static final int abc_activity_chooser_view_see_all = 2131820552;

    public static final int abc_activitychooserview_choose_application = 2131820553;

    public static final int abc_capital_off = 2131820554;

    public static final int abc_capital_on = 2131820555;

    public static final int abc_menu_alt_shortcut_label = 2131820556;

    public static final int abc_menu_ctrl_shortcut_label = 2131820557;

    public static final int abc_menu_delete_shortcut_label = 2131820558;

    public static final int abc_menu_enter_shortcut_label = 2131820559;

    public static final int abc_menu_function_shortcut_label = 2131820560;

    public static final int abc_menu_meta_shortcut_label = 2131820561;

    public static final int abc_menu_shift_shortcut_label = 2131820562;

    public static final int abc_menu_space_shortcut_label = 2131820563;

    public static final int abc_menu_sym_shortcut_label = 2131820564;

    public static final int abc_prepend_shortcut_label = 2131820565;

    public static final int abc_search_hint = 2131820566;

    public static final int abc_searchview_description_clear = 2131820567;

    public static final int abc_searchview_description_query = 2131820568;

    public static final int abc_searchview_description_search = 2131820569;

    public static final int abc_searchview_description_submit = 2131820570;

    public static final int abc_searchview_description_voice = 2131820571;

    public static final int abc_shareactionprovider_share_with = 2131820572;

    public static final int abc_shareactionprovider_share_with_application = 2131820573;

    public static final int abc_toolbar_collapse_description = 2131820574;

    /**
     * The consecutive run breaks here: abc_toolbar_collapse_description is 2131820574 but ac_clear
     * jumps to 2131820611, a gap of 37, so a field's value can't be found by adding one to the
     * previous field's value.
     */
    public static final int ac_clear = 2131820611;

    public static final int add_area = 2131820622;

    public static final int add_stamp = 2131820637;

    public static final int add_stamp_after_click = 2131820638;

    public static final int ak_pg_dialog_default_hint = 2131820662;

    /**
     * The app_menu_ fields take 2131820713 through 2131820717, and app_name continues straight on
     * at 2131820718, with app_name_display at 2131820719. An unbroken run of values therefore does
     * not mean the fields share a name prefix. appbar_scrolling_view_behavior then jumps to
     * 2131820724.
     */
    public static final int app_menu_about = 2131820713;

    public static final int app_menu_clear_history = 2131820714;

    public static final int app_menu_github = 2131820715;

    public static final int app_menu_theme = 2131820716;

    public static final int app_menu_vibration = 2131820717;

    public static final int app_name = 2131820718;

    public static final int app_name_display = 2131820719;

    public static final int appbar_scrolling_view_behavior = 2131820724;

    public static final int approver_details_X = 2131820754;

    public static final int area_coincide_hint = 2131820756;

    public static final int area_over_bound_hint = 2131820757;

    public static final int area_will_be_clear = 2131820758;

    public static final int author = 2131820806;

    public static final int backspace = 2131820814;

    public static final int bottom_sheet_behavior = 2131820874;

    public static final int bottomsheet_action_expand_halfway = 2131820875;

    public static final int brush_pen = 2131821021;

    public static final int btn_no_save = 2131821022;

    public static final int btn_save = 2131821023;

    public static final int calc_add = 2131821051;

    public static final int can_not_seal_stamp = 2131821068;

    public static final int cancel = 2131821073;

    public static final int cancel_signature = 2131821103;

    public static final int cannot_sign_repeat = 2131821112;

    public static final int character_counter_content_description = 2131821145;

    public static final int character_counter_overflowed_content_description = 2131821146;

    public static final int character_counter_pattern = 2131821147;

    public static final int check_sign_details = 2131821171;

    public static final int chip_text = 2131821184;

    public static final int clear = 2131821197;

    public static final int clear_area = 2131821201;

    public static final int clear_signature = 2131821211;

    public static final int clear_stamp = 2131821212;

    public static final int clear_text_end_icon_content_description = 2131821214;

    public static final int click_for_signature = 2131821217;

    public static final int close_doc_title = 2131821220;

    public static final int comment_will_be_clear = 2131821254;

    public static final int copy = 2131821318;

    /**
     * Each Inv entry sits one above its base: cosinusInv is 2131821328 + 1 = 2131821329. The same
     * +1 step links sinus and sinusInv, tangent and tangentInv, logarithm and logarithmInv,
     * naturalLogarithm and naturalLogarithmInv, and square and squareInv. The step follows only
     * from the Inv name sorting directly after its base with no other name between, so code
     * pairing them should name both fields rather than compute one from the other.
     */
    public static final int cosinus = 2131821328;

    public static final int cosinusInv = 2131821329;

    public static final int degree = 2131821350;

    public static final int delete_area = 2131821361;

    /**
     * devideBy100 likewise directly follows devide, with values 2131821418 and 2131821419.
     */
    public static final int devide = 2131821418;

    public static final int devideBy100 = 2131821419;

    public static final int dialog_message_save = 2131821429;

    public static final int dialog_save_info = 2131821433;

    public static final int dialog_title = 2131821439;

    public static final int do_sign_first = 2131821464;

    public static final int document_save = 2131821467;

    public static final int e = 2131821485;

    /**
     * The digit names are spread through the table by alphabetical position, not by numeric
     * meaning: eight is 2131821488, five 2131821642, four 2131821677, nine 2131823001, one
     * 2131823163, seven 2131823803, six 2131823841, three 2131823938, two 2131824027 and zero
     * 2131824436. A lookup from a digit to its field therefore needs an explicit mapping, such as
     * an array listing zero through nine.
     */
    public static final int eight = 2131821488;

    public static final int ensure = 2131821511;

    public static final int ensure_clear_all_comment = 2131821513;

    public static final int ensure_clear_all_stamp = 2131821514;

    public static final int equals = 2131821531;

    public static final int erase = 2131821532;

    public static final int error_icon_content_description = 2131821533;

    public static final int exit_signature = 2131821545;

    public static final int expand_button_title = 2131821548;

    public static final int exponent = 2131821552;

    public static final int export = 2131821553;

    public static final int exposed_dropdown_menu_content_description = 2131821558;

    public static final int fab_transformation_scrim_behavior = 2131821560;

    public static final int fab_transformation_sheet_behavior = 2131821561;

    public static final int factorial = 2131821562;

    public static final int file_dot_download = 2131821608;

    public static final int five = 2131821642;

    public static final int four = 2131821677;

    public static final int full_signature = 2131821687;

    public static final int hide_bottom_view_on_scroll_behavior = 2131821824;

    public static final int icon_content_description = 2131821839;

    public static final int infinity = 2131821872;

    public static final int inv = 2131821900;

    public static final int item_view_role_description = 2131821937;

    public static final int label = 2131821960;

    public static final int launch_pdf = 2131821969;

    /**
     * launch_pdf is 2131821969 and logarithm is 2131822694, a gap of 725 between neighbouring
     * fields, so nearby names can be far apart in value.
     */
    public static final int logarithm = 2131822694;

    public static final int logarithmInv = 2131822695;

    /**
     * The m3_ fields form one consecutive block of 15 values, from 2131822739 to
     * m3_sys_motion_easing_standard_decelerate at 2131822753. mark_area follows after a gap of 9,
     * at 2131822762.
     */
    public static final int m3_ref_typeface_brand_medium = 2131822739;

    public static final int m3_ref_typeface_brand_regular = 2131822740;

    public static final int m3_ref_typeface_plain_medium = 2131822741;

    public static final int m3_ref_typeface_plain_regular = 2131822742;

    public static final int m3_sys_motion_easing_emphasized = 2131822743;

    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131822744;

    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131822745;

    public static final int m3_sys_motion_easing_emphasized_path_data = 2131822746;

    public static final int m3_sys_motion_easing_legacy = 2131822747;

    public static final int m3_sys_motion_easing_legacy_accelerate = 2131822748;

    public static final int m3_sys_motion_easing_legacy_decelerate = 2131822749;

    public static final int m3_sys_motion_easing_linear = 2131822750;

    public static final int m3_sys_motion_easing_standard = 2131822751;

    public static final int m3_sys_motion_easing_standard_accelerate = 2131822752;

    public static final int m3_sys_motion_easing_standard_decelerate = 2131822753;

    public static final int mark_area = 2131822762;

    /**
     * The material_ fields form a consecutive block of 20 values, from 2131822765 here to
     * material_timepicker_text_input_mode_description at 2131822784. Their order is alphabetical,
     * so material_hour_selection (2131822767) comes before material_minute_selection (2131822769),
     * with material_hour_suffix between them.
     */
    public static final int material_clock_display_divider = 2131822765;

    public static final int material_clock_toggle_content_description = 2131822766;

    public static final int material_hour_selection = 2131822767;

    public static final int material_hour_suffix = 2131822768;

    public static final int material_minute_selection = 2131822769;

    public static final int material_minute_suffix = 2131822770;

    public static final int material_motion_easing_accelerated = 2131822771;

    public static final int material_motion_easing_decelerated = 2131822772;

    public static final int material_motion_easing_emphasized = 2131822773;

    public static final int material_motion_easing_linear = 2131822774;

    public static final int material_motion_easing_standard = 2131822775;

    public static final int material_slider_range_end = 2131822776;

    public static final int material_slider_range_start = 2131822777;

    public static final int material_timepicker_am = 2131822778;

    public static final int material_timepicker_clock_mode_description = 2131822779;

    public static final int material_timepicker_hour = 2131822780;

    public static final int material_timepicker_minute = 2131822781;

    public static final int material_timepicker_pm = 2131822782;

    public static final int material_timepicker_select_time = 2131822783;

    public static final int material_timepicker_text_input_mode_description = 2131822784;

    public static final int msg_loading_tip = 2131822865;

    /**
     * msg_loading_tip at 2131822865 is three below this field's 2131822869. The mtrl_ fields then
     * run without a gap to mtrl_timepicker_confirm at 2131822904, 36 consecutive values, before
     * multiply resumes at 2131822920.
     */
    public static final int mtrl_badge_numberless_content_description = 2131822869;

    public static final int mtrl_chip_close_icon_content_description = 2131822870;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131822871;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131822872;

    public static final int mtrl_picker_a11y_next_month = 2131822873;

    public static final int mtrl_picker_a11y_prev_month = 2131822874;

    public static final int mtrl_picker_announce_current_selection = 2131822875;

    public static final int mtrl_picker_cancel = 2131822876;

    public static final int mtrl_picker_confirm = 2131822877;

    public static final int mtrl_picker_date_header_selected = 2131822878;

    public static final int mtrl_picker_date_header_title = 2131822879;

    public static final int mtrl_picker_date_header_unselected = 2131822880;

    public static final int mtrl_picker_day_of_week_column_header = 2131822881;

    public static final int mtrl_picker_invalid_format = 2131822882;

    public static final int mtrl_picker_invalid_format_example = 2131822883;

    public static final int mtrl_picker_invalid_format_use = 2131822884;

    public static final int mtrl_picker_invalid_range = 2131822885;

    public static final int mtrl_picker_navigate_to_year_description = 2131822886;

    public static final int mtrl_picker_out_of_range = 2131822887;

    public static final int mtrl_picker_range_header_only_end_selected = 2131822888;

    public static final int mtrl_picker_range_header_only_start_selected = 2131822889;

    public static final int mtrl_picker_range_header_selected = 2131822890;

    public static final int mtrl_picker_range_header_title = 2131822891;

    public static final int mtrl_picker_range_header_unselected = 2131822892;

    public static final int mtrl_picker_save = 2131822893;

    public static final int mtrl_picker_text_input_date_hint = 2131822894;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131822895;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131822896;

    public static final int mtrl_picker_text_input_day_abbr = 2131822897;

    public static final int mtrl_picker_text_input_month_abbr = 2131822898;

    public static final int mtrl_picker_text_input_year_abbr = 2131822899;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131822900;

    public static final int mtrl_picker_toggle_to_day_selection = 2131822901;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131822902;

    public static final int mtrl_picker_toggle_to_year_selection = 2131822903;

    public static final int mtrl_timepicker_confirm = 2131822904;

    public static final int multiply = 2131822920;

    public static final int naturalLogarithm = 2131822942;

    public static final int naturalLogarithmInv = 2131822943;

    public static final int nine = 2131823001;

    /**
     * no_signature2, not_config_sig_area and not_config_signature_area_for_x take 2131823040,
     * 2131823055 and 2131823056, so the two not_config_ entries are adjacent in value while
     * no_signature2 is 15 below the first.
     */
    public static final int no_signature2 = 2131823040;

    public static final int not_config_sig_area = 2131823055;

    public static final int not_config_signature_area_for_x = 2131823056;

    public static final int not_set = 2131823066;

    public static final int ok = 2131823156;

    /**
     * Adding to a digit field does not reach the next digit: one + 1 gives 2131823164, which no
     * field in this class holds, because the next field, parentheses, is 2131823232.
     */
    public static final int one = 2131823163;

    public static final int parentheses = 2131823232;

    public static final int password_toggle_content_description = 2131823253;

    public static final int path_password_eye = 2131823254;

    public static final int path_password_eye_mask_strike_through = 2131823255;

    public static final int path_password_eye_mask_visible = 2131823256;

    public static final int path_password_strike_through = 2131823257;

    /**
     * pen, pen_style_setting and pencil are consecutive at 2131823258 to 2131823260. The
     * underscore sorts before the letter c in ASCII, which places pen_style_setting between pen
     * and pencil.
     */
    public static final int pen = 2131823258;

    public static final int pen_style_setting = 2131823259;

    public static final int pencil = 2131823260;

    public static final int pi = 2131823288;

    public static final int pick_area_for_xx = 2131823289;

    public static final int please_signature_first = 2131823331;

    public static final int point = 2131823354;

    public static final int postil = 2131823362;

    public static final int preference_copied = 2131823363;

    public static final int save = 2131823574;

    public static final int save_signature = 2131823579;

    public static final int search_menu_title = 2131823613;

    public static final int select_theme_title = 2131823675;

    public static final int set_area_x_x = 2131823725;

    public static final int seven = 2131823803;

    /**
     * sig_will_be_clear and sign_and_authorize are adjacent at 2131823823 and 2131823824, but
     * signature jumps to 2131823831, so adjacency in name order still does not guarantee adjacent
     * values.
     */
    public static final int sig_will_be_clear = 2131823823;

    public static final int sign_and_authorize = 2131823824;

    public static final int signature = 2131823831;

    public static final int sinus = 2131823836;

    public static final int sinusInv = 2131823837;

    public static final int six = 2131823841;

    public static final int square = 2131823865;

    public static final int squareInv = 2131823866;

    public static final int stamp = 2131823869;

    public static final int stamp_file_not_exits = 2131823870;

    public static final int status_bar_notification_info_overflow = 2131823875;

    public static final int submit = 2131823890;

    public static final int substract = 2131823896;

    public static final int summary_collapsed_preference_list = 2131823898;

    public static final int tangent = 2131823916;

    public static final int tangentInv = 2131823917;

    /**
     * The theme_ fields take five consecutive values, 2131823929 to 2131823933, in the order
     * amoled, dark, light, material_you, system. A value's offset from theme_amoled reflects only
     * this alphabetical order, for example theme_system at offset 4.
     */
    public static final int theme_amoled = 2131823929;

    public static final int theme_dark = 2131823930;

    public static final int theme_light = 2131823931;

    public static final int theme_material_you = 2131823932;

    public static final int theme_system = 2131823933;

    public static final int three = 2131823938;

    public static final int two = 2131824027;

    public static final int username_different_del = 2131824134;

    public static final int username_different_edit = 2131824135;

    /**
     * v7_preference_off and v7_preference_on hold 2131824137 and 2131824138. value_copied follows
     * at 2131824140, because the digit 7 sorts before the letter a.
     */
    public static final int v7_preference_off = 2131824137;

    public static final int v7_preference_on = 2131824138;

    public static final int value_copied = 2131824140;

    public static final int water_pen = 2131824266;

    /**
     * zero is the last field and holds the largest value, 2131824436. The smallest is
     * abc_action_bar_home_description at 2131820548, so every value lies in a span of 3888, well
     * below Integer.MAX_VALUE of 2147483647, and each fits in an int without overflow.
     */
    public static final int zero = 2131824436;

}
