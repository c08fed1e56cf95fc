package app.res;

/**
 * 字符串
 */
public final class StringIds {

    /**
     * Each field holds an int id for one string. The ids that are written out rise by one per
     * entry in the listed order: encrypted_phone, encrypting and end_call are 2131821507,
     * 2131821508 and 2131821509. These values sit close to the int ceiling of 2147483647, with
     * 15661645 to spare above the last written one, 2131822002. A larger id would not fit in an
     * int.
     */
    public static final int encrypted_phone = 2131821507;

    /**
     * A field with an initializer is a compile-time constant. javac copies its value into every
     * class that reads it. If the number here changes, a reader compiled earlier keeps the old
     * number until it is recompiled.
     */
    public static final int encrypting = 2131821508;

    public static final int end_call = 2131821509;

    /**
     * A field with no initializer is a blank final and not a constant expression. Unlike the
     * initialized fields, it cannot be used as a switch case label. Its value is read at run time
     * from the field itself. Java requires each one to be assigned exactly once while the class
     * initializes, and never again.
     */
    public static final int end_review;

    public static final int ensure;

    public static final int ensure_choose_this_server = 2131821512;

    public static final int ensure_clear_all_comment = 2131821513;

    public static final int ensure_clear_all_stamp = 2131821514;

    public static final int ensure_do_multi_collect;

    public static final int ensure_do_multi_delete;

    public static final int ensure_do_multi_remote_destroy = 2131821517;

    public static final int ensure_do_multi_transmit;

    public static final int ensure_revoke_ca_reminder = 2131821519;

    public static final int ensure_submit = 2131821520;

    public static final int ensure_transfer_to_x;

    public static final int ensure_update_ca_reminder = 2131821522;

    public static final int ensure_x_x;

    public static final int enter_bot;

    public static final int enter_channel;

    public static final int enter_password;

    public static final int enter_project_mode;

    public static final int enter_secret_friends_list_after_click = 2131821528;

    public static final int enterprise_address_book;

    public static final int enterprise_sms_invite_link = 2131821530;

    /**
     * A field named equals does not clash with Object.equals. Java keeps field names and method
     * names in separate namespaces, so both can be used side by side.
     */
    public static final int equals = 2131821531;

    public static final int erase = 2131821532;

    public static final int error_icon_content_description = 2131821533;

    public static final int error_qr_code_type;

    public static final int error_sms_code_input_again;

    public static final int error_time = 2131821536;

    public static final int et_hint_input;

    public static final int et_optional = 2131821538;

    public static final int exclude_in_group_cannt_snd_card_msg;

    public static final int exit;

    public static final int exit_app_click_again = 2131821541;

    public static final int exit_group_btn;

    public static final int exit_group_hint_for_transfer_group = 2131821543;

    public static final int exit_project_mode;

    public static final int exit_signature = 2131821545;

    public static final int exiting;

    public static final int exiting_mixin;

    public static final int expand_button_title = 2131821548;

    public static final int expense = 2131821549;

    public static final int explain_attachment = 2131821550;

    public static final int explore_hint = 2131821551;

    public static final int exponent = 2131821552;

    public static final int export = 2131821553;

    public static final int export_csv = 2131821554;

    public static final int export_the_topic = 2131821555;

    public static final int exported_topic_file_name;

    public static final int exporting;

    public static final int exposed_dropdown_menu_content_description = 2131821558;

    public static final int fa_lai = 2131821559;

    public static final int fab_transformation_scrim_behavior = 2131821560;

    public static final int fab_transformation_sheet_behavior = 2131821561;

    public static final int factorial = 2131821562;

    public static final int failed;

    public static final int failed_to_insert_image = 2131821564;

    public static final int failed_to_load_file;

    public static final int failure_reason_x;

    public static final int favorites_tab_name_text = 2131821567;

    public static final int fcm_fallback_notification_channel_label = 2131821568;

    public static final int feature_introduction;

