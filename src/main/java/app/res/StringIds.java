package app.res;

/** String resource ids. */
public final class StringIds {

    /**
     * Entries run in plain character order, not dictionary order. Uppercase letters sort before
     * '_', and '_' sorts before lowercase letters, so this name leads the list and the
     * '_'-prefixed names come next.
     */
    public static final int Login_failed_hint_23;

    /**
     * Ids rise by exactly one per entry in this sorted order. For example, this one is 2131820545
     * and _86 is 2131820546. Because the numbering is dense and tied to name order, a raw number
     * carries no meaning on its own. Refer to a string through its field rather than a stored
     * number.
     */
    public static final int _15s = 2131820545;

    public static final int _86 = 2131820546;

    public static final int aapproval_notification_list_agreed;

    /**
     * The abc_ entries run without a break from 2131820548 to 2131820574. That is 27 names and 27
     * consecutive ids (2131820574 - 2131820548 + 1).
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

    public static final int abkey;

    public static final int abkey_address;

    public static final int abkey_connection_failure;

    public static final int abkey_connection_successful;

    public static final int abkey_connectioning = 2131820579;

    public static final int abkey_default_name;

    public static final int abkey_disconnected;

    public static final int abkey_found = 2131820582;

    public static final int abkey_hint_open_scan_switch;

    public static final int abkey_initing_hint;

    public static final int abkey_key_hint = 2131820585;

    public static final int abkey_lock_switch_error;

    public static final int abkey_lookfor_confirm = 2131820587;

    public static final int abkey_lookfor_dialog_content = 2131820588;

    public static final int abkey_lookfor_failure;

    public static final int abkey_lookfor_successful;

    public static final int abkey_modifydevicename;

    public static final int abkey_modifydevicename_error_1;

    public static final int abkey_modifydevicename_error_2;

    public static final int abkey_not_office_unlock = 2131820594;

    public static final int abkey_notbind_operation_hint;

    public static final int abkey_other_unbinding_notify;

    public static final int abkey_reconnection_exception;

    public static final int abkey_scan_switch_error;

    public static final int abkey_setname_failure;

    public static final int abkey_shell = 2131820600;

    public static final int abkey_unbind_error;

    public static final int abkey_update_down_firmware_error;

    public static final int abkey_update_downing_firmware;

    public static final int abkey_update_hint;

    public static final int abkey_update_is_new;

    public static final int abkey_update_is_support_new;

    public static final int abkey_update_success;

    public static final int abkey_updateing;

    public static final int about;

    public static final int about_boxtalk = 2131820610;

    public static final int ac_clear = 2131820611;

    public static final int accept_call = 2131820612;

    public static final int account_apply = 2131820613;

    public static final int account_deactivated = 2131820614;

    public static final int account_delete_dialog;

    public static final int account_lock;

    public static final int account_name_should_not_be_null;

    public static final int add;

    public static final int add_address_as_your_friend = 2131820619;

    public static final int add_again;

    public static final int add_all_message_read = 2131820621;

    public static final int add_area = 2131820622;

    public static final int add_asim_me;

    public static final int add_attention_list;

    public static final int add_attention_list_success;

    public static final int add_attention_success;

    public static final int add_complaint = 2131820627;

    public static final int add_count_me;

    public static final int add_index = 2131820629;

    public static final int add_label = 2131820630;

    public static final int add_miyun_classify = 2131820631;

    public static final int add_new_user;

    public static final int add_new_user_failure;

    public static final int add_new_user_who_is_requested = 2131820634;

    public static final int add_new_usjoin_directer_failure = 2131820635;

    public static final int add_phone_contact = 2131820636;

    public static final int add_stamp = 2131820637;

    public static final int add_stamp_after_click = 2131820638;

    public static final int add_success = 2131820639;

    public static final int add_user;

    public static final int add_user_req = 2131820641;

    public static final int add_user_tips_hint = 2131820642;

    public static final int add_user_title;

    public static final int address;

    public static final int address_book;

    public static final int address_book_empty_hint = 2131820646;

    public static final int adduser_btn = 2131820647;

    public static final int agree = 2131820648;

    public static final int agree_et_hint;

    public static final int agreement_bases = 2131820650;

    public static final int agreement_bases_bonchat;

    public static final int agreement_title;

    public static final int ai_default_hint;

    public static final int ai_finding;

    public static final int ai_no_answer;

    public static final int ai_reply;

    public static final int ai_use = 2131820657;

    public static final int ai_waitting_hint;

    public static final int ak_cloud;

    public static final int ak_cloud_overflow = 2131820660;

    public static final int ak_group_cloud_overflow = 2131820661;

    public static final int ak_pg_dialog_default_hint = 2131820662;

    public static final int ak_single_cloud_overflow = 2131820663;

    public static final int akey_bind;

    public static final int akey_bind_succ;

    public static final int akey_binding_notify;

    public static final int akey_binding_notify_2;

    public static final int akey_binding_on_binded_akey_failed;

    public static final int akey_detached;

    public static final int akey_lookfor = 2131820670;

    public static final int akey_no_office;

    public static final int akey_offline_status;

    public static final int akey_online_status;

    public static final int akey_sn;

    public static final int akey_status;

    public static final int akey_unbind;

    public static final int akey_unbind_error;

    public static final int akey_unbind_succ;

    public static final int akey_unbinding_notify;

    public static final int akey_unbinding_other_notify;

    public static final int akey_update = 2131820681;

    public static final int alert_hint_open_notification;

    public static final int all_burn;

    public static final int all_destroy;

    public static final int all_group_member;

    public static final int all_group_member_no;

    public static final int all_pic = 2131820687;

    public static final int all_public;

    public static final int all_read;

    public static final int all_send_card = 2131820690;

    public static final int all_unburn;

    public static final int all_undestroy;

    public static final int all_unread;

    public static final int allow_explore_and_find = 2131820694;

    public static final int allow_members_vote = 2131820695;

    public static final int allow_remote_destroy = 2131820696;

    public static final int allow_search_by_akey_id = 2131820697;

    public static final int already;

    public static final int always = 2131820699;

    public static final int android_m_can_use_only;

    public static final int annotation_content_has_not_been_modified;

    public static final int apk_is_broken;

    public static final int apoint;

    public static final int app_backend_dialog_cancel;

    public static final int app_backend_dialog_msg;

    public static final int app_backend_dialog_ok;

    public static final int app_backend_dialog_title = 2131820708;

    public static final int app_en_name_in_version;

    public static final int app_lock_abk;

    public static final int app_lock_close;

    public static final int app_lock_pattern;

    public static final int app_menu_about = 2131820713;

    public static final int app_menu_clear_history = 2131820714;

    public static final int app_menu_github = 2131820715;

    public static final int app_menu_theme = 2131820716;

    public static final int app_menu_vibration = 2131820717;

    public static final int app_name;

    public static final int app_name_display = 2131820719;

    public static final int app_not_online_please_wait = 2131820720;

    public static final int app_run_bg_hint;

    public static final int app_too_old;

    public static final int app_upgradle_hint_title = 2131820723;

    public static final int appbar_scrolling_view_behavior = 2131820724;

    public static final int applicant_x;

    public static final int apply_info_query;

    public static final int apply_info_remark_overflow_hint;

    public static final int apply_status_x;

    public static final int apply_success;

    public static final int applying;

    public static final int approval_agree;

    public static final int approval_confirm_agree = 2131820732;

    public static final int approval_confirm_reject = 2131820733;

    public static final int approval_created_byme;

    public static final int approval_detail = 2131820735;

    public static final int approval_details_seq = 2131820736;

    public static final int approval_details_undo;

    public static final int approval_manage;

    public static final int approval_notification_hint;

    public static final int approval_notification_hint_agreed;

    public static final int approval_notification_hint_so_agreed;

    public static final int approval_notification_list_agreed_cc;

    public static final int approval_notification_rejected;

    public static final int approval_opinion = 2131820744;

    public static final int approval_opintion_turn_over = 2131820745;

    public static final int approval_parallel;

    public static final int approval_reason_overflow_hint;

    public static final int approval_reject;

    public static final int approval_rejected = 2131820749;

    public static final int approval_step_by_step = 2131820750;

    public static final int approval_undone;

    public static final int approval_withdraw = 2131820752;

    public static final int approved_by_me;

    public static final int approver_details_X = 2131820754;

    public static final int apprpval_copy = 2131820755;

    public static final int area_coincide_hint = 2131820756;

    public static final int area_over_bound_hint = 2131820757;

    public static final int area_will_be_clear = 2131820758;

    public static final int article_load_failed = 2131820759;

    public static final int article_msg;

    public static final int article_not_support_in_session;

    public static final int asck_bind_safetycard;

    public static final int asck_card = 2131820763;

    public static final int asck_insert_safetycard;

    public static final int asck_no_permission;

    public static final int asck_not_found;

    public static final int asck_open;

    public static final int asck_safetycard_different;

    public static final int asck_unbind;

    public static final int asck_unbind_safetycard;

    /**
     * Uppercase 'I' sorts before '_', so asimId_used (2131820771) comes directly before
     * asim_group_text (2131820772), even though it reads as a longer form of the same prefix.
     */
    public static final int asimId_used = 2131820771;

