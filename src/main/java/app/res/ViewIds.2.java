package app.res;

/**
 * Holds view identifiers as static final ints in a class that cannot be subclassed. Callers
 * compare these values as plain ints, so each explicit value must stay unique within the class.
 * The explicit values shown are all distinct and rise in the same order as the field names. They
 * run from 2131296896 to 2131297546 and stay well below Integer.MAX_VALUE (2147483647), so they
 * are always positive.
 */
public final class ViewIds {
    /**
     * A field with no initializer is not a compile-time constant. Java allows exactly one
     * assignment to it, during class initialization. Every read goes through the field at run
     * time, and it cannot be used as a switch case label.
     */
    public static final int country_layout;
    public static final int country_name;
    public static final int country_name_txt;
    public static final int country_number;
    public static final int country_relative_layout;
    public static final int country_text;
    public static final int couponTV;
    public static final int currency;
    public static final int current_server_id;
    public static final int current_session;
    public static final int current_title;
    /**
     * A field with a constant initializer is a compile-time constant. Java copies its value into
     * every class that reads it. Changing a number here does not reach already-compiled readers
     * until they are rebuilt. Only these fields can serve as switch case labels.
     */
    public static final int currentState = 2131296896;
    /**
     * The numbers rise but are not contiguous: custom is 2131296900, customPanel 2131296901, then
     * cut 2131296903. Never derive one identifier from another by adding an offset; read the field
     * you need.
     */
    public static final int custom = 2131296900;
    public static final int customPanel = 2131296901;
    public static final int custom_phone;
    public static final int cut = 2131296903;
    public static final int cv_invite_code;
    public static final int dark = 2131296905;
    public static final int dateTV;
    public static final int date_picker_actions = 2131296907;
    public static final int day_text;
    public static final int deactivate_layout;
    public static final int debug_back;
    /**
     * debug_head (2131296911) and decelerate (2131296913) differ by 2, yet they hold separate
     * meanings. Nearness in value says nothing about a relation between views.
     */
    public static final int debug_head = 2131296911;
    public static final int debug_text;
    public static final int decelerate = 2131296913;
    public static final int decelerateAndComplete = 2131296914;
    public static final int decode;
    public static final int decode_failed;
    public static final int decode_succeeded;
    public static final int decor_content_parent = 2131296918;
    public static final int default_activity_button = 2131296919;
    public static final int default_mode = 2131296920;
    public static final int default_show;
    public static final int default_view;
    public static final int degreeButton = 2131296923;
    public static final int degreeTextView = 2131296924;
    public static final int del_all_desktop_session;
    public static final int del_btn;
    public static final int del_session_all_msg_btn;
    public static final int delete;
    public static final int deleteIV;
    public static final int delete_all_message;
    public static final int delete_emoji_btn;
    public static final int deliver;
    /**
     * deltaRelative (2131296933) follows degreeTextView (2131296924) with a gap of 9. Gaps this
     * size are normal here, so a range check between two constants can take in values that belong
     * to no listed field.
     */
    public static final int deltaRelative = 2131296933;
    public static final int department_txt;
    public static final int design_bottom_sheet = 2131296936;
    public static final int design_menu_item_action_area = 2131296937;
    public static final int design_menu_item_action_area_stub = 2131296938;
    public static final int design_menu_item_text = 2131296939;
    public static final int design_navigation_view = 2131296940;
    public static final int desktop_alert;
    public static final int desktop_hint;
    public static final int desktop_session_listview;
    public static final int destroy_btn;
    public static final int destroy_group_all_messages;
    public static final int destroy_group_all_msg_btn;
    public static final int detailsLayout = 2131296947;
    public static final int detailsRV;
    public static final int device_avatar_img;
    public static final int device_identity = 2131296950;
    public static final int device_ip;
    public static final int device_list;
    public static final int device_name;
    public static final int device_name_txt;
    public static final int device_rssi_img;
    public static final int device_sn_txt;
    public static final int device_time;
    public static final int device_type = 2131296958;
    public static final int device_version;
    public static final int devideButton = 2131296960;
    public static final int devideBy100Button = 2131296961;
    public static final int dialog_btn1;
    public static final int dialog_btn2;
    public static final int dialog_btn3;
    public static final int dialog_button = 2131296965;
    public static final int dialog_buttons;
    public static final int dialog_content;
    public static final int dialog_edit;
    public static final int dialog_img;
    public static final int dialog_list;
    public static final int dialog_progress;
    public static final int dialog_title;
    public static final int dialog_titles;
    public static final int dialog_total;
    public static final int dialog_with_single_tip = 2131296975;
    public static final int dialog_with_title_content = 2131296976;
    /**
     * The jump from 2131296976 to 2131296983 has no field in between in this list. Code that walks
     * a numeric range must not expect every number in it to name a field.
     */
    public static final int disabled = 2131296983;
    public static final int discover_ip;
    public static final int disjoint = 2131296985;
    public static final int displayHideSwitch;
    public static final int displayHideSwitchC;
    public static final int displayHideSwitchS;
    public static final int display_for_time = 2131296989;
    public static final int display_hide_switch;
    public static final int display_name_txt;
    public static final int divider;
    public static final int divider1 = 2131296993;
    public static final int divider_id_no = 2131296994;
    public static final int divider_phone = 2131296995;
    public static final int do_layout;
    public static final int docNameText;
    public static final int down;
    public static final int download_progress;
    public static final int download_progress_layout;
    public static final int download_progress_txt;
    public static final int download_title;
    /**
     * dragAnticlockwise through dragUp run 2131297003 to 2131297010 without a gap. Still, code
     * should name each constant rather than count from the first. Inserting another entry with a
     * value in this run would shift the pattern.
     */
    public static final int dragAnticlockwise = 2131297003;
    public static final int dragClockwise = 2131297004;
    public static final int dragDown = 2131297005;
    public static final int dragEnd = 2131297006;
    public static final int dragLeft = 2131297007;
    public static final int dragRight = 2131297008;
    public static final int dragStart = 2131297009;
    public static final int dragUp = 2131297010;
    public static final int dropdown_editable = 2131297011;
    public static final int dropdown_menu = 2131297012;
    public static final int dropdown_noneditable = 2131297013;
    public static final int duration_layout;
    public static final int duration_txt;
    public static final int duty_txt;
    public static final int eButton = 2131297017;
    public static final int easeIn = 2131297018;
    public static final int easeInOut = 2131297019;
    public static final int easeOut = 2131297020;
    public static final int east = 2131297021;
    public static final int edit_btn;
    public static final int edit_delete_icon;
    public static final int edit_enterprise_name;
    public static final int edit_introduce;
    public static final int edit_query = 2131297026;
    public static final int edit_server_id;
    /**
     * edittext1 through edittext6 have no constant values. Numbered names do not give numbered
     * identifiers, so nothing may compute one of them from its suffix.
     */
    public static final int edittext1;
    public static final int edittext2;
    public static final int edittext3;
    public static final int edittext4;
    public static final int edittext5;
    public static final int edittext6;
    public static final int edittext_dropdown_editable = 2131297034;
    public static final int edittext_dropdown_noneditable = 2131297035;
    public static final int eight;
    public static final int eightButton = 2131297037;
    public static final int elastic = 2131297038;
    public static final int email_layout;
    public static final int email_text;
    public static final int email_txt;
    public static final int emoji_tab_layout = 2131297042;
    public static final int emoticon_set;
    public static final int emptyScientistMode1 = 2131297044;
    public static final int emptyScientistMode2 = 2131297045;
    public static final int empty_area;
    public static final int empty_hint_tv;
    public static final int empty_search_result_layout;
    public static final int empty_view;
    public static final int encrypted_phone_input_et;
    public static final int encrypted_phone_tv = 2131297051;
    public static final int end = 2131297052;
    public static final int endTime;
    public static final int endToStart = 2131297054;
    public static final int end_padder = 2131297055;
    public static final int ensureBtn;
    public static final int ensureSearch;
    public static final int ensure_btn_layout;
    public static final int ensure_choose_org;
    public static final int ensure_reset_psd_btn;
    public static final int ent_name;
    public static final int enterprise_address_book_navigation_tab_layout;
    public static final int enterprise_content = 2131297065;
    public static final int enterprise_id;
    public static final int enterprise_layout;
    public static final int equalsButton = 2131297068;
    public static final int errorCode = 2131297069;
    public static final int errorPhone;
    public static final int errorStateHint;
    public static final int error_account;
    public static final int error_code = 2131297073;
    public static final int error_code_phone;
    public static final int error_hint;
    public static final int error_info;
    public static final int error_name;
    public static final int error_net_view;
    public static final int error_phone;
    public static final int error_pwd;
    public static final int error_sys_notify_view = 2131297081;
    public static final int et = 2131297082;
    public static final int et_custom;
    public static final int et_expandable_text;
    public static final int et_id_no;
    public static final int et_name;
    public static final int et_org_name;
    public static final int et_phone;
    public static final int et_pin;
    public static final int et_pwd;
    public static final int et_remark;
    public static final int et_review_subject;
    public static final int et_search;
    public static final int et_signature;
    public static final int et_sms_code;
    public static final int et_vote_subject;
    public static final int ev_review_feedback;
    public static final int ev_vote_feedback;
    public static final int exitButton;
    public static final int exit_group_btn;
    /**
     * expand through expanded_menu run 2131297102 to 2131297107, one apart. Treat them as separate
     * identifiers all the same, since expandable_text sits inside that run.
     */
    public static final int expand = 2131297102;
    public static final int expand_activities_button = 2131297103;
    public static final int expand_collapse = 2131297104;
    public static final int expandable_text = 2131297105;
    public static final int expanded = 2131297106;
    public static final int expanded_menu = 2131297107;
    public static final int expenseTV;
    public static final int exponentButton = 2131297109;
    public static final int exportTV;
    public static final int factorialButton = 2131297111;
    public static final int fade = 2131297112;
    public static final int fakeBar;
    public static final int fast_down;
    public static final int fast_down_icon = 2131297115;
    public static final int fast_down_num;
    public static final int father_layout;
    public static final int fcm_tip_close_button;
    public static final int fcm_tip_text;
    public static final int fcm_tips;
    public static final int fcm_tips_btn;
    public static final int feature_introduce_txt;
    public static final int feedback;
    public static final int feedback_asim_txt;
    public static final int feedback_close;
    public static final int feedback_layout;
    public static final int feedback_layout_akey;
    public static final int feedback_layout_status;
    public static final int feedback_layout_status_icon;
    public static final int feedback_paopao_txt;
    public static final int feedback_title;
    public static final int feedback_waring_view;
    public static final int female;
    public static final int file;
    public static final int fileName;
    public static final int file_bottom_view;
    public static final int file_btn;
    public static final int file_btn_layout;
    public static final int file_content = 2131297139;
    public static final int file_download_btn;
    public static final int file_download_layout;
    public static final int file_download_state;
    public static final int file_from;
    public static final int file_icon = 2131297144;
    public static final int file_icon_img;
    public static final int file_items = 2131297146;
    public static final int file_layout;
    public static final int file_listview;
    public static final int file_name;
    public static final int file_name_txt = 2131297150;
    public static final int file_open_btn;
    public static final int file_path_title;
    public static final int file_save_btn;
    public static final int file_show = 2131297154;
    public static final int file_size;
    public static final int file_size_txt = 2131297156;
    public static final int file_stop_download_icon;
    public static final int file_time;
    public static final int file_time_txt = 2131297159;
    public static final int file_type_img = 2131297160;
    public static final int file_view;
    /**
     * fill is 2131297162 and filled is 2131297165. Names that differ by a suffix can be several
     * values apart, so a lookup must match the exact field.
     */
    public static final int fill = 2131297162;
    public static final int filled = 2131297165;
    public static final int finger_guide = 2131297166;
    public static final int first_day_of_month = 2131297167;
    public static final int fitCenter = 2131297168;
    public static final int fitEnd = 2131297169;
    public static final int fitStart = 2131297170;
    public static final int fitXY = 2131297172;
    public static final int five;
    public static final int fiveButton = 2131297174;
    public static final int fixed = 2131297175;
    public static final int fl;
    public static final int fl_head;
    public static final int flashIcon;
    public static final int flash_switch;
    public static final int flex_end = 2131297180;
    public static final int flex_start = 2131297181;
    public static final int flip = 2131297182;
    public static final int floating = 2131297183;
    public static final int following_layout;
    public static final int font_icon_me;
    public static final int font_icon_user1;
    public static final int font_icon_user2;
    public static final int font_layout;
    public static final int font_size;
    public static final int font_text_me;
    public static final int font_text_user_1;
    public static final int font_text_user_2;
    public static final int foot_list = 2131297193;
    public static final int forever = 2131297194;
    public static final int forgetPassword;
    public static final int four;
    public static final int fourButton = 2131297197;
    public static final int four_lay = 2131297198;
    public static final int fragmentViewStub;
    public static final int fragment_container;
    public static final int fragment_container_view_tag = 2131297201;
    public static final int fragment_stub = 2131297202;
    public static final int frameContent = 2131297203;
    public static final int frameLayout = 2131297204;
    public static final int friend_layout;
    public static final int friend_oper_layout;
    public static final int friend_serverId;
    public static final int from_lan_txt;
    public static final int from_translate_lan_txt;
    public static final int from_translate_layout;
    public static final int from_translate_layout_normal;
    public static final int from_translate_layout_stopping = 2131297212;
    public static final int from_translate_stop_btn;
    public static final int frost = 2131297214;
    public static final int frst_lay = 2131297215;
    public static final int fullscreen = 2131297216;
    public static final int fullscreen_header = 2131297217;
    public static final int gender_radio_female;
    public static final int gender_radio_grp;
    public static final int gender_radio_male;
    public static final int get_bind_phone_btn;
    public static final int get_code;
    public static final int get_code_btn;
    public static final int get_sms_code_txt;
    public static final int ghost_view = 2131297225;
    public static final int ghost_view_holder = 2131297226;
    public static final int gif_preview_img;
    public static final int gl_view;
    public static final int glide_tag_id;
    public static final int global_search_input;
    public static final int go;
    public static final int go_setting = 2131297232;
    public static final int go_to_address;
    public static final int go_to_address_line;
    public static final int go_to_other;
    public static final int gone = 2131297236;
    public static final int good;
    public static final int gotoLogin;
    public static final int green = 2131297241;
    public static final int green_line = 2131297242;
    public static final int grey_view1;
    public static final int grey_view2;
    public static final int group_akey_id;
    public static final int group_announce_layout;
    public static final int group_avatar_img;
    public static final int group_btn;
    public static final int group_cap_desc = 2131297249;
    public static final int group_cap_layout;
    public static final int group_cap_tv;
    public static final int group_category_name;
    public static final int group_chat;
    public static final int group_chat_btn;
    public static final int group_chat_visible;
    public static final int group_deal_layout = 2131297256;
    public static final int group_descrip_cfm_btn;
    public static final int group_descrip_input;
    public static final int group_description_text;
    public static final int group_divider = 2131297260;
    public static final int group_element_avatar_img;
    public static final int group_element_grid;
    public static final int group_element_nickname;
    public static final int group_element_status;
    public static final int group_file;
    public static final int group_icons = 2131297266;
    public static final int group_id_layout;
    public static final int group_id_txt;
    public static final int group_member;
    public static final int group_member_count;
    public static final int group_member_layout;
    public static final int group_member_num;
    public static final int group_name;
    public static final int group_name_length_limit;
    public static final int group_news_t;
    public static final int group_nick_text;
    public static final int group_nickname_cfm_btn;
    public static final int group_nickname_input;
    public static final int group_notice_paopao_img = 2131297279;
    public static final int group_only_audio_icon;
    public static final int group_only_owner_voice_icon;
    public static final int group_oper_layout = 2131297282;
    public static final int group_owner_layout;
    public static final int group_owner_text;
    public static final int group_push_status_icon;
    public static final int group_qr_btn;
    public static final int group_sign_status;
    public static final int group_speak_txt;
    public static final int group_speak_txt_lines = 2131297289;
    public static final int group_speak_txt_size = 2131297290;
    public static final int group_user_number;
    public static final int groupchat_info_prohibited;
    public static final int groupchat_msg_banned_toggle_btn;
    public static final int groupchat_msg_black_board_toggle_btn;
    public static final int groupchat_msg_push_toggle_btn;
    public static final int groupchat_nickname_prohibited;
    public static final int groupchat_public_group_toggle_btn;
    public static final int groupchat_screenshotpunish_read_toggle_btn;
    public static final int groupchat_screenshotpunish_toggle_btn;
    public static final int groups_list;
    public static final int guideLayout = 2131297303;
    public static final int guidePager;
    public static final int guideStub;
    /**
     * guideline through guideline7 are 2131297306 to 2131297313, in name order. A loop over them
     * still has to list the fields, because nothing shown ties the suffix to the value.
     */
    public static final int guideline = 2131297306;
    public static final int guideline1 = 2131297307;
    public static final int guideline2 = 2131297308;
    public static final int guideline3 = 2131297309;
    public static final int guideline4 = 2131297310;
    public static final int guideline5 = 2131297311;
    public static final int guideline6 = 2131297312;
    public static final int guideline7 = 2131297313;
    public static final int gv_reviewed_member;
    public static final int gv_un_reviewed_member;
    public static final int gv_unvot_member;
    public static final int gv_voted_member;
    public static final int had_request_txt;
    public static final int handWriteKGView;
    public static final int handsfree_btn;
    public static final int handsfree_txt;
    public static final int handwrite_kgview;
    public static final int has_account;
    public static final int has_info;
    public static final int have_added_btn;
    public static final int head;
    public static final int head_body_divide;
    public static final int head_img;
    public static final int head_layout;
    public static final int head_user_calendar;
    public static final int head_view;
    public static final int header_title = 2131297332;
    public static final int help_box = 2131297333;
    public static final int hidden = 2131297334;
    public static final int hide = 2131297335;
    public static final int hint;
    public static final int hintContent = 2131297338;
    public static final int hintDivider;
    public static final int hintInputPWD = 2131297340;
    public static final int hintMode = 2131297341;
    public static final int hintTV;
    public static final int hintTV1 = 2131297343;
    public static final int hintTV2 = 2131297344;
    public static final int hintUser = 2131297345;
    public static final int hint_img = 2131297346;
    public static final int hint_nick_name = 2131297347;
    public static final int hint_remark = 2131297348;
    public static final int hint_signature = 2131297349;
    public static final int hint_txt = 2131297350;
    public static final int hint_view;
    public static final int history_item_calculation = 2131297352;
    public static final int history_item_result = 2131297353;
    public static final int history_msg_hint;
    public static final int history_recylcle_view = 2131297355;
    public static final int home = 2131297356;
    public static final int honorRequest = 2131297358;
    public static final int horizontal_only = 2131297359;
    public static final int iVRadio;
    public static final int ic_app_icon;
    public static final int ic_close_eye = 2131297362;
    public static final int ic_pin_switch = 2131297363;
    public static final int ic_pwd_switch = 2131297364;
    public static final int icon;
    public static final int icon_frame = 2131297366;
    public static final int icon_group = 2131297367;
    public static final int icon_only = 2131297368;
    public static final int id_dir_item_count;
    public static final int id_dir_item_image;
    public static final int id_dir_item_name;
    public static final int id_item_chat_image;
    public static final int id_item_image;
    public static final int id_item_select;
    public static final int id_list_dir;
    public static final int id_ll = 2131297376;
    public static final int identification_icon;
    public static final int identification_img;
    public static final int identification_txt;
    public static final int ignore = 2131297381;
    public static final int ignoreRequest = 2131297382;
    public static final int image = 2131297383;
    public static final int imageDirTV;
    public static final int imageView = 2131297385;
    public static final int image_1;
    public static final int image_12;
    public static final int image_24;
    public static final int image_3;
    public static final int image_6;
    public static final int image_btn_right_lh;
    public static final int image_grid_view;
    public static final int image_grid_view_chatimage;
    public static final int image_sml_btn;
    public static final int image_title_text = 2131297395;
    public static final int image_tv_title_lh;
    public static final int image_view_crop = 2131297397;
    public static final int image_view_logo = 2131297398;
    public static final int image_view_state_aspect_ratio = 2131297399;
    public static final int image_view_state_rotate = 2131297400;
    public static final int image_view_state_scale = 2131297401;
    public static final int imagesBtn;
    public static final int imagesSize;
    public static final int img;
    /**
     * img0 through img9 carry no constant values. An array of them in index order can only be
     * filled at run time, after class initialization has assigned them.
     */
    public static final int img0;
    public static final int img1;
    public static final int img2;
    public static final int img3;
    public static final int img4;
    public static final int img5;
    public static final int img6;
    public static final int img7;
    public static final int img8;
    public static final int img9;
    public static final int img_account;
    public static final int img_apply_avatar;
    public static final int img_arrow = 2131297417;
    public static final int img_asc;
    public static final int img_chat_banned;
    /**
     * immediateStop (2131297420), include_bluetooth (2131297421) and included (2131297422) are
     * consecutive only because of where their names fall alphabetically. The values carry no
     * grouping.
     */
    public static final int immediateStop = 2131297420;
    public static final int include_bluetooth = 2131297421;
    public static final int included = 2131297422;
    public static final int incomeTV;
    public static final int indicator;
    public static final int indicator_container = 2131297425;
    public static final int info = 2131297426;
    public static final int info_layout = 2131297427;
    public static final int information_other;
    public static final int information_self;
    public static final int input;
    public static final int inputHorizontalScrollView = 2131297431;
    public static final int inputLayout = 2131297432;
    public static final int input_account;
    public static final int input_cfm_btn;
    public static final int input_code;
    public static final int input_name;
    public static final int input_phone;
    public static final int input_txt;
    public static final int inputlayout_driver2 = 2131297439;
    public static final int introduce;
    public static final int introduce_pager;
    public static final int invButton = 2131297442;
    public static final int invisible = 2131297443;
    public static final int invite_hint_tv;
    public static final int invite_layout;
    public static final int inward = 2131297446;
    public static final int ios_file_screen_btn;
    public static final int ios_read_screen_layout;
    public static final int ios_screen_btn;
    public static final int ios_screen_layout;
    public static final int ip;
    public static final int isOpen;
    public static final int is_add_auto;
    public static final int is_select_img;
    public static final int is_select_img_layout = 2131297455;
    public static final int is_top;
    public static final int italic = 2131297457;
    public static final int item;
    public static final int item_display_btn = 2131297459;
    public static final int item_display_text = 2131297460;
    public static final int item_display_user;
    public static final int item_iv_face;
    public static final int item_touch_helper_previous_elevation = 2131297463;
    public static final int item_view;
    public static final int iv;
    public static final int ivApplyAvatar;
    public static final int ivApprovalType;
    public static final int ivAvatar;
    public static final int ivDeleteLabel;
    public static final int ivFileThumb;
    /**
     * ivLoginType (2131297471) and ivModeArrow (2131297472) are constants, but the ivApplyAvatar
     * entries above them are not. Mixed entries like these cannot all serve as switch case labels
     * together.
     */
    public static final int ivLoginType = 2131297471;
    public static final int ivModeArrow = 2131297472;
    public static final int ivNoticeDelete;
    public static final int ivNotificationType;
    public static final int ivSignature;
    public static final int ivTitleName;
    public static final int ivUserArrow = 2131297477;
    public static final int iv_1;
    public static final int iv_2;
    public static final int iv_3;
    public static final int iv_4;
    public static final int iv_add_index;
    public static final int iv_ai_robot;
    public static final int iv_ai_transform;
    public static final int iv_ai_transform_layout;
    public static final int iv_album_la;
    public static final int iv_app_logo;
    public static final int iv_arrow = 2131297488;
    public static final int iv_article_img;
    public static final int iv_asim_image;
    public static final int iv_audio;
    public static final int iv_auth;
    public static final int iv_avatar;
    public static final int iv_back_translucent;
    public static final int iv_banner;
    public static final int iv_bot_notice = 2131297496;
    public static final int iv_bot_qr_code;
    public static final int iv_broadcast_content;
    public static final int iv_callee_avatar;
    public static final int iv_caller_avatar;
    public static final int iv_channel_notice = 2131297501;
    public static final int iv_channel_qr_code;
    public static final int iv_chat_op;
    public static final int iv_check;
    public static final int iv_close_blackboard;
    public static final int iv_content_img;
    public static final int iv_delete;
    public static final int iv_disable_send_msg;
    public static final int iv_emoji_image;
    public static final int iv_emoticon_img;
    public static final int iv_fake_bar;
    public static final int iv_file_icon;
    public static final int iv_file_type;
    public static final int iv_hint;
    public static final int iv_hung;
    public static final int iv_ic = 2131297516;
    public static final int iv_icon;
    public static final int iv_id_back;
    public static final int iv_id_front;
    public static final int iv_image;
    public static final int iv_img_type;
    public static final int iv_index_la;
    public static final int iv_left_audio_play;
    public static final int iv_left_image_thumb;
    public static final int iv_left_video_play;
    public static final int iv_left_video_thumb;
    public static final int iv_logo_image = 2131297527;
    public static final int iv_menu;
    public static final int iv_minus;
    public static final int iv_modify;
    public static final int iv_more_img;
    public static final int iv_msg_select;
    public static final int iv_multi_article_img;
    public static final int iv_nav_goback;
    public static final int iv_nav_goforward;
    public static final int iv_noshot;
    public static final int iv_notice_delete = 2131297537;
    public static final int iv_notice_type = 2131297538;
    public static final int iv_only_read;
    public static final int iv_op;
    public static final int iv_org_certify;
    public static final int iv_org_dep_pre;
    public static final int iv_other_op;
    public static final int iv_other_opt_translucent;
    /**
     * iv_photo_lpsi (2131297545) and iv_pic_recent_img (2131297546) are the highest values shown.
     * Any new constant with a value has to keep clear of every number already in use in this
     * class.
     */
    public static final int iv_photo_lpsi = 2131297545;
    public static final int iv_pic_recent_img = 2131297546;
    public static final int iv_pure_voice;
    public static final int iv_receive_red_package_bg;
    public static final int iv_receive_red_package_foreground;
    public static final int iv_remark_arrow;
    public static final int iv_review_launcher;
    public static final int iv_right_image_thumb;
}