    public static final int feature_not_implement;

    public static final int feedback_code_hint = 2131821571;

    public static final int feedback_code_hint_tag;

    public static final int feedback_code_title = 2131821573;

    public static final int feedback_contact;

    public static final int feedback_contact_name;

    public static final int feedback_content;

    public static final int feedback_empty_hint;

    /**
     * The entries are sorted as text, not as numbers, so feedback_hint_10 and feedback_hint_11
     * come before feedback_hint_2. The ids follow this text order. feedback_hint_1 is 2131821578
     * and feedback_hint_3 is 2131821582, four higher, with three entries between them.
     */
    public static final int feedback_hint_1 = 2131821578;

    public static final int feedback_hint_10;

    public static final int feedback_hint_11;

    public static final int feedback_hint_2;

    /**
     * This id is four above feedback_hint_1 because feedback_hint_10, feedback_hint_11 and
     * feedback_hint_2 sit between them in text order.
     */
    public static final int feedback_hint_3 = 2131821582;

    public static final int feedback_hint_4 = 2131821583;

    public static final int feedback_hint_5;

    public static final int feedback_hint_6;

    public static final int feedback_hint_7;

    public static final int feedback_hint_8;

    public static final int feedback_hint_9;

    public static final int feedback_info = 2131821589;

    public static final int feedback_know;

    public static final int feedback_limit;

    public static final int feedback_list_search_hint;

    public static final int feedback_list_title;

    public static final int feedback_not_changed;

    public static final int feedback_notify_hint;

    /**
     * Sorted as text, feedback_notify_hint1 comes right after feedback_notify_hint because it is
     * the same name with one more character.
     */
    public static final int feedback_notify_hint1;

    public static final int feedback_restart;

    public static final int feedback_session_title;

    public static final int feedback_title;

    public static final int feedback_verify;

    public static final int feedback_x_sub;

    public static final int female;

    public static final int file_can_not_sendto_customeservice;

    public static final int file_cancel;

    public static final int file_cannotopen;

    public static final int file_clear_hint;

    public static final int file_count_ex;

    public static final int file_dot_download = 2131821608;

    public static final int file_downloaded;

    public static final int file_from_me;

    public static final int file_from_user;

    public static final int file_has_saved_as;

    public static final int file_is_empty_send_failed;

    public static final int file_is_using_can_not_send = 2131821614;

    public static final int file_not_support_in_session;

    public static final int file_save_as_fail = 2131821616;

    public static final int file_save_as_success = 2131821617;

    public static final int file_save_as_success_result = 2131821618;

    public static final int file_select;

    public static final int file_send_user;

    public static final int file_size_format;

    public static final int file_size_over_limit;

    public static final int file_size_over_limit_upload_attach = 2131821623;

    public static final int file_size_over_limit_upload_attach_xx;

    public static final int file_transmit = 2131821625;

    public static final int file_undownload;

    public static final int file_unex;

    public static final int file_x_download_complete;

    public static final int files_not_suport_burn;

    public static final int fill_in_the_information = 2131821630;

    public static final int find_funny_group = 2131821631;

    public static final int find_funny_guy = 2131821632;

    public static final int find_more_bluetooth_device = 2131821633;

    public static final int find_more_service = 2131821634;

    public static final int find_new_version = 2131821635;

    public static final int fire_base_channel_id;

    public static final int fire_base_tip_one = 2131821637;

    public static final int fire_base_tips;

    public static final int firmware_version = 2131821639;

    public static final int first_download;

    public static final int first_listen;

    public static final int five = 2131821642;

    public static final int five_withdraw_hint;

    public static final int fixed_top_chat = 2131821644;

    public static final int flash_light_error;

    public static final int fold_up = 2131821646;

    public static final int folder;

    public static final int folder_empty = 2131821648;

    public static final int folder_preview_time_format = 2131821649;

    public static final int follow_bot;

    public static final int follow_bot_success;