    public static final int asim_group_text = 2131820772;

    public static final int asim_id_colon;

    public static final int asim_little_secret = 2131820774;

    public static final int asim_little_type_unknown;

    public static final int asim_org_text = 2131820776;

    public static final int asimid;

    public static final int asimid_modify_hint;

    public static final int asimid_modify_success = 2131820779;

    public static final int asimid_modify_success_and_send = 2131820780;

    public static final int asimid_node = 2131820781;

    public static final int asimid_not_set;

    public static final int asimid_not_set_long = 2131820783;

    public static final int asimid_t;

    public static final int askey;

    public static final int assed;

    public static final int at_fromat;

    public static final int atkey;

    public static final int attach = 2131820789;

    public static final int attach_choose_again;

    public static final int attach_downloading_hint;

    public static final int attach_upload_hint = 2131820792;

    public static final int attach_upload_xx;

    public static final int attachment_can_not_upload = 2131820794;

    public static final int attachment_can_not_upload_x;

    public static final int attachment_count_overflow_x;

    public static final int attachment_is_upload_failed_please_upload_again;

    public static final int attachment_is_uploading_pls_wait;

    public static final int attachment_upload_failed_x;

    public static final int atten_msg_article_hint;

    public static final int attention_msg_mode;

    public static final int audio_conf;

