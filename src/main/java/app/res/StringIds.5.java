package app.res;

/**
 * Holds one int id per named string, with every field public, static and final. Fields are listed
 * in name order, and each initialized value is exactly one more than the field declared before it.
 * The ids only work as keys: two fields never share a value, and nothing here derives meaning from
 * the number itself.
 */
public final class StringIds {
    /**
     * The sequence starts here and climbs by one per declared field, blank ones included. For
     * example, lng_langname_zu_ZA sits 49 fields below this one and holds 2131822534 + 49 =
     * 2131822583. Inserting, removing or reordering a field without renumbering everything after
     * it breaks that one-step pattern.
     */
    public static final int lng_langname_kn_IN = 2131822534;
    public static final int lng_langname_ko_KR = 2131822535;
    public static final int lng_langname_kok_IN = 2131822536;
    public static final int lng_langname_ky_KG = 2131822537;
    public static final int lng_langname_lt_LT = 2131822538;
    public static final int lng_langname_lv_LV = 2131822539;
    public static final int lng_langname_mi_NZ = 2131822540;
    public static final int lng_langname_mk_MK = 2131822541;
    public static final int lng_langname_mn_MN = 2131822542;
    public static final int lng_langname_mr_IN = 2131822543;
    public static final int lng_langname_ms_MY = 2131822544;
    public static final int lng_langname_mt_MT = 2131822545;
    public static final int lng_langname_nb_NO = 2131822546;
    public static final int lng_langname_nl_NL = 2131822547;
    public static final int lng_langname_nn_NO = 2131822548;
    public static final int lng_langname_ns_ZA = 2131822549;
    public static final int lng_langname_pa_IN = 2131822550;
    public static final int lng_langname_pl_PL = 2131822551;
    /**
     * This field and the others declared without a value are blank finals, not compile-time
     * constants. They cannot appear as switch case labels or annotation values, and callers read
     * them at run time. By contrast, javac copies the initialized constants into every class that
     * uses them, so changing any initialized value here only takes effect in callers that are
     * recompiled. No initialized field here holds 2131822552, the slot between its neighbours.
     */
    public static final int lng_langname_pt_BR;
    public static final int lng_langname_qu_BO = 2131822553;
    public static final int lng_langname_qu_EC = 2131822554;
    public static final int lng_langname_qu_PE = 2131822555;
    public static final int lng_langname_ro_RO = 2131822556;
    public static final int lng_langname_ru_RU;
    public static final int lng_langname_sa_IN = 2131822558;
    public static final int lng_langname_sk_SK = 2131822559;
    public static final int lng_langname_sl_SI = 2131822560;
    public static final int lng_langname_sq_AL = 2131822561;
    public static final int lng_langname_sr_SP = 2131822562;
    public static final int lng_langname_sv_SE;
    public static final int lng_langname_sw_KE;
    /**
     * Non-locale names such as symbol and unknown are sorted in among the locale codes by plain
     * name order. Code that walks this block by id range therefore gets them mixed in with the
     * languages.
     */
    public static final int lng_langname_symbol;
    public static final int lng_langname_syr_SY = 2131822566;
    public static final int lng_langname_ta_IN = 2131822567;
    public static final int lng_langname_te_IN = 2131822568;
    public static final int lng_langname_th_TH = 2131822569;
    public static final int lng_langname_tl_PH = 2131822570;
    public static final int lng_langname_tn_ZA = 2131822571;
    public static final int lng_langname_tr_TR;
    public static final int lng_langname_tt_RU = 2131822573;
    public static final int lng_langname_uk_UA;
    public static final int lng_langname_unknown;
    public static final int lng_langname_ur_PK = 2131822576;
    public static final int lng_langname_uz_UZ;
    public static final int lng_langname_vi_VN;
    public static final int lng_langname_xh_ZA = 2131822579;
    public static final int lng_langname_zh_CN;
    public static final int lng_langname_zh_HK;
    public static final int lng_langname_zh_TW;
    public static final int lng_langname_zu_ZA = 2131822583;
    public static final int lng_login_login_button = 2131822584;
    public static final int lng_login_loginaccountinput_placeholder = 2131822585;
    public static final int lng_login_loginpwdinput_placeholder = 2131822586;
    public static final int lng_login_need_maindevicecode_feedback;
    public static final int lng_login_subtitle_with_appname_login_label = 2131822588;
    public static final int lng_login_subtitle_with_appname_signup_label = 2131822589;
    public static final int lng_login_title_label = 2131822590;
    public static final int lng_message_delete;
    public static final int lng_message_delete_for_everyone;
    public static final int lng_message_delete_for_me;
    public static final int lng_message_menu_aitranslate;
    public static final int lng_message_unread_banner_title;
    public static final int lng_nickname_contain_sensitive;
    public static final int lng_notification_complain;
    public static final int lng_notification_complain_have_result;
    public static final int lng_notification_complain_request = 2131822599;
    public static final int lng_qrcode_info = 2131822600;
    public static final int lng_replay_quoted_audio;
    public static final int lng_replay_quoted_recalled;
    public static final int lng_report;
    public static final int lng_report_added;
    public static final int lng_report_alert_confirm;
    public static final int lng_report_alert_subtitle;
    public static final int lng_report_alert_title;
    public static final int lng_report_canceled;
    public static final int lng_report_close;
    public static final int lng_report_handled;
    public static final int lng_report_pending;
    public static final int lng_report_platform_handled;
    public static final int lng_report_platform_pending;
    public static final int lng_report_platform_processing;
    /**
     * Order here is by string, not by number, so type_21 through type_27 fall between type_2 and
     * type_3. type_2 is 2131822615, type_21 is 2131822616 and type_3 is 2131822623. A report type
     * number cannot be turned into an id by adding it to a base. Each number needs its own field
     * reference.
     */
    public static final int lng_report_type_2 = 2131822615;
    public static final int lng_report_type_21 = 2131822616;
    public static final int lng_report_type_22 = 2131822617;
    public static final int lng_report_type_23 = 2131822618;
    public static final int lng_report_type_24 = 2131822619;
    public static final int lng_report_type_25 = 2131822620;
    public static final int lng_report_type_26 = 2131822621;
    public static final int lng_report_type_27 = 2131822622;
    public static final int lng_report_type_3 = 2131822623;
    public static final int lng_report_type_4 = 2131822624;
    public static final int lng_report_type_5 = 2131822625;
    /**
     * type_6 and type_7 have no field, so any lookup keyed by report type must handle numbers that
     * are not listed here.
     */
    public static final int lng_report_type_8;
    public static final int lng_report_unkown_error;
    public static final int lng_searchserver_join_button = 2131822628;
    public static final int lng_searchserver_scanjoin_button = 2131822629;
    public static final int lng_searchserver_serverinput_placeholder = 2131822630;
    public static final int lng_searchserver_subtitle_with_appname_label = 2131822631;
    public static final int lng_sensitive_file_fobid_send_info;
    public static final int lng_sensitive_signin_fobid_send_info;
    public static final int lng_sensitive_text_fobid_send_info;
    public static final int lng_sensitive_text_some_fobid_send_info;
    public static final int lng_sensitive_topic_fobid_send_info;
    public static final int lng_server_blacklist_license_invalid;
    public static final int lng_setting_aitranslate_usealert_cancel;
    public static final int lng_setting_aitranslate_usealert_confirm;
    public static final int lng_setting_aitranslate_usealert_subtitle;
    public static final int lng_setting_aitranslate_usealert_title;
    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch = 2131822642;
    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch_tip = 2131822643;
    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch_toast_off;
    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch_toast_on;
    public static final int lng_setting_general_aitranslate_recvmsg_destlang_tip = 2131822646;
    public static final int lng_setting_general_aitranslate_retry = 2131822647;
    public static final int lng_setting_general_aitranslate_sendmsg_autoswitch = 2131822648;
    public static final int lng_setting_general_aitranslate_sendmsg_autoswitch_off;
    public static final int lng_setting_general_aitranslate_sendmsg_autoswitch_on;
    public static final int lng_setting_general_aitranslate_sendmsg_changetitle = 2131822651;
    public static final int lng_setting_general_aitranslate_start;
    public static final int lng_setting_general_aitranslate_stop = 2131822653;
    public static final int lng_setting_general_app_current_lang = 2131822654;
    public static final int lng_setting_general_lang = 2131822655;
    public static final int lng_sipmcu_created;
    public static final int lng_sipmcu_ended;
    public static final int lng_sipmcu_noanswer;
    public static final int lng_sipmcu_outgoning;
    public static final int lng_sipmcu_peerbusy;
    public static final int lng_sms_send_alert_subtitle;
    public static final int lng_sms_send_alert_title;
    public static final int lng_sms_unuseable = 2131822663;
    public static final int lng_test = 2131822664;
    public static final int lng_verify_alert;
    public static final int lng_verify_email_code_input_placeholder = 2131822666;
    public static final int lng_verify_switch_email;
    public static final int lng_verify_switch_email_placeholder = 2131822668;
    public static final int lng_verify_switch_email_subtitle;
    public static final int lng_verify_switch_subtitle = 2131822670;
    public static final int lng_verify_switch_subtitle2 = 2131822671;
    public static final int lng_vote_review_status_closed;
    public static final int lng_vote_review_status_running;
    public static final int load_after_click;
    public static final int load_again;
    public static final int load_complete;
    public static final int load_err_try_later;
    public static final int load_failed;
    public static final int load_group_ing;
    public static final int loading;
    public static final int loading_broadcast_message;
    public static final int loading_cert = 2131822682;
    public static final int loading_image;
    public static final int loading_no_shot_effect;
    public static final int local_area_code;
    public static final int local_certificate = 2131822686;
    /**
     * local_certificate_Expiry follows local_certificate because the shorter name is a prefix. The
     * capital E does not move it ahead of local_certificate_failed, since the comparison is
     * decided at E versus f, and upper case sorts first.
     */
    public static final int local_certificate_Expiry = 2131822687;
    public static final int local_certificate_failed;
    public static final int location = 2131822689;
    public static final int location_hint = 2131822690;
    public static final int location_invalid = 2131822691;
    public static final int location_not_set = 2131822692;
    public static final int lock_mode_now = 2131822693;
    public static final int logarithm = 2131822694;
    /**
     * logarithmInv follows logarithm for the same prefix reason, and both come before the logged_
     * names because the fourth characters, a and g, decide the order.
     */
    public static final int logarithmInv = 2131822695;
    public static final int logged_in;
    public static final int logged_off;
    public static final int login;
    public static final int login_by_account = 2131822699;
    public static final int login_by_akey = 2131822700;
    public static final int login_by_phone = 2131822701;
    public static final int login_error_hint_1 = 2131822702;
    public static final int login_error_hint_2;
    /**
     * The same string ordering applies to the numbered hints. hint_1 is 2131822704, hint_10 is
     * 2131822705, and hint_2 only comes after hint_19, at 2131822715. A hint index must be mapped
     * field by field, never by arithmetic on an id.
     */
    public static final int login_failed_hint_1 = 2131822704;
    public static final int login_failed_hint_10 = 2131822705;
    public static final int login_failed_hint_11 = 2131822706;
    public static final int login_failed_hint_12 = 2131822707;
    public static final int login_failed_hint_13 = 2131822708;
    public static final int login_failed_hint_14;
    public static final int login_failed_hint_15;
    public static final int login_failed_hint_16 = 2131822711;
    public static final int login_failed_hint_17;
    public static final int login_failed_hint_18;
    public static final int login_failed_hint_19;
    public static final int login_failed_hint_2 = 2131822715;
    /**
     * hint_20 to hint_22 come after hint_2 and before hint_3 in this order. A lookup table indexed
     * 1 to 22 would need all 22 entries spelled out.
     */
    public static final int login_failed_hint_20;
    public static final int login_failed_hint_21;
    public static final int login_failed_hint_22;
    public static final int login_failed_hint_3 = 2131822719;
    public static final int login_failed_hint_4;
    public static final int login_failed_hint_5;
    public static final int login_failed_hint_6 = 2131822722;
    public static final int login_failed_hint_7;
    public static final int login_failed_hint_8;
    public static final int login_failed_hint_9 = 2131822725;
    public static final int login_or_sign;
    public static final int login_pwd_empty_hint;
    public static final int login_selected_hint = 2131822728;
    public static final int login_server_id;
    public static final int login_title;
    /**
     * There is no login_type_3, yet the ids stay consecutive. login_type_4 is 2131822733, only two
     * above login_type_1. Deriving an id from the type number would land on the wrong string.
     */
    public static final int login_type_1 = 2131822731;
    public static final int login_type_2 = 2131822732;
    public static final int login_type_4 = 2131822733;
    public static final int login_with_id;
    public static final int login_with_phone;
    public static final int login_x = 2131822736;
    public static final int logo_text = 2131822737;
    public static final int loudspeaker_mode;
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
    public static final int mac_address = 2131822754;
    public static final int male;
    public static final int mall = 2131822756;
    public static final int manage_online_sessions = 2131822757;
    public static final int manager_choose_img_1;
    public static final int manager_choose_img_2;
    public static final int manager_choose_img_3;
    public static final int manager_choose_img_4;
    public static final int mark_area = 2131822762;
    public static final int mark_as_read;
    public static final int master_device;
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
    /**
     * Order is by character code and is case-sensitive. Upper-case C sorts before underscore, so
     * maxCount_image precedes max_capacity and max_value. A new name with capitals must be placed
     * by that rule to keep the sequence in order.
     */
    public static final int maxCount_image;
    public static final int max_capacity = 2131822786;
    public static final int max_value;
    public static final int mcu_invite_call_timeout;
    public static final int me;
    public static final int media_file_does_not;
    public static final int media_file_does_not_decodefile = 2131822791;
    public static final int media_file_does_not_exist;
    public static final int media_file_error;
    public static final int media_file_gone;
    public static final int media_record_busy;
    public static final int media_record_err_unknow;
    public static final int media_record_no_right;
    public static final int mem_not_in_group_transfer_forbiden;
    public static final int member_center = 2131822799;
    public static final int member_hide = 2131822800;
    public static final int member_is_not_in_group_auto_into_group_message_view = 2131822801;
    public static final int member_list_1 = 2131822802;
    public static final int member_list_2 = 2131822803;
    public static final int member_renew = 2131822804;
    public static final int message_existed_username;
    public static final int message_had_destoried;
    public static final int message_notice_voice = 2131822807;
    public static final int message_server_unavailable;
    public static final int message_setting_1 = 2131822809;
    public static final int message_setting_2 = 2131822810;
    public static final int message_setting_3 = 2131822811;
    public static final int message_setting_4 = 2131822812;
    public static final int mi_yun_capacity = 2131822813;
    public static final int mi_yun_capacity_temp = 2131822814;
    public static final int mimo_check_my_position = 2131822815;
    public static final int mimo_send_to = 2131822816;
    public static final int min_value;
    public static final int miyun_capacity = 2131822818;
    public static final int miyun_classify_can_not_delete;
    public static final int miyun_classify_collection;
    public static final int miyun_classify_create_fail;
    public static final int miyun_classify_default;
    public static final int miyun_classify_delete = 2131822823;
    public static final int miyun_classify_delete_fail;
    public static final int miyun_classify_modify;
    public static final int miyun_classify_move;
    public static final int miyun_classify_move_fail;
    public static final int miyun_classify_move_success;
    public static final int miyun_classify_name_illegal;
    public static final int miyun_classify_name_not_null;
    public static final int miyun_classify_name_too_long;
    public static final int miyun_classify_name_used;
    public static final int mm_dd;
    public static final int mobile_no;
    public static final int mobile_number;
    public static final int mod_avatar = 2131822836;
    public static final int mode_of_burn_message;
    public static final int mode_of_chat_normal;
    public static final int mode_of_no_shot;
    public static final int modify_asim_id_hint;
    public static final int modify_asim_id_invaild = 2131822841;
    public static final int modify_failed;
    public static final int modify_feedback;
    public static final int modify_group_akey_id_hint;
    public static final int modify_group_akey_id_invaild = 2131822845;
    public static final int modify_password_axt_calculator = 2131822846;
    public static final int modify_password_tips = 2131822847;
    public static final int modify_phone;
    public static final int modify_phone_hint = 2131822849;
    public static final int modify_phonenumber_tips;
    public static final int modify_phonenumber_tips_back = 2131822851;
    public static final int modify_success;
    public static final int modify_user_number = 2131822853;
    public static final int modifying_feedback;
    public static final int mon = 2131822855;
    public static final int month_format = 2131822856;
    public static final int more = 2131822857;
    public static final int more_contacts;
    public static final int more_review = 2131822859;
    public static final int move_picture_cant_load = 2131822860;
    public static final int msg_already_in_miyun;
    public static final int msg_camera_framework_bug;
    public static final int msg_default_status = 2131822863;
    public static final int msg_is_deleted_or_remote_destroied;
    public static final int msg_loading_tip = 2131822865;
    public static final int msg_status_error;
    public static final int msg_txt;
    public static final int mtls_expire_hint;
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
    public static final int multi_select;
    /**
     * The multilingual_ entries are all blank finals. None of them can serve as a constant case
     * label, so code choosing a language from these ids has to use if chains or a map built at run
     * time.
     */
    public static final int multilingual_ar;
    public static final int multilingual_cn;
    public static final int multilingual_en;
    public static final int multilingual_es;
    public static final int multilingual_fr;
    public static final int multilingual_id;
    public static final int multilingual_ja;
    public static final int multilingual_pt;
    public static final int multilingual_ru;
    public static final int multilingual_scn;
    public static final int multilingual_sys;
    public static final int multilingual_title;
    public static final int multilingual_vi;
    public static final int multiple_forward_exclude_xiaomi;
    public static final int multiply = 2131822920;
    public static final int must_be_integer_and_greate_than_0 = 2131822921;
    public static final int must_be_pdf;
    public static final int mute_all_member = 2131822923;
    public static final int mute_all_members;
    public static final int my_akey_id;
    public static final int my_ca;
    public static final int my_fortune;
    public static final int my_group_nickname = 2131822928;
    public static final int my_info_title_nick;
    public static final int my_info_title_remark = 2131822930;
    public static final int my_invite_code = 2131822931;
    public static final int my_order = 2131822932;
    public static final int my_qr_code;
    public static final int my_satellite;
    /**
     * Names beginning with a letter and an underscore, such as n_group_, sort before name_2
     * because underscore has a lower code than a. The sequence therefore continues from
     * my_satellite straight into these three fields.
     */
    public static final int n_group_destroyed_you = 2131822935;
    public static final int n_group_invite_you = 2131822936;
    public static final int n_group_kicked_you = 2131822937;
    public static final int name_2 = 2131822938;
    public static final int name_code_empty_hint;
}