    public static final int follow_channel;

    public static final int follow_channel_success;

    public static final int following;

    public static final int font_size = 2131821655;

    public static final int font_size_info_me = 2131821656;

    public static final int font_size_info_user1 = 2131821657;

    public static final int font_size_info_user2 = 2131821658;

    public static final int for_my_approval = 2131821659;

    public static final int forbidden_add_friend;

    public static final int forbidden_chat;

    public static final int forbidden_check_member_info = 2131821662;

    public static final int forbidden_choose_org;

    public static final int forbidden_enterprise;

    public static final int forbidden_self_destruct = 2131821665;

    public static final int forbidden_send_card;

    public static final int forbidden_send_file;

    public static final int forbidden_send_msg_for_ban = 2131821668;

    public static final int forever;

    public static final int forget_pattern_password;

    public static final int forget_pwd;

    public static final int forgotpwd = 2131821672;

    public static final int format_verify_code;

    public static final int fortune = 2131821674;

    public static final int forwarding_failed;

    public static final int found_ble_device = 2131821676;

    public static final int four = 2131821677;

    public static final int frame_id = 2131821678;

    public static final int fri = 2131821679;

    public static final int friend_circle = 2131821680;

    public static final int friend_flag;

    public static final int friend_notify;

    public static final int friend_notify_message;

    public static final int friend_notify_prefix;

    public static final int friend_num_hint;

    public static final int friend_profile;

    public static final int full_signature = 2131821687;

    public static final int full_stop;

    public static final int general_msg_mode;

    /**
     * get is 2131821691, four above full_signature at 2131821687, with full_stop and
     * general_msg_mode listed between them.
     */
    public static final int get = 2131821691;

    public static final int get_a_burn_message;

    public static final int get_a_card;

    public static final int get_a_file;

    public static final int get_a_new_message;

    public static final int get_a_new_unstablemessage;

    public static final int get_a_picture;

    public static final int get_a_video;

    public static final int get_a_voice;

    public static final int get_binding_code = 2131821700;

    public static final int get_latest_channel_news = 2131821701;

    public static final int get_picture_from_album;

    public static final int get_sms_again;

    public static final int get_smscode_for_securityPhone;

    public static final int get_verify_code;

    public static final int github;

    public static final int go_apply;

    public static final int go_setting;

    public static final int go_to_login;

    public static final int go_to_play_failed_hint;

    public static final int gov_group = 2131821715;

    public static final int grade_warn = 2131821716;

    public static final int grade_warn2;

    public static final int group_akey_id;

    public static final int group_akey_id_colon;

    public static final int group_akey_id_modify_success;

    /**
     * group_akey_id_modify_success_and_send is 2131821721. It follows the four group_akey_id
     * entries because the list is in text order and its name extends theirs.
     */
    public static final int group_akey_id_modify_success_and_send = 2131821721;

    public static final int group_alias_limit_hint;

    public static final int group_audio_mode;

    public static final int group_audio_select_mode;

    public static final int group_audio_select_mode_resend;

    public static final int group_banned_mode = 2131821726;

    public static final int group_banned_select_mode;

    public static final int group_black_board = 2131821728;

    public static final int group_capacity = 2131821729;

    public static final int group_card;

    public static final int group_chat_btn = 2131821731;

    public static final int group_data;

    public static final int group_dead_line = 2131821733;

    public static final int group_desc_too_long;

    public static final int group_description;

    public static final int group_destroyed_you = 2131821736;

    public static final int group_exit;

    public static final int group_expired;

    public static final int group_file = 2131821739;

    public static final int group_id_modify_hint;

    public static final int group_info = 2131821741;

    public static final int group_info_prohibited = 2131821742;

    public static final int group_invite_you = 2131821743;

    public static final int group_kicked_you = 2131821744;

    public static final int group_manager;

    public static final int group_manager_cancel;

    public static final int group_manager_set;

    public static final int group_member;