    public static final int audio_has_saved_as;

    public static final int audio_msg_x;

    public static final int aukey;

    public static final int author = 2131820806;

    public static final int author_device_code = 2131820807;

    public static final int authorized_device;

    public static final int avatar_uploading;

    public static final int axt_pwd_calculator;

    public static final int axt_pwd_matcher;

    public static final int back;

    public static final int back_to_root = 2131820813;

    public static final int backspace = 2131820814;

    public static final int bad_net_video_will_terminate;

    public static final int bad_network_environment = 2131820816;

    public static final int ban_reason;

    public static final int ban_speak;

    public static final int ban_time;

    public static final int batch_processing_msg_overflow_hint;

    public static final int be_as_box_owner;

    public static final int beep_change_account = 2131820822;

    public static final int beep_continue_register = 2131820823;

    public static final int beep_currency = 2131820824;

    public static final int beep_enterprise_choose = 2131820825;

    public static final int beep_feedback = 2131820826;

    public static final int beep_feedback_btn = 2131820827;

    public static final int beep_feedback_input = 2131820828;

    public static final int beep_has_count = 2131820829;

    public static final int beep_input_go = 2131820830;

    public static final int beep_input_name = 2131820831;

    public static final int beep_set_code = 2131820832;

    public static final int beep_set_feedback = 2131820833;

    public static final int beep_set_share = 2131820834;

    public static final int before_share_you_should_open_sec_mode;

    public static final int bonchat_basic = 2131820836;

    public static final int bonchat_choose_server_hint = 2131820837;

    public static final int bonchat_choose_server_input_hint = 2131820838;

    public static final int bonchat_create_give_up_title;

    public static final int bonchat_hint_register = 2131820840;

    public static final int bonchat_login_agree_head_hint = 2131820841;

    public static final int bonchat_login_agree_head_hint_new;

    public static final int bonchat_login_forget_pwd;

    public static final int bonchat_login_input;

    public static final int bonchat_login_input_password = 2131820845;

    public static final int bonchat_login_input_phone;

    public static final int bonchat_login_input_sms = 2131820847;

    public static final int bonchat_login_title = 2131820848;

    public static final int bonchat_login_type_password = 2131820849;

