package app.res;

/*
 * Public static final integer identifiers for string resources.
 */
public final class StringIds {
    /**
     * Wherever a value is given, the numbers rise in declaration order, and declaration order is
     * alphabetical by name. For example, naturalLogarithm is 2131822942, naturalLogarithmInv is
     * 2131822943 and navi_message is 2131822945. A new field placed out of alphabetical order
     * breaks that pattern for anyone scanning the table.
     */
    public static final int name_len_overflow;
    public static final int name_should_be_chinese_word;
    /**
     * Each initialised field is a compile-time constant, so javac copies the number into every
     * class that reads it. Changing a value here only takes effect in callers once they are
     * recompiled; until then they keep the old number.
     */
    public static final int naturalLogarithm = 2131822942;
    public static final int naturalLogarithmInv = 2131822943;
    public static final int navi_contacts;
    /**
     * navi_message is two above naturalLogarithmInv because exactly one field, navi_contacts, sits
     * between them. This follows the one-step-per-field spacing seen in most of the table.
     */
    public static final int navi_message = 2131822945;
    public static final int need_download_before_forward;
    public static final int net_check_title;
    public static final int net_con_unstable;
    public static final int net_err_op_failed;
    public static final int net_err_while_lateradd;
    public static final int net_error_hint;
    public static final int network_bind_abkey_failure;
    /**
     * network_mobile_tips (2131822953) and network_wifi_tips (2131822956) are separate ids three
     * apart. A caller picking one by connection type must name each field; it cannot derive one
     * from the other.
     */
    public static final int network_mobile_tips = 2131822953;
    public static final int network_unavailable_check_your_network_settings = 2131822954;
    public static final int network_unreachable_call_disconnect_auto;
    public static final int network_wifi_tips = 2131822956;
    public static final int never_save;
    public static final int new_boxtalk_request_store;
    public static final int new_broadcast = 2131822959;
    public static final int new_change_login_type_akey = 2131822960;
    public static final int new_choose_enterprise_hint;
    public static final int new_choose_enterprise_title;
    public static final int new_complaint_recalled = 2131822963;
    public static final int new_complaint_reply = 2131822964;
    public static final int new_complaint_title;
    /**
     * The three new_input_self_information ids run 2131822966, 2131822967, 2131822968 in suffix
     * order. Only this shown run is consecutive, so looping over suffixes holds just while all
     * three stay adjacent.
     */
    public static final int new_input_self_information_1 = 2131822966;
    public static final int new_input_self_information_2 = 2131822967;
    public static final int new_input_self_information_3 = 2131822968;
    public static final int new_only_read_4;
    public static final int new_only_read_5;
    public static final int new_password_comfirm_tips = 2131822971;
    public static final int new_password_set = 2131822972;
    public static final int new_password_tips = 2131822973;
    public static final int new_privacy_guide;
    public static final int new_pwd;
    public static final int new_pwd_mismatch;
    public static final int new_pwd_old_same;
    public static final int new_reply = 2131822978;
    public static final int new_report = 2131822979;
    public static final int new_screenshot_hint;
    public static final int new_transform_1;
    public static final int new_transform_10;
    public static final int new_transform_2;
    /**
     * Of the new_transform fields, only new_transform_3 has a value here. Declaration order sorts
     * new_transform_10 between new_transform_1 and new_transform_2 by name, so position does not
     * follow the numeric suffix.
     */
    public static final int new_transform_3 = 2131822984;
    public static final int new_transform_4;
    public static final int new_transform_5;
    public static final int new_transform_6;
    public static final int new_transform_7;
    public static final int new_transform_8;
    public static final int new_transform_9;
    public static final int new_user_name_string;
    public static final int new_user_server_id_title = 2131822992;
    public static final int new_user_sign_up = 2131822993;
    public static final int news;
    public static final int next_step = 2131822995;
    public static final int nickname;
    public static final int nickname_invalid;
    public static final int nickname_not_null;
    public static final int nickname_remark_update;
    public static final int nickname_remark_update_err = 2131823000;
    /**
     * Worked check of the spacing: nine comes 59 fields after naturalLogarithm, and 2131822942 +
     * 59 = 2131823001, which is the value shown.
     */
    public static final int nine = 2131823001;
    public static final int no;
    public static final int no_akey_password_retset_hint;
    public static final int no_annotation_content;
    public static final int no_binding_for_passcode;
    public static final int no_binding_id_but_akey_binded;
    /**
     * The no_*_access_permission_feature_limit ids are not contiguous with each other. Camera is
     * 2131823007, location 2131823019, media record 2131823020, phone 2131823028 and storage
     * 2131823042, so each must be referenced by name.
     */
    public static final int no_camera_access_permission_feature_limit = 2131823007;
    public static final int no_chat_message_tips = 2131823008;
    public static final int no_contacts_tips = 2131823009;
    public static final int no_dissove = 2131823010;
    public static final int no_find_storge;
    public static final int no_further_occurrences_found;
    public static final int no_group_tips;
    public static final int no_history_for_choose;
    public static final int no_history_for_request;
    public static final int no_history_for_request_audio;
    public static final int no_install_wx = 2131823017;
    public static final int no_limit;
    public static final int no_location_permission_feature_limit = 2131823019;
    public static final int no_mediao_record_access_permission_feature_limit = 2131823020;
    public static final int no_members_to_be_muted;
    public static final int no_notice = 2131823022;
    public static final int no_notice_content_tips = 2131823023;
    public static final int no_notice_group_tips = 2131823024;
    public static final int no_office_bind_abkey_failure;
    public static final int no_online_for_passcode;
    public static final int no_other_contacters_tips = 2131823027;
    public static final int no_phone_access_permission_feature_limit = 2131823028;
    public static final int no_picture = 2131823029;
    public static final int no_registered_users;
    public static final int no_response;
    public static final int no_result = 2131823032;
    public static final int no_search_result_tips = 2131823033;
    public static final int no_search_result_tips_bonchat = 2131823034;
    public static final int no_search_result_tips_new;
    public static final int no_sec_mode_forbidden_check_attach;
    public static final int no_sec_mode_forbidden_send_msg;
    public static final int no_shot_mode = 2131823038;
    public static final int no_shot_msg_title;
    public static final int no_signature2 = 2131823040;
    public static final int no_special_atten_mem;
    public static final int no_storage_access_permission_feature_limit = 2131823042;
    public static final int no_warning;
    public static final int no_wifi_download_hint = 2131823044;
    public static final int none_of_your_akey_for_passcode;
    public static final int normal_capacity_limit_hint = 2131823046;
    public static final int noshot_flash = 2131823047;
    public static final int noshot_limit4image;
    public static final int noshot_limit4words;
    public static final int noshot_preview;
    public static final int noshot_send = 2131823051;
    public static final int noshot_touch = 2131823052;
    public static final int not_all_open;
    public static final int not_bind;
    public static final int not_config_sig_area = 2131823055;
    public static final int not_config_signature_area_for_x = 2131823056;
    public static final int not_find_group;
    public static final int not_find_specified_nickname_s_group;
    public static final int not_find_user;
    public static final int not_friend_ship_snd_card_msg_failed;
    public static final int not_in_group;
    public static final int not_in_this_chat;
    public static final int not_join_conf_click_invite;
    public static final int not_join_conf_op_invalid;
    public static final int not_satellite_device_hint = 2131823065;
    public static final int not_set = 2131823066;
    public static final int not_set_akey_id = 2131823067;
    public static final int not_set_avatar;
    public static final int not_set_channel_id = 2131823069;
    public static final int not_support_server;
    public static final int not_supported;
    public static final int not_supported_share_content;
    public static final int nothing_article;
    public static final int nothing_attach;
    public static final int nothing_bot = 2131823075;
    public static final int nothing_broadcast_hint = 2131823076;
    public static final int nothing_channel = 2131823077;
    public static final int nothing_data = 2131823078;
    public static final int nothing_download_file = 2131823079;
    public static final int nothing_downloaded_content;
    public static final int nothing_downloading_content;
    public static final int nothing_feedback;
    public static final int nothing_files1;
    public static final int nothing_files2;
    public static final int nothing_group1;
    public static final int nothing_group2;
    public static final int nothing_labels = 2131823087;
    public static final int nothing_news;
    public static final int nothing_notice = 2131823089;
    public static final int nothing_red_packet_record = 2131823090;
    public static final int nothing_topic_can_exported;
    /**
     * nothing_user1 and nothing_user2 are adjacent (2131823092, 2131823093). Selecting between
     * them by adding 0 or 1 to nothing_user1 depends on that adjacency.
     */
    public static final int nothing_user1 = 2131823092;
    public static final int nothing_user2 = 2131823093;
    public static final int nothing_veri_info = 2131823094;
    public static final int nothing_vote_hint = 2131823095;
    public static final int notice_all;
    public static final int notice_channel;
    public static final int notice_content_accept_request;
    public static final int notice_content_accept_xxx_request;
    public static final int notice_content_add_request;
    public static final int notice_content_add_xxx_request;
    public static final int notice_content_create_group;
    public static final int notice_content_create_xxx_group;
    public static final int notice_content_destroy_group;
    public static final int notice_content_destroy_xxx_group;
    public static final int notice_content_group_destroyed;
    public static final int notice_content_group_invited;
    public static final int notice_content_group_kicked;
    public static final int notice_content_group_kicked_rv_fr;
    public static final int notice_content_group_kicked_rv_fr_2;
    public static final int notice_content_group_quit_destroyed;
    public static final int notice_content_group_requested;
    public static final int notice_content_quit_group;
    public static final int notice_content_quit_xxx_group;
    public static final int notice_content_xxx_group_destroyed;
    public static final int notice_content_xxx_group_invited;
    public static final int notice_content_xxx_group_kicked;
    public static final int notice_content_xxx_group_kicked_rv_fr;
    public static final int notice_content_xxx_group_kicked_rv_fr_2;
    public static final int notice_content_xxx_group_quit_destroyed;
    /**
     * This is the last entry of the notice_content run. Counting from nine (2131823001), 120
     * fields later gives 2131823001 + 120 = 2131823121, so every field in between takes one step.
     */
    public static final int notice_content_xxx_group_requested = 2131823121;
    public static final int notice_friend;
    public static final int notice_group;
    public static final int notice_security_session;
    public static final int notice_video_call;
    public static final int notice_view_hint = 2131823126;
    public static final int notice_view_hint_sip = 2131823127;
    public static final int notice_voice_call;
    public static final int notification_complaint_title;
    public static final int notification_default_hint;
    public static final int notification_default_reason = 2131823131;
    public static final int notification_friend_deleted_receiver;
    public static final int notification_friend_request_accepted_receiver;
    public static final int notification_friend_request_accepted_requester;
    public static final int notification_friend_request_rejected_receiver;
    public static final int notification_friend_request_rejected_requester;
    public static final int notification_hint_friend_before;
    public static final int notification_hint_friend_request_receiver;
    public static final int notification_hint_friend_request_requester;
    public static final int notification_mucroom_destroyed_receiver;
    public static final int notification_mucroom_quit_receiver;
    public static final int notification_mucroom_request_accepted_receiver_me;
    public static final int notification_mucroom_request_accepted_receiver_other;
    public static final int notification_mucroom_request_accepted_rejected_me;
    public static final int notification_mucroom_request_accepted_rejected_other;
    public static final int notification_mucroom_request_accepted_requester;
    public static final int notification_mucroom_request_receiver;
    public static final int notification_mucroom_request_rejected_requester;
    public static final int notification_mucroom_request_requester;
    public static final int notify_group_members;
    public static final int notify_successed = 2131823151;
    public static final int number;
    public static final int number_digits = 2131823153;
    public static final int offline;
    public static final int offline_pls_try_later;
    public static final int ok;
    public static final int okay;
    public static final int old_password_tips = 2131823158;
    public static final int old_pwd;
    public static final int old_pwd_mismatch;
    public static final int on_remote_destroy;
    public static final int on_speakerphone = 2131823162;
    /**
     * one (2131823163) and nine (2131823001) are plain resource ids, not the numbers their names
     * suggest. Comparing or adding them says nothing about the digits 1 and 9.
     */
    public static final int one = 2131823163;
    public static final int one_key_login_btn = 2131823164;
    public static final int one_key_login_quite = 2131823165;
    public static final int one_key_login_title = 2131823166;
    public static final int online;
    public static final int online_session = 2131823168;
    public static final int only_a_qr_img_for_scan;
    public static final int only_audio_can_be_sent = 2131823170;
    public static final int only_check_x_her;
    public static final int only_check_x_his;
    public static final int only_check_x_mine;
    public static final int only_check_x_msg;
    public static final int only_launcher = 2131823175;
    public static final int only_myself;
    public static final int only_once = 2131823177;
    public static final int only_one_security_session;
    public static final int only_read = 2131823179;
    public static final int only_read_1;
    public static final int only_read_2;
    public static final int only_read_3;
    public static final int only_read_4;
    public static final int only_read_5;
    /**
     * only_read_mode (2131823185) is a different id from only_read (2131823179). The only_read_1
     * to only_read_5 fields sit between them in declaration order.
     */
    public static final int only_read_mode = 2131823185;
    public static final int only_read_send_five;
    public static final int only_read_send_four;
    public static final int only_read_send_one;
    /**
     * only_read_send_six (2131823189) is numerically below only_read_send_three (2131823190)
     * because the order is alphabetical by word, not numeric. The spelled-out suffixes do not map
     * to increasing ids.
     */
    public static final int only_read_send_six = 2131823189;
    public static final int only_read_send_three = 2131823190;
    public static final int only_read_send_two;
    public static final int only_watch_his_msg;
    public static final int only_watch_x = 2131823193;
    public static final int op_timeout;
    public static final int opeate_undo;
    public static final int open;
    public static final int open_other_web;
    public static final int open_passcode_fail = 2131823198;
    public static final int open_passcode_fail_failedconnection;
    public static final int open_passcode_succ;
    /**
     * open_sign_continua (2131823202) and open_sign_cumula (2131823203) are one apart. Swapping
     * their declaration order would swap their numbers only if values are reassigned to match.
     */
    public static final int open_red_packet;
    public static final int open_sign_continua = 2131823202;
    public static final int open_sign_cumula = 2131823203;
    public static final int open_with_browser = 2131823204;
    public static final int open_with_follow_way = 2131823205;
    public static final int operate_agree;
    public static final int operate_had_sign;
    public static final int operate_me;
    public static final int operate_reject;
    public static final int operate_title;
    public static final int opt_dlp_setting;
    public static final int option_preview = 2131823212;
    public static final int order_detail = 2131823213;
    public static final int org_info_nothing = 2131823214;
    public static final int org_intro;
    public static final int org_name;
    public static final int org_name_should_not_be_empty;
    public static final int org_simple_intro;
    public static final int org_txt_size_nothing;
    public static final int org_un_set;
    public static final int organization = 2131823221;
    public static final int organization_hint = 2131823222;
    public static final int original_group_owner;
    public static final int original_image = 2131823224;
    public static final int original_image_size;
    /**
     * original_sdcard_not_found_and_find_other is 2131823226, two above original_image
     * (2131823224). The one field between them is original_image_size.
     */
    public static final int original_sdcard_not_found_and_find_other = 2131823226;
    public static final int other_app_accept;
    public static final int other_server_invite_code;
    public static final int otherx_approval = 2131823229;
    public static final int owner_or_manager;
    public static final int package_not_same;
    public static final int parentheses = 2131823232;
    public static final int participate_video_conf_member = 2131823233;
    public static final int passcode_too_short;
    public static final int passitive_cancel;
    public static final int passitive_refuse;
    public static final int passwd_not_null;
    public static final int password;
    public static final int password_alter_success;
    /**
     * The ten digit ids password_num0 to password_num9 run without a gap from 2131823240 to
     * 2131823249. Within this run, the id for digit d equals password_num0 + d; for d = 7 that
     * gives 2131823247. Any arithmetic like this holds only while the ten stay consecutive and in
     * digit order.
     */
    public static final int password_num0 = 2131823240;
    public static final int password_num1 = 2131823241;
    public static final int password_num2 = 2131823242;
    public static final int password_num3 = 2131823243;
    public static final int password_num4 = 2131823244;
    public static final int password_num5 = 2131823245;
    public static final int password_num6 = 2131823246;
    public static final int password_num7 = 2131823247;
    public static final int password_num8 = 2131823248;
    public static final int password_num9 = 2131823249;
    /**
     * password_numclear (2131823250) and password_ok (2131823251) follow straight on from
     * password_num9 (2131823249). Code that treats the keypad ids as one range from password_num0
     * to password_ok relies on these two staying next in line.
     */
    public static final int password_numclear = 2131823250;
    public static final int password_ok = 2131823251;
    public static final int password_reset_success;
    public static final int password_toggle_content_description = 2131823253;
    public static final int path_password_eye = 2131823254;
    public static final int path_password_eye_mask_strike_through = 2131823255;
    public static final int path_password_eye_mask_visible = 2131823256;
    public static final int path_password_strike_through = 2131823257;
    public static final int pen = 2131823258;
    public static final int pen_style_setting = 2131823259;
    public static final int pencil = 2131823260;
    public static final int people;
    public static final int permission_audio;
    public static final int permission_camera;
    public static final int permission_denied_in_media_record;
    public static final int permission_denied_in_media_record2;
    public static final int permission_deny_camera = 2131823266;
    public static final int permission_deny_camera_open_it = 2131823267;
    public static final int permission_deny_float_window;
    public static final int permission_deny_location;
    public static final int permission_deny_notification;
    public static final int permission_deny_read_storage;
    public static final int permission_deny_read_storage_open_it = 2131823272;
    public static final int permission_deny_rw_storage_attach_hint = 2131823273;
    public static final int permission_storage;
    public static final int permission_storage_audio;
    public static final int permission_storage_audio_m;
    public static final int person_num;
    public static final int personal_info;
    public static final int personal_info_nickname = 2131823279;
    public static final int phone_code_empty_hint;
    public static final int phone_input_alert;
    public static final int phone_num_not_same;
    public static final int phone_number = 2131823283;
    public static final int phone_number_form_error;
    public static final int phone_number_not_me;
    public static final int phone_online;
    public static final int phone_should_not_be_null;
    /**
     * pi (2131823288) and naturalLogarithm (2131822942) are ordinary string ids, not numeric
     * constants. Their values carry no mathematical meaning.
     */
    public static final int pi = 2131823288;
    public static final int pick_area_for_xx = 2131823289;
    public static final int pick_day_format;
    public static final int pick_display_format;
    public static final int pick_month_format;
    public static final int pick_time = 2131823293;
    public static final int picture = 2131823294;
    public static final int picture_preview = 2131823295;
    public static final int picture_preview_select = 2131823296;
    public static final int picture_recently;
    public static final int pin_code_empty_hint;
    public static final int pin_code_short_hint;
    public static final int pl_cancel;
    public static final int pl_confirm_error;
    public static final int pl_confirm_pattern;
    public static final int pl_draw_pattern;
    public static final int pl_hint_new;
    public static final int pl_unlock_error;
    public static final int plain_call = 2131823306;
    /**
     * platform_Mac and platform_PC keep their capital letters in the name, and Java identifiers
     * are case-sensitive. References must match this spelling exactly.
     */
    public static final int platform_Mac = 2131823307;
    public static final int platform_PC = 2131823308;
    public static final int play;
    public static final int please_add_xx;
    public static final int please_check_your_network_configure;
    public static final int please_choose = 2131823312;
    public static final int please_choose_server = 2131823313;
    public static final int please_choose_xx;
    public static final int please_input;
    public static final int please_input_email;
    public static final int please_input_login_pwd = 2131823317;
    public static final int please_input_new_pin = 2131823318;
    public static final int please_input_optional = 2131823319;
    public static final int please_input_passcode;
    public static final int please_input_passcode_2;
    public static final int please_input_passcode_double;
    public static final int please_input_passcode_error;
    public static final int please_input_signature;
    public static final int please_input_sms = 2131823325;
    public static final int please_security_sms = 2131823326;
    public static final int please_select_charge_director;
    public static final int please_select_chief_staff;
    public static final int please_select_institute_director;
    public static final int please_select_room_director;
    public static final int please_signature_first = 2131823331;
    public static final int please_wait;
    public static final int pls_check_video_first = 2131823333;
    public static final int pls_check_your_username;
    public static final int pls_choose_a_server;
    public static final int pls_choose_gander;
    public static final int pls_choose_id_back;
    public static final int pls_choose_id_front;
    public static final int pls_choose_moving_file;
    public static final int pls_choose_org_certify;
    public static final int pls_edit_your_label = 2131823341;
    public static final int pls_get_sms_ver_code;
    public static final int pls_grade = 2131823343;
    public static final int pls_input = 2131823344;
    public static final int pls_input_id;
    public static final int pls_input_index;
    public static final int pls_input_nickname = 2131823347;
    public static final int pls_input_phone = 2131823348;
    public static final int pls_input_pwd = 2131823349;
    public static final int pls_input_pwd_again = 2131823350;
    public static final int pls_input_review_range;
    public static final int pls_input_sms_code;
    public static final int pls_repeat_choose_server;
    /**
     * point (2131823354) and points (2131823355) are distinct adjacent ids. A lookup that builds
     * the name by adding a plural "s" must still resolve to the separate field.
     */
    public static final int point = 2131823354;
    public static final int points = 2131823355;
    public static final int points_details;
    public static final int points_mall;
    public static final int pop_add_friends = 2131823358;
    public static final int pop_ctrate_group_chat;
    public static final int pop_introduce = 2131823360;
    public static final int pop_scan = 2131823361;
    public static final int postil = 2131823362;
    public static final int preference_copied = 2131823363;
    public static final int preparing_for_the_first_start_after_an_update;
    public static final int privacy_cancel_btn;
    public static final int privacy_content;
    public static final int privacy_guide = 2131823367;
    public static final int privacy_hint = 2131823368;
    public static final int privacy_ok_btn;
    public static final int privacy_privacy;
    public static final int privacy_reject = 2131823371;
    public static final int privacy_setting = 2131823372;
    public static final int privacy_title = 2131823373;
    public static final int privacy_title1;
    public static final int privacy_user_agreement;
    public static final int profile_head_title = 2131823376;
    public static final int profile_name_title = 2131823377;
    public static final int prohibit_collect;
    public static final int prohibit_forward;
    public static final int prohibit_unfollow;
    public static final int public_group;
    public static final int public_group_ismember;
    /**
     * The values do not always rise by exactly one per shown field. profile_name_title is
     * 2131823377 and public_info_switch is 2131823384, which is a step of 7 across 6 fields. An id
     * therefore cannot be worked out from a field's position in this list.
     */
    public static final int public_info_switch = 2131823384;
    public static final int publish = 2131823385;
    public static final int pull_down_for_refresh = 2131823386;
    public static final int pulling;
    public static final int pwd_complexity_tips = 2131823388;
    public static final int pwd_contains_illegal_chars;
    public static final int pwd_error_hint_1;
    public static final int pwd_error_hint_2;
    public static final int pwd_invalid;
    public static final int pwd_length_less;
    public static final int pwd_must_include_number_and_letter;
    public static final int pwd_save_time = 2131823395;
    public static final int qq_str = 2131823396;
    public static final int qq_zone = 2131823397;
    public static final int qr_code = 2131823398;
    public static final int qr_code_camera_hint = 2131823399;
    public static final int qr_code_save_fail;
    public static final int qr_code_saved_in_x;
    /**
     * The four qr_scan_hint_for ids (b, c, g, u) run 2131823402 to 2131823405 in letter order. Any
     * mapping from the letter to the id relies on them staying adjacent.
     */
    public static final int qr_scan_hint_for_b = 2131823402;
    public static final int qr_scan_hint_for_c = 2131823403;
    public static final int qr_scan_hint_for_g = 2131823404;
    public static final int qr_scan_hint_for_u = 2131823405;
    public static final int query = 2131823406;
    public static final int query_device_info = 2131823407;
    public static final int query_device_signal_strength = 2131823408;
    public static final int querying_pls_wait;
    public static final int querying_review_info;
    public static final int querying_vote_info;
    public static final int quit_group_failed;
    public static final int quit_hint;
    public static final int quiting_group;
    public static final int rank_list_sign_continu;
    public static final int rank_list_sign_cumulative;
    public static final int read_burn_time_last_day_format;
    public static final int read_burn_time_today_format;
    /**
     * The one-per-field spacing is off by one from here on, compared with naturalLogarithm,
     * because of the extra step before public_info_switch. 2131823419 - 2131822942 = 477, while
     * read_burned_msg_recepits is only 476 fields after naturalLogarithm.
     */
    public static final int read_burned_msg_recepits = 2131823419;
    public static final int read_ios_penalty = 2131823420;
    public static final int read_more;
    public static final int read_preson_counts;
    public static final int read_receipts;
    public static final int read_time_x;
    public static final int recalled_num;
    public static final int recalled_success = 2131823426;
    public static final int receive = 2131823427;
    public static final int receive_person_num;
    public static final int recent_chat = 2131823429;
    public static final int recognise_qr_code_in_picture = 2131823430;
    public static final int recognising_qr__code;
    /**
     * recognize_qr_code (2131823432) and recognise_qr_code_in_picture (2131823430) differ in
     * spelling as well as value. Each has to be referenced by its exact name.
     */
    public static final int recognize_qr_code = 2131823432;
    /**
     * recommend_to_friends is the highest id in this list, at 2131823433. It is 491 above
     * naturalLogarithm even though it is 490 fields later.
     */
    public static final int recommend_to_friends = 2131823433;
}