    public static final int group_member_list = 2131821749;

    public static final int group_msg_detail;

    public static final int group_muc_btn = 2131821751;

    public static final int group_muc_hint;

    public static final int group_nick;

    public static final int group_nick_invalid;

    public static final int group_nickname_prohibited = 2131821755;

    public static final int group_no_black_board;

    public static final int group_not_exist_transfer_failed;

    public static final int group_notify;

    public static final int group_notify_message;

    public static final int group_notify_prefix;

    public static final int group_owner;

    public static final int group_owner_kickout;

    public static final int group_owner_manager;

    public static final int group_permission_manager = 2131821764;

    public static final int group_public_group = 2131821765;

    public static final int group_review;

    public static final int group_sign;

    public static final int group_sign_close;

    public static final int group_sign_continua = 2131821769;

    public static final int group_sign_cumula = 2131821770;

    public static final int group_sign_current = 2131821771;

    public static final int group_sign_in = 2131821772;

    public static final int group_sign_in_default = 2131821773;

    public static final int group_sign_in_failed;

    public static final int group_sign_in_success;

    public static final int group_sign_in_time;

    public static final int group_sign_in_today;

    public static final int group_sign_open;

    public static final int group_sign_title = 2131821779;

    public static final int group_speak_five;

    public static final int group_speak_hint = 2131821781;

    public static final int group_speak_lines_hint = 2131821782;

    public static final int group_speak_master = 2131821783;

    public static final int group_speak_no;

    public static final int group_speak_size_hint = 2131821785;

    public static final int group_speak_ten;

    public static final int group_vote;

    public static final int group_was_banned;

    public static final int groupchat = 2131821789;

    public static final int had_accept;

    public static final int had_added = 2131821791;

    public static final int had_bind_phone = 2131821792;

    public static final int had_cancel;

    public static final int had_delete;

    public static final int had_deleted = 2131821795;

    public static final int had_do_x;

    public static final int had_in_root_dir;

    public static final int had_join_conf;

    public static final int had_limit;

    public static final int had_post_check_result;

    public static final int had_reject;

    public static final int had_removed;

    public static final int had_review_x_x;

    public static final int had_send_invite;

    public static final int had_vote_check_result;

    public static final int had_vote_x_x;

    public static final int handling_picture_hint;

    public static final int hangup = 2131821808;

    public static final int has_another_call;

    public static final int has_been_added;

    public static final int has_offline;

    public static final int has_outtime;

    public static final int has_request_added = 2131821813;

    public static final int have_added;

    public static final int have_approval = 2131821815;

    public static final int have_at_x_guy = 2131821816;

    public static final int have_not_accessiable_network;

    public static final int have_not_accessiable_sdcard;

    public static final int he;

    public static final int headset_mode;

    public static final int hello = 2131821821;

    public static final int her;

    public static final int hide = 2131821823;

    public static final int hide_bottom_view_on_scroll_behavior = 2131821824;

    public static final int hide_phone;

    public static final int hidephonenumber = 2131821826;

    public static final int hint_copy_success;

    public static final int hint_et_information_content = 2131821828;

    public static final int hint_failed_code = 2131821829;

    public static final int hint_item_notification_receiver;

    public static final int hint_item_notification_requester;

    public static final int hint_nick;

    public static final int hint_number;

    public static final int hint_this_option_cannot_be_empty;

    public static final int history_msg = 2131821835;

    public static final int history_msg_hint = 2131821836;

    public static final int history_record = 2131821837;

    public static final int hwpush_ability_value = 2131821838;

    public static final int icon_content_description = 2131821839;

    public static final int id_back = 2131821840;

    public static final int id_code_empty_hint;

    public static final int id_code_error_hint;

    public static final int id_front = 2131821843;

    public static final int id_input_hint = 2131821844;

    public static final int id_no = 2131821845;

    public static final int identity_verifying;

    public static final int ignore = 2131821847;

    public static final int illegal_app_id;

