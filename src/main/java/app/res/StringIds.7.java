package app.res;

// String resource ids.
public final class StringIds {
    /**
     * Each initialized value is one more than the one on the previous declared name, in
     * declaration order. For example, record_a_scene_video is 2131823434 and records, three names
     * later, is 2131823437. A new name needs the next free number in that run, and existing
     * numbers must not be reused: two names with the same value compare equal, and as case labels
     * in one switch they fail to compile.
     */
    public static final int record_a_scene_video = 2131823434;
    public static final int record_camera_exit_dialog_message = 2131823435;
    public static final int record_hint = 2131823436;
    /**
     * records follows record_hint because '_' sorts before 's'. A name that only extends another
     * with a separator sorts after the shorter name and before any longer name that continues with
     * a letter.
     */
    public static final int records = 2131823437;
    /**
     * The run also advances by one for each name declared without an initializer. records is
     * 2131823437 and recv_bot_push is 2131823440, and two names sit between them. Counting only
     * the names that carry numbers would give the wrong next value.
     */
    public static final int recover_account;
    public static final int recovery_transform_hint;
    public static final int recv_bot_push = 2131823440;
    public static final int recv_channel_push = 2131823441;
    public static final int recv_receipts;
    public static final int recv_x_msg = 2131823443;
    public static final int red_packet_msg_x;
    public static final int ref_get_a_card;
    public static final int ref_get_a_picture;
    public static final int ref_get_a_video;
    public static final int ref_get_a_voice;
    public static final int ref_get_a_vote;
    public static final int ref_get_red_packet;
    public static final int refresh = 2131823451;
    public static final int region;
    public static final int register_count = 2131823453;
    public static final int register_success = 2131823454;
    public static final int reject = 2131823455;
    public static final int reject_call = 2131823456;
    public static final int reject_et_hint;
    public static final int release_refresh = 2131823458;
    public static final int relieve;
    public static final int remake = 2131823460;
    public static final int remark;
    public static final int remark_hint = 2131823462;
    public static final int remark_not_set = 2131823463;
    public static final int remarknickname_invalid;
    public static final int reminder = 2131823465;
    public static final int remote_destory;
    public static final int remote_destory_group_all_message = 2131823467;
    public static final int remote_destory_my_message = 2131823468;
    public static final int remote_destroy_failed;
    public static final int remote_destroy_include_not_supported_msg;
    public static final int remote_destroy_status;
    public static final int removed_as_box_owner;
    public static final int removed_as_owner;
    public static final int repeat_choose;
    public static final int repeat_choose_server = 2131823475;
    public static final int repeat_pin_pwd = 2131823476;
    public static final int repeated_review_index;
    public static final int reply;
    public static final int reply_fromat;
    public static final int report = 2131823480;
    public static final int report_hint = 2131823481;
    public static final int report_message_fail;
    public static final int report_message_success;
    public static final int report_msg_confim;
    public static final int report_notice = 2131823485;
    public static final int request_a_security_session;
    public static final int request_audio_permission_main;
    public static final int request_failed;
    public static final int request_join;
    public static final int request_join_group = 2131823490;
    public static final int request_remark_message_invalid;
    public static final int request_to_be_your_friend = 2131823492;
    public static final int request_video_call;
    public static final int research;
    public static final int resend_btn;
    public static final int resend_msg_confim;
    public static final int reset_abkey_no_con_hint;
    public static final int reset_akey = 2131823498;
    public static final int reset_akey_and_password_title = 2131823499;
    public static final int reset_akey_failure;
    public static final int reset_akey_hint;
    public static final int reset_akey_password = 2131823502;
    public static final int reset_akey_password_err;
    public static final int reset_akey_password_failure;
    public static final int reset_akey_password_hint;
    public static final int reset_akey_password_succ;
    public static final int reset_akey_passwording = 2131823507;
    public static final int reset_akey_succ;
    public static final int reset_akeying;
    public static final int reset_cipher;
    public static final int reset_operation_hint;
    public static final int reset_password = 2131823512;
    public static final int reset_pin_success = 2131823513;
    public static final int reset_sign_dialog;
    public static final int reset_sign_failed;
    public static final int reset_sign_success;
    public static final int resource_Linux;
    public static final int resource_OSX;
    public static final int resource_windows;
    public static final int restore_dialog_btn = 2131823520;
    public static final int restore_dialog_title = 2131823521;
    public static final int restore_login_info_hint = 2131823522;
    public static final int retry;
    public static final int retry_certificate_failed = 2131823524;
    public static final int return_red_packet;
    public static final int review_average = 2131823526;
    public static final int review_collection_total = 2131823527;
    public static final int review_detail = 2131823528;
    public static final int review_expert_name;
    public static final int review_feedback;
    public static final int review_feedback_hint = 2131823531;
    public static final int review_feedback_hint_all;
    public static final int review_feedback_hint_manager;
    public static final int review_feedback_hint_only_launcher;
    public static final int review_index = 2131823535;
    public static final int review_index_add_too_much_x;
    public static final int review_index_name_x;
    public static final int review_index_score_limit_hint;
    public static final int review_index_score_limit_hint2 = 2131823539;
    public static final int review_index_score_limit_hint3;
    public static final int review_index_x = 2131823541;
    public static final int review_index_x_sub;
    public static final int review_info_error = 2131823543;
    public static final int review_not_allow_tips;
    public static final int review_publish_failed;
    public static final int review_publish_success;
    public static final int review_publishing;
    public static final int review_range_quato = 2131823548;
    public static final int review_range_x;
    public static final int review_right_now;
    public static final int review_share_to;
    public static final int review_sub_input_hint = 2131823552;
    public static final int review_subject;
    public static final int review_success;
    public static final int review_total_count_x;
    public static final int review_total_x;
    public static final int review_visible_all;
    public static final int review_visible_manager;
    public static final int review_visible_only_myself;
    public static final int reviewer = 2131823560;
    public static final int reviewer_detail = 2131823561;
    public static final int revoking_ca = 2131823562;
    public static final int right_bracket = 2131823563;
    public static final int right_rect_quote;
    public static final int root_hint;
    public static final int runbackground_abkey_auto_lock = 2131823566;
    public static final int sat = 2131823567;
    public static final int satellite_connected = 2131823568;
    public static final int satellite_device_connected_x = 2131823569;
    public static final int satellite_device_not_connect = 2131823570;
    public static final int satellite_not_connect_hint;
    public static final int satellite_not_connected = 2131823572;
    public static final int satellite_tip = 2131823573;
    public static final int save = 2131823574;
    public static final int save_30;
    public static final int save_7;
    public static final int save_as;
    public static final int save_picture = 2131823578;
    public static final int save_signature = 2131823579;
    public static final int scan_suggest = 2131823580;
    public static final int scan_suggest_auto = 2131823581;
    public static final int scan_x = 2131823582;
    public static final int screenshot = 2131823583;
    public static final int screenshot_burn;
    public static final int sdcard_full_app_cant_use_normal = 2131823585;
    public static final int sdcard_full_your_msg_can_not_display;
    public static final int sdcard_no_enough_space;
    public static final int sdcard_not_mount;
    public static final int sdcard_swtich_to_mass_storage;
    public static final int search;
    public static final int search_address_book_hint = 2131823591;
    public static final int search_again;
    public static final int search_all = 2131823593;
    /**
     * '_' sorts before the letter 'i', so search_asim_me comes before search_asimid_exist. Their
     * values, 2131823594 and 2131823595, follow that order.
     */
    public static final int search_asim_me = 2131823594;
    public static final int search_asimid_exist = 2131823595;
    public static final int search_bot;
    public static final int search_bot_hint;
    public static final int search_btn_ing = 2131823598;
    public static final int search_calllog;
    public static final int search_channel = 2131823600;
    public static final int search_channel_hint;
    public static final int search_country = 2131823602;
    public static final int search_failed;
    public static final int search_files_hint = 2131823604;
    public static final int search_friend;
    public static final int search_global_hint;
    public static final int search_group;
    public static final int search_group_akey_id_exist = 2131823608;
    public static final int search_group_msg;
    public static final int search_group_switch = 2131823610;
    public static final int search_groups;
    public static final int search_hint;
    public static final int search_menu_title = 2131823613;
    public static final int search_more_after_click;
    public static final int search_more_after_click_l;
    public static final int search_more_after_click_n;
    public static final int search_msg;
    public static final int search_msg_record = 2131823618;
    public static final int search_msg_simple = 2131823619;
    public static final int search_phone_me = 2131823620;
    public static final int search_public_group_hint;
    public static final int search_result = 2131823622;
    public static final int search_result_title_calllog;
    public static final int search_result_title_channel_msg;
    public static final int search_result_title_followed_bot;
    public static final int search_result_title_followed_channel;
    public static final int search_result_title_group_msg;
    public static final int search_result_title_joined_group;
    public static final int search_result_title_single_msg;
    public static final int search_result_title_stranger;
    public static final int search_result_title_unfollowed_bot;
    public static final int search_result_title_unfollowed_channel;
    public static final int search_result_title_unjoin_group;
    public static final int search_result_title_user;
    public static final int search_single_msg;
    public static final int search_specified_content = 2131823636;
    public static final int search_user;
    public static final int search_user_and_group;
    public static final int search_user_title = 2131823639;
    public static final int search_x;
    public static final int searched_nothing = 2131823641;
    /**
     * searching comes before searching_ because it is the shorter prefix. searching_ then comes
     * before searching_akey_id_is_x because nothing sorts ahead of a missing character.
     */
    public static final int searching;
    public static final int searching_;
    public static final int searching_akey_id_is_x;
    public static final int searching_contacts = 2131823645;
    public static final int searching_pls_wait;
    public static final int sec_mode_auto_close = 2131823647;
    public static final int sec_mode_open_timeout;
    public static final int sec_mode_passcode_tips = 2131823649;
    public static final int sec_mode_running;
    public static final int sec_mode_stop;
    public static final int sec_mode_stop_failed;
    public static final int sec_mode_switch_hide = 2131823653;
    public static final int security_area;
    public static final int security_client;
    public static final int security_department = 2131823656;
    public static final int security_group = 2131823657;
    public static final int security_level;
    public static final int security_password_error_time_limit = 2131823659;
    public static final int security_password_error_too_much = 2131823660;
    public static final int security_people;
    public static final int security_setting = 2131823662;
    public static final int security_switch_fail_for_net_err;
    public static final int select_a_group = 2131823664;
    public static final int select_a_user_or_group = 2131823665;
    public static final int select_all;
    public static final int select_charge_director;
    public static final int select_chief_staff;
    public static final int select_files = 2131823669;
    public static final int select_from_address;
    public static final int select_institute_director;
    public static final int select_nothing;
    public static final int select_room_director;
    public static final int select_send_target = 2131823674;
    public static final int select_theme_title = 2131823675;
    public static final int select_user;
    public static final int send;
    public static final int send_a_attention_msg;
    public static final int send_by_asim;
    public static final int send_card;
    public static final int send_complete;
    public static final int send_dialog_hint_content1;
    public static final int send_dialog_hint_content2 = 2131823683;
    public static final int send_file;
    public static final int send_file_failure;
    public static final int send_hint_content1;
    public static final int send_message = 2131823687;
    public static final int send_message_customerservice;
    public static final int send_message_failure;
    public static final int send_pic = 2131823690;
    public static final int send_red_packet;
    public static final int send_sms = 2131823692;
    public static final int send_to_friends = 2131823693;
    public static final int send_verification_code;
    public static final int send_verification_code_error_default;
    public static final int send_word_picture;
    public static final int send_x;
    public static final int sender_had_destoried_pic;
    public static final int sender_had_destoried_video;
    public static final int sending_join_request;
    public static final int sent_receipts;
    public static final int serial_number = 2131823702;
    public static final int server_cant_access;
    public static final int server_close;
    public static final int server_error_try_later;
    public static final int server_excp_sms_send_fail_retry_later;
    public static final int server_internal_error;
    public static final int server_model_1;
    public static final int server_model_2;
    public static final int server_model_3;
    public static final int server_model_4;
    public static final int server_node = 2131823712;
    public static final int server_open;
    public static final int server_qr_code;
    public static final int service_frequency = 2131823715;
    public static final int session_approval_agree;
    public static final int session_approval_rejected;
    public static final int session_last_time = 2131823718;
    public static final int session_mcu_txt;
    public static final int session_share_web_hint;
    public static final int session_stick;
    public static final int session_title;
    public static final int sesstion_date_format_for_calc;
    public static final int set = 2131823724;
    /**
     * set is 2131823724 and set_area_x_x is 2131823725. The single word set and every set_ name
     * share one run, so adding a set_ name shifts where later set_ and setting names must be
     * numbered.
     */
    public static final int set_area_x_x = 2131823725;
    public static final int set_as_owner;
    /**
     * Upper-case letters sort before '_', so set_asimId_tips comes before set_asim_id. The same
     * rule puts set_securityPhone_by_smsCode ahead of set_security_phone_failed. A name is placed
     * by comparing its characters one by one, case included.
     */
    public static final int set_asimId_tips;
    public static final int set_asim_id = 2131823728;
    public static final int set_asimid_ok;
    public static final int set_enterprise_ip;
    public static final int set_group_akey_id;
    public static final int set_group_akey_id_tips = 2131823732;
    public static final int set_group_nickname;
    public static final int set_manager;
    public static final int set_manager_tips;
    public static final int set_securityPhone_by_smsCode;
    public static final int set_security_phone_failed;
    public static final int set_security_phone_success;
    public static final int set_test_oss_center_success;
    public static final int set_unbind_security_phone_failed;
    public static final int set_unbind_security_phone_success;
    public static final int set_unbind_security_phone_tips;
    public static final int settime_unstablechat;
    /**
     * The same ordering places _10seconds, _15seconds and _1seconds before _2seconds, because the
     * digit '0' or '5' sorts before the letter 's'. The rest follow by leading digit (30, 5, 60),
     * then off, off_t and setflag.
     */
    public static final int settime_unstablechat_10seconds;
    public static final int settime_unstablechat_15seconds;
    public static final int settime_unstablechat_1seconds;
    public static final int settime_unstablechat_2seconds;
    public static final int settime_unstablechat_30seconds;
    public static final int settime_unstablechat_5seconds;
    public static final int settime_unstablechat_60seconds;
    public static final int settime_unstablechat_off;
    public static final int settime_unstablechat_off_t;
    public static final int settime_unstablechat_setflag;
    /**
     * settimer follows every settime_ name because 'r' sorts after '_'. It carries 2131823754 only
     * after all eleven settime_unstablechat names, ten of them declared without values, have taken
     * their places in the run.
     */
    public static final int settimer = 2131823754;
    public static final int setting_account = 2131823755;
    public static final int setting_akey_id;
    public static final int setting_and_help;
    public static final int setting_dialog = 2131823758;
    public static final int setting_general = 2131823759;
    public static final int setting_group_akey_id;
    public static final int setting_group_alias;
    public static final int setting_group_black_board;
    public static final int setting_lock_phone_dialog;
    public static final int setting_lock_phone_dialog_cancel;
    public static final int setting_lock_phone_dialog_ok;
    public static final int setting_notification = 2131823766;
    /**
     * Names are ordered by character code, not by the number inside them. That puts
     * setting_permission_10 to _13 between _1 and _2. So _1 is 2131823767, while _2 is 2131823772,
     * five higher rather than one. A new suffix such as _14 belongs after _13, not after _9.
     */
    public static final int setting_permission_1 = 2131823767;
    public static final int setting_permission_10 = 2131823768;
    public static final int setting_permission_11 = 2131823769;
    public static final int setting_permission_12 = 2131823770;
    public static final int setting_permission_13 = 2131823771;
    public static final int setting_permission_2 = 2131823772;
    public static final int setting_permission_3 = 2131823773;
    public static final int setting_permission_4 = 2131823774;
    public static final int setting_permission_5 = 2131823775;
    public static final int setting_permission_6 = 2131823776;
    public static final int setting_permission_7 = 2131823777;
    public static final int setting_permission_8 = 2131823778;
    public static final int setting_permission_9 = 2131823779;
    public static final int setting_privacy = 2131823780;
    public static final int setting_screenshot_punish;
    public static final int setting_sign = 2131823782;
    /**
     * Spelled-out numbers sort as words, not by size: five, four, one, seven, six, success, three,
     * two. A new setting_sign entry goes where its spelling falls in that list, not where its
     * number would.
     */
    public static final int setting_sign_five = 2131823783;
    public static final int setting_sign_four = 2131823784;
    public static final int setting_sign_one = 2131823785;
    public static final int setting_sign_seven = 2131823786;
    public static final int setting_sign_six = 2131823787;
    public static final int setting_sign_success;
    public static final int setting_sign_three;
    public static final int setting_sign_two = 2131823790;
    /**
     * settings comes after all setting_ names, for the same reason that '_' sorts before 's'. Its
     * value, 2131823791, is one past setting_sign_two at 2131823790.
     */
    public static final int settings = 2131823791;
    public static final int settings_asim_new_version;
    public static final int settings_asim_version;
    public static final int settings_change_account;
    public static final int settings_chat = 2131823795;
    public static final int settings_clean_cache = 2131823796;
    public static final int settings_exit_btn;
    public static final int settings_feedback = 2131823798;
    public static final int settings_logout_btn = 2131823799;
    public static final int settings_privacy = 2131823800;
    public static final int settings_security = 2131823801;
    public static final int setup_passcode_failed;
    public static final int seven = 2131823803;
    public static final int sex = 2131823804;
    public static final int share = 2131823805;
    public static final int share_asim = 2131823806;
    public static final int share_btn = 2131823807;
    public static final int share_content_asimid = 2131823808;
    public static final int share_content_group_asimid = 2131823809;
    public static final int share_content_qzone = 2131823810;
    public static final int share_content_qzone_asim = 2131823811;
    public static final int share_content_qzone_group_asim = 2131823812;
    public static final int share_failed = 2131823813;
    public static final int share_group_card_to_friend = 2131823814;
    public static final int share_invite_code;
    public static final int share_success = 2131823816;
    public static final int share_web;
    public static final int share_web_info_error;
    public static final int shoot_time_error;
    public static final int shooting;
    public static final int show_msg_recepits = 2131823821;
    public static final int show_phone_switch = 2131823822;
    public static final int sig_will_be_clear = 2131823823;
    public static final int sign_and_authorize = 2131823824;
    public static final int sign_detail_btn = 2131823825;
    public static final int sign_detail_date;
    public static final int sign_detail_time;
    public static final int sign_setting_message;
    public static final int sign_up_hint = 2131823829;
    public static final int sign_up_success = 2131823830;
    public static final int signature;
    public static final int signature_invalid;
    public static final int signup_btn;
    public static final int signup_is_forbidden_login_derectly;
    public static final int single_capacity = 2131823835;
    /**
     * A name that is a prefix of another comes first, so sinus (2131823836) precedes sinusInv
     * (2131823837). The same holds for square and squareInv, and tangent and tangentInv.
     */
    public static final int sinus = 2131823836;
    public static final int sinusInv = 2131823837;
    public static final int sip_channel_name;
    public static final int sip_is_init;
    public static final int sip_is_not_init;
    public static final int six = 2131823841;
    public static final int sms_code = 2131823842;
    public static final int sms_code_empty_hint;
    public static final int sms_code_had_sent_hint;
    public static final int sms_code_had_sent_hint_new = 2131823845;
    public static final int sms_ver_code_is_illegal;
    public static final int sms_ver_code_not_null;
    public static final int sms_verification_code_had_send_to_security_phone;
    public static final int sms_verification_code_send_success;
    public static final int sms_verify_code_innormal = 2131823850;
    public static final int snd_card_msg_failed;
    public static final int snd_card_msg_to_customer_failed;
    public static final int some_new_ver_downloading = 2131823853;
    public static final int somebody;
    public static final int someone_burn;
    public static final int someone_destroy;
    public static final int someone_read;
    public static final int sorry_device_cannot_support;
    public static final int sort_by_size;
    public static final int sort_by_time;
    public static final int speak_after_long_press;
    public static final int speaking_too_short;
    public static final int specail_attention;
    public static final int splitflag;
    public static final int square = 2131823865;
    public static final int squareInv = 2131823866;
    public static final int src_file_loss_hint;
    public static final int ssl_handshake_failed = 2131823868;
    public static final int stamp;
    public static final int stamp_file_not_exits = 2131823870;
    public static final int standard = 2131823871;
    public static final int start_download_file_x;
    public static final int start_right_now = 2131823873;
    public static final int state_area = 2131823874;
    public static final int status_bar_notification_info_overflow = 2131823875;
    public static final int stick_bot = 2131823876;
    public static final int stick_channel = 2131823877;
    public static final int stop;
    public static final int stop_ai = 2131823879;
    public static final int storage_permission_required;
    public static final int str_left_bracket_number_right_bracket;
    public static final int str_user_policy;
    public static final int str_user_policy_and = 2131823883;
    public static final int str_user_privacy;
    public static final int str_user_privacy_policy = 2131823885;
    public static final int str_user_privacy_policy_login = 2131823886;
    public static final int str_user_privacy_policy_login_new = 2131823887;
    public static final int string_address_confirm = 2131823888;
    public static final int stroke_colon = 2131823889;
    public static final int submit;
    public static final int submit_approval = 2131823891;
    public static final int submit_failed;
    public static final int submit_review = 2131823893;
    public static final int submit_success;
    public static final int subscribe_video_hint;
    public static final int substract = 2131823896;
    public static final int success;
    /**
     * summary_collapsed_preference_list (2131823898) and sun (2131823899) are adjacent in value
     * because 'm' sorts before 'n' at the third character. A new name starting with "sun" would
     * need a number above 2131823899.
     */
    public static final int summary_collapsed_preference_list = 2131823898;
    public static final int sun = 2131823899;
    public static final int switch_account = 2131823900;
    public static final int switch_account_to_login = 2131823901;
    public static final int switch_security_mode_after_no_office;
    public static final int switch_set_push = 2131823903;
    public static final int switch_to_atten_msg;
    public static final int switch_window = 2131823905;
    public static final int sync_account_data = 2131823906;
    public static final int sync_account_data_reminder;
    public static final int sys_setting;
    public static final int sys_tip = 2131823909;
    public static final int system_hint_1 = 2131823910;
    public static final int system_hint_2 = 2131823911;
    public static final int system_hint_3;
    public static final int system_reply = 2131823913;
    public static final int tab_had_download = 2131823914;
    public static final int tab_is_download = 2131823915;
    public static final int tangent = 2131823916;
    public static final int tangentInv = 2131823917;
    public static final int target_user = 2131823918;
    public static final int telephone = 2131823919;
    public static final int telephone_receiver_mode;
    public static final int temp_file_saving_disabled;
    public static final int text_not_found;
    public static final int text_over_flow;
    public static final int text_save_title = 2131823924;
    public static final int text_slide_menu_my;
    public static final int text_verify_error_code = 2131823926;
    public static final int the;
    public static final int the_account_was_logout;
    /**
     * The theme_ names run in character order, amoled, dark, light, material_you, system, at
     * 2131823929 to 2131823933. One added between them needs all later numbers moved up by one.
     */
    public static final int theme_amoled = 2131823929;
    public static final int theme_dark = 2131823930;
    public static final int theme_light = 2131823931;
    public static final int theme_material_you = 2131823932;
    public static final int theme_system = 2131823933;
    public static final int there_is;
    public static final int this_group_has_been_muted;
    public static final int this_is_should_burn_msg;
    public static final int this_is_should_encrypt_msg;
    public static final int three = 2131823938;
    public static final int thu = 2131823939;
    public static final int time_remain_x_second;
    public static final int time_select_time_set_x;
    public static final int time_too_short = 2131823942;
    public static final int tips_clear_1;
}
