package app.res;

/**
 * Holds int identifiers for strings, one constant per name. Names are declared in ascending
 * character order, and where a value is given it rises with that order. Each constant with a
 * literal initializer is a compile-time constant, so javac copies its number into every class that
 * reads it. A class compiled against an older number keeps that number until it is rebuilt.
 */
public final class StringIds {

	/**
	 * This is the lowest value in the class. Values climb mostly by one per declaration, counting
	 * names that have no number here. For example, brush_pen is nine declarations down and holds
	 * 2131821012 + 9 = 2131821021. The climb is not exact everywhere: from color_colon
	 * (2131821248) to comlaint_list_14 (2131821252) the step is four over three declarations. So a
	 * position alone does not give a value.
	 */
	public static final int boxtalk_welcome_login 					= 2131821012;
	public static final int boxtalk_welcome_register 				= 2131821013;
	public static final int broadcast 								= 2131821014;
	public static final int broadcast_count_hint 					= 2131821015;
	public static final int broadcast_id 							= 2131821016;
	public static final int broadcast_message 						= 2131821017;
	public static final int broadcasting;
	public static final int broken_media_file;
	public static final int broken_media_video_file;
	public static final int brush_pen 								= 2131821021;
	public static final int btn_no_save 							= 2131821022;
	public static final int btn_save 								= 2131821023;
	public static final int btn_send_the_application 				= 2131821024;
	public static final int btn_sign_open 							= 2131821025;
	public static final int built_in_atkey 							= 2131821026;
	public static final int bulk_recalled 							= 2131821027;
	public static final int burn_after_read_msg_title;
	public static final int burn_message_read;
	public static final int burn_mode 								= 2131821030;
	public static final int burn_more;
	public static final int burn_not_support_in_session;
	public static final int burn_preson_counts;
	public static final int burn_time_x;
	/**
	 * The ca_* names sort ahead of caesura_sign because '_' comes before 'e' in character order.
	 * ca_validity is 2131821049 and caesura_sign sits at the next position.
	 */
	public static final int ca_id 									= 2131821035;
	public static final int ca_id_hint 								= 2131821036;
	public static final int ca_install 								= 2131821037;
	public static final int ca_name 								= 2131821038;
	public static final int ca_name_hint 							= 2131821039;
	public static final int ca_phone;
	public static final int ca_phone_hint 							= 2131821041;
	public static final int ca_pin 									= 2131821042;
	public static final int ca_pin_hint 							= 2131821043;
	public static final int ca_repeat_pin;
	public static final int ca_revoke;
	public static final int ca_sn 									= 2131821046;
	public static final int ca_sub 									= 2131821047;
	public static final int ca_update 								= 2131821048;
	public static final int ca_validity 							= 2131821049;
	public static final int caesura_sign;
	public static final int calc_add 								= 2131821051;
	public static final int calculator_notification 				= 2131821052;
	public static final int call_customerservice_hint;
	public static final int call_duration_x;
	public static final int call_not_accept;
	public static final int call_opposite;
	public static final int call_phone 								= 2131821057;
	public static final int call_refused 							= 2131821058;
	public static final int call_stop;
	public static final int call_timeout;
	public static final int callees_x;
	public static final int calling;
	public static final int calllog_hour 							= 2131821063;
	public static final int calllog_min 							= 2131821064;
	public static final int calllog_sec 							= 2131821065;
	/**
	 * Likewise, can_not_* sorts before cancel* since '_' comes before 'c'. cancel_account, further
	 * down, is 2131821074, above can_not_connect_to_satellite_device at 2131821067.
	 */
	public static final int can_not_be_empty;
	public static final int can_not_connect_to_satellite_device 	= 2131821067;
	public static final int can_not_seal_stamp;
	public static final int can_not_send_empty;
	public static final int can_read_info_from_card;
	public static final int can_read_info_from_qr_code;
	public static final int can_t_use_crop;
	public static final int cancel;
	public static final int cancel_account 							= 2131821074;
	public static final int cancel_atten_msg;
	public static final int cancel_attention_list;
	public static final int cancel_authorization_device;
	public static final int cancel_authorization_device_hint;
	public static final int cancel_ban;
	public static final int cancel_commit_cancel 					= 2131821080;
	public static final int cancel_commit_description 				= 2131821081;
	public static final int cancel_commit_reason;
	public static final int cancel_commit_time 						= 2131821083;
	public static final int cancel_commit_title 					= 2131821084;
	public static final int cancel_failed;
	public static final int cancel_hint_one 						= 2131821086;
	public static final int cancel_hint_two 						= 2131821087;
	public static final int cancel_manager;
	public static final int cancel_master_device;
	public static final int cancel_master_device_hint;
	public static final int cancel_send_by_loosening_finger;
	public static final int cancel_send_by_swiping_up;
	public static final int cancel_setting_eight;
	/**
	 * The cancel_setting_* suffixes are spelled words, ordered eight, five, four, nine, one,
	 * seven, six, ten, three, two. cancel_setting_five is 2131821094 and cancel_setting_two is
	 * 2131821102, so the values say nothing about the count in the name.
	 */
	public static final int cancel_setting_five 					= 2131821094;
	public static final int cancel_setting_four 					= 2131821095;
	public static final int cancel_setting_nine 					= 2131821096;
	public static final int cancel_setting_one;
	public static final int cancel_setting_seven 					= 2131821098;
	public static final int cancel_setting_six 						= 2131821099;
	public static final int cancel_setting_ten 						= 2131821100;
	public static final int cancel_setting_three 					= 2131821101;
	public static final int cancel_setting_two 						= 2131821102;
	public static final int cancel_signature 						= 2131821103;
	public static final int cancel_stick;
	public static final int cancel_success;
	public static final int cancel_x;
	/**
	 * cancle_manager_tips follows cancel_x because the fifth letters compare as 'e' before 'l'.
	 * Both spellings are separate names with their own positions in the run.
	 */
	public static final int cancle_manager_tips;
	public static final int cannot_get_file_path;
	public static final int cannot_open_document;
	/**
	 * This name sorts directly after cannot_open_document because that name is its prefix. The
	 * capital R plays no part in the ordering.
	 */
	public static final int cannot_open_document_Reason;
	public static final int cannot_open_file_chooser;
	public static final int cannot_sign_repeat 						= 2131821112;
	public static final int cant_get_file_name;
	public static final int cant_get_file_size;
	public static final int cant_install_to_save;
	public static final int capacity;
	public static final int card_customerservice_hint;
	public static final int card_msg;
	public static final int cc_max_count;
	public static final int cc_me;
	public static final int cert_manage 							= 2131821121;
	public static final int certificate_failed;
	public static final int certificate_failed_node;
	public static final int certificate_failed_search;
	public static final int certificate_invalid_data 				= 2131821125;
	public static final int certificate_verify_failed;
	public static final int cfm_btn;
	public static final int chage_to_other 							= 2131821128;
	public static final int change 									= 2131821129;
	public static final int change_device_hint 						= 2131821130;
	public static final int change_login_type 						= 2131821131;
	public static final int change_phone;
	public static final int change_phone_hint 						= 2131821133;
	public static final int changeing_group;
	public static final int channel 								= 2131821135;
	public static final int channel_article;
	public static final int channel_card;
	public static final int channel_id;
	public static final int channel_id_colon;
	public static final int channel_intro;
	public static final int channel_name;
	public static final int channel_not_support_the_msg;
	public static final int channel_org;
	public static final int channel_qr_code;
	/**
	 * This value and the next two are consecutive, 2131821145 to 2131821147. The long name on the
	 * following line keeps its place in character order even though its alignment differs from the
	 * lines around it.
	 */
	public static final int character_counter_content_description	= 2131821145;
	public static final int character_counter_overflowed_content_description = 2131821146;
	public static final int character_counter_pattern 				= 2131821147;
	public static final int chat_btn;
	public static final int chat_file 								= 2131821149;
	public static final int chat_msg_delete 						= 2131821150;
	public static final int chat_msg_push_recepits_for_signal 		= 2131821151;
	public static final int chat_msg_push_screenshot_recepits_for_signal;
	/**
	 * Digits sort before letters, so chat_set_2 to chat_set_6 come before chat_set_one. chat_set_4
	 * is 2131821155 and chat_set_one is 2131821158, three declarations later.
	 */
	public static final int chat_set_2;
	public static final int chat_set_3;
	public static final int chat_set_4 								= 2131821155;
	public static final int chat_set_5;
	public static final int chat_set_6;
	public static final int chat_set_one 							= 2131821158;
	public static final int chat_set_two 							= 2131821159;
	public static final int check_all;
	public static final int check_certify_example 					= 2131821161;
	public static final int check_channel 							= 2131821162;
	public static final int check_channel_push 						= 2131821163;
	public static final int check_connection;
	public static final int check_current_img;
	public static final int check_details_after_click 				= 2131821166;
	public static final int check_failed_hint;
	public static final int check_internet 							= 2131821168;
	public static final int check_notify_hint;
	public static final int check_server_time_out 					= 2131821170;
	public static final int check_sign_details 						= 2131821171;
	public static final int check_string_announcement;
	public static final int check_string_gname;
	public static final int check_string_gnickname;
	public static final int check_string_name;
	public static final int check_string_remark;
	public static final int check_string_sign;
	public static final int check_up_log 							= 2131821178;
	public static final int checking_new_app_ver 					= 2131821179;
	public static final int checknet_ing;
	public static final int china 									= 2131821181;
	public static final int china_86 								= 2131821182;
	public static final int china_name;
	public static final int chip_text 								= 2131821184;
	public static final int choose_and_picture_preview;
	public static final int choose_category 						= 2131821186;
	public static final int choose_enterprise_hint 					= 2131821187;
	public static final int choose_enterprise_or 					= 2131821188;
	public static final int choose_enterprise_produce 				= 2131821189;
	public static final int choose_enterprise_scan 					= 2131821190;
	public static final int choose_login_type 						= 2131821191;
	public static final int choose_organization 					= 2131821192;
	public static final int choose_picture_x;
	public static final int choose_server 							= 2131821194;
	public static final int choose_this_server 						= 2131821195;
	public static final int classify_name 							= 2131821196;
	public static final int clear;
	public static final int clear_all_notice;
	public static final int clear_all_notice_hint;
	public static final int clear_all_notice_title 					= 2131821200;
	public static final int clear_area 								= 2131821201;
	public static final int clear_cache;
	public static final int clear_content_after_exit;
	public static final int clear_failed;
	public static final int clear_friend_notice_hint 				= 2131821205;
	public static final int clear_friend_notice_title 				= 2131821206;
	public static final int clear_group_notice_hint 				= 2131821207;
	public static final int clear_group_notice_title 				= 2131821208;
	public static final int clear_history 							= 2131821209;
	public static final int clear_search_cache 						= 2131821210;
	public static final int clear_signature 						= 2131821211;
	public static final int clear_stamp 							= 2131821212;
	public static final int clear_success;
	public static final int clear_text_end_icon_content_description = 2131821214;
	public static final int clearing;
	public static final int click_can_set_akey_id 					= 2131821216;
	public static final int click_for_signature 					= 2131821217;
	public static final int close 									= 2131821218;
	public static final int close_auto_lock 						= 2131821219;
	public static final int close_doc_title 						= 2131821220;
	public static final int close_passcode_fail 					= 2131821221;
	public static final int close_passcode_network_err;
	public static final int close_passcode_succ;
	public static final int close_vote 								= 2131821224;
	public static final int closing_review_pls_wait;
	public static final int closing_vote_pls_wait;
	public static final int cloud_default_msg;
	/**
	 * The code_login names sort by character, not by number. code_login_1 (2131821228) is followed
	 * by code_login_10 to code_login_15, and code_login_2 comes only at 2131821235. Adding one to
	 * the value of code_login_1 therefore lands on code_login_10, not code_login_2.
	 */
	public static final int code_login_1 							= 2131821228;
	public static final int code_login_10;
	public static final int code_login_11;
	public static final int code_login_12;
	public static final int code_login_13;
	public static final int code_login_14 							= 2131821233;
	public static final int code_login_15 							= 2131821234;
	public static final int code_login_2 							= 2131821235;
	public static final int code_login_3 							= 2131821236;
	public static final int code_login_4;
	public static final int code_login_5 							= 2131821238;
	public static final int code_login_6 							= 2131821239;
	public static final int code_login_7 							= 2131821240;
	public static final int code_login_8 							= 2131821241;
	public static final int code_login_9 							= 2131821242;
	public static final int collect_fail;
	public static final int collect_include_not_supported_msg;
	public static final int collect_success;
	public static final int collect_to_miyun;
	public static final int collection_total_score_x 				= 2131821247;
	public static final int color_colon 							= 2131821248;
	public static final int comlaint_list_12;
	public static final int comlaint_list_13;
	public static final int comlaint_list_14 						= 2131821252;
	public static final int comm_not_support_in_session;
	public static final int comment_will_be_clear 					= 2131821254;
	public static final int commit_apply 							= 2131821255;
	public static final int committing;
	/**
	 * The common_google_play_services_* names take part in the same ascending run as the others,
	 * from 2131821257 to 2131821271, right after committing. Their numbers follow from their place
	 * in the list like every other name here.
	 */
	public static final int common_google_play_services_enable_button = 2131821257;
	public static final int common_google_play_services_enable_text = 2131821258;
	public static final int common_google_play_services_enable_title = 2131821259;
	public static final int common_google_play_services_install_button = 2131821260;
	public static final int common_google_play_services_install_text = 2131821261;
	public static final int common_google_play_services_install_title = 2131821262;
	public static final int common_google_play_services_notification_channel_name = 2131821263;
	public static final int common_google_play_services_notification_ticker = 2131821264;
	public static final int common_google_play_services_unknown_issue = 2131821265;
	public static final int common_google_play_services_unsupported_text = 2131821266;
	public static final int common_google_play_services_update_button = 2131821267;
	public static final int common_google_play_services_update_text = 2131821268;
	public static final int common_google_play_services_update_title = 2131821269;
	public static final int common_google_play_services_updating_text = 2131821270;
	public static final int common_google_play_services_wear_update_text = 2131821271;
	public static final int common_msg_recepits 					= 2131821272;
	public static final int common_open_on_phone 					= 2131821273;
	public static final int common_signin_button_text 				= 2131821274;
	public static final int common_signin_button_text_long 			= 2131821275;
	public static final int communication_level 					= 2131821276;
	public static final int communication_mode 						= 2131821277;
	public static final int complain_one 							= 2131821278;
	/**
	 * complain_submint_9 (2131821282) follows complain_submint_12 (2131821281) because '9' sorts
	 * after '1'. The highest suffix does not carry the highest value.
	 */
	public static final int complain_submint_10;
	public static final int complain_submint_11 					= 2131821280;
	public static final int complain_submint_12 					= 2131821281;
	public static final int complain_submint_9 						= 2131821282;
	public static final int complain_submit_1;
	public static final int complain_submit_2;
	public static final int complain_submit_3;
	public static final int complain_submit_4;
	public static final int complain_submit_5;
	public static final int complain_submit_6;
	public static final int complain_submit_7;
	public static final int complain_submit_8;
	public static final int complain_submit_num;
	public static final int complain_title;
	public static final int complete;
	public static final int conenct_to_vip_satellite 				= 2131821294;
	public static final int conf_caller_quit_and_stop_conf 			= 2131821295;
	public static final int conf_caller_quit_hint 					= 2131821296;
	public static final int conf_caller_quit_only 					= 2131821297;
	public static final int conf_handled_in_other_device_hint;
	public static final int conf_sub_over_limit 					= 2131821299;
	public static final int conf_sub_xx;
	public static final int conference_sip_set 						= 2131821301;
	public static final int confirm;
	public static final int confirm_cancel;
	public static final int confirm_modify 							= 2131821304;
	public static final int confirm_send 							= 2131821305;
	public static final int confirm_x;
	public static final int connecting;
	public static final int connecting_to_ptn_device 				= 2131821308;
	public static final int connection_exception_bind_abkey_failure;
	public static final int contacter 								= 2131821310;
	public static final int contacts_groups_in;
	public static final int contacts_groups_own;
	public static final int contacts_linkman;
	public static final int content_had_destoried;
	public static final int content_too_long_can_not_send 			= 2131821315;
	public static final int continue_broadcast 						= 2131821316;
	public static final int continue_btn;
	public static final int copy;
	public static final int copy_delete_new_group 					= 2131821319;
	public static final int copy_group;
	public static final int copy_group_dialog_messag;
	public static final int copy_new_group 							= 2131821322;
	public static final int copy_success 							= 2131821323;
	public static final int copy_success_tips;
	public static final int copy_to_clipboard;
	public static final int copying_group 							= 2131821326;
	public static final int copying_mixin;
	public static final int cosinus 								= 2131821328;
	/**
	 * A name that is a prefix of another sorts first, so cosinusInv comes straight after cosinus,
	 * at 2131821329 against 2131821328. The capital letter does not move it.
	 */
	public static final int cosinusInv 								= 2131821329;
	public static final int country_code_format;
	public static final int coupon 									= 2131821331;
	public static final int coverage_detected_tips 					= 2131821332;
	public static final int create_classify 						= 2131821333;
	public static final int create_group_fail;
	public static final int create_new_chat;
	public static final int creating_group;
	public static final int current_session 						= 2131821337;
	public static final int custom_phone;
	public static final int custom_service_session_hint;
	public static final int cv_app_name 							= 2131821340;
	public static final int date_format;
	public static final int db_exception_msg_cant_display;
	public static final int debuggable_hint;
	public static final int debugger_connect_hint;
	public static final int decrypting;
	public static final int default_file_size 						= 2131821346;
	public static final int default_passcode;
	public static final int default_percent;
	public static final int default_time 							= 2131821349;
	public static final int degree 									= 2131821350;
	public static final int delay_install 							= 2131821351;
	public static final int delete;
	public static final int delete_all_broadcast_message 			= 2131821353;
	public static final int delete_all_desktop_session 				= 2131821354;
	public static final int delete_all_download_records;
	public static final int delete_all_group_notice 				= 2131821356;
	public static final int delete_all_message;
	public static final int delete_all_message_failed;
	public static final int delete_all_message_success;
	public static final int delete_all_user_notice 					= 2131821360;
	public static final int delete_area 							= 2131821361;
	public static final int delete_cache;
	public static final int delete_customerservice_hint;
	public static final int delete_failed;
	public static final int delete_file 							= 2131821365;
	public static final int delete_label 							= 2131821366;
	public static final int delete_local;
	public static final int delete_record;
	public static final int delete_review;
	public static final int delete_selected_file;
	public static final int delete_session;
	public static final int delete_success;
	public static final int delete_user;
	public static final int delete_user_confim;
	public static final int delete_vote;
	public static final int deleted_user;
	public static final int deletion_failed;
	public static final int deletion_successfully;
	public static final int deling_user;
	public static final int department 								= 2131821380;
	public static final int department_input_hint 					= 2131821381;
	public static final int des_unstablechat_confim;
	public static final int deselect_all;
	public static final int desing_group;
	/**
	 * desktop_hint_* has the same character ordering. desktop_hint_10 is 2131821386 while
	 * desktop_hint_3 is 2131821391, so the numeric suffix cannot be turned into an offset from
	 * desktop_hint_1.
	 */
	public static final int desktop_hint_1;
	public static final int desktop_hint_10 						= 2131821386;
	public static final int desktop_hint_11;
	public static final int desktop_hint_12;
	public static final int desktop_hint_13;
	public static final int desktop_hint_2;
	public static final int desktop_hint_3 							= 2131821391;
	public static final int desktop_hint_4 							= 2131821392;
	public static final int desktop_hint_5;
	public static final int desktop_hint_6 							= 2131821394;
	public static final int desktop_hint_7 							= 2131821395;
	public static final int desktop_hint_8 							= 2131821396;
	public static final int desktop_hint_9 							= 2131821397;
	public static final int desktop_online;
	public static final int dest_customerservice_hint;
	public static final int destory;
	public static final int destroy_group_all_messages;
	public static final int destroy_group_all_messages_dialog_message;
	public static final int destroy_group_all_messages_success;
	public static final int destroy_person_counts;
	public static final int destroy_receipts;
	public static final int detail_notification_mucroom_request_accepted_receiver;
	public static final int detail_notification_mucroom_request_rejected_receiver;
	public static final int details_approval_reject;
	public static final int details_approval_to_complete;
	public static final int device_detail_force_out;
	/**
	 * Here every suffix is a single digit, so character order and numeric order agree.
	 * device_info_n equals 2131821410 + n, from 2131821411 for 1 to 2131821417 for 7.
	 */
	public static final int device_info_1 							= 2131821411;
	public static final int device_info_2 							= 2131821412;
	public static final int device_info_3 							= 2131821413;
	public static final int device_info_4 							= 2131821414;
	public static final int device_info_5 							= 2131821415;
	public static final int device_info_6 							= 2131821416;
	public static final int device_info_7 							= 2131821417;
	public static final int devide 									= 2131821418;
	/**
	 * By the same prefix rule, devideBy100 sits one above devide, at 2131821419 against
	 * 2131821418.
	 */
	public static final int devideBy100 							= 2131821419;
	public static final int dialog_bind_tips;
	public static final int dialog_bind_title 						= 2131821421;
	public static final int dialog_clearcache_end_tip;
	public static final int dialog_clearcache_success 				= 2131821423;
	public static final int dialog_clearcache_total_size;
	public static final int dialog_delete_local_msg;
	public static final int dialog_error_expedite 					= 2131821426;
	public static final int dialog_forward_message;
	public static final int dialog_group_destroy_alert;
	public static final int dialog_message_save 					= 2131821429;
	public static final int dialog_processbar_delete;
	public static final int dialog_processbar_search 				= 2131821431;
	public static final int dialog_recommend_card;
	public static final int dialog_save_info 						= 2131821433;
	public static final int dialog_set_later;
	public static final int dialog_set_now;
	public static final int dialog_set_pwd_first;
	public static final int dialog_share_card;
	public static final int dialog_share_content;
	public static final int dialog_title 							= 2131821439;
	public static final int dialog_trust_dev_tips;
	public static final int disconnect_bluetooth_device_hint 		= 2131821441;
	public static final int discover_server_unavailable;
	public static final int discovery_service_addr 					= 2131821443;
	public static final int discovery_service_addr_config 			= 2131821444;
	public static final int discovery_service_addr_config_hint 		= 2131821445;
	public static final int dismiss;
	public static final int dissolution 							= 2131821447;
	public static final int dissolution_group;
	public static final int dissolution_group_btn;
	public static final int dlp 									= 2131821450;
	public static final int dlp_access_user;
	public static final int dlp_direct_send 						= 2131821452;
	public static final int dlp_dlp_dialog_file_size;
	public static final int dlp_dlp_dialog_tile;
	public static final int dlp_file_preview_not_supported;
	public static final int dlp_full_access;
	public static final int dlp_message;
	public static final int do_clear_all_msg_op_in_oss;
	public static final int do_clear_all_msg_op_in_other_device;
	public static final int do_delete;
	public static final int do_not_send;
	public static final int do_review_hint;
	public static final int do_reviewing;
	public static final int do_sign_first 							= 2131821464;
	public static final int do_sign_later;
	public static final int do_voting;
	public static final int document_save 							= 2131821467;
	public static final int does_not_support_security_session;
	public static final int does_not_support_security_session_timer = 2131821469;
	public static final int dont_need;
	public static final int download_and_install 					= 2131821471;
	public static final int download_complete;
	public static final int download_failed;
	public static final int download_file_before_collect;
	public static final int download_file_before_forward;
	public static final int download_record 						= 2131821476;
	public static final int download_transform 						= 2131821477;
	public static final int downloaderr 							= 2131821478;
	public static final int downloading;
	public static final int downloading_xx_file 					= 2131821480;
	public static final int draft;
	public static final int duty_input_hint 						= 2131821482;
	public static final int duty_log 								= 2131821483;
	public static final int duty_txt_size_nothing;
	public static final int e 										= 2131821485;
	public static final int edit_label 								= 2131821486;
	public static final int eidt_wait;
	public static final int eight 									= 2131821488;
	public static final int ejected;
	public static final int emoticon_add_complete;
	public static final int emoticon_add_delete;
	public static final int emoticon_add_delete_num;
	public static final int emoticon_add_edit;
	public static final int emoticon_add_failed;
	public static final int emoticon_add_hint 						= 2131821495;
	public static final int emoticon_add_num;
	public static final int emoticon_add_success;
	public static final int emoticon_add_sure_delete;
	public static final int emoticon_add_title 						= 2131821499;
	public static final int emoticon_choose_out;
	public static final int emoticon_msg_add;
	public static final int empty_review 							= 2131821502;
	public static final int encrypt_finish_wait_upload 				= 2131821503;
	public static final int encrypt_flag 							= 2131821504;
	public static final int encrypted_call 							= 2131821505;
	public static final int encrypted_msg 							= 2131821506;

}