    public static final int illegal_id_hint = 2131821849;

    public static final int illegal_id_no;

    public static final int illegal_id_no_len;

    public static final int illegal_phone_number;

    public static final int illegal_server_warnning;

    public static final int illegal_warning;

    public static final int image_has_saved_as;

    public static final int image_path_can_not_read = 2131821856;

    public static final int image_save_hint;

    public static final int image_save_success;

    public static final int image_select_cursor;

    public static final int image_undownload;

    public static final int img_msg_x;

    public static final int in_a_call_with_x;

    public static final int in_a_voice_call_new_unstablemessage_with_you;

    public static final int in_a_voice_call_with_you;

    public static final int in_call_not_get;

    public static final int in_modify_pwd;

    public static final int in_refresh = 2131821867;

    public static final int include_mem;

    public static final int income = 2131821869;

    public static final int incoming_call;

    public static final int index_average_score_x = 2131821871;

    public static final int infinity = 2131821872;

    public static final int information_content = 2131821873;

    public static final int information_other;

    public static final int information_self;

    public static final int initializing_pls_wait;

    public static final int initiative_cancel;

    public static final int initiative_refuse;

    public static final int input_a_visible_char_at_least;

    public static final int input_binding_code;

    public static final int input_binding_phone = 2131821881;

    public static final int input_enterprise_ip_hint;

    public static final int input_group_alias_hint;

    public static final int input_login_password_again;

    public static final int input_new_pwd = 2131821885;

    public static final int input_new_pwd_again;

    public static final int input_new_pwd_again_axt = 2131821887;

    public static final int input_new_pwd_axt = 2131821888;

    public static final int input_newpwd = 2131821889;

    public static final int input_old_pwd = 2131821890;

    public static final int input_old_pwd_axt = 2131821891;

    public static final int input_pwd;

    public static final int input_review_index_name = 2131821893;

    public static final int input_score = 2131821894;

    public static final int input_username;

    public static final int installing_ca = 2131821896;

    public static final int internal_server_error;

    public static final int internet_bad;

    public static final int introduce_sign_open = 2131821899;

    public static final int inv = 2131821900;

    public static final int invalid_expired_time;

    public static final int invalid_ip_org;

    public static final int invalid_review;

    public static final int invalid_vote;

    public static final int invitation = 2131821905;

    public static final int invite_call;

    public static final int invite_call_timeout = 2131821907;

    public static final int invite_code_expired;

    public static final int invite_code_expired_time;

    public static final int invite_code_expired_time_day;

    public static final int invite_code_expired_time_edit = 2131821911;

    public static final int invite_code_expired_time_forever;

    public static final int invite_code_expired_time_hour;

    public static final int invite_code_expired_time_minute;

    public static final int invite_code_suggest;

    public static final int invite_code_suggest_with_add_friend;

    public static final int invite_member = 2131821917;

    public static final int invite_voip_float;

    public static final int invite_you_in_conf = 2131821919;

    public static final int inviteing_group;

    public static final int is_bind;

    public static final int is_in_download_list;

    public static final int is_latest_version;

    public static final int isusing_mediarecode;

    public static final int item_info_not_set;

    public static final int item_notification_friend_deleted_receiver;

    public static final int item_notification_friend_request_accepted_requester;

    public static final int item_notification_friend_request_rejected_requester;

    public static final int item_notification_mucroom_destroyed_receiver;

    public static final int item_notification_mucroom_quit_receiver;

    public static final int item_notification_mucroom_request_accepted_receiver;

    public static final int item_notification_mucroom_request_accepted_requester;

    public static final int item_notification_mucroom_request_receiver;

    public static final int item_notification_mucroom_request_rejected_receiver;

    public static final int item_notification_mucroom_request_rejected_requester;

    public static final int item_notification_mucroom_request_requester;

    public static final int item_view_role_description = 2131821937;

    public static final int jct_duty_hint = 2131821938;

