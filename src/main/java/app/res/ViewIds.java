package app.res;

/*
 * Numeric ids of the app's views and other resources.
 */
public final class ViewIds {
    /**
     * Each constant given a literal value here is a compile-time constant, so the compiler copies
     * the number itself into every class that reads it. Editing a value therefore changes nothing
     * in those classes until they are recompiled as well. Code that compares ids sees only the
     * whole int, never the name.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * The names are sorted by character code, so all names starting with an upper-case letter come
     * before the lower-case ones. The literal values rise strictly in that same order across the
     * whole class, with gaps. For example, BOTTOM_START is 2131296258 and ChasingDots, the next
     * entry, is 2131296260.
     */
    public static final int ChasingDots = 2131296260;
    public static final int Circle = 2131296261;
    public static final int CubeGrid = 2131296262;
    public static final int DoubleBounce = 2131296263;
    /**
     * Because this entry has no literal value, it is not a constant variable, and the same holds
     * for every other entry written without one. It cannot be a case label in a switch statement.
     * Readers load it from this class at run time instead of having the number copied in.
     */
    public static final int FaceRelativeLayout;
    public static final int FadingCircle = 2131296266;
    public static final int FillRipple = 2131296267;
    public static final int FoldingCube = 2131296268;
    public static final int Join_size;
    public static final int LEFT_CORNER = 2131296270;
    public static final int MultiplePulse = 2131296272;
    public static final int MultiplePulseRing = 2131296273;
    public static final int NONE_CORNER = 2131296274;
    public static final int NO_DEBUG = 2131296275;
    public static final int Pulse = 2131296276;
    public static final int PulseRing = 2131296277;
    public static final int RIGHT_CORNER = 2131296278;
    public static final int RotatingCircle = 2131296279;
    public static final int RotatingPlane = 2131296280;
    public static final int SHOW_ALL = 2131296282;
    public static final int SHOW_PATH = 2131296283;
    public static final int SHOW_PROGRESS = 2131296284;
    public static final int STYLE_BALL_JUMP = 2131296285;
    public static final int STYLE_BALL_PULSE = 2131296286;
    /**
     * Inside the upper-case group, order still follows character codes, not alphabetical order
     * ignoring case. STYLE_BALL_PULSE (2131296286) precedes ScrollView (2131296288) because 'T'
     * sorts below 'c'.
     */
    public static final int ScrollView = 2131296288;
    public static final int SetTextSizeView;
    public static final int StrokeRipple = 2131296290;
    public static final int TOP_END = 2131296291;
    public static final int TOP_START = 2131296292;
    public static final int ThreeBounce = 2131296293;
    public static final int Title = 2131296294;
    public static final int WanderingCubes = 2131296295;
    public static final int Wave = 2131296296;
    /**
     * From here on, names begin with a lower-case letter, so they all follow Wave (2131296296).
     * The next literal value is abkey_bind_icon at 2131296299.
     */
    public static final int abkey_batterylevel_name;
    public static final int abkey_bind;
    public static final int abkey_bind_icon = 2131296299;
    public static final int abkey_bind_name;
    public static final int abkey_device_address_tv;
    public static final int abkey_device_list;
    public static final int abkey_firmwareversion_name;
    public static final int abkey_infos = 2131296304;
    public static final int abkey_isbind_name;
    public static final int abkey_list_divide_img = 2131296306;
    public static final int abkey_list_tips = 2131296307;
    public static final int abkey_lock_anim;
    public static final int abkey_lookfor;
    public static final int abkey_lookfor_icon = 2131296310;
    public static final int abkey_lookfor_name = 2131296311;
    public static final int abkey_mac_tv;
    public static final int abkey_name;
    public static final int abkey_options = 2131296314;
    public static final int abkey_scan_progress;
    public static final int abkey_scan_switch;
    public static final int abkey_shell = 2131296317;
    public static final int abkey_sn_name;
    public static final int abkey_tf_capacity_name;
    public static final int abkey_tf_firmwareversion_name = 2131296320;
    public static final int abkey_tf_sn_name = 2131296321;
    public static final int abkey_update;
    public static final int abkey_update_icon = 2131296323;
    public static final int abkey_update_name = 2131296324;
    public static final int about_app_name = 2131296325;
    public static final int about_app_version = 2131296326;
    public static final int about_asim = 2131296327;
    public static final int about_asim_txt;
    public static final int about_back_button = 2131296329;
    public static final int about_boxtalk;
    public static final int about_discord_button = 2131296331;
    public static final int about_github_button = 2131296332;
    public static final int about_tip_button = 2131296333;
    public static final int ac_again;
    public static final int ac_agree;
    public static final int ac_cancel;
    public static final int ac_delete;
    public static final int ac_refuse;
    public static final int ac_request;
    public static final int ac_server_id;
    public static final int ac_title;
    public static final int accelerate = 2131296342;
    public static final int accept_btn;
    public static final int accessibility_action_clickable_span = 2131296344;
    /**
     * The 32 entries _0 to _31 fill one unbroken run, 2131296345 to 2131296376 (376 − 345 + 1 =
     * 32). No other constant with a literal value falls inside that run.
     */
    public static final int accessibility_custom_action_0 = 2131296345;
    public static final int accessibility_custom_action_1 = 2131296346;
    /**
     * Names sort as text, not as numbers. _1 is 2131296346, then _10 through _19 take 2131296347
     * to 2131296356, and _2 comes only after them at 2131296357. So adding a suffix to the value
     * of _0 does not give its id: _0 plus 2 is 2131296347, which is _10.
     */
    public static final int accessibility_custom_action_10 = 2131296347;
    public static final int accessibility_custom_action_11 = 2131296348;
    public static final int accessibility_custom_action_12 = 2131296349;
    public static final int accessibility_custom_action_13 = 2131296350;
    public static final int accessibility_custom_action_14 = 2131296351;
    public static final int accessibility_custom_action_15 = 2131296352;
    public static final int accessibility_custom_action_16 = 2131296353;
    public static final int accessibility_custom_action_17 = 2131296354;
    public static final int accessibility_custom_action_18 = 2131296355;
    public static final int accessibility_custom_action_19 = 2131296356;
    public static final int accessibility_custom_action_2 = 2131296357;
    public static final int accessibility_custom_action_20 = 2131296358;
    public static final int accessibility_custom_action_21 = 2131296359;
    public static final int accessibility_custom_action_22 = 2131296360;
    public static final int accessibility_custom_action_23 = 2131296361;
    public static final int accessibility_custom_action_24 = 2131296362;
    public static final int accessibility_custom_action_25 = 2131296363;
    public static final int accessibility_custom_action_26 = 2131296364;
    public static final int accessibility_custom_action_27 = 2131296365;
    public static final int accessibility_custom_action_28 = 2131296366;
    public static final int accessibility_custom_action_29 = 2131296367;
    public static final int accessibility_custom_action_3 = 2131296368;
    public static final int accessibility_custom_action_30 = 2131296369;
    public static final int accessibility_custom_action_31 = 2131296370;
    public static final int accessibility_custom_action_4 = 2131296371;
    public static final int accessibility_custom_action_5 = 2131296372;
    public static final int accessibility_custom_action_6 = 2131296373;
    public static final int accessibility_custom_action_7 = 2131296374;
    public static final int accessibility_custom_action_8 = 2131296375;
    public static final int accessibility_custom_action_9 = 2131296376;
    public static final int account;
    public static final int accountInput;
    public static final int account_id;
    public static final int account_layout;
    public static final int account_list;
    public static final int account_status;
    public static final int account_txt;
    public static final int action0 = 2131296384;
    public static final int actionDown = 2131296385;
    public static final int actionDownUp = 2131296386;
    public static final int actionUp = 2131296387;
    public static final int action_bar = 2131296388;
    public static final int action_bar_activity_content = 2131296389;
    public static final int action_bar_container = 2131296390;
    public static final int action_bar_root = 2131296391;
    public static final int action_bar_spinner = 2131296392;
    public static final int action_bar_subtitle = 2131296393;
    public static final int action_bar_title = 2131296394;
    public static final int action_container = 2131296395;
    public static final int action_context_bar = 2131296396;
    public static final int action_divider = 2131296397;
    public static final int action_image = 2131296398;
    /**
     * These sizes are ordered as text, so 10pt to 16pt come before 6pt to 9pt. Position in this
     * list does not match point size.
     */
    public static final int action_layout_10pt;
    public static final int action_layout_11pt;
    public static final int action_layout_12pt;
    public static final int action_layout_13pt;
    public static final int action_layout_14pt;
    public static final int action_layout_15pt;
    public static final int action_layout_16pt;
    public static final int action_layout_6pt;
    public static final int action_layout_7pt;
    public static final int action_layout_8pt;
    public static final int action_layout_9pt;
    public static final int action_menu_divider = 2131296410;
    public static final int action_menu_presenter = 2131296411;
    public static final int action_mode_bar = 2131296412;
    public static final int action_mode_bar_stub = 2131296413;
    public static final int action_mode_close_button = 2131296414;
    public static final int action_text = 2131296415;
    public static final int actions = 2131296416;
    public static final int activity_chooser_view_content = 2131296417;
    public static final int add;
    public static final int addButton = 2131296419;
    public static final int addStampTV;
    public static final int add_box;
    public static final int add_friend;
    public static final int add_friend_layout;
    public static final int add_friend_or_group;
    public static final int add_img;
    public static final int add_layout;
    public static final int add_member;
    public static final int add_miyun_classify;
    public static final int add_more_btn;
    public static final int add_time;
    public static final int add_txt;
    public static final int add_user_cfm_btn;
    public static final int add_user_layout;
    public static final int add_user_tips_txt;
    public static final int add_user_txt = 2131296435;
    public static final int add_view;
    public static final int address_book_akeyid_layout;
    public static final int address_book_akeyid_txt;
    public static final int address_book_avatar;
    public static final int address_book_gender;
    public static final int address_book_listview;
    public static final int address_book_nickname_txt;
    public static final int address_book_remark_layout;
    public static final int address_book_remark_txt;
    public static final int address_book_tv;
    public static final int address_is_select_view;
    public static final int adduser_btn;
    public static final int adjust_height = 2131296448;
    public static final int adjust_width = 2131296449;
    public static final int agreement;
    public static final int ai_button;
    public static final int ai_choose_icon;
    public static final int ai_close;
    public static final int ai_content;
    public static final int ai_content_layout;
    public static final int ai_img;
    public static final int ai_layout;
    public static final int ai_tag;
    public static final int ai_title;
    public static final int akey;
    public static final int akey_icon = 2131296461;
    public static final int akey_id_txt;
    public static final int akey_list_tips;
    public static final int akey_progress_dialog_progress_animation = 2131296464;
    public static final int akey_team;
    public static final int alertTitle = 2131296466;
    public static final int alert_dialog_with_title_listview;
    public static final int alert_dialog_with_title_title = 2131296468;
    public static final int aligned = 2131296469;
    public static final int all = 2131296470;
    public static final int allStates = 2131296471;
    public static final int all_msg_read_btn;
    public static final int allow_other_btn;
    public static final int allow_search_by_akey_id;
    public static final int allow_self_btn;
    public static final int alltime;
    public static final int alphabeticTxt;
    public static final int alphabetic_divide_img;
    public static final int alphabetic_txt;
    public static final int amv_id;
    public static final int anchored = 2131296482;
    public static final int anim_view;
    /**
     * Between anchored (2131296482) and this entry (2131296485) lies a single name with no
     * literal, anim_view. The number of missing values therefore need not equal the number of
     * names without one.
     */
    public static final int animateToEnd = 2131296485;
    public static final int animateToStart = 2131296486;
    public static final int animation = 2131296487;
    public static final int antiClockwise = 2131296488;
    public static final int anticipate = 2131296489;
    public static final int app_bottom_indicator;
    public static final int app_lock = 2131296491;
    public static final int app_lock_line;
    public static final int app_lock_mode_now_text;
    public static final int app_lock_mode_text = 2131296494;
    public static final int app_menu_clear_history = 2131296495;
    public static final int app_menu_github_button = 2131296496;
    public static final int app_menu_theme_button = 2131296497;
    public static final int app_menu_vibration_button = 2131296498;
    public static final int app_name;
    public static final int app_ver_txt;
    public static final int arc = 2131296501;
    public static final int area_list;
    public static final int arrow;
    public static final int article_desc;
    public static final int article_from;
    public static final int article_img;
    public static final int article_title;
    public static final int article_url;
    public static final int article_view;
    public static final int asConfigured = 2131296510;
    public static final int asim_id_layout;
    public static final int asim_name_tv;
    public static final int asimid_hint;
    public static final int async = 2131296514;
    public static final int attach_cap_view = 2131296515;
    public static final int attach_manage_img;
    public static final int attach_title;
    public static final int atten_msg_img;
    public static final int attention_msg_list = 2131296519;
    public static final int aukey_online_img;
    public static final int auto = 2131296521;
    public static final int autoComplete = 2131296522;
    public static final int autoCompleteToEnd = 2131296523;
    public static final int autoCompleteToStart = 2131296524;
    public static final int autoView;
    public static final int avatar_1 = 2131296526;
    public static final int avatar_2 = 2131296527;
    public static final int avatar_img;
    public static final int avatar_imgview;
    public static final int avatar_nick_layout;
    public static final int back;
    public static final int back_bottom;
    public static final int back_bottom_play;
    public static final int back_btn;
    public static final int back_layout;
    public static final int back_root;
    public static final int background;
    public static final int backnum;
    public static final int backspaceButton = 2131296539;
    public static final int bad;
    public static final int ban_img;
    public static final int barrier = 2131296542;
    public static final int baseline = 2131296543;
    public static final int beepSearch;
    public static final int beepSearch_bonchat;
    public static final int beep_choose_server_layout;
    public static final int beep_set_btn;
    public static final int bestChoice = 2131296550;
    public static final int bg;
    public static final int big_image_view;
    public static final int bind_phone_text;
    public static final int binding_get_code_txt;
    public static final int binding_img;
    public static final int binding_phone_img;
    public static final int binding_phone_input_txt;
    public static final int binding_phone_layout;
    public static final int binding_phonenumber;
    public static final int blackboard_layout = 2131296560;
    public static final int blackboard_switch_img;
    public static final int blocking = 2131296562;
    public static final int blue = 2131296563;
    public static final int bluetooth_layout;
    public static final int bluetooth_setting_mimo = 2131296565;
    public static final int bonchat_link_icon;
    public static final int bonchat_sent;
    public static final int book_frame;
    public static final int bot_btn;
    public static final int bot_icon;
    public static final int both_month_week_view = 2131296571;
    public static final int bottom = 2131296572;
    public static final int bottomDivider = 2131296573;
    public static final int bottomLayout;
    public static final int bottom_bar;
    public static final int bottom_btn;
    public static final int bottom_layout;
    public static final int bottom_line;
    public static final int bottom_select_view;
    public static final int bottom_timer_txt;
    public static final int bounce = 2131296582;
    public static final int box_id;
    public static final int box_layout;
    public static final int box_name;
    public static final int box_off_line;
    public static final int boxtalk_gone = 2131296590;
    public static final int browser;
    public static final int brushTypeIndicator;
    public static final int brushTypeLayout;
    public static final int brushTypeTV;
    public static final int btn;
    public static final int btnAgree;
    public static final int btnConfirmSend;
    public static final int btnDeleteFriend;
    public static final int btnReject;
    public static final int btnServer = 2131296600;
    public static final int btn_1;
    public static final int btn_2;
    public static final int btn_3;
    /**
     * This name differs from btn_save only in case. Java treats the two as separate constants. The
     * upper-case 'S' sorts below every lower-case letter, which puts it ahead of btn_accept.
     */
    public static final int btn_Save;
    public static final int btn_accept;
    public static final int btn_add;
    public static final int btn_auto_logout_time;
    public static final int btn_back;
    public static final int btn_block;
    public static final int btn_call;
    public static final int btn_cancel;
    public static final int btn_cancel_block;
    public static final int btn_cancel_right_line = 2131296613;
    public static final int btn_chat;
    public static final int btn_clear;
    public static final int btn_close_vote;
    public static final int btn_commit_apply;
    public static final int btn_copy;
    public static final int btn_custom_confirm;
    public static final int btn_deactivate;
    public static final int btn_delete_all;
    public static final int btn_do;
    public static final int btn_down_load_desktop;
    public static final int btn_download;
    public static final int btn_export_csv;
    public static final int btn_export_topic;
    public static final int btn_favorite;
    public static final int btn_hungup;
    public static final int btn_item_display;
    public static final int btn_launch_review;
    public static final int btn_launch_vote;
    public static final int btn_left_audio;
    public static final int btn_left_burn;
    public static final int btn_left_call;
    public static final int btn_left_file;
    public static final int btn_left_text;
    public static final int btn_left_text_long_click_id;
    public static final int btn_left_time;
    public static final int btn_left_time_bottom;
    public static final int btn_left_time_right;
    public static final int btn_mute;
    /**
     * The literal values skip numbers. btn_n is 2131296642 and btn_p is 2131296644, and no entry
     * here holds 2131296643. Stepping from one id by adding 1 does not reliably reach the next
     * name.
     */
    public static final int btn_n = 2131296642;
    public static final int btn_new_broadcast;
    public static final int btn_p = 2131296644;
    public static final int btn_query;
    public static final int btn_recognise;
    public static final int btn_recommend;
    public static final int btn_reject;
    public static final int btn_review;
    public static final int btn_revoke = 2131296650;
    public static final int btn_right_audio;
    public static final int btn_right_burn;
    public static final int btn_right_call;
    public static final int btn_right_file;
    public static final int btn_right_text;
    public static final int btn_right_text_long_click_id;
    public static final int btn_right_time;
    public static final int btn_right_time_bottom;
    public static final int btn_right_time_right;
    public static final int btn_save;
    public static final int btn_save_bp;
    public static final int btn_save_only;
    public static final int btn_send;
    public static final int btn_send_sms;
    public static final int btn_setting_right_line = 2131296665;
    public static final int btn_share;
    public static final int btn_stick;
    public static final int btn_top_line = 2131296668;
    public static final int btn_transmit;
    public static final int btn_transmit_feedback;
    public static final int btn_unfollow;
    public static final int btn_unstable;
    public static final int btn_unstable_gray;
    public static final int btn_update;
    public static final int btn_video;
    public static final int btn_video_call;
    public static final int btn_voip;
    public static final int btn_vote;
    public static final int btn_x;
    public static final int bulk_view;
    public static final int burn_image = 2131296681;
    public static final int burn_msg_layout;
    public static final int buttonAccept;
    public static final int buttonHangup;
    public static final int buttonLayout = 2131296685;
    public static final int buttonPanel = 2131296686;
    public static final int button_confirm;
    public static final int button_loudspeaker;
    public static final int button_loudspeaker_img;
    public static final int button_loudspeaker_txt;
    public static final int button_mute;
    public static final int button_mute_img;
    public static final int button_mute_txt;
    public static final int buy_boxtalk;
    public static final int calendarView;
    public static final int calendar_last_month;
    public static final int calendar_next_month;
    public static final int calendar_time_text;
    public static final int callMeasure = 2131296700;
    public static final int call_btn;
    public static final int call_screen_layout = 2131296702;
    public static final int call_status_txt;
    public static final int called_layout;
    public static final int caller_avatar;
    public static final int calling_cancel_btn;
    public static final int cancel;
    public static final int cancelIV;
    public static final int cancel_action = 2131296709;
    public static final int cancel_btn;
    public static final int cancel_button = 2131296711;
    public static final int cancel_img;
    public static final int cancel_play_txt = 2131296713;
    public static final int cancel_switch;
    public static final int cancel_switch_play;
    public static final int cancel_t;
    public static final int cancel_view;
    public static final int cancellation;
    public static final int cancellation_btn;
    public static final int cancletitlemenu = 2131296720;
    public static final int cant_select;
    public static final int capture_container;
    public static final int capture_crop_view;
    public static final int capture_mask_bottom = 2131296724;
    public static final int capture_mask_left = 2131296725;
    public static final int capture_mask_right = 2131296726;
    public static final int capture_mask_top = 2131296727;
    public static final int capture_preview;
    public static final int capture_scan_line;
    public static final int card_btn;
    public static final int card_layout = 2131296731;
    public static final int card_type_txt;
    public static final int card_view;
    public static final int carryVelocity = 2131296734;
    public static final int catalog;
    public static final int cb_photo_lpsi = 2131296736;
    public static final int center = 2131296737;
    public static final int center3 = 2131296738;
    public static final int center4 = 2131296739;
    public static final int centerCrop = 2131296740;
    public static final int centerInside = 2131296741;
    public static final int chain = 2131296744;
    public static final int chain2 = 2131296745;
    public static final int changeAccount;
    public static final int change_layout = 2131296748;
    public static final int change_server;
    public static final int change_sign_method;
    public static final int change_switch;
    public static final int chat_add_more_btn;
    public static final int chat_btn;
    public static final int chat_close;
    public static final int chat_content;
    public static final int chat_emoji_btn;
    public static final int chat_input_layout;
    public static final int chat_layout;
    public static final int chat_list;
    public static final int chat_msg_banned_layout;
    public static final int chat_msg_black_board_layout;
    public static final int chat_normal_sendbtn;
    public static final int chat_set_txt;
    public static final int chat_voice_btn;
    public static final int check;
    public static final int checkDetailsTV;
    public static final int check_btn;
    public static final int check_privacy;
    public static final int check_privacy_b;
    public static final int checkbox = 2131296770;
    public static final int checkbox_img;
    public static final int checked = 2131296772;
    public static final int chip = 2131296773;
    public static final int chip1 = 2131296774;
    public static final int chip2 = 2131296775;
    public static final int chip3 = 2131296776;
    public static final int chip_group = 2131296777;
    public static final int choose;
    public static final int choose_enterprise_history = 2131296779;
    public static final int choose_enterprise_layout = 2131296780;
    public static final int choose_enterprise_scan;
    public static final int choose_icon;
    public static final int choose_layout = 2131296783;
    public static final int choose_organization_layout = 2131296784;
    public static final int choose_other_box;
    public static final int choose_server;
    public static final int choose_style;
    public static final int chose_lan;
    public static final int chronometer = 2131296789;
    public static final int circleImageView;
    public static final int circle_center = 2131296791;
    public static final int circle_progress;
    public static final int circles = 2131296793;
    public static final int citis_list;
    public static final int cl_policy = 2131296795;
    public static final int clean_cache;
    public static final int clear;
    public static final int clearButton = 2131296798;
    public static final int clearIV;
    public static final int clearSignature;
    public static final int clearStampTV;
    public static final int clear_date_btn;
    public static final int clear_msg_btn;
    public static final int clear_notify_btn = 2131296804;
    public static final int clear_text = 2131296805;
    /**
     * The gap here is another case: 2131296806 and 2131296807 lie between clear_text and
     * clockwise, but no name sits between them in sort order. An unused value does not mean a name
     * is expected at that spot.
     */
    public static final int clockwise = 2131296808;
    public static final int close;
    public static final int closePanel;
    public static final int closest = 2131296811;
    public static final int code;
    public static final int codeInput;
    /**
     * This is distinct from codeInput. The underscore sorts after 'I', so codeInput comes first,
     * and 'I' sorts before 'b', which places this entry ahead of code_bg.
     */
    public static final int code_Input;
    public static final int code_bg;
    public static final int code_hint;
    public static final int code_img;
    public static final int code_layout = 2131296818;
    public static final int code_wrong_hint;
    public static final int collapsed = 2131296821;
    public static final int column = 2131296822;
    public static final int column_reverse = 2131296823;
    public static final int common_msg_recepits_toggle_btn;
    public static final int complain;
    public static final int complain_one;
    public static final int complain_two;
    public static final int compress = 2131296828;
    public static final int conf_gone_view;
    public static final int conference_bar_layout;
    public static final int conference_hangup;
    public static final int conference_member;
    public static final int conference_set_layout;
    public static final int confirm;
    public static final int confirmInput;
    public static final int confirm_btn;
    public static final int confirm_button = 2131296837;
    public static final int confirm_t;
    public static final int constraint = 2131296839;
    public static final int constraintLayout2 = 2131296840;
    public static final int constraintLayout3 = 2131296841;
    public static final int contact_avatar_img;
    public static final int contact_btn;
    public static final int contact_feedback;
    public static final int contact_feedback_layout;
    public static final int contact_head_img;
    public static final int contact_list_item_arrow = 2131296847;
    public static final int contact_name_org;
    public static final int contact_name_txt;
    public static final int contact_or_bot_layout;
    public static final int contact_remark_txt;
    public static final int contact_with_org_layout = 2131296852;
    public static final int contacts_list;
    public static final int contacts_notice_paopao_img = 2131296854;
    public static final int container = 2131296855;
    public static final int content;
    public static final int content1;
    public static final int content2;
    public static final int contentInput;
    public static final int contentPanel = 2131296860;
    public static final int contentView = 2131296861;
    public static final int content_currency;
    public static final int content_layout;
    public static final int content_list;
    public static final int content_title;
    public static final int content_translate_error_layout;
    public static final int content_translate_error_txt;
    public static final int content_translate_layout;
    public static final int content_translate_txt;
    public static final int contiguous = 2131296870;
    public static final int continuousVelocity = 2131296871;
    public static final int controls_shadow = 2131296872;
    public static final int controls_wrapper = 2131296873;
    public static final int coordinator = 2131296874;
    public static final int copy_group;
    public static final int cos = 2131296876;
    public static final int cosinusButton = 2131296877;
    public static final int count;
    public static final int count_title;
    public static final int counterclockwise = 2131296880;
    public static final int countryCodeTV;
    public static final int countryList;
    public static final int country_catalog;
    public static final int country_code;
    public static final int country_code_layout;
    public static final int country_code_name;
    /**
     * The largest literal value in the class is counterclockwise at 2131296880. Every literal
     * value here is between 2131296257 and 2131296880, which in hex is 0x7F090001 to 0x7F090270.
     * They all share the upper 16 bits 0x7F09 and differ only in the low 16. Any new value must
     * avoid every number already listed, or two names become indistinguishable to code that
     * compares ids.
     */
    public static final int country_current_text;
}
