package app.res;

/**
 * 程序资源ID映射表
 */
public final class ViewIds
{
  /**
   * Fields without a value are blank finals. Java requires each one to be assigned exactly once
   * while the class initializes, and reading it before then gives 0. Unlike the literal fields,
   * these are not constant expressions. Callers read them from this class at run time, and they
   * cannot be used as switch case labels.
   */
  public static final int t1;
  /**
   * Fields with a literal value are compile-time constants. javac copies the number into every
   * class that reads them, and they may be used as switch case labels. If one of these numbers
   * changes, every class that uses it must be recompiled, or it keeps the old value.
   */
  public static final int t11 = 2131298820;
  public static final int t12 = 2131298821;
  public static final int t13 = 2131298822;
  public static final int t2;
  public static final int t3;
  public static final int t3videoview2;
  public static final int t3videoview3;
  public static final int tVTitle;
  /**
   * The values rise by one per field in declaration order. After t13 = 2131298822, the five fields
   * t2, t3, t3videoview2, t3videoview3 and tVTitle fill 2131298823 to 2131298827, so tabMode is
   * 2131298828. Inserting or removing a field in this span shifts the count. The literal values
   * here must stay as they are.
   */
  public static final int tabMode = 2131298828;
  public static final int tab_address_book_tv;
  public static final int tab_app;
  public static final int tab_app_layout;
  public static final int tab_contacts;
  public static final int tab_contacts_layout;
  /**
   * The same count holds here. The five fields after tabMode (tab_address_book_tv to
   * tab_contacts_layout) fill 2131298829 to 2131298833, so tab_contacts_notice is 2131298834.
   */
  public static final int tab_contacts_notice = 2131298834;
  public static final int tab_contacts_notice_layout = 2131298835;
  public static final int tab_fortune;
  public static final int tab_fortune_layout;
  public static final int tab_group_notice = 2131298838;
  public static final int tab_group_notice_layout = 2131298839;
  public static final int tab_layout = 2131298840;
  /**
   * Fields are sorted by case-sensitive character order of their names, not by ignoring case.
   * Uppercase letters and digits come before '_', and '_' comes before lowercase letters. That is
   * why tVTitle precedes tabMode and tab_public_group_tv precedes tableLayout. The numbers follow
   * this order, so a new name belongs at its sorted position.
   */
  public static final int tab_layout_normal;
  public static final int tab_mall;
  public static final int tab_mall_layout;
  public static final int tab_me;
  public static final int tab_me_layout;
  public static final int tab_message;
  public static final int tab_message_layout;
  public static final int tab_mine;
  public static final int tab_mine_layout;
  public static final int tab_navigation_approval;
  public static final int tab_news;
  public static final int tab_news_layout;
  public static final int tab_public_group_tv;
  /**
   * In character order, tab_public_group_tv comes before tableLayout, which comes before tabs_txt,
   * because '_' sorts before 'l' and 's'.
   */
  public static final int tableLayout = 2131298854;
  public static final int tabs_txt = 2131298855;
  public static final int tag_accessibility_actions = 2131298856;
  public static final int tag_accessibility_clickable_spans = 2131298857;
  public static final int tag_accessibility_heading = 2131298858;
  public static final int tag_accessibility_pane_title = 2131298859;
  public static final int tag_on_apply_window_listener = 2131298860;
  public static final int tag_on_receive_content_listener = 2131298861;
  public static final int tag_on_receive_content_mime_types = 2131298862;
  public static final int tag_screen_reader_focusable = 2131298863;
  public static final int tag_state_description = 2131298864;
  public static final int tag_transition_group = 2131298865;
  public static final int tag_unhandled_key_event_manager = 2131298866;
  public static final int tag_unhandled_key_listeners = 2131298867;
  public static final int tag_window_insets_animation_callback = 2131298868;
  public static final int tangentButton = 2131298869;
  public static final int target_lan_txt;
  public static final int target_layout;
  public static final int tbBurn;
  public static final int tbCard;
  public static final int tbForbiddenCheckMemInfo;
  public static final int tb_allow_members_vote;
  public static final int tb_allow_remote_destroy;
  public static final int tb_join_direct;
  public static final int tb_recv_push = 2131298878;
  public static final int tb_stick_bot;
  public static final int tb_stick_channel;
  public static final int test_checkbox_android_button_tint = 2131298881;
  public static final int test_checkbox_app_button_tint = 2131298882;
  public static final int test_radiobutton_android_button_tint = 2131298883;
  public static final int test_radiobutton_app_button_tint = 2131298884;
  public static final int text;
  public static final int text2;
  /**
   * The count is not strictly one per field. textSpacerNoTitle is 2131298889 and the next field,
   * textView2, is 2131298892. Two numbers are skipped with no field between them, so a field's
   * number cannot be derived from its position alone.
   */
  public static final int textSpacerNoButtons = 2131298888;
  public static final int textSpacerNoTitle = 2131298889;
  /**
   * textView2, textView3 and textView7 are consecutive numbers (2131298892 to 2131298894) even
   * though their name suffixes jump from 3 to 7. The number comes from position, not from the
   * digits in the name.
   */
  public static final int textView2 = 2131298892;
  public static final int textView3 = 2131298893;
  public static final int textView7 = 2131298894;
  public static final int text_error;
  public static final int text_input_end_icon = 2131298896;
  public static final int text_input_error_icon = 2131298897;
  public static final int text_input_start_icon = 2131298898;
  public static final int text_item_display;
  public static final int text_item_display_thumb;
  public static final int text_size;
  public static final int text_view_crop = 2131298902;
  public static final int text_view_rotate = 2131298903;
  public static final int text_view_scale = 2131298904;
  public static final int textinput_counter = 2131298905;
  public static final int textinput_error = 2131298906;
  public static final int textinput_helper_text = 2131298907;
  public static final int textinput_placeholder = 2131298908;
  public static final int textinput_prefix_text = 2131298909;
  public static final int textinput_suffix_text = 2131298910;
  public static final int textshow;
  public static final int texture;
  public static final int thepassword = 2131298913;
  public static final int there_are_sb_read_msg_view = 2131298914;
  public static final int third_lay = 2131298915;
  public static final int three;
  public static final int threeButton = 2131298917;
  public static final int time;
  public static final int time_view;
  public static final int timepicker = 2131298920;
  public static final int timer_btn;
  public static final int timer_set;
  public static final int timer_set_layout;
  public static final int timer_set_text;
  public static final int timer_show_text;
  public static final int timer_txt;
  public static final int timestamp_txt;
  public static final int tipsContent;
  public static final int tips_txt;
  public static final int title;
  public static final int titleDividerNoCustom = 2131298931;
  public static final int title_back;
  public static final int title_back_btn_for_unbinding_phone;
  public static final int title_back_display_btn;
  public static final int title_back_me_btn;
  public static final int title_by_oem;
  public static final int title_container = 2131298937;
  public static final int title_content = 2131298938;
  public static final int title_hint;
  public static final int title_layout;
  public static final int title_name;
  public static final int title_national;
  public static final int title_national_local;
  public static final int title_t = 2131298944;
  public static final int title_template = 2131298945;
  public static final int title_txt;
  public static final int title_view;
  public static final int to_change_lan_txt = 2131298948;
  public static final int to_email;
  public static final int to_lan_txt;
  public static final int to_login;
  public static final int to_message;
  public static final int to_open_sign;
  public static final int to_rate;
  public static final int to_read;
  public static final int toolbar;
  public static final int toolbar_bonchat = 2131298960;
  public static final int toolbar_title = 2131298961;
  public static final int top;
  public static final int topBarLayout;
  public static final int topGroup;
  public static final int topPanel = 2131298965;
  public static final int topRightTV;
  public static final int top_background;
  public static final int top_bar_select = 2131298968;
  public static final int top_blank_txt = 2131298969;
  public static final int top_layout;
  public static final int top_line;
  public static final int top_rg_a;
  public static final int top_rg_e;
  public static final int top_rg_f;
  public static final int tos_text = 2131298976;
  public static final int totalTV;
  public static final int touch_outside = 2131298978;
  public static final int transfer_group_owner_layout;
  public static final int transform_rcv_btn;
  public static final int transform_sent_btn;
  public static final int transform_sent_lan;
  public static final int transform_view;
  public static final int transform_waiting_txt;
  public static final int transition_current_scene = 2131298987;
  public static final int transition_layout_save = 2131298988;
  public static final int transition_position = 2131298989;
  public static final int transition_scene_layoutid_cache = 2131298990;
  public static final int transition_transform = 2131298991;
  public static final int translate_content_edit;
  public static final int translate_rcv_set_layout;
  public static final int translate_retry;
  public static final int transmit_file_btn;
  public static final int triangle = 2131298996;
  /**
   * tt carries a literal value, but tv, tv2 and the tv-prefixed fields that follow mostly do not.
   * Only the literal ones can be used as switch case labels.
   */
  public static final int tt = 2131298997;
  public static final int tv;
  public static final int tv2;
  /**
   * Uppercase after "tv" sorts before '_', so the tvXxx group comes before the tv_ group. tvAgree
   * precedes tv_1 for this reason.
   */
  public static final int tvAgree;
  public static final int tvApprovalName;
  public static final int tvApprovalTypeName;
  public static final int tvAreaSetCount;
  public static final int tvCancel;
  public static final int tvCheckMyPosition;
  public static final int tvDLPCancel;
  public static final int tvDLPDirectSend;
  /**
   * tvDLPSend is 2131299008 and tvLoginType is 2131299016. The seven blank fields between them
   * (tvDLPSendTarget to tvName) take the seven numbers in between.
   */
  public static final int tvDLPSend = 2131299008;
  public static final int tvDLPSendTarget;
  public static final int tvDLPSetting;
  public static final int tvErrorHint;
  public static final int tvFileName;
  public static final int tvFileSize;
  public static final int tvFriendBefore;
  public static final int tvLabel;
  public static final int tvLoginType = 2131299016;
  public static final int tvName;
  public static final int tvNameOnly;
  public static final int tvNetError;
  public static final int tvNoticeTime;
  public static final int tvNotificationHint;
  public static final int tvNotificationTime;
  public static final int tvNotificationTypeName;
  public static final int tvPrivacy = 2131299024;
  public static final int tvPrivacyGuide;
  public static final int tvRemark4Group;
  public static final int tvSecurityArea;
  public static final int tvSecurityClient;
  public static final int tvSecurityLevel;
  public static final int tvSecurityPeople;
  public static final int tvSelectAll;
  public static final int tvShareCard;
  public static final int tvStatus;
  /**
   * tvTitle is 2131299034. The many blank tv_ fields that follow run up to tv_all at 2131299055.
   * Any value written for one of them should match its position in this run.
   */
  public static final int tvTitle = 2131299034;
  public static final int tvTrialServer;
  public static final int tvVipSatellite;
  public static final int tv_1;
  public static final int tv_2;
  public static final int tv_3;
  public static final int tv_4;
  public static final int tv_about_asim_version;
  public static final int tv_abstract;
  public static final int tv_add;
  public static final int tv_add_id_back;
  public static final int tv_add_id_front;
  public static final int tv_add_org_certify;
  public static final int tv_added;
  public static final int tv_additional;
  public static final int tv_address_book;
  public static final int tv_address_confirm;
  public static final int tv_address_group;
  public static final int tv_agreement;
  public static final int tv_akey_id;
  public static final int tv_alias;
  /**
   * Between tv_all (2131299055) and tv_attachment_key (2131299069) there are thirteen blank
   * fields, covering 2131299056 to 2131299068.
   */
  public static final int tv_all = 2131299055;
  public static final int tv_alphabetic;
  public static final int tv_always;
  public static final int tv_app_name;
  public static final int tv_applicant;
  public static final int tv_apply_info_query;
  public static final int tv_apply_time;
  public static final int tv_approval_key;
  public static final int tv_approval_status;
  public static final int tv_approval_value;
  public static final int tv_arrow;
  public static final int tv_asc_sn;
  public static final int tv_asimid;
  public static final int tv_asimidlabel;
  public static final int tv_attachment_key = 2131299069;
  public static final int tv_attachment_pick;
  public static final int tv_average_score = 2131299071;
  public static final int tv_bluetooth_hint = 2131299072;
  public static final int tv_bot = 2131299073;
  public static final int tv_bot_id;
  public static final int tv_bot_intro_name = 2131299075;
  public static final int tv_bot_introduce_content;
  public static final int tv_bot_name;
  public static final int tv_bot_org_content;
  public static final int tv_bot_org_name = 2131299079;
  public static final int tv_broadcast_content;
  public static final int tv_broadcast_hint;
  public static final int tv_broadcast_message;
  public static final int tv_broadcast_targets;
  public static final int tv_broadcast_targets_content;
  public static final int tv_buy_enterprise;
  public static final int tv_ca;
  public static final int tv_callee;
  public static final int tv_caller;
  public static final int tv_cancel;
  public static final int tv_cellphone;
  public static final int tv_cellphone_label;
  public static final int tv_chanel = 2131299092;
  public static final int tv_chanel_intro_name = 2131299093;
  public static final int tv_channel_id;
  public static final int tv_channel_introduce_content;
  public static final int tv_channel_name;
  public static final int tv_channel_org_content;
  public static final int tv_channel_org_intro;
  public static final int tv_channel_org_name;
  public static final int tv_chat_op;
  public static final int tv_check_example;
  public static final int tv_check_history;
  public static final int tv_check_review_status;
  public static final int tv_check_vote_status;
  public static final int tv_clear;
  public static final int tv_collect;
  public static final int tv_content;
  public static final int tv_count;
  public static final int tv_count_la;
  public static final int tv_country;
  public static final int tv_custom_hint;
  public static final int tv_date;
  public static final int tv_delete_cache;
  public static final int tv_delete_local;
  public static final int tv_dep;
  public static final int tv_des;
  public static final int tv_device;
  public static final int tv_divider;
  public static final int tv_download_bytes;
  public static final int tv_email_address;
  public static final int tv_email_address_label;
  public static final int tv_ensure;
  public static final int tv_error_hint;
  public static final int tv_error_msg;
  public static final int tv_error_view;
  public static final int tv_et_hint;
  public static final int tv_feedback;
  public static final int tv_feedback_visible_range_hint;
  public static final int tv_file_name;
  public static final int tv_footer;
  public static final int tv_for_my_approval;
  public static final int tv_forget_pwd = 2131299132;
  public static final int tv_friend = 2131299133;
  public static final int tv_gander;
  public static final int tv_gander_choose;
  public static final int tv_group = 2131299136;
  public static final int tv_group_mode_hint;
  public static final int tv_had_voted;
  public static final int tv_have_approval;
  public static final int tv_hint;
  public static final int tv_hint_address;
  public static final int tv_hint_email_address = 2131299142;
  public static final int tv_id_no = 2131299143;
  public static final int tv_index;
  public static final int tv_index_collection_score = 2131299145;
  public static final int tv_invite;
  public static final int tv_invite_code_expired_time;
  public static final int tv_invite_code_suggest;
  public static final int tv_jct_hint;
  public static final int tv_label_count_hint = 2131299150;
  public static final int tv_label_label;
  public static final int tv_labels_unset;
  public static final int tv_last_time;
  public static final int tv_launch_review;
  public static final int tv_launch_vote;
  public static final int tv_location;
  public static final int tv_location_label;
  public static final int tv_log = 2131299158;
  public static final int tv_main_title;
  public static final int tv_max;
  public static final int tv_me_count = 2131299161;
  public static final int tv_member_or_state;
  public static final int tv_message = 2131299163;
  public static final int tv_min;
  public static final int tv_mine_asim_version;
  public static final int tv_modify_pwd;
  public static final int tv_msg_sender;
  public static final int tv_multi_collect;
  public static final int tv_multi_delete;
  public static final int tv_multi_other_op;
  public static final int tv_multi_title;
  public static final int tv_multi_transmit;
  public static final int tv_mute_all;
  public static final int tv_my_nick;
  public static final int tv_name;
  public static final int tv_name_la;
  public static final int tv_network_unavailable;
  public static final int tv_new_broadcast;
  public static final int tv_news_count = 2131299179;
  public static final int tv_nick;
  public static final int tv_nickname;
  public static final int tv_notice_time = 2131299182;
  public static final int tv_notice_type = 2131299183;
  public static final int tv_only_once;
  public static final int tv_op;
  public static final int tv_op_item;
  public static final int tv_operate;
  public static final int tv_operate_name;
  public static final int tv_org;
  public static final int tv_phone;
  public static final int tv_policy;
  public static final int tv_privacy;
  public static final int tv_privacy_and = 2131299193;
  public static final int tv_privacy_start = 2131299194;
  public static final int tv_pwd_valid_date;
  public static final int tv_reason;
  public static final int tv_recipient_count;
  public static final int tv_red_package_title;
  public static final int tv_register_count_new;
  public static final int tv_report;
  public static final int tv_review_count;
  public static final int tv_review_index_title;
  public static final int tv_review_launcher;
  public static final int tv_review_op1;
  public static final int tv_review_op2;
  public static final int tv_review_running_status;
  public static final int tv_review_subject;
  public static final int tv_review_total;
  public static final int tv_reviewer_detail_hint;
  public static final int tv_right;
  public static final int tv_save;
  public static final int tv_scan_qrcode;
  public static final int tv_scan_suggest = 2131299213;
  public static final int tv_search_all;
  public static final int tv_search_bot;
  public static final int tv_search_channel;
  public static final int tv_search_friend;
  public static final int tv_search_group;
  public static final int tv_search_msg;
  public static final int tv_security;
  public static final int tv_select;
  public static final int tv_select_organization_hint;
  public static final int tv_set_pwd = 2131299223;
  public static final int tv_setting_asim_version;
  public static final int tv_share_akchat;
  public static final int tv_share_invite_code;
  public static final int tv_share_to;
  public static final int tv_signature;
  public static final int tv_single_abstract;
  public static final int tv_single_title;
  public static final int tv_size_sort;
  public static final int tv_sms_code;
  public static final int tv_sn = 2131299233;
  public static final int tv_sort;
  public static final int tv_special_att;
  public static final int tv_status;
  public static final int tv_sub = 2131299237;
  public static final int tv_sub_complete;
  public static final int tv_subscribe;
  public static final int tv_tab1;
  public static final int tv_tab2;
  public static final int tv_time;
  public static final int tv_time_sort;
  public static final int tv_time_tip;
  public static final int tv_tip = 2131299245;
  public static final int tv_tips;
  public static final int tv_title;
  public static final int tv_title_back;
  public static final int tv_title_main_translucent;
  public static final int tv_total_ticket;
  public static final int tv_transmit;
  public static final int tv_update_cancel;
  public static final int tv_update_description;
  public static final int tv_update_description_title = 2131299254;
  public static final int tv_update_pkg_size_txt;
  public static final int tv_update_time;
  public static final int tv_update_title;
  public static final int tv_update_version;
  public static final int tv_update_version_title = 2131299259;
  public static final int tv_user_org;
  public static final int tv_validity = 2131299261;
  public static final int tv_video_manage;
  public static final int tv_view_all;
  public static final int tv_view_more;
  public static final int tv_visual_range;
  public static final int tv_voip_join_status;
  public static final int tv_voip_state;
  public static final int tv_vote_feedback;
  public static final int tv_vote_launcher;
  public static final int tv_vote_nick;
  public static final int tv_vote_op1;
  public static final int tv_vote_op2;
  public static final int tv_vote_op3;
  public static final int tv_vote_op_count;
  public static final int tv_vote_op_name;
  public static final int tv_vote_option;
  public static final int tv_vote_result_hint = 2131299277;
  public static final int tv_vote_subject;
  public static final int tv_vote_total;
  public static final int tv_vote_type;
  public static final int tv_vote_type_des;
  public static final int tv_vote_x_ticket;
  public static final int tv_voter_detail_hint;
  public static final int tv_window_switch;
  public static final int two;
  public static final int twoButton = 2131299286;
  public static final int txt;
  public static final int txtMsg;
  public static final int txt_1;
  public static final int txt_12;
  public static final int txt_24;
  public static final int txt_3;
  public static final int txt_6;
  public static final int txt_auto_logout_time;
  public static final int txt_block_status;
  public static final int txt_layout = 2131299296;
  public static final int txt_left_call;
  public static final int txt_oem;
  public static final int txt_receipt_status;
  public static final int txt_wrong_for_receipt;
  public static final int type;
  public static final int type_hint = 2131299302;
  public static final int type_view;
  public static final int ucrop = 2131299304;
  public static final int ucrop_frame = 2131299305;
  public static final int ucrop_photobox = 2131299306;
  public static final int ui_axt_calculator;
  public static final int unbind_btn;
  public static final int unbind_text;
  public static final int unbinding_phone_input_txt;
  public static final int unchecked = 2131299311;
  public static final int underline = 2131299312;
  public static final int undo_layout;
  public static final int uniform = 2131299314;
  public static final int unknown;
  public static final int unlabeled = 2131299316;
  public static final int unreadHintIV;
  public static final int unread_file_img;
  public static final int unread_more_tv;
  public static final int unread_msg_count_tv;
  public static final int unread_msg_grid;
  public static final int unread_msg_img;
  public static final int unread_videomsg_img;
  public static final int unstable_call_txt = 2131299324;
  public static final int up;
  public static final int update_img;
  public static final int update_paopao_txt;
  public static final int upload_bug;
  public static final int use_code;
  public static final int used_for_second_level = 2131299331;
  public static final int userAgreement = 2131299332;
  public static final int userConfigLayout;
  public static final int userList;
  public static final int user_asimid_layout;
  public static final int user_avatar_img;
  public static final int user_avatar_layout;
  public static final int user_cellphone_txt;
  public static final int user_device_layout;
  public static final int user_device_txt = 2131299340;
  public static final int user_email_address;
  public static final int user_identification;
  public static final int user_info;
  public static final int user_info_name;
  public static final int user_location_txt;
  public static final int user_name;
  public static final int user_new_contacter_img;
  public static final int user_nickname_layout = 2131299348;
  public static final int user_nickname_txt;
  public static final int user_number;
  public static final int user_org_txt;
  public static final int user_status;
  public static final int utest;
  public static final int v_bottom_divider = 2131299354;
  public static final int v_divider = 2131299355;
  public static final int v_fake_status_bar;
  public static final int v_member_divider;
  public static final int v_menu_divider;
  public static final int v_padding = 2131299359;
  public static final int v_tab1_indicator;
  public static final int v_tab2_indicator;
  public static final int verify_code_edit_text;
  public static final int verify_code_hint;
  public static final int verify_error_text;
  public static final int verify_linear = 2131299365;
  public static final int version;
  public static final int vertical_only = 2131299367;
  public static final int videoLayout;
  public static final int video_call;
  public static final int video_callees_txt;
  public static final int video_conf_mg_img_btn;
  public static final int video_preview;
  public static final int video_sml_btn;
  public static final int view;
  public static final int view_attach_info;
  public static final int view_divider = 2131299376;
  public static final int view_line = 2131299377;
  public static final int view_line2 = 2131299378;
  public static final int view_line_fourth;
  public static final int view_local;
  public static final int view_national;
  public static final int view_offset_helper = 2131299382;
  public static final int view_overlay = 2131299383;
  public static final int view_select_targets;
  public static final int view_transition = 2131299385;
  public static final int view_tree_lifecycle_owner = 2131299386;
  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131299387;
  public static final int view_tree_saved_state_registry_owner = 2131299388;
  public static final int view_tree_view_model_store_owner = 2131299389;
  public static final int viewpager_chat_image;
  public static final int viewpager_image_seleted;
  public static final int viewpager_layout;
  public static final int visible = 2131299393;
  public static final int visible_day;
  public static final int visible_removing_fragment_view_tag = 2131299395;
  public static final int visible_title = 2131299396;
  public static final int voice_play_img;
  public static final int voice_record_img;
  public static final int voip_camera_txt;
  public static final int voip_camera_view;
  public static final int voip_control_bar;
  public static final int voip_handsfree_view;
  public static final int voip_hungup_view;
  public static final int voip_invite_view;
  public static final int voip_join_status_view;
  public static final int voip_mute_view;
  public static final int voip_state_and_timer = 2131299407;
  public static final int voip_title_txt;
  public static final int voip_title_view;
  public static final int vote_attach_view;
  public static final int vote_btn;
  public static final int vote_info_layout;
  public static final int vote_layout = 2131299413;
  public static final int vote_options_view;
  public static final int vote_type_set;
  public static final int vote_view;
  public static final int vp_container;
  public static final int vp_contains;
  public static final int vp_month = 2131299419;
  public static final int vp_week = 2131299420;
  public static final int w1;
  public static final int w2;
  public static final int w3;
  public static final int waiting_img;
  public static final int waterPenTypeIndicator;
  public static final int waterPenTypeLayout;
  public static final int waterPenTypeTV;
  public static final int water_drop = 2131299428;
  public static final int way;
  public static final int webView;
  public static final int wechat = 2131299431;
  public static final int wechat_circle = 2131299432;
  public static final int west = 2131299433;
  public static final int wide = 2131299434;
  /**
   * Another skipped number: wide is 2131299434 and withinBounds is 2131299436, with no field
   * holding 2131299435.
   */
  public static final int withinBounds = 2131299436;
  public static final int wrap = 2131299437;
  public static final int wrap_content = 2131299438;
  public static final int wrap_content_constrained = 2131299439;
  public static final int wrap_reverse = 2131299440;
  public static final int wrapper_controls = 2131299441;
  public static final int wrapper_reset_rotate = 2131299442;
  public static final int wrapper_rotate_by_angle = 2131299443;
  public static final int wrapper_states = 2131299444;
  public static final int wrong_hint;
  public static final int x_left = 2131299446;
  public static final int x_right = 2131299447;
  public static final int xinyuan_tab_ct;
  public static final int xinyuan_tab_msg;
  /**
   * yes and zero have no literal. zeroButton, declared after them, is 2131299452, so the two
   * fields between wrong_hint-era values and zeroButton sit on the numbers just below it if the
   * count holds.
   */
  public static final int yes;
  public static final int zero;
  public static final int zeroButton = 2131299452;
  public static final int zero_corner_chip = 2131299453;
  /**
   * This is the last field. The highest literal, 2131299453 on zero_corner_chip, is below
   * Integer.MAX_VALUE (2147483647) by 16184194. The values are therefore positive ints and can be
   * compared and sorted as plain int without overflow. Every literal value in this class is
   * distinct and larger than the one declared above it. A duplicate or an out-of-order value would
   * break that ordering.
   */
  public static final int zip_layout;
}