    public static final int bonchat_login_type_sms = 2131820850;

    public static final int bonchat_mine_edit_profile = 2131820851;

    public static final int bonchat_point = 2131820852;

    public static final int bonchat_profile_title = 2131820853;

    public static final int bonchat_register_btn = 2131820854;

    public static final int bonchat_register_confirm_password_hint = 2131820855;

    public static final int bonchat_register_nick_hint = 2131820856;

    public static final int bonchat_register_rule_hint;

    public static final int bonchat_register_send_sms;

    public static final int bonchat_register_send_sms_again;

    public static final int bonchat_register_title = 2131820860;

    public static final int bonchat_reset_pwd_confirm_hint = 2131820861;

    public static final int bonchat_reset_pwd_success;

    public static final int bonchat_sign_title = 2131820863;

    public static final int bot = 2131820864;

    public static final int bot_card;

    public static final int bot_des;

    public static final int bot_id;

    public static final int bot_id_colon;

    public static final int bot_intro = 2131820869;

    public static final int bot_msg_title;

    public static final int bot_name;

    public static final int bot_org = 2131820872;

    public static final int bot_qr_code;

    public static final int bottom_sheet_behavior = 2131820874;

    public static final int bottomsheet_action_expand_halfway = 2131820875;

    public static final int box_add_1 = 2131820876;

    public static final int box_add_2;

    public static final int box_add_3;

    public static final int box_add_4;

    public static final int box_add_5;

    public static final int box_add_6;

    public static final int box_connect_1 = 2131820882;

    public static final int box_connect_2;

    public static final int box_connect_3 = 2131820884;

    public static final int box_connect_4;

    public static final int box_content_10;

    public static final int box_content_11;

    public static final int box_content_12;

    public static final int box_content_13;

    public static final int box_content_14 = 2131820890;

    public static final int box_content_15 = 2131820891;

    public static final int box_content_16 = 2131820892;

    public static final int box_content_17 = 2131820893;

    public static final int box_content_18 = 2131820894;

    public static final int box_content_19;

    public static final int box_content_20;

    public static final int box_content_21;

    public static final int box_content_22 = 2131820898;

    public static final int box_content_23;

    public static final int box_content_24;

    public static final int box_content_25;

    public static final int box_content_26 = 2131820902;

    public static final int box_content_27;

    public static final int box_content_28;

    public static final int box_content_29;

    public static final int box_content_30;

    public static final int box_content_31 = 2131820907;

    public static final int box_content_32 = 2131820908;

    public static final int box_content_33 = 2131820909;

    public static final int box_content_34 = 2131820910;

    public static final int box_content_35;

    public static final int box_content_36;

    public static final int box_content_37;

    public static final int box_content_38;

    public static final int box_content_39 = 2131820915;

    public static final int box_content_40 = 2131820916;

    public static final int box_content_41 = 2131820917;

    public static final int box_content_42;

    public static final int box_content_43;

    public static final int box_content_44;

    public static final int box_content_45;

    public static final int box_content_46;

    public static final int box_content_47;

    public static final int box_content_48;

    public static final int box_content_49;

    /**
     * Numeric suffixes compare one character at a time, not as numbers. That puts box_content_5
     * after box_content_49 and before box_content_50. The same holds for _6 after _59 and _60
     * through _63, and for _7, _8 and _9 at the end of the group.
     */
    public static final int box_content_5;

    public static final int box_content_50;

    public static final int box_content_51 = 2131820928;

    public static final int box_content_52 = 2131820929;

    public static final int box_content_53;

    public static final int box_content_54 = 2131820931;

    public static final int box_content_55;

    public static final int box_content_56;

    public static final int box_content_57 = 2131820934;

    public static final int box_content_58 = 2131820935;

    public static final int box_content_59 = 2131820936;

    public static final int box_content_6;

    public static final int box_content_60;

    public static final int box_content_61;

    public static final int box_content_62;

    public static final int box_content_63;

    public static final int box_content_7;

    public static final int box_content_8;

    /**
     * box_content_9 is the last of its group at 2131820944, even though box_content_63 holds a
     * larger suffix. Id order follows characters, not suffix value.
     */
    public static final int box_content_9 = 2131820944;

    public static final int box_invite_hint = 2131820945;

    public static final int box_off_line_hint;