    public static final int jct_org_hint = 2131821939;

    public static final int join_conf_agian;

    public static final int join_direct = 2131821941;

    public static final int join_failed;

    public static final int join_group_req = 2131821943;

    public static final int join_group_req_suc;

    public static final int join_group_request_not_exist;

    public static final int jwmt_navigation_time_line = 2131821946;

    public static final int jwmx_home = 2131821947;

    public static final int jwmx_logout;

    public static final int jwmx_navigation_me = 2131821949;

    public static final int jwmx_not_installed;

    public static final int keep_background_connection = 2131821951;

    public static final int kick_failed;

    public static final int kick_member;

    public static final int kick_member_confirm;

    public static final int kiking_member;

    public static final int know;

    public static final int know_detail;

    public static final int known_name = 2131821958;

    public static final int known_notice;

    public static final int label = 2131821960;

    public static final int label_char_limit_hint = 2131821961;

    public static final int label_count_limit = 2131821962;

    public static final int label_count_over_limit;

    /**
     * labels_et_dd comes after label_count_over_limit because text order puts label_ before
     * labels_, and the ids rise in the same order.
     */
    public static final int labels_et_dd = 2131821964;

    public static final int last_update = 2131821965;

    public static final int later = 2131821966;

    public static final int launch_group_review = 2131821967;

    public static final int launch_group_vote = 2131821968;

    public static final int launch_pdf = 2131821969;

    public static final int launched_by_me;

    public static final int leave_group_remind = 2131821971;

    public static final int left_bracket = 2131821972;

    public static final int left_bracket_number_right_bracket;

    public static final int left_bracket_x_people_right_bracket;

    public static final int left_rect_quote;

    public static final int limit_download_hint;

    public static final int limite_length_for_msg;

    public static final int limite_size_for_msg;

    public static final int lng_account_block_action = 2131821979;

    public static final int lng_account_block_action_tip = 2131821980;

    public static final int lng_account_block_alert_1;

    public static final int lng_account_block_alert_2;

    public static final int lng_account_block_alert_3 = 2131821983;

    public static final int lng_account_block_alert_4;

    public static final int lng_account_block_alert_5;

    public static final int lng_account_block_ask_cancel = 2131821986;

    public static final int lng_account_block_ask_confirm = 2131821987;

    public static final int lng_account_block_ask_subtitle;

    public static final int lng_account_block_ask_title;

    public static final int lng_account_block_checkbox_title;

    public static final int lng_account_block_profile;

    public static final int lng_account_blocked_access = 2131821992;

    public static final int lng_account_blocked_access_title = 2131821993;

    public static final int lng_account_blocked_tip = 2131821994;

    public static final int lng_account_cancel_block_action;

    /**
     * lng_account_cancel_block_action2 is 2131821996, one entry after
     * lng_account_cancel_block_action. The trailing digit sorts it directly behind the shorter
     * name.
     */
    public static final int lng_account_cancel_block_action2 = 2131821996;

    public static final int lng_account_register_new;

    public static final int lng_aitranslate_manul_retry_alert;

    public static final int lng_aitranslate_manul_retry_alert2;

    public static final int lng_aitranslate_manul_retry_btn = 2131822000;

    public static final int lng_aitranslate_manul_retry_selectlang;

    public static final int lng_aitranslate_manul_retry_title = 2131822002;

    public static final int lng_aitranslate_send_message_over_limit;

    public static final int lng_aitranslate_state_fail_1;

    public static final int lng_aitranslate_state_fail_2;

    public static final int lng_aitranslate_state_fail_3;

    public static final int lng_aitranslate_state_fail_4;

    public static final int lng_aitranslate_state_hud_group_recvmessage;

    public static final int lng_aitranslate_state_translating;

    public static final int lng_complain_checkbox_action1;

    public static final int lng_complain_checkbox_action2;

    public static final int lng_complain_checkbox_description;

    public static final int lng_complain_info_add;
}
