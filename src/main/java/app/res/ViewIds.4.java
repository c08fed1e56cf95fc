package app.res;

/*
 * View resource IDs.
 */
public final class ViewIds {
    /**
     * Each entry is a separate int view ID. Names are in ASCII order and the values rise with
     * them, mostly one apart. For example, north is 2131298157, the five noshot_ entries take 158
     * to 162, and notice_activity_layout is 2131298163.
     */
    public static final int normal_layout;
    /**
     * A static final int with a constant initializer is a compile-time constant, so the compiler
     * copies its value into every class that uses it. Changing the number here has no effect on
     * those classes until they are recompiled.
     */
    public static final int normal_set_layout = 2131298156;
    public static final int north = 2131298157;
    /**
     * Unlike the entries with an initializer, an entry declared without one is not a constant
     * variable. It cannot be a switch case label, and callers read it at run time instead of
     * having it copied in.
     */
    public static final int noshot_btn;
    public static final int noshot_default;
    public static final int noshot_eraser;
    public static final int noshot_preview_layout;
    public static final int noshot_send;
    public static final int notice_activity_layout = 2131298163;
    public static final int notice_close_button = 2131298164;
    public static final int notice_notify_txt = 2131298165;
    public static final int notice_notify_view = 2131298166;
    public static final int notification_background = 2131298167;
    public static final int notification_main_column = 2131298168;
    public static final int notification_main_column_container = 2131298169;
    public static final int notification_setting;
    public static final int nowrap = 2131298171;
    /**
     * ASCII order puts the digits before '_', and '_' before lowercase letters. So nowrap is
     * 2131298171, num is 172, num0 to num9 are 173 to 182, num_key_bord is 183, and
     * number_progress_bar follows.
     */
    public static final int num;
    public static final int num0;
    public static final int num1;
    public static final int num2;
    public static final int num3;
    public static final int num4;
    public static final int num5;
    public static final int num6;
    public static final int num7;
    public static final int num8;
    public static final int num9;
    /**
     * The value 2131298183 leaves exactly eleven values after nowrap's 2131298171, one for num and
     * one for each of num0 to num9.
     */
    public static final int num_key_bord = 2131298183;
    public static final int number_progress_bar;
    public static final int obtainSMSCode;
    public static final int off = 2131298186;
    public static final int old_password_input_txt;
    public static final int old_pwd_input = 2131298188;
    public static final int on = 2131298189;
    /**
     * one and oneButton are two different IDs, and a view found under one is not the view found
     * under the other.
     */
    public static final int one;
    public static final int oneButton = 2131298192;
    public static final int online;
    public static final int online_img;
    public static final int only_month_view = 2131298195;
    public static final int only_read_status;
    public static final int only_week_view = 2131298197;
    public static final int op_btn;
    public static final int org_listview = 2131298199;
    public static final int organization_content = 2131298200;
    public static final int organization_divider = 2131298201;
    public static final int organization_recycler_view;
    public static final int organization_select_layout = 2131298203;
    public static final int originalBtn;
    public static final int other_box_count;
    public static final int other_box_hint = 2131298206;
    public static final int other_device;
    public static final int other_server_hint;
    public static final int outBtn;
    public static final int outline = 2131298210;
    public static final int outlineButton;
    public static final int outward = 2131298212;
    public static final int oval = 2131298213;
    public static final int overshoot = 2131298214;
    public static final int owner_img;
    public static final int owner_name;
    public static final int packed = 2131298217;
    public static final int pageNumber;
    public static final int pageSlider;
    public static final int parallax = 2131298220;
    public static final int parent = 2131298221;
    /**
     * Uppercase letters sort before '_', so parentLayout sits after parent (2131298221) and before
     * parentPanel (2131298223). It therefore falls on 2131298222, and parent_matrix comes last at
     * 2131298225.
     */
    public static final int parentLayout;
    public static final int parentPanel = 2131298223;
    public static final int parentRelative = 2131298224;
    public static final int parent_matrix = 2131298225;
    public static final int parenthesesButton = 2131298226;
    public static final int passMessage;
    public static final int passcode_layout;
    public static final int passwordSwitch;
    public static final int password_layout;
    /**
     * password_toggle is 2131298231, and the four entries above it run back to passMessage at
     * 2131298227.
     */
    public static final int password_toggle = 2131298231;
    public static final int path = 2131298232;
    public static final int pathRelative = 2131298233;
    public static final int pb_loading_vpp;
    public static final int pb_update;
    public static final int talraRel;
    public static final int penTypeIndicator;
    public static final int penTypeLayout;
    public static final int penTypeTV;
    public static final int pen_color;
    public static final int pen_color_selector;
    public static final int pencilTypeIndicator;
    public static final int pencilTypeLayout;
    public static final int pencilTypeTV;
    public static final int percent = 2131298246;
    public static final int permission_btn;
    public static final int permission_layout;
    public static final int phone;
    public static final int phone_content = 2131298250;
    public static final int phone_empty_hint;
    public static final int phone_error;
    public static final int phone_input;
    public static final int phone_layout;
    public static final int phone_text;
    public static final int phone_txt;
    public static final int phonenumber_text;
    public static final int photo_sml_btn;
    public static final int photo_view;
    public static final int piButton = 2131298260;
    public static final int pin = 2131298261;
    public static final int pinListView;
    public static final int pin_sent_icon = 2131298263;
    public static final int pl_button_container = 2131298264;
    public static final int pl_canle_button;
    public static final int pl_message_text;
    public static final int pl_pattern;
    public static final int play_img;
    public static final int play_switch;
    public static final int play_txt;
    public static final int plusIV = 2131298271;
    public static final int pointButton = 2131298272;
    public static final int point_choose;
    public static final int points;
    public static final int pointsTV;
    public static final int pop;
    public static final int pop_parent;
    public static final int popu_line = 2131298278;
    public static final int popu_line1;
    public static final int popup_body_view;
    public static final int position = 2131298281;
    public static final int postLayout = 2131298282;
    public static final int postilLayout;
    public static final int precent_text;
    public static final int preferences_detail = 2131298285;
    public static final int preferences_header = 2131298286;
    public static final int preferences_sliding_pane_layout = 2131298287;
    public static final int preview_img;
    public static final int preview_layout;
    public static final int preview_text;
    public static final int privacy;
    public static final int privacy_setting_txt;
    public static final int progress;
    public static final int progressBar = 2131298294;
    public static final int progress_circular = 2131298295;
    public static final int progress_determinate;
    public static final int progress_dialog_text;
    public static final int progress_diloag_hint_txt;
    public static final int progress_horizontal = 2131298299;
    public static final int progress_indeterminate;
    public static final int progress_txt;
    public static final int progressbar_is_doing_something;
    public static final int progressbar_message_small_layout = 2131298303;
    public static final int progressbar_message_small_text = 2131298304;
    public static final int progressbar_title;
    public static final int province_list;
    public static final int province_ll;
    public static final int public_group_asimid;
    public static final int public_group_avatar;
    public static final int public_group_ismember_txt;
    public static final int public_group_layout;
    public static final int public_group_nickname_txt;
    public static final int public_group_owner_name;
    public static final int public_group_security_img;
    public static final int public_group_total_num;
    public static final int pullRefreshLayout;
    public static final int pwd_error_hint;
    public static final int pwd_layout = 2131298318;
    public static final int pwd_title;
    public static final int pwd_txt;
    public static final int pwd_txt_again;
    public static final int qr_code;
    public static final int qr_code_img;
    public static final int quit;
    public static final int r_layout;
    public static final int radial = 2131298326;
    public static final int radio = 2131298327;
    public static final int range_mode = 2131298328;
    public static final int rank;
    public static final int rank_calendar = 2131298330;
    public static final int rank_list;
    public static final int rank_list_head;
    public static final int rank_positin;
    public static final int rcChat_popup;
    /**
     * The read_ entries are ten distinct IDs. A lookup by one name never returns the view
     * registered under another, however close the names are.
     */
    public static final int read_btn;
    public static final int read_burn_msg_recepits_toggle_btn;
    public static final int read_icon;
    public static final int read_layout;
    public static final int read_more_tv;
    public static final int read_msg_count_tv;
    public static final int read_msg_grid;
    public static final int realLogin;
    public static final int real_area = 2131298344;
    public static final int reason;
    public static final int reason_has;
    public static final int reason_title;
    public static final int reason_view;
    public static final int recall_btn;
    public static final int recall_icon;
    public static final int recalled_layout;
    public static final int recalled_view;
    public static final int receipts_icon;
    public static final int receipts_icon_bottom;
    public static final int receipts_icon_right;
    public static final int receipts_txt;
    public static final int recent_chat_list;
    public static final int recordStop;
    public static final int record_number;
    public static final int record_switch;
    public static final int record_time;
    /**
     * rect, rectangle and rectangles are three separate IDs, 2131298362 to 2131298364. Code that
     * finds a view by one of them does not match the others.
     */
    public static final int rect = 2131298362;
    public static final int rectangle = 2131298363;
    public static final int rectangles = 2131298364;
    /**
     * recycle_view and recycler_view are different IDs (recycler_view is 2131298366). A layout and
     * the code that looks it up must use the same one of the two.
     */
    public static final int recycle_view;
    public static final int recycler_view = 2131298366;
    public static final int ref_click_msg = 2131298367;
    public static final int ref_head;
    public static final int reg_phone_input_et;
    public static final int reg_phone_tv = 2131298370;
    public static final int register_forget_layout;
    public static final int reject_btn;
    public static final int remark_length_limit;
    public static final int remote_video = 2131298374;
    public static final int reply_ai_layout;
    public static final int reply_content;
    public static final int reply_delbtn;
    public static final int reply_layout;
    public static final int reply_name;
    public static final int reply_pic;
    public static final int reply_pic_show;
    public static final int reply_title;
    public static final int reply_view;
    public static final int req_box;
    public static final int req_paopao_txt;
    public static final int request_btn;
    public static final int request_hint;
    public static final int request_join_group_btn;
    public static final int reselectServer;
    public static final int resent_smsCode_btn;
    public static final int reset_akey_and_password;
    public static final int reset_akey_btn;
    public static final int reset_akey_password_btn;
    public static final int reset_user_name;
    public static final int restart_preview;
    public static final int restoreBtn;
    public static final int result;
    public static final int resultDisplay = 2131298398;
    public static final int return_scan_result;
    public static final int reverseSawtooth = 2131298400;
    public static final int review_attach_view;
    public static final int review_btn;
    public static final int review_info_layout;
    public static final int review_view;
    public static final int reviews;
    /**
     * right (2131298406) and rightToLeft (2131298407) are unrelated IDs that happen to be adjacent
     * in ASCII order. The right_ entries come after both, because 'T' sorts before '_'.
     */
    public static final int right = 2131298406;
    public static final int rightToLeft = 2131298407;
    public static final int right_burn_title;
    public static final int right_call_title;
    public static final int right_call_view;
    public static final int right_download_progress;
    public static final int right_download_progress_txt;
    public static final int right_file_cont = 2131298413;
    public static final int right_file_icon;
    public static final int right_filename;
    public static final int right_filesize;
    public static final int right_filestate;
    public static final int right_icon = 2131298418;
    public static final int right_side = 2131298419;
    public static final int rightfile_receipts_txt;
    public static final int rightfile_security_img;
    public static final int rightfile_sending_progress_img;
    public static final int rightfile_sent_failed_img;
    public static final int ring = 2131298425;
    public static final int ring_hint;
    public static final int ring_hint_icon;
    public static final int ring_icon;
    public static final int ripple_view;
    public static final int rl;
    public static final int rl_30;
    public static final int rl_7;
    public static final int rl_audio_view;
    public static final int rl_bg;
    public static final int rl_blackboard;
    public static final int rl_bot;
    public static final int rl_bottom;
    public static final int rl_channel;
    public static final int rl_chat_bg;
    public static final int rl_end;
    public static final int rl_forever;
    public static final int rl_green_bg;
    public static final int rl_img_root;
    public static final int rl_index;
    public static final int rl_input;
    public static final int rl_left_audio;
    public static final int rl_never;
    public static final int rl_owner_mgr;
    public static final int rl_pop_body = 2131298449;
    public static final int rl_pop_img = 2131298450;
    public static final int rl_private;
    public static final int rl_public;
    public static final int rl_right_audio;
    public static final int rl_select;
    public static final int rl_size_sort;
    public static final int rl_start;
    public static final int rl_stick;
    public static final int rl_time = 2131298458;
    public static final int rl_time_sort;
    public static final int rl_title_bar;
    public static final int rl_to_edit;
    public static final int rl_user = 2131298462;
    public static final int rl_white_bg;
    public static final int rmv_user_btn = 2131298464;
    public static final int role = 2131298465;
    public static final int root;
    public static final int root_layout;
    public static final int root_view;
    public static final int rotate_scroll_wheel = 2131298469;
    public static final int rounded = 2131298470;
    public static final int row = 2131298471;
    public static final int row_index_key = 2131298472;
    public static final int row_reverse = 2131298473;
    /**
     * rv and the rv_ and rvApprovalDetails entries are distinct IDs, and the uppercase entry sorts
     * before the underscored ones.
     */
    public static final int rv;
    public static final int rvApprovalDetails;
    public static final int rv_apply_info;
    public static final int rv_approval_list;
    public static final int rv_audio_member;
    public static final int rv_index;
    public static final int rv_index_list;
    public static final int rv_labels;
    public static final int rv_login_normal_deepchat = 2131298483;
    public static final int rv_mimo_bluetooth_devices = 2131298484;
    public static final int rv_pre_org_dep;
    public static final int rv_profile_organization;
    public static final int rv_review_collection;
    public static final int rv_review_list;
    public static final int rv_title_bar_translucent = 2131298489;
    public static final int rv_topic_view;
    public static final int rv_upload_attach;
    public static final int rv_user_org_dep;
    public static final int rv_video_member_list;
    public static final int rv_vote_info;
    public static final int rv_vote_op_list;
    public static final int rv_vote_type;
    public static final int safe_phone_layout = 2131298497;
    public static final int sat = 2131298498;
    public static final int saveIV;
    public static final int saveSignature;
    public static final int save_btn;
    public static final int save_non_transition_alpha = 2131298502;
    public static final int save_overlay_view = 2131298503;
    public static final int save_phone;
    public static final int sawtooth = 2131298505;
    public static final int scale = 2131298506;
    public static final int scale_scroll_wheel = 2131298507;
    public static final int scan;
    public static final int scanServer = 2131298509;
    public static final int scientistModeRow2 = 2131298510;
    public static final int scientistModeRow3 = 2131298511;
    public static final int scientistModeSwitchButton = 2131298512;
    /**
     * No entry here holds 2131298514, the value between screen and scrollIndicatorDown. Do not
     * count declarations to work out an ID; read the value itself.
     */
    public static final int screen = 2131298513;
    public static final int scrollIndicatorDown = 2131298515;
    public static final int scrollIndicatorUp = 2131298516;
    /**
     * scrollView (2131298517) and scroll_view (2131298518) are two separate IDs. Finding a view by
     * the wrong one returns a different view, or none at all.
     */
    public static final int scrollView = 2131298517;
    public static final int scroll_view;
    public static final int scrollable = 2131298519;
    public static final int scrollview_content;
    public static final int search;
    public static final int searchBack;
    /**
     * searchBar (2131298523) and search_bar (2131298532) are distinct IDs that differ only in
     * spelling style. Each one must match the name used in its layout.
     */
    public static final int searchBar = 2131298523;
    public static final int searchButton;
    public static final int searchClose;
    public static final int searchForward;
    public static final int searchLayout;
    public static final int searchText;
    public static final int search_asim_btn_me;
    public static final int search_asim_btn_me_box;
    public static final int search_badge = 2131298531;
    public static final int search_bar = 2131298532;
    public static final int search_btn;
    /**
     * search_btn and search_button (2131298534) are separate IDs, and code must use whichever name
     * the layout declares.
     */
    public static final int search_button = 2131298534;
    public static final int search_category_title;
    public static final int search_close_btn = 2131298536;
    public static final int search_edit_frame = 2131298537;
    public static final int search_enterprise_address_book;
    public static final int search_go_btn = 2131298539;
    public static final int search_input;
    public static final int search_layout;
    public static final int search_mag_icon = 2131298542;
    public static final int search_more = 2131298543;
    public static final int search_more_local = 2131298544;
    public static final int search_more_national = 2131298545;
    public static final int search_phone_btn_me;
    public static final int search_plate = 2131298547;
    public static final int search_result_list;
    public static final int search_src_text = 2131298549;
    public static final int search_text;
    public static final int search_title = 2131298551;
    public static final int search_txt;
    public static final int search_user_phone_txt;
    public static final int search_view;
    public static final int search_voice_btn = 2131298555;
    public static final int sec_lay = 2131298556;
    public static final int sec_mode_auto_close_bt;
    public static final int sec_mode_auto_close_line;
    public static final int sec_mode_passcode_btn;
    public static final int sec_mode_switch_hide_line;
    public static final int sec_mode_switch_hide_tbn;
    public static final int seconds;
    public static final int seconds_item;
    public static final int security_img;
    public static final int security_img_bottom;
    public static final int security_layout = 2131298566;
    public static final int security_setting_txt;
    /**
     * seekBar and seekbar differ only in case, and Java identifiers are case-sensitive, so they
     * are two fields with two values. seekbar is 2131298569, and seekBar takes the value just
     * below it.
     */
    public static final int seekBar;
    public static final int seekbar = 2131298569;
    public static final int seekbar_value = 2131298570;
    public static final int selectLayout = 2131298571;
    public static final int selectServerTV;
    public static final int select_a_user_or_group;
    public static final int select_all = 2131298574;
    public static final int select_all_read;
    public static final int select_collect = 2131298576;
    public static final int select_copy = 2131298577;
    public static final int select_dialog_listview = 2131298578;
    public static final int select_ensure_layout;
    public static final int select_file_av = 2131298580;
    public static final int select_file_head = 2131298581;
    public static final int select_file_name = 2131298582;
    public static final int select_forward = 2131298583;
    public static final int select_img;
    public static final int select_or_cancel_tv;
    public static final int select_organization_txt;
    public static final int select_qr_code_img;
    public static final int selected = 2131298588;
    public static final int selectedCountryCode;
    public static final int selectedCountryName;
    public static final int selectedIV;
    public static final int selectedRV;
    public static final int selected_org_txt;
    public static final int selected_user_list;
    public static final int selected_view;
    public static final int selection_type = 2131298596;
    /**
     * sendBtn and sendTarget (2131298598) sort together because 'B' and 'T' come before any
     * lowercase letter, and send_plus_layout follows them.
     */
    public static final int sendBtn;
    public static final int sendTarget = 2131298598;
    public static final int send_plus_layout;
    public static final int send_switch;
    public static final int send_verification_code;
    public static final int sending_progress_img;
    public static final int sent_failed_img;
    /**
     * server, serverId, server_id and server_id_view are four separate IDs. serverId and server_id
     * are not interchangeable.
     */
    public static final int server;
    public static final int serverId;
    public static final int serverInfoLayout;
    public static final int serverInput = 2131298607;
    public static final int serverLogo;
    public static final int serverNameTV;
    public static final int serverNetDebug;
    public static final int serverSelectIcon;
    public static final int server_divider = 2131298612;
    public static final int server_id;
    public static final int server_id_view;
    public static final int server_img;
    public static final int server_layout;
    public static final int server_name;
    public static final int server_name_img;
    public static final int server_name_txt;
    public static final int server_name_txt_title;
    public static final int service_terms;
    public static final int session_appversion;
    public static final int session_ava_tag = 2131298623;
    public static final int session_icon_img;
    public static final int session_ip;
    public static final int session_last_time;
    public static final int session_name = 2131298627;
    public static final int session_platform;
    public static final int session_platform_resource = 2131298629;
    public static final int setPush;
    public static final int set_btn;
    public static final int set_enterprise_tv = 2131298632;
    public static final int set_group_nickname_layout;
    public static final int set_group_speak_layout;
    public static final int set_group_speak_lines_layout;
    public static final int set_group_speak_size_layout;
    public static final int set_lan_layout;
    public static final int set_organization_tv = 2131298638;
    public static final int set_push_view;
    public static final int setting;
    public static final int setting_btn;
    /**
     * settingsButton is 2131298642, so the three entries above it, back to set_push_view, take
     * 2131298639 to 2131298641.
     */
    public static final int settingsButton = 2131298642;
    public static final int seven;
    public static final int sevenButton = 2131298644;
    public static final int sex_icon;
    public static final int share;
    public static final int share_card_btn;
    public static final int share_group_card;
    public static final int share_text = 2131298649;
    public static final int sharedValueSet = 2131298650;
    public static final int sharedValueUnset = 2131298651;
    public static final int shoot_avatar_img = 2131298652;
    public static final int shortcut = 2131298653;
    public static final int shot_icon;
    public static final int show_float;
    public static final int show_phone_switch_btn;
    public static final int show_phone_switch_layout;
    public static final int show_phone_switch_txt;
    public static final int show_recepits_toggle_btn;
    public static final int showtime;
    public static final int shrink = 2131298664;
    public static final int sidebar;
    public static final int sidebar_view;
    public static final int signBtn;
    public static final int signTimes;
    public static final int signUp;
    public static final int signUpAnim;
    public static final int sign_auto_btn;
    public static final int sign_btn;
    public static final int sign_close;
    public static final int sign_continu;
    public static final int sign_continu_time;
    public static final int sign_continu_view;
    public static final int sign_continue;
    public static final int sign_cumulative;
    public static final int sign_cumulative_time;
    public static final int sign_cumulative_view;
    public static final int sign_current;
    public static final int sign_function_btn;
    public static final int sign_group_layout;
    public static final int sign_img;
    public static final int sign_length;
    public static final int sign_open;
    public static final int sign_password_edit;
    public static final int sign_public_btn;
    public static final int sign_rank;
    public static final int sign_repeat_btn;
    public static final int sign_root;
    public static final int sign_setting_btn;
    public static final int sign_time;
    public static final int sign_up_btn = 2131298694;
    public static final int sign_up_guide_img = 2131298695;
    public static final int signalchat_screenshot_toggle_btn;
    public static final int signatureAttach;
    public static final int signatureAttachDes;
    public static final int signatureAttachRV;
    public static final int signatureLayout;
    public static final int sin = 2131298701;
    public static final int single_article_layout;
    public static final int single_cap_desc = 2131298703;
    public static final int single_cap_layout;
    public static final int single_cap_tv;
    public static final int single_mode = 2131298706;
    public static final int single_visible_layout;
    public static final int sinusButton = 2131298708;
    public static final int sip_conf_view;
    public static final int sip_info;
    public static final int sip_time;
    public static final int six;
    public static final int sixButton = 2131298713;
    /**
     * size and sizeTitle are separate IDs, and sizeTitle sorts after size only because it is
     * longer.
     */
    public static final int size;
    public static final int sizeTitle;
    public static final int skbProgress;
    public static final int skipped = 2131298718;
    public static final int skv_signup_pg = 2131298719;
    public static final int slide = 2131298720;
    public static final int slide_menu_close = 2131298721;
    public static final int slide_show_webView;
    public static final int sliding_layout = 2131298723;
    public static final int sliding_layout_button = 2131298724;
    public static final int sloganTV;
    public static final int small_tool_bar;
    public static final int smartisan = 2131298727;
    public static final int smsCodeInput;
    public static final int smsSendHint;
    public static final int sms_divider = 2131298730;
    public static final int sms_layout = 2131298731;
    public static final int snackbar_action = 2131298732;
    public static final int snackbar_text = 2131298733;
    public static final int somebody_at_you;
    public static final int source_lan_txt;
    public static final int source_layout;
    public static final int south = 2131298739;
    public static final int space_around = 2131298740;
    public static final int space_between = 2131298741;
    public static final int space_evenly = 2131298742;
    public static final int spacer = 2131298743;
    public static final int special_attention = 2131298744;
    public static final int special_attn_list_g_view;
    public static final int special_effects_controller_view_tag = 2131298746;
    public static final int spinner = 2131298747;
    public static final int splashscreen_icon_view = 2131298748;
    public static final int spline = 2131298749;
    public static final int split1;
    public static final int split2;
    public static final int split_action_bar = 2131298752;
    public static final int spread = 2131298753;
    public static final int spread_inside = 2131298754;
    public static final int spring = 2131298755;
    public static final int square = 2131298756;
    /**
     * square (2131298756) and squareButton (2131298757) are adjacent but distinct IDs.
     */
    public static final int squareButton = 2131298757;
    public static final int src_atop = 2131298758;
    public static final int src_in = 2131298759;
    public static final int src_over = 2131298760;
    public static final int stampLayout;
    public static final int standard = 2131298762;
    /**
     * start and startTime are separate from startHorizontal (2131298764) and startToEnd
     * (2131298766). Uppercase letters after the shared prefix decide the order: 'H' < 'T' < 'V'.
     */
    public static final int start;
    public static final int startHorizontal = 2131298764;
    public static final int startTime;
    public static final int startToEnd = 2131298766;
    public static final int startVertical = 2131298767;
    public static final int start_manager_boxtalk;
    public static final int start_settings_layout = 2131298769;
    public static final int start_use_btn;
    public static final int state_aspect_ratio = 2131298771;
    public static final int state_rotate = 2131298772;
    public static final int state_scale = 2131298773;
    public static final int staticLayout = 2131298774;
    public static final int staticPostLayout = 2131298775;
    public static final int statusTV;
    public static final int status_bar_latest_event_content = 2131298777;
    public static final int stick_icon;
    public static final int stop = 2131298779;
    public static final int stop_ai_transform_btn;
    public static final int stop_btn;
    public static final int stop_translate_time = 2131298782;
    public static final int storage_day_layout;
    public static final int storage_day_txt;
    public static final int storage_layout;
    public static final int storage_txt;
    public static final int stretch = 2131298787;
    public static final int submenuarrow = 2131298788;
    public static final int submit;
    public static final int submit_area = 2131298790;
    public static final int substractButton = 2131298791;
    public static final int sun = 2131298792;
    public static final int sure;
    public static final int sureBtn;
    public static final int surfaceIncomingVideo;
    public static final int surfacePreviewCapture;
    /**
     * surfaceView (2131298798) sorts after surfaceIncomingVideo and surfacePreviewCapture, because
     * 'V' comes after 'I' and 'P'.
     */
    public static final int surfaceView = 2131298798;
    public static final int sv;
    public static final int sweep = 2131298800;
    public static final int switchWidget = 2131298801;
    public static final int switch_account_auto_logout;
    public static final int switch_btn_leave_group_remind;
    public static final int switch_btn_mem_hide;
    public static final int switch_btn_muc_member;
    public static final int switch_img = 2131298806;
    public static final int switch_mimo_bluetooth_device = 2131298807;
    public static final int switch_normal_message;
    public static final int switch_session_stick;
    public static final int switch_sip_message;
    public static final int switch_txt = 2131298811;
    public static final int switcher;
    public static final int sync_account_data;
    public static final int sys_tip_close_button = 2131298814;
    public static final int sys_tip_text = 2131298815;
    public static final int system_notify_layout;
    public static final int system_notify_view;
    public static final int system_set_txt;
}