    public static final int boxtalk_about = 2131820947;

    public static final int boxtalk_activited_hint = 2131820948;

    public static final int boxtalk_activited_reselect = 2131820949;

    public static final int boxtalk_activited_start;

    public static final int boxtalk_activited_title_online;

    public static final int boxtalk_activited_title_unline;

    public static final int boxtalk_btn_join = 2131820953;

    public static final int boxtalk_change_login_type_akey = 2131820954;

    public static final int boxtalk_change_login_type_phone = 2131820955;

    public static final int boxtalk_chech_phone = 2131820956;

    public static final int boxtalk_chech_phone_hint;

    public static final int boxtalk_check = 2131820958;

    public static final int boxtalk_check_master = 2131820959;

    public static final int boxtalk_check_master_hint;

    public static final int boxtalk_connect_blue = 2131820961;

    public static final int boxtalk_connect_gray = 2131820962;

    public static final int boxtalk_connect_start;

    public static final int boxtalk_connect_success_start = 2131820964;

    public static final int boxtalk_connect_success_title = 2131820965;

    public static final int boxtalk_connect_title = 2131820966;

    public static final int boxtalk_connect_title_hint = 2131820967;

    public static final int boxtalk_connect_try = 2131820968;

    public static final int boxtalk_input_name;

    public static final int boxtalk_invite_1 = 2131820970;

    public static final int boxtalk_invite_2 = 2131820971;

    public static final int boxtalk_invite_3 = 2131820972;

    public static final int boxtalk_invite_4 = 2131820973;

    /**
     * boxtalk_manage_1 is 2131820974 and boxtalk_manage_10 is 2131820975, one step apart. Stepping
     * through ids one at a time from _1 therefore reaches _10 next, not _2.
     */
    public static final int boxtalk_manage_1 = 2131820974;

    public static final int boxtalk_manage_10 = 2131820975;

    public static final int boxtalk_manage_11 = 2131820976;

    public static final int boxtalk_manage_12 = 2131820977;

    public static final int boxtalk_manage_13 = 2131820978;

    public static final int boxtalk_manage_14 = 2131820979;

    public static final int boxtalk_manage_15;

    public static final int boxtalk_manage_16 = 2131820981;

    public static final int boxtalk_manage_17 = 2131820982;

    public static final int boxtalk_manage_18;

    public static final int boxtalk_manage_19 = 2131820984;

    /**
     * boxtalk_manage_2 is 2131820985, eleven past _1 (2131820974), because _10 through _19 sort
     * between them. Any code that derives a suffix from an id offset would land on the wrong
     * string here.
     */
    public static final int boxtalk_manage_2 = 2131820985;

    public static final int boxtalk_manage_20 = 2131820986;

    public static final int boxtalk_manage_21 = 2131820987;

    public static final int boxtalk_manage_22 = 2131820988;

    public static final int boxtalk_manage_23 = 2131820989;

    public static final int boxtalk_manage_3 = 2131820990;

    public static final int boxtalk_manage_4 = 2131820991;

    public static final int boxtalk_manage_5 = 2131820992;

    public static final int boxtalk_manage_6 = 2131820993;

    public static final int boxtalk_manage_7 = 2131820994;

    public static final int boxtalk_manage_8 = 2131820995;

    public static final int boxtalk_manage_9;

    public static final int boxtalk_manager_pwd_hint = 2131820997;

    public static final int boxtalk_manager_pwd_title = 2131820998;

    public static final int boxtalk_no_use = 2131820999;

    public static final int boxtalk_off_line;

    public static final int boxtalk_request_audio;

    public static final int boxtalk_request_camera;

    public static final int boxtalk_request_store;

    public static final int boxtalk_scan_failed_hint = 2131821004;

    public static final int boxtalk_scan_title = 2131821005;

    public static final int boxtalk_set_password = 2131821006;

    public static final int boxtalk_success_go = 2131821007;

    public static final int boxtalk_success_hint = 2131821008;

    public static final int boxtalk_success_title = 2131821009;

    public static final int boxtalk_use_id_login = 2131821010;

    /**
     * This is the last entry, at 2131821011. Every id shown is positive and well below
     * Integer.MAX_VALUE (2147483647), so plain int arithmetic on these values does not overflow.
     */
    public static final int boxtalk_welcome_join = 2131821011;
}
