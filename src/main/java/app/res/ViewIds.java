/*
 * Maps names to fixed int ids through public static final fields. Nothing here is computed, read
 * back or changed at run time. Each field is a compile-time constant, so the Java compiler copies
 * its number into every class that names it, and a changed value reaches those classes only when
 * they are recompiled too. Apart from url, the values rise in the order shown, from 2131296257 at
 * BOTTOM_END to 2131299454 at zip_layout, with some numbers skipped. The names, save talraRel, are
 * sorted by character code: upper-case letters come before '_', and '_' before lower-case, which
 * is why related names often get numbers that no arithmetic links.
 */
package app.res;

/*
 * Numeric ids of the app's views and other resources.
 */
public final class ViewIds {

    /**
     * BOTTOM_END opens the rising run with its smallest value. Like every field here it is a
     * constant variable, so a switch on an int may use it as a case label. Two labels in one
     * switch must hold different numbers. That holds even for names that only look alike, such as
     * btn_Save and btn_save (2131296604 and 2131296660).
     */
    public static final int BOTTOM_END = 2131296257;

    /**
     * BOTTOM_START lands one above BOTTOM_END (2131296258 against 2131296257) only because 'E'
     * sorts before 'S'. The numbers carry no start-before-end meaning, and TOP_END (2131296291)
     * sits below TOP_START (2131296292) for the same reason.
     */
    public static final int BOTTOM_START = 2131296258;

    /**
     * The run skips 2131296259 between BOTTOM_START and ChasingDots, so an id cannot be reached by
     * adding one to the field above it. The language lets two fields share one value, and nothing
     * in this class prevents it, so a number given to a new field has to be checked against its
     * neighbours by hand.
     */
    public static final int ChasingDots = 2131296260;

    public static final int Circle = 2131296261;

    public static final int CubeGrid = 2131296262;

    public static final int DoubleBounce = 2131296263;

    public static final int FaceRelativeLayout = 2131296264;

    /**
     * 2131296265 is skipped between FaceRelativeLayout (2131296264) and FadingCircle (2131296266),
     * another hole in the rising run.
     */
    public static final int FadingCircle = 2131296266;

    public static final int FillRipple = 2131296267;

    public static final int FoldingCube = 2131296268;

    /**
     * Its first letter is upper case, so Join_size sorts among the upper-case names, between
     * FoldingCube and LEFT_CORNER. It does not sit beside join_img (2131297577) or join_server_btn
     * (2131297578). The spellings are separate fields with unrelated values.
     */
    public static final int Join_size = 2131296269;

    public static final int LEFT_CORNER = 2131296270;

    /**
     * MultiplePulse takes 2131296272 after LEFT_CORNER's 2131296270, so 2131296271 is skipped.
     * MultiplePulseRing follows at 2131296273 because a name sorts before any longer name it
     * begins, and no other name falls between these two.
     */
    public static final int MultiplePulse = 2131296272;

    public static final int MultiplePulseRing = 2131296273;

    /**
     * The three CORNER fields are spread out by name order: LEFT_CORNER is 2131296270, NONE_CORNER
     * 2131296274 and RIGHT_CORNER 2131296278. Other fields lie between them, so they are not one
     * consecutive block that could be indexed from LEFT_CORNER.
     */
    public static final int NONE_CORNER = 2131296274;

    public static final int NO_DEBUG = 2131296275;

    /**
     * Pulse and PulseRing hold 2131296276 and 2131296277, exactly 4 above MultiplePulse and
     * MultiplePulseRing (2131296272, 2131296273). The 4 comes from the fields that sort between
     * them; no line here defines it.
     */
    public static final int Pulse = 2131296276;

    public static final int PulseRing = 2131296277;

    public static final int RIGHT_CORNER = 2131296278;

    public static final int RotatingCircle = 2131296279;

    public static final int RotatingPlane = 2131296280;

    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS take 2131296282 to 2131296284 in a row, after a
     * skipped 2131296281. NO_DEBUG sorts earlier and sits apart at 2131296275, so these names do
     * not form one block of numbers.
     */
    public static final int SHOW_ALL = 2131296282;

    public static final int SHOW_PATH = 2131296283;

    public static final int SHOW_PROGRESS = 2131296284;

    /**
     * STYLE_BALL_JUMP and STYLE_BALL_PULSE are the adjacent values 2131296285 and 2131296286. All
     * these fields are plain ints with no separate type, so passing one where another was meant
     * still compiles.
     */
    public static final int STYLE_BALL_JUMP = 2131296285;

    public static final int STYLE_BALL_PULSE = 2131296286;

    /**
     * ScrollView (2131296288, after a skipped 2131296287) differs from scrollView (2131298517) and
     * scroll_view (2131298518) only in case or an underscore. The three numbers are unrelated, so
     * a comparison against one never matches the others.
     */
    public static final int ScrollView = 2131296288;

    public static final int SetTextSizeView = 2131296289;

    /**
     * StrokeRipple (2131296290) and FillRipple (2131296267) share a suffix but sit 23 apart,
     * because sorting goes by the leading letters.
     */
    public static final int StrokeRipple = 2131296290;

    /**
     * TOP_END minus BOTTOM_END is 34 (2131296291 - 2131296257), and TOP_START minus BOTTOM_START
     * is also 34. That match only reflects how many fields sort between the pairs; it is not a
     * relation any line here states.
     */
    public static final int TOP_END = 2131296291;

    public static final int TOP_START = 2131296292;

    public static final int ThreeBounce = 2131296293;

    /**
     * Title and the lower-case title (2131298930) are separate fields 2636 apart. Java names are
     * case-sensitive, so either spelling compiles and yields its own number.
     */
    public static final int Title = 2131296294;

    public static final int WanderingCubes = 2131296295;

    /**
     * Wave is the last upper-case name. From abkey_batterylevel_name at 2131296297 onward every
     * name starts with a lower-case letter, since upper-case letters sort before lower-case ones
     * by character code.
     */
    public static final int Wave = 2131296296;

    public static final int abkey_batterylevel_name = 2131296297;

    /**
     * abkey_bind, abkey_bind_icon and abkey_bind_name hold 2131296298, 2131296299 and 2131296300.
     * The same base, _icon, _name pattern recurs for abkey_lookfor (2131296309 to 2131296311) and
     * abkey_update (2131296322 to 2131296324), because a name sorts before the longer names it
     * begins.
     */
    public static final int abkey_bind = 2131296298;

    public static final int abkey_bind_icon = 2131296299;

    public static final int abkey_bind_name = 2131296300;

    public static final int abkey_device_address_tv = 2131296301;

    public static final int abkey_device_list = 2131296302;

    public static final int abkey_firmwareversion_name = 2131296303;

    public static final int abkey_infos = 2131296304;

    public static final int abkey_isbind_name = 2131296305;

    public static final int abkey_list_divide_img = 2131296306;

    public static final int abkey_list_tips = 2131296307;

    /**
     * abkey_lock_anim takes 2131296308 between abkey_list_tips (2131296307) and abkey_lookfor
     * (2131296309). The order follows spelling only: "lis" before "loc" before "loo".
     */
    public static final int abkey_lock_anim = 2131296308;

    public static final int abkey_lookfor = 2131296309;

    public static final int abkey_lookfor_icon = 2131296310;

    public static final int abkey_lookfor_name = 2131296311;

    public static final int abkey_mac_tv = 2131296312;

    public static final int abkey_name = 2131296313;

    public static final int abkey_options = 2131296314;

    public static final int abkey_scan_progress = 2131296315;

    public static final int abkey_scan_switch = 2131296316;

    public static final int abkey_shell = 2131296317;

    public static final int abkey_sn_name = 2131296318;

    public static final int abkey_tf_capacity_name = 2131296319;

    /**
     * abkey_firmwareversion_name (2131296303) and abkey_tf_firmwareversion_name (2131296320)
     * differ only by the inserted tf_. So do abkey_sn_name (2131296318) and abkey_tf_sn_name
     * (2131296321). The two gaps, 17 and 3, show that no single offset maps one group onto the
     * other.
     */
    public static final int abkey_tf_firmwareversion_name = 2131296320;

    public static final int abkey_tf_sn_name = 2131296321;

    public static final int abkey_update = 2131296322;

    public static final int abkey_update_icon = 2131296323;

    public static final int abkey_update_name = 2131296324;

    /**
     * about_app_name (2131296325) and app_name (2131296499) are distinct fields 174 apart. The
     * about_ prefix makes the name sort, and so get its number, well before app_name.
     */
    public static final int about_app_name = 2131296325;

    public static final int about_app_version = 2131296326;

    public static final int about_asim = 2131296327;

    public static final int about_asim_txt = 2131296328;

    public static final int about_back_button = 2131296329;

    public static final int about_boxtalk = 2131296330;

    public static final int about_discord_button = 2131296331;

    public static final int about_github_button = 2131296332;

    public static final int about_tip_button = 2131296333;

    /**
     * The ac_ names hold 2131296334 through 2131296341 in a row. They are ordered by the word
     * after ac_ (again, agree, cancel, delete, refuse, request, server_id, title), not by any
     * sequence the words might suggest.
     */
    public static final int ac_again = 2131296334;

    public static final int ac_agree = 2131296335;

    public static final int ac_cancel = 2131296336;

    public static final int ac_delete = 2131296337;

    public static final int ac_refuse = 2131296338;

    public static final int ac_request = 2131296339;

    public static final int ac_server_id = 2131296340;

    public static final int ac_title = 2131296341;

    /**
     * accelerate (2131296342) and decelerate (2131296913) sit 571 apart. Each is an independent
     * value, and neither is computed from the other.
     */
    public static final int accelerate = 2131296342;

    /**
     * accept_btn (2131296343), btn_accept (2131296605), buttonAccept (2131296683) and mBtnAccept
     * (2131297813) are four separate fields with four numbers. A check against any one of them
     * matches only that spelling.
     */
    public static final int accept_btn = 2131296343;

    public static final int accessibility_action_clickable_span = 2131296344;

    /**
     * The accessibility_custom_action_ fields are ordered by the text of the suffix, not by its
     * number: _0, _1, _10 to _19, _2, _20 to _29, _3, _30, _31, _4 to _9. Adding 2 to this field's
     * 2131296345 therefore lands on accessibility_custom_action_10 (2131296347), not on _2.
     */
    public static final int accessibility_custom_action_0 = 2131296345;

    public static final int accessibility_custom_action_1 = 2131296346;

    /**
     * _10 takes 2131296347, directly after _1, because its second character '0' sorts before any
     * end of the name. _11 to _19 then follow it before _2 appears.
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

    /**
     * accessibility_custom_action_2 is 2131296357, twelve above _0: the ten fields _10 to _19 and
     * the field _1 all sort ahead of it.
     */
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

    /**
     * _31 has the largest index in the name but only 2131296370. The six fields _4 to _9
     * (2131296371 to 2131296376) all hold higher values.
     */
    public static final int accessibility_custom_action_31 = 2131296370;

    public static final int accessibility_custom_action_4 = 2131296371;

    public static final int accessibility_custom_action_5 = 2131296372;

    public static final int accessibility_custom_action_6 = 2131296373;

    public static final int accessibility_custom_action_7 = 2131296374;

    public static final int accessibility_custom_action_8 = 2131296375;

    /**
     * _9 closes the group at 2131296376, the highest of the 32 values from 2131296345. Any
     * index-to-id lookup has to name each field, because the numeric suffixes do not follow the
     * values.
     */
    public static final int accessibility_custom_action_9 = 2131296376;

    public static final int account = 2131296377;

    /**
     * accountInput (2131296378) sorts before account_id (2131296379) because 'I' (73) is below '_'
     * (95) in character code. An upper-case letter always sorts ahead of '_', and a lower-case one
     * after it, so the camel-case forms of a stem precede its underscore forms.
     */
    public static final int accountInput = 2131296378;

    public static final int account_id = 2131296379;

    public static final int account_layout = 2131296380;

    public static final int account_list = 2131296381;

    public static final int account_status = 2131296382;

    public static final int account_txt = 2131296383;

    /**
     * action0 (2131296384) precedes actionDown because the digit '0' (48) sorts below 'D' (68).
     */
    public static final int action0 = 2131296384;

    public static final int actionDown = 2131296385;

    /**
     * actionDownUp sits between actionDown (2131296385) and actionUp (2131296387) only because its
     * name extends actionDown. Its value, 2131296386, says nothing about combined events.
     */
    public static final int actionDownUp = 2131296386;

    public static final int actionUp = 2131296387;

    /**
     * action_bar and its longer forms fill 2131296388 to 2131296394 without a gap. Each suffix is
     * placed by spelling: activity_content, container, root, spinner, subtitle, title.
     */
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
     * action_layout_10pt (2131296399) to action_layout_16pt (2131296405) come before
     * action_layout_6pt (2131296406) to action_layout_9pt (2131296409), because '1' sorts before
     * '6'. A point size cannot be turned into an id by arithmetic: 6pt is above 16pt.
     */
    public static final int action_layout_10pt = 2131296399;

    public static final int action_layout_11pt = 2131296400;

    public static final int action_layout_12pt = 2131296401;

    public static final int action_layout_13pt = 2131296402;

    public static final int action_layout_14pt = 2131296403;

    public static final int action_layout_15pt = 2131296404;

    public static final int action_layout_16pt = 2131296405;

    /**
     * action_layout_6pt is 2131296406, seven above action_layout_10pt. Any code that picks an id
     * by point size needs an explicit mapping for each of the eleven sizes from 6 to 16.
     */
    public static final int action_layout_6pt = 2131296406;

    public static final int action_layout_7pt = 2131296407;

    public static final int action_layout_8pt = 2131296408;

    public static final int action_layout_9pt = 2131296409;

    public static final int action_menu_divider = 2131296410;

    public static final int action_menu_presenter = 2131296411;

    public static final int action_mode_bar = 2131296412;

    public static final int action_mode_bar_stub = 2131296413;

    public static final int action_mode_close_button = 2131296414;

    public static final int action_text = 2131296415;

    public static final int actions = 2131296416;

    public static final int activity_chooser_view_content = 2131296417;

    /**
     * add (2131296418) is followed by addButton and addStampTV before add_box (2131296421),
     * because capital letters sort ahead of '_'. The underscore forms of the stem then run on to
     * add_view at 2131296436.
     */
    public static final int add = 2131296418;

    public static final int addButton = 2131296419;

    public static final int addStampTV = 2131296420;

    public static final int add_box = 2131296421;

    /**
     * add_friend, add_friend_layout and add_friend_or_group take 2131296422 to 2131296424.
     * ll_add_friend (2131297690) carries the same words but a separate number.
     */
    public static final int add_friend = 2131296422;

    public static final int add_friend_layout = 2131296423;

    public static final int add_friend_or_group = 2131296424;

    public static final int add_img = 2131296425;

    public static final int add_layout = 2131296426;

    public static final int add_member = 2131296427;

    public static final int add_miyun_classify = 2131296428;

    /**
     * add_more_btn (2131296429) and chat_add_more_btn (2131296752) are distinct values, 323 apart.
     */
    public static final int add_more_btn = 2131296429;

    public static final int add_time = 2131296430;

    public static final int add_txt = 2131296431;

    public static final int add_user_cfm_btn = 2131296432;

    public static final int add_user_layout = 2131296433;

    public static final int add_user_tips_txt = 2131296434;

    public static final int add_user_txt = 2131296435;

    public static final int add_view = 2131296436;

    /**
     * The address_book_ names take nine consecutive values, 2131296437 to 2131296445.
     * address_is_select_view follows at 2131296446 because 'b' sorts before 'i'.
     */
    public static final int address_book_akeyid_layout = 2131296437;

    public static final int address_book_akeyid_txt = 2131296438;

    public static final int address_book_avatar = 2131296439;

    public static final int address_book_gender = 2131296440;

    public static final int address_book_listview = 2131296441;

    public static final int address_book_nickname_txt = 2131296442;

    public static final int address_book_remark_layout = 2131296443;

    public static final int address_book_remark_txt = 2131296444;

    public static final int address_book_tv = 2131296445;

    public static final int address_is_select_view = 2131296446;

    /**
     * adduser_btn (2131296447) sorts after every add_user_ field (2131296432 to 2131296435) and
     * after the address_ names, because '_' (95) < 'r' (114) < 'u' (117). The two spellings are
     * unrelated numbers.
     */
    public static final int adduser_btn = 2131296447;

    /**
     * adjust_height and adjust_width are the neighbours 2131296448 and 2131296449, ordered
     * alphabetically. Nothing here ties them to lock_height (2131297788) or lock_width
     * (2131297790).
     */
    public static final int adjust_height = 2131296448;

    public static final int adjust_width = 2131296449;

    public static final int agreement = 2131296450;

    /**
     * The ai_ fields run from ai_button at 2131296451 to ai_title at 2131296459 with no gap.
     * iv_ai_robot (2131297483) and reply_ai_layout (2131298375) share the fragment but sort, and
     * so get their numbers, elsewhere.
     */
    public static final int ai_button = 2131296451;

    public static final int ai_choose_icon = 2131296452;

    public static final int ai_close = 2131296453;

    public static final int ai_content = 2131296454;

    public static final int ai_content_layout = 2131296455;

    public static final int ai_img = 2131296456;

    public static final int ai_layout = 2131296457;

    public static final int ai_tag = 2131296458;

    public static final int ai_title = 2131296459;

    /**
     * akey_list_tips (2131296463) and abkey_list_tips (2131296307) differ by one letter in the
     * name and by 156 in value. Each is a separate field.
     */
    public static final int akey = 2131296460;

    public static final int akey_icon = 2131296461;

    public static final int akey_id_txt = 2131296462;

    public static final int akey_list_tips = 2131296463;

    public static final int akey_progress_dialog_progress_animation = 2131296464;

    public static final int akey_team = 2131296465;

    /**
     * alertTitle (2131296466) precedes alert_dialog_with_title_listview and
     * alert_dialog_with_title_title (2131296467, 2131296468) because 'T' sorts before '_'.
     */
    public static final int alertTitle = 2131296466;

    public static final int alert_dialog_with_title_listview = 2131296467;

    public static final int alert_dialog_with_title_title = 2131296468;

    public static final int aligned = 2131296469;

    /**
     * all takes 2131296470, then allStates, then all_msg_read_btn. Only then come the allow_ names
     * and alltime (2131296476), because 'S' < '_' < 'o' < 't' by character code.
     */
    public static final int all = 2131296470;

    public static final int allStates = 2131296471;

    public static final int all_msg_read_btn = 2131296472;

    public static final int allow_other_btn = 2131296473;

    public static final int allow_search_by_akey_id = 2131296474;

    public static final int allow_self_btn = 2131296475;

    public static final int alltime = 2131296476;

    /**
     * alphabeticTxt (2131296477) and alphabetic_txt (2131296479) differ only in case and an
     * underscore. alphabetic_divide_img (2131296478) falls between them because "_d" sorts before
     * "_t".
     */
    public static final int alphabeticTxt = 2131296477;

    public static final int alphabetic_divide_img = 2131296478;

    public static final int alphabetic_txt = 2131296479;

    public static final int amv_id = 2131296480;

    /**
     * anchored takes 2131296482; 2131296481 is skipped after amv_id at 2131296480.
     */
    public static final int anchored = 2131296482;

    public static final int anim_view = 2131296483;

    /**
     * animateToEnd (2131296485) and animateToStart (2131296486) follow anim_view (2131296483)
     * after a skipped 2131296484. animation comes next at 2131296487 because "animate" sorts
     * before "animati" ('e' below 'i').
     */
    public static final int animateToEnd = 2131296485;

    public static final int animateToStart = 2131296486;

    public static final int animation = 2131296487;

    /**
     * antiClockwise (2131296488) and counterclockwise (2131296880) are separate fields 392 apart,
     * and neither is derived from clockwise (2131296808). antiClockwise sorts before anticipate
     * (2131296489) only because 'C' is below 'c'.
     */
    public static final int antiClockwise = 2131296488;

    public static final int anticipate = 2131296489;

    public static final int app_bottom_indicator = 2131296490;

    public static final int app_lock = 2131296491;

    /**
     * app_lock_mode_now_text (2131296493) comes before app_lock_mode_text (2131296494) because 'n'
     * sorts before 't' at the first letter where the names differ.
     */
    public static final int app_lock_line = 2131296492;

    public static final int app_lock_mode_now_text = 2131296493;

    public static final int app_lock_mode_text = 2131296494;

    public static final int app_menu_clear_history = 2131296495;

    public static final int app_menu_github_button = 2131296496;

    public static final int app_menu_theme_button = 2131296497;

    public static final int app_menu_vibration_button = 2131296498;

    public static final int app_name = 2131296499;

    public static final int app_ver_txt = 2131296500;

    public static final int arc = 2131296501;

    public static final int area_list = 2131296502;

    public static final int arrow = 2131296503;

    public static final int article_desc = 2131296504;

    public static final int article_from = 2131296505;

    public static final int article_img = 2131296506;

    public static final int article_title = 2131296507;

    public static final int article_url = 2131296508;

    public static final int article_view = 2131296509;

    public static final int asConfigured = 2131296510;

    public static final int asim_id_layout = 2131296511;

    public static final int asim_name_tv = 2131296512;

    public static final int asimid_hint = 2131296513;

    public static final int async = 2131296514;

    public static final int attach_cap_view = 2131296515;

    public static final int attach_manage_img = 2131296516;

    public static final int attach_title = 2131296517;

    /**
     * atten_msg_img sorts before attention_msg_list ('_' is below 't'), giving 2131296518 and
     * 2131296519 even though the stems differ.
     */
    public static final int atten_msg_img = 2131296518;

    public static final int attention_msg_list = 2131296519;

    public static final int aukey_online_img = 2131296520;

    /**
     * auto, autoComplete, autoCompleteToEnd, autoCompleteToStart and autoView take 2131296521 to
     * 2131296525. ToEnd precedes ToStart by spelling alone, the same pattern seen in animateToEnd
     * and jumpToEnd.
     */
    public static final int auto = 2131296521;

    public static final int autoComplete = 2131296522;

    public static final int autoCompleteToEnd = 2131296523;

    public static final int autoCompleteToStart = 2131296524;

    public static final int autoView = 2131296525;

    /**
     * avatar_1 and avatar_2 are consecutive (2131296526, 2131296527). This is one of the few
     * numbered pairs where the name's digit and the value's step agree.
     */
    public static final int avatar_1 = 2131296526;

    public static final int avatar_2 = 2131296527;

    /**
     * avatar_img (2131296528) and avatar_imgview (2131296529) differ by one. Choosing the wrong
     * one yields a neighbouring but different id.
     */
    public static final int avatar_img = 2131296528;

    public static final int avatar_imgview = 2131296529;

    public static final int avatar_nick_layout = 2131296530;

    public static final int back = 2131296531;

    public static final int back_bottom = 2131296532;

    public static final int back_bottom_play = 2131296533;

    /**
     * back_btn (2131296534), btn_back (2131296608), layout_back (2131297622) and title_back
     * (2131298932) all put "back" in the name, but each holds its own number.
     */
    public static final int back_btn = 2131296534;

    public static final int back_layout = 2131296535;

    public static final int back_root = 2131296536;

    public static final int background = 2131296537;

    public static final int backnum = 2131296538;

    public static final int backspaceButton = 2131296539;

    public static final int bad = 2131296540;

    public static final int ban_img = 2131296541;

    public static final int barrier = 2131296542;

    public static final int baseline = 2131296543;

    public static final int beepSearch = 2131296544;

    public static final int beepSearch_bonchat = 2131296545;

    public static final int beep_choose_server_layout = 2131296546;

    public static final int beep_set_btn = 2131296547;

    /**
     * bestChoice takes 2131296550; the two values 2131296548 and 2131296549 are skipped after
     * beep_set_btn at 2131296547.
     */
    public static final int bestChoice = 2131296550;

    public static final int bg = 2131296551;

    public static final int big_image_view = 2131296552;

    /**
     * bind_phone_text (2131296553) sorts before binding_get_code_txt (2131296554) because '_' is
     * below 'i'.
     */
    public static final int bind_phone_text = 2131296553;

    public static final int binding_get_code_txt = 2131296554;

    public static final int binding_img = 2131296555;

    public static final int binding_phone_img = 2131296556;

    public static final int binding_phone_input_txt = 2131296557;

    public static final int binding_phone_layout = 2131296558;

    public static final int binding_phonenumber = 2131296559;

    /**
     * blackboard_layout (2131296560) and chat_msg_black_board_layout (2131296761) spell the word
     * differently, so a text search for one spelling misses the other. Their values are unrelated.
     */
    public static final int blackboard_layout = 2131296560;

    public static final int blackboard_switch_img = 2131296561;

    public static final int blocking = 2131296562;

    public static final int blue = 2131296563;

    public static final int bluetooth_layout = 2131296564;

    public static final int bluetooth_setting_mimo = 2131296565;

    public static final int bonchat_link_icon = 2131296566;

    public static final int bonchat_sent = 2131296567;

    public static final int book_frame = 2131296568;

    public static final int bot_btn = 2131296569;

    public static final int bot_icon = 2131296570;

    /**
     * both_month_week_view (2131296571), only_month_view (2131298195) and only_week_view
     * (2131298197) are three independent values. None is a combination of the others.
     */
    public static final int both_month_week_view = 2131296571;

    public static final int bottom = 2131296572;

    /**
     * bottomDivider and bottomLayout (2131296573, 2131296574) sit before bottom_bar because
     * upper-case letters sort ahead of '_'. As a result bottomLayout and bottom_layout
     * (2131296577) are 3 apart.
     */
    public static final int bottomDivider = 2131296573;

    public static final int bottomLayout = 2131296574;

    public static final int bottom_bar = 2131296575;

    public static final int bottom_btn = 2131296576;

    public static final int bottom_layout = 2131296577;

    public static final int bottom_line = 2131296578;

    public static final int bottom_select_view = 2131296579;

    public static final int bottom_timer_txt = 2131296580;

    /**
     * bounce takes 2131296582; 2131296581 is skipped after bottom_timer_txt (2131296580).
     */
    public static final int bounce = 2131296582;

    public static final int box_id = 2131296583;

    public static final int box_layout = 2131296584;

    public static final int box_name = 2131296585;

    public static final int box_off_line = 2131296586;

    /**
     * boxtalk_gone takes 2131296590. Three values, 2131296587 to 2131296589, are skipped after
     * box_off_line at 2131296586, the widest hole so far.
     */
    public static final int boxtalk_gone = 2131296590;

    public static final int browser = 2131296591;

    /**
     * brushTypeIndicator, brushTypeLayout and brushTypeTV are 2131296592 to 2131296594. The same
     * Indicator, Layout, TV triple appears for penType (2131298237 to 2131298239), pencilType
     * (2131298242 to 2131298244) and waterPenType (2131299425 to 2131299427). Within each triple
     * the step is 1, but the triples themselves sit far apart.
     */
    public static final int brushTypeIndicator = 2131296592;

    public static final int brushTypeLayout = 2131296593;

    public static final int brushTypeTV = 2131296594;

    /**
     * btn (2131296595) is followed by the camel-case btnAgree to btnServer (2131296596 to
     * 2131296600) and only then by btn_1, because 'A' to 'S' all sort before '_'.
     */
    public static final int btn = 2131296595;

    public static final int btnAgree = 2131296596;

    public static final int btnConfirmSend = 2131296597;

    /**
     * btnDeleteFriend (2131296598) holds a value of its own, separate from delete (2131296928) and
     * del_btn (2131296926).
     */
    public static final int btnDeleteFriend = 2131296598;

    /**
     * btnReject (2131296599), btn_reject (2131296648), mBtnReject (2131297817) and reject_btn
     * (2131298372) are four distinct values for similar names.
     */
    public static final int btnReject = 2131296599;

    public static final int btnServer = 2131296600;

    /**
     * btn_1, btn_2 and btn_3 are consecutive (2131296601 to 2131296603), so within this trio btn_1
     * + 1 and btn_1 + 2 do give btn_2 and btn_3.
     */
    public static final int btn_1 = 2131296601;

    public static final int btn_2 = 2131296602;

    public static final int btn_3 = 2131296603;

    /**
     * btn_Save (2131296604) sits right after btn_3 and before btn_accept, because 'S' (83) sorts
     * below 'a' (97). The lower-case btn_save is 2131296660, 56 higher.
     */
    public static final int btn_Save = 2131296604;

    public static final int btn_accept = 2131296605;

    public static final int btn_add = 2131296606;

    /**
     * btn_auto_logout_time (2131296607) and txt_auto_logout_time (2131299294) share a stem but
     * differ by 2687.
     */
    public static final int btn_auto_logout_time = 2131296607;

    public static final int btn_back = 2131296608;

    public static final int btn_block = 2131296609;

    /**
     * btn_call (2131296610) and call_btn (2131296701) swap the word order and get unrelated
     * numbers.
     */
    public static final int btn_call = 2131296610;

    /**
     * btn_cancel, btn_cancel_block and btn_cancel_right_line are 2131296611 to 2131296613.
     * btn_block (2131296609) sits just before btn_call, away from btn_cancel_block.
     */
    public static final int btn_cancel = 2131296611;

    public static final int btn_cancel_block = 2131296612;

    public static final int btn_cancel_right_line = 2131296613;

    /**
     * btn_chat (2131296614) and chat_btn (2131296753) are unrelated values, 139 apart.
     */
    public static final int btn_chat = 2131296614;

    public static final int btn_clear = 2131296615;

    public static final int btn_close_vote = 2131296616;

    public static final int btn_commit_apply = 2131296617;

    public static final int btn_copy = 2131296618;

    public static final int btn_custom_confirm = 2131296619;

    public static final int btn_deactivate = 2131296620;

    public static final int btn_delete_all = 2131296621;

    public static final int btn_do = 2131296622;

    public static final int btn_down_load_desktop = 2131296623;

    public static final int btn_download = 2131296624;

    public static final int btn_export_csv = 2131296625;

    public static final int btn_export_topic = 2131296626;

    public static final int btn_favorite = 2131296627;

    public static final int btn_hungup = 2131296628;

    public static final int btn_item_display = 2131296629;

    public static final int btn_launch_review = 2131296630;

    public static final int btn_launch_vote = 2131296631;

    /**
     * Each btn_left_ field sits exactly 19 below its btn_right_ twin. For example, btn_left_audio
     * is 2131296632 and btn_right_audio is 2131296651. The 19 holds for all nine pairs, from audio
     * to time_right, only because the same nineteen fields sort between the two runs.
     */
    public static final int btn_left_audio = 2131296632;

    public static final int btn_left_burn = 2131296633;

    public static final int btn_left_call = 2131296634;

    public static final int btn_left_file = 2131296635;

    public static final int btn_left_text = 2131296636;

    /**
     * btn_left_text_long_click_id (2131296637) lies between btn_left_text and btn_left_time
     * because "text_" sorts before "time".
     */
    public static final int btn_left_text_long_click_id = 2131296637;

    public static final int btn_left_time = 2131296638;

    public static final int btn_left_time_bottom = 2131296639;

    public static final int btn_left_time_right = 2131296640;

    public static final int btn_mute = 2131296641;

    public static final int btn_n = 2131296642;

    public static final int btn_new_broadcast = 2131296643;

    public static final int btn_p = 2131296644;

    public static final int btn_query = 2131296645;

    public static final int btn_recognise = 2131296646;

    public static final int btn_recommend = 2131296647;

    public static final int btn_reject = 2131296648;

    public static final int btn_review = 2131296649;

    public static final int btn_revoke = 2131296650;

    /**
     * btn_right_audio starts the right-hand run at 2131296651, 19 above btn_left_audio.
     * btn_right_time_right (2131296659) ends it, 19 above btn_left_time_right (2131296640).
     */
    public static final int btn_right_audio = 2131296651;

    public static final int btn_right_burn = 2131296652;

    public static final int btn_right_call = 2131296653;

    public static final int btn_right_file = 2131296654;

    public static final int btn_right_text = 2131296655;

    public static final int btn_right_text_long_click_id = 2131296656;

    public static final int btn_right_time = 2131296657;

    public static final int btn_right_time_bottom = 2131296658;

    public static final int btn_right_time_right = 2131296659;

    /**
     * btn_save, btn_save_bp and btn_save_only are 2131296660 to 2131296662. save_btn (2131298501)
     * is unrelated to all three.
     */
    public static final int btn_save = 2131296660;

    public static final int btn_save_bp = 2131296661;

    public static final int btn_save_only = 2131296662;

    /**
     * btn_send (2131296663), sendBtn (2131298597) and mBtnSend (2131297819) are distinct values
     * for similar names.
     */
    public static final int btn_send = 2131296663;

    public static final int btn_send_sms = 2131296664;

    public static final int btn_setting_right_line = 2131296665;

    /**
     * btn_share (2131296666) and share (2131298646) differ by 1980.
     */
    public static final int btn_share = 2131296666;

    public static final int btn_stick = 2131296667;

    public static final int btn_top_line = 2131296668;

    public static final int btn_transmit = 2131296669;

    public static final int btn_transmit_feedback = 2131296670;

    public static final int btn_unfollow = 2131296671;

    public static final int btn_unstable = 2131296672;

    public static final int btn_unstable_gray = 2131296673;

    public static final int btn_update = 2131296674;

    /**
     * btn_video, btn_video_call and btn_voip are 2131296675 to 2131296677. video_call (2131299369)
     * is a separate field 2693 above btn_video_call.
     */
    public static final int btn_video = 2131296675;

    public static final int btn_video_call = 2131296676;

    public static final int btn_voip = 2131296677;

    public static final int btn_vote = 2131296678;

    public static final int btn_x = 2131296679;

    public static final int bulk_view = 2131296680;

    public static final int burn_image = 2131296681;

    public static final int burn_msg_layout = 2131296682;

    public static final int buttonAccept = 2131296683;

    public static final int buttonHangup = 2131296684;

    public static final int buttonLayout = 2131296685;

    public static final int buttonPanel = 2131296686;

    /**
     * button_confirm (2131296687), confirm_btn (2131296836), confirm_button (2131296837) and
     * mBtnConfirm (2131297814) are four distinct values.
     */
    public static final int button_confirm = 2131296687;

    /**
     * button_loudspeaker and its _img and _txt forms are 2131296688 to 2131296690, and button_mute
     * with its _img and _txt forms is 2131296691 to 2131296693. Each mute id is 3 above the
     * matching loudspeaker id, because the two triples are adjacent.
     */
    public static final int button_loudspeaker = 2131296688;

    public static final int button_loudspeaker_img = 2131296689;

    public static final int button_loudspeaker_txt = 2131296690;

    public static final int button_mute = 2131296691;

    public static final int button_mute_img = 2131296692;

    public static final int button_mute_txt = 2131296693;

    public static final int buy_boxtalk = 2131296694;

    public static final int calendarView = 2131296695;

    /**
     * calendar_last_month (2131296696) precedes calendar_next_month (2131296697) only by alphabet
     * ('l' before 'n').
     */
    public static final int calendar_last_month = 2131296696;

    public static final int calendar_next_month = 2131296697;

    public static final int calendar_time_text = 2131296698;

    /**
     * callMeasure takes 2131296700; 2131296699 is skipped after calendar_time_text (2131296698).
     */
    public static final int callMeasure = 2131296700;

    public static final int call_btn = 2131296701;

    public static final int call_screen_layout = 2131296702;

    public static final int call_status_txt = 2131296703;

    public static final int called_layout = 2131296704;

    public static final int caller_avatar = 2131296705;

    public static final int calling_cancel_btn = 2131296706;

    /**
     * cancel (2131296707) is followed by cancelIV and then the cancel_ names up to cancel_view
     * (2131296717). The group holds eleven consecutive values, with no gap.
     */
    public static final int cancel = 2131296707;

    public static final int cancelIV = 2131296708;

    public static final int cancel_action = 2131296709;

    /**
     * cancel_btn (2131296710) and cancel_button (2131296711) differ by one and are easy to
     * confuse. btn_cancel (2131296611) and tv_cancel (2131299089) are further spellings with their
     * own values.
     */
    public static final int cancel_btn = 2131296710;

    public static final int cancel_button = 2131296711;

    public static final int cancel_img = 2131296712;

    public static final int cancel_play_txt = 2131296713;

    public static final int cancel_switch = 2131296714;

    public static final int cancel_switch_play = 2131296715;

    /**
     * cancel_t (2131296716), confirm_t (2131296838) and title_t (2131298944) share the _t ending
     * but lie far apart.
     */
    public static final int cancel_t = 2131296716;

    public static final int cancel_view = 2131296717;

    public static final int cancellation = 2131296718;

    public static final int cancellation_btn = 2131296719;

    public static final int cancletitlemenu = 2131296720;

    public static final int cant_select = 2131296721;

    public static final int capture_container = 2131296722;

    public static final int capture_crop_view = 2131296723;

    public static final int capture_mask_bottom = 2131296724;

    /**
     * The four capture_mask_ fields run bottom, left, right, top (2131296724 to 2131296727). That
     * is alphabetical order, not the order of any side around a frame.
     */
    public static final int capture_mask_left = 2131296725;

    public static final int capture_mask_right = 2131296726;

    public static final int capture_mask_top = 2131296727;

    public static final int capture_preview = 2131296728;

    public static final int capture_scan_line = 2131296729;

    public static final int card_btn = 2131296730;

    public static final int card_layout = 2131296731;

    public static final int card_type_txt = 2131296732;

    public static final int card_view = 2131296733;

    public static final int carryVelocity = 2131296734;

    public static final int catalog = 2131296735;

    public static final int cb_photo_lpsi = 2131296736;

    /**
     * center (2131296737), center3, center4, centerCrop and centerInside (2131296741) follow in
     * that order, because the digits '3' and '4' sort before 'C' and 'I'.
     */
    public static final int center = 2131296737;

    public static final int center3 = 2131296738;

    public static final int center4 = 2131296739;

    public static final int centerCrop = 2131296740;

    public static final int centerInside = 2131296741;

    /**
     * chain takes 2131296744 after centerInside (2131296741); the two values 2131296742 and
     * 2131296743 are skipped. chain2 follows at 2131296745.
     */
    public static final int chain = 2131296744;

    public static final int chain2 = 2131296745;

    public static final int changeAccount = 2131296746;

    /**
     * change_layout takes 2131296748; 2131296747 is skipped after changeAccount (2131296746).
     */
    public static final int change_layout = 2131296748;

    public static final int change_server = 2131296749;

    public static final int change_sign_method = 2131296750;

    public static final int change_switch = 2131296751;

    public static final int chat_add_more_btn = 2131296752;

    public static final int chat_btn = 2131296753;

    public static final int chat_close = 2131296754;

    public static final int chat_content = 2131296755;

    public static final int chat_emoji_btn = 2131296756;

    public static final int chat_input_layout = 2131296757;

    public static final int chat_layout = 2131296758;

    public static final int chat_list = 2131296759;

    public static final int chat_msg_banned_layout = 2131296760;

    public static final int chat_msg_black_board_layout = 2131296761;

    public static final int chat_normal_sendbtn = 2131296762;

    public static final int chat_set_txt = 2131296763;

    public static final int chat_voice_btn = 2131296764;

    /**
     * check (2131296765) is followed by checkDetailsTV and the check_ names before checkbox.
     * check_privacy_b (2131296769) precedes checkbox (2131296770) because '_' (95) sorts below 'b'
     * (98).
     */
    public static final int check = 2131296765;

    public static final int checkDetailsTV = 2131296766;

    public static final int check_btn = 2131296767;

    public static final int check_privacy = 2131296768;

    public static final int check_privacy_b = 2131296769;

    public static final int checkbox = 2131296770;

    public static final int checkbox_img = 2131296771;

    /**
     * checked (2131296772) and unchecked (2131299311) are independent values 2539 apart. Neither
     * is derived from the other.
     */
    public static final int checked = 2131296772;

    /**
     * chip (2131296773), chip1 to chip3 (2131296774 to 2131296776) and chip_group (2131296777) run
     * without a gap. Digits sort before '_', so chip_group comes last.
     */
    public static final int chip = 2131296773;

    public static final int chip1 = 2131296774;

    public static final int chip2 = 2131296775;

    public static final int chip3 = 2131296776;

    public static final int chip_group = 2131296777;

    public static final int choose = 2131296778;

    public static final int choose_enterprise_history = 2131296779;

    public static final int choose_enterprise_layout = 2131296780;

    public static final int choose_enterprise_scan = 2131296781;

    public static final int choose_icon = 2131296782;

    public static final int choose_layout = 2131296783;

    public static final int choose_organization_layout = 2131296784;

    public static final int choose_other_box = 2131296785;

    public static final int choose_server = 2131296786;

    public static final int choose_style = 2131296787;

    /**
     * chose_lan (2131296788) sorts after every choose_ name because 's' follows 'o' at the fourth
     * letter. It is a field in its own right.
     */
    public static final int chose_lan = 2131296788;

    public static final int chronometer = 2131296789;

    /**
     * circleImageView, circle_center, circle_progress and circles take 2131296790 to 2131296793.
     * circles comes last because 's' sorts above both 'I' and '_'.
     */
    public static final int circleImageView = 2131296790;

    public static final int circle_center = 2131296791;

    public static final int circle_progress = 2131296792;

    public static final int circles = 2131296793;

    public static final int citis_list = 2131296794;

    public static final int cl_policy = 2131296795;

    public static final int clean_cache = 2131296796;

    /**
     * clear (2131296797) leads clearButton, clearIV, clearSignature and clearStampTV before the
     * clear_ names. So clearSignature (2131296800) and saveSignature (2131298500) are 1700 apart.
     */
    public static final int clear = 2131296797;

    public static final int clearButton = 2131296798;

    public static final int clearIV = 2131296799;

    public static final int clearSignature = 2131296800;

    public static final int clearStampTV = 2131296801;

    public static final int clear_date_btn = 2131296802;

    public static final int clear_msg_btn = 2131296803;

    public static final int clear_notify_btn = 2131296804;

    public static final int clear_text = 2131296805;

    /**
     * clockwise takes 2131296808. Two values, 2131296806 and 2131296807, are skipped after
     * clear_text (2131296805).
     */
    public static final int clockwise = 2131296808;

    /**
     * close, closePanel and closest are 2131296809 to 2131296811. closest follows closePanel
     * because 'P' sorts below 's'.
     */
    public static final int close = 2131296809;

    public static final int closePanel = 2131296810;

    public static final int closest = 2131296811;

    public static final int code = 2131296812;

    /**
     * codeInput (2131296813) and code_Input (2131296814) differ only by an underscore, yet they
     * are separate fields with adjacent values. A check against one does not match the other.
     */
    public static final int codeInput = 2131296813;

    public static final int code_Input = 2131296814;

    public static final int code_bg = 2131296815;

    public static final int code_hint = 2131296816;

    public static final int code_img = 2131296817;

    public static final int code_layout = 2131296818;

    public static final int code_wrong_hint = 2131296819;

    /**
     * collapsed takes 2131296821 after a skipped 2131296820. expanded is the independent value
     * 2131297106.
     */
    public static final int collapsed = 2131296821;

    /**
     * column (2131296822) and column_reverse (2131296823) are adjacent, just as row (2131298471)
     * and row_reverse (2131298473) are two apart with row_index_key between them.
     */
    public static final int column = 2131296822;

    public static final int column_reverse = 2131296823;

    public static final int common_msg_recepits_toggle_btn = 2131296824;

    /**
     * complain, complain_one and complain_two are 2131296825 to 2131296827. Here the word order
     * "one" before "two" happens to match the alphabet.
     */
    public static final int complain = 2131296825;

    public static final int complain_one = 2131296826;

    public static final int complain_two = 2131296827;

    public static final int compress = 2131296828;

    /**
     * conf_gone_view (2131296829) sorts before the conference_ names (2131296830 to 2131296833)
     * because '_' is below 'e'.
     */
    public static final int conf_gone_view = 2131296829;

    public static final int conference_bar_layout = 2131296830;

    public static final int conference_hangup = 2131296831;

    public static final int conference_member = 2131296832;

    public static final int conference_set_layout = 2131296833;

    public static final int confirm = 2131296834;

    public static final int confirmInput = 2131296835;

    public static final int confirm_btn = 2131296836;

    public static final int confirm_button = 2131296837;

    public static final int confirm_t = 2131296838;

    public static final int constraint = 2131296839;

    /**
     * constraintLayout2 and constraintLayout3 are 2131296840 and 2131296841.
     */
    public static final int constraintLayout2 = 2131296840;

    public static final int constraintLayout3 = 2131296841;

    /**
     * The contact_ names fill 2131296842 to 2131296852. contacts_list follows at 2131296853
     * because 's' sorts after '_'.
     */
    public static final int contact_avatar_img = 2131296842;

    public static final int contact_btn = 2131296843;

    public static final int contact_feedback = 2131296844;

    public static final int contact_feedback_layout = 2131296845;

    public static final int contact_head_img = 2131296846;

    public static final int contact_list_item_arrow = 2131296847;

    public static final int contact_name_org = 2131296848;

    public static final int contact_name_txt = 2131296849;

    public static final int contact_or_bot_layout = 2131296850;

    public static final int contact_remark_txt = 2131296851;

    public static final int contact_with_org_layout = 2131296852;

    public static final int contacts_list = 2131296853;

    public static final int contacts_notice_paopao_img = 2131296854;

    public static final int container = 2131296855;

    /**
     * content (2131296856), content1, content2, contentInput, contentPanel and contentView
     * (2131296861) precede content_currency (2131296862). Digits and capitals sort before '_'.
     */
    public static final int content = 2131296856;

    public static final int content1 = 2131296857;

    public static final int content2 = 2131296858;

    public static final int contentInput = 2131296859;

    public static final int contentPanel = 2131296860;

    public static final int contentView = 2131296861;

    public static final int content_currency = 2131296862;

    public static final int content_layout = 2131296863;

    public static final int content_list = 2131296864;

    public static final int content_title = 2131296865;

    public static final int content_translate_error_layout = 2131296866;

    public static final int content_translate_error_txt = 2131296867;

    public static final int content_translate_layout = 2131296868;

    public static final int content_translate_txt = 2131296869;

    public static final int contiguous = 2131296870;

    public static final int continuousVelocity = 2131296871;

    public static final int controls_shadow = 2131296872;

    public static final int controls_wrapper = 2131296873;

    public static final int coordinator = 2131296874;

    public static final int copy_group = 2131296875;

    /**
     * cos (2131296876) and cosinusButton (2131296877) are adjacent but separate values. sin
     * (2131298701) and sinusButton (2131298708) are 7 apart.
     */
    public static final int cos = 2131296876;

    public static final int cosinusButton = 2131296877;

    /**
     * count (2131296878) and count_title (2131296879) sit before counterclockwise (2131296880)
     * because '_' sorts below 'e'.
     */
    public static final int count = 2131296878;

    public static final int count_title = 2131296879;

    public static final int counterclockwise = 2131296880;

    /**
     * countryCodeTV (2131296881) and country_code (2131296884) differ in case and underscore, and
     * are 3 apart.
     */
    public static final int countryCodeTV = 2131296881;

    public static final int countryList = 2131296882;

    public static final int country_catalog = 2131296883;

    public static final int country_code = 2131296884;

    public static final int country_code_layout = 2131296885;

    public static final int country_code_name = 2131296886;

    public static final int country_current_text = 2131296887;

    public static final int country_layout = 2131296888;

    public static final int country_name = 2131296889;

    public static final int country_name_txt = 2131296890;

    public static final int country_number = 2131296891;

    public static final int country_relative_layout = 2131296892;

    public static final int country_text = 2131296893;

    public static final int couponTV = 2131296894;

    /**
     * currency (2131296895) and content_currency (2131296862) are separate values 33 apart.
     */
    public static final int currency = 2131296895;

    public static final int currentState = 2131296896;

    public static final int current_server_id = 2131296897;

    public static final int current_session = 2131296898;

    public static final int current_title = 2131296899;

    /**
     * custom, customPanel and custom_phone are 2131296900 to 2131296902.
     */
    public static final int custom = 2131296900;

    public static final int customPanel = 2131296901;

    public static final int custom_phone = 2131296902;

    public static final int cut = 2131296903;

    public static final int cv_invite_code = 2131296904;

    /**
     * dark (2131296905) and light (2131297658) are independent values. Neither is an offset of the
     * other.
     */
    public static final int dark = 2131296905;

    /**
     * dateTV (2131296906) and tv_date (2131299112) are separate fields 2206 apart.
     */
    public static final int dateTV = 2131296906;

    public static final int date_picker_actions = 2131296907;

    public static final int day_text = 2131296908;

    public static final int deactivate_layout = 2131296909;

    public static final int debug_back = 2131296910;

    public static final int debug_head = 2131296911;

    public static final int debug_text = 2131296912;

    /**
     * decelerate (2131296913) and decelerateAndComplete (2131296914) are adjacent.
     */
    public static final int decelerate = 2131296913;

    public static final int decelerateAndComplete = 2131296914;

    /**
     * decode, decode_failed and decode_succeeded are 2131296915 to 2131296917. The failed form
     * precedes the succeeded form by alphabet alone.
     */
    public static final int decode = 2131296915;

    public static final int decode_failed = 2131296916;

    public static final int decode_succeeded = 2131296917;

    public static final int decor_content_parent = 2131296918;

    public static final int default_activity_button = 2131296919;

    public static final int default_mode = 2131296920;

    public static final int default_show = 2131296921;

    public static final int default_view = 2131296922;

    public static final int degreeButton = 2131296923;

    public static final int degreeTextView = 2131296924;

    /**
     * del_all_desktop_session, del_btn and del_session_all_msg_btn (2131296925 to 2131296927)
     * precede delete (2131296928), because "del_" sorts below "dele".
     */
    public static final int del_all_desktop_session = 2131296925;

    public static final int del_btn = 2131296926;

    public static final int del_session_all_msg_btn = 2131296927;

    /**
     * delete, deleteIV, delete_all_message and delete_emoji_btn are 2131296928 to 2131296931.
     * destroy_group_all_messages (2131296945) is a separate value.
     */
    public static final int delete = 2131296928;

    public static final int deleteIV = 2131296929;

    public static final int delete_all_message = 2131296930;

    public static final int delete_emoji_btn = 2131296931;

    public static final int deliver = 2131296932;

    public static final int deltaRelative = 2131296933;

    public static final int department_txt = 2131296934;

    /**
     * design_bottom_sheet takes 2131296936; 2131296935 is skipped after department_txt
     * (2131296934).
     */
    public static final int design_bottom_sheet = 2131296936;

    public static final int design_menu_item_action_area = 2131296937;

    public static final int design_menu_item_action_area_stub = 2131296938;

    public static final int design_menu_item_text = 2131296939;

    public static final int design_navigation_view = 2131296940;

    public static final int desktop_alert = 2131296941;

    public static final int desktop_hint = 2131296942;

    public static final int desktop_session_listview = 2131296943;

    public static final int destroy_btn = 2131296944;

    public static final int destroy_group_all_messages = 2131296945;

    public static final int destroy_group_all_msg_btn = 2131296946;

    public static final int detailsLayout = 2131296947;

    public static final int detailsRV = 2131296948;

    /**
     * device_name (2131296953) and mDeviceName (2131297826) are separate values 873 apart.
     */
    public static final int device_avatar_img = 2131296949;

    public static final int device_identity = 2131296950;

    public static final int device_ip = 2131296951;

    public static final int device_list = 2131296952;

    public static final int device_name = 2131296953;

    public static final int device_name_txt = 2131296954;

    public static final int device_rssi_img = 2131296955;

    public static final int device_sn_txt = 2131296956;

    public static final int device_time = 2131296957;

    public static final int device_type = 2131296958;

    public static final int device_version = 2131296959;

    public static final int devideButton = 2131296960;

    public static final int devideBy100Button = 2131296961;

    /**
     * dialog_btn1 to dialog_btn3 are consecutive (2131296962 to 2131296964). dialog_button and
     * dialog_buttons follow at 2131296965 and 2131296966.
     */
    public static final int dialog_btn1 = 2131296962;

    public static final int dialog_btn2 = 2131296963;

    public static final int dialog_btn3 = 2131296964;

    public static final int dialog_button = 2131296965;

    public static final int dialog_buttons = 2131296966;

    public static final int dialog_content = 2131296967;

    public static final int dialog_edit = 2131296968;

    public static final int dialog_img = 2131296969;

    public static final int dialog_list = 2131296970;

    public static final int dialog_progress = 2131296971;

    /**
     * dialog_title (2131296972) and dialog_titles (2131296973) differ only by a trailing s, and by
     * one in value.
     */
    public static final int dialog_title = 2131296972;

    public static final int dialog_titles = 2131296973;

    public static final int dialog_total = 2131296974;

    public static final int dialog_with_single_tip = 2131296975;

    public static final int dialog_with_title_content = 2131296976;

    /**
     * disabled takes 2131296983. Six values, 2131296977 to 2131296982, are skipped after
     * dialog_with_title_content (2131296976), the widest hole in the class.
     */
    public static final int disabled = 2131296983;

    public static final int discover_ip = 2131296984;

    public static final int disjoint = 2131296985;

    /**
     * displayHideSwitch, displayHideSwitchC and displayHideSwitchS are 2131296986 to 2131296988.
     * display_hide_switch (2131296990) is a separate field two steps beyond, past
     * display_for_time.
     */
    public static final int displayHideSwitch = 2131296986;

    public static final int displayHideSwitchC = 2131296987;

    public static final int displayHideSwitchS = 2131296988;

    public static final int display_for_time = 2131296989;

    public static final int display_hide_switch = 2131296990;

    public static final int display_name_txt = 2131296991;

    /**
     * divider (2131296992) and divider1 (2131296993) are adjacent values.
     */
    public static final int divider = 2131296992;

    public static final int divider1 = 2131296993;

    public static final int divider_id_no = 2131296994;

    public static final int divider_phone = 2131296995;

    public static final int do_layout = 2131296996;

    public static final int docNameText = 2131296997;

    public static final int down = 2131296998;

    /**
     * download_progress (2131296999) and right_download_progress (2131298411) are distinct. The
     * _layout and _txt forms of download_progress take 2131297000 and 2131297001.
     */
    public static final int download_progress = 2131296999;

    public static final int download_progress_layout = 2131297000;

    public static final int download_progress_txt = 2131297001;

    public static final int download_title = 2131297002;

    /**
     * The eight drag fields take 2131297003 to 2131297010 in alphabetical order: Anticlockwise,
     * Clockwise, Down, End, Left, Right, Start, Up. Opposite directions are not paired by value.
     */
    public static final int dragAnticlockwise = 2131297003;

    public static final int dragClockwise = 2131297004;

    public static final int dragDown = 2131297005;

    public static final int dragEnd = 2131297006;

    public static final int dragLeft = 2131297007;

    public static final int dragRight = 2131297008;

    public static final int dragStart = 2131297009;

    public static final int dragUp = 2131297010;

    /**
     * dropdown_editable, dropdown_menu and dropdown_noneditable are 2131297011 to 2131297013. The
     * edittext_dropdown_ forms are 2131297034 and 2131297035, 23 and 22 above.
     */
    public static final int dropdown_editable = 2131297011;

    public static final int dropdown_menu = 2131297012;

    public static final int dropdown_noneditable = 2131297013;

    public static final int duration_layout = 2131297014;

    public static final int duration_txt = 2131297015;

    public static final int duty_txt = 2131297016;

    /**
     * eButton (2131297017) precedes easeIn because 'B' (66) sorts below 'a' (97).
     */
    public static final int eButton = 2131297017;

    /**
     * easeIn, easeInOut and easeOut are 2131297018 to 2131297020. easeInOut falls between the
     * other two because it extends easeIn.
     */
    public static final int easeIn = 2131297018;

    public static final int easeInOut = 2131297019;

    public static final int easeOut = 2131297020;

    /**
     * east (2131297021), north (2131298157), south (2131298739) and west (2131299433) are spread
     * across the class by name. No fixed step links the four compass fields.
     */
    public static final int east = 2131297021;

    public static final int edit_btn = 2131297022;

    public static final int edit_delete_icon = 2131297023;

    public static final int edit_enterprise_name = 2131297024;

    public static final int edit_introduce = 2131297025;

    public static final int edit_query = 2131297026;

    public static final int edit_server_id = 2131297027;

    /**
     * edittext1 to edittext6 are consecutive (2131297028 to 2131297033), so edittext1 + n gives
     * edittextN for n from 0 to 5.
     */
    public static final int edittext1 = 2131297028;

    public static final int edittext2 = 2131297029;

    public static final int edittext3 = 2131297030;

    public static final int edittext4 = 2131297031;

    public static final int edittext5 = 2131297032;

    public static final int edittext6 = 2131297033;

    public static final int edittext_dropdown_editable = 2131297034;

    public static final int edittext_dropdown_noneditable = 2131297035;

    /**
     * eight (2131297036) and eightButton (2131297037) differ by one. The same word-then-Button
     * step of 1 holds for five, four, seven, six, three, two and zero.
     */
    public static final int eight = 2131297036;

    public static final int eightButton = 2131297037;

    public static final int elastic = 2131297038;

    /**
     * email_layout, email_text and email_txt are 2131297039 to 2131297041. email_text and
     * email_txt differ by one letter and one value.
     */
    public static final int email_layout = 2131297039;

    public static final int email_text = 2131297040;

    public static final int email_txt = 2131297041;

    public static final int emoji_tab_layout = 2131297042;

    public static final int emoticon_set = 2131297043;

    /**
     * emptyScientistMode1 and emptyScientistMode2 are 2131297044 and 2131297045. scientistModeRow2
     * and scientistModeRow3 are 2131298510 and 2131298511.
     */
    public static final int emptyScientistMode1 = 2131297044;

    public static final int emptyScientistMode2 = 2131297045;

    public static final int empty_area = 2131297046;

    public static final int empty_hint_tv = 2131297047;

    public static final int empty_search_result_layout = 2131297048;

    /**
     * empty_view (2131297049) and mEmptyView (2131297837) are unrelated values.
     */
    public static final int empty_view = 2131297049;

    /**
     * encrypted_phone_input_et and encrypted_phone_tv (2131297050, 2131297051) mirror
     * reg_phone_input_et and reg_phone_tv (2131298369, 2131298370), 1319 higher in both pairs.
     */
    public static final int encrypted_phone_input_et = 2131297050;

    public static final int encrypted_phone_tv = 2131297051;

    /**
     * end, endTime, endToStart and end_padder are 2131297052 to 2131297055. start (2131298763) and
     * startToEnd (2131298766) are unrelated to them by any offset.
     */
    public static final int end = 2131297052;

    public static final int endTime = 2131297053;

    public static final int endToStart = 2131297054;

    public static final int end_padder = 2131297055;

    /**
     * ensureBtn (2131297056) and sureBtn (2131298794) are separate fields 1738 apart.
     */
    public static final int ensureBtn = 2131297056;

    public static final int ensureSearch = 2131297057;

    public static final int ensure_btn_layout = 2131297058;

    public static final int ensure_choose_org = 2131297059;

    public static final int ensure_reset_psd_btn = 2131297060;

    public static final int ent_name = 2131297061;

    public static final int enterprise_address_book_navigation_tab_layout = 2131297062;

    /**
     * enterprise_content takes 2131297065. Two values, 2131297063 and 2131297064, are skipped
     * after enterprise_address_book_navigation_tab_layout (2131297062).
     */
    public static final int enterprise_content = 2131297065;

    public static final int enterprise_id = 2131297066;

    public static final int enterprise_layout = 2131297067;

    public static final int equalsButton = 2131297068;

    /**
     * errorCode (2131297069) and error_code (2131297073) are 4 apart; errorPhone (2131297070) and
     * error_phone (2131297079) are 9 apart. All camel-case error fields precede the underscore
     * ones.
     */
    public static final int errorCode = 2131297069;

    public static final int errorPhone = 2131297070;

    public static final int errorStateHint = 2131297071;

    public static final int error_account = 2131297072;

    public static final int error_code = 2131297073;

    public static final int error_code_phone = 2131297074;

    public static final int error_hint = 2131297075;

    public static final int error_info = 2131297076;

    public static final int error_name = 2131297077;

    public static final int error_net_view = 2131297078;

    public static final int error_phone = 2131297079;

    public static final int error_pwd = 2131297080;

    public static final int error_sys_notify_view = 2131297081;

    public static final int et = 2131297082;

    public static final int et_custom = 2131297083;

    /**
     * et_expandable_text (2131297084) and expandable_text (2131297105) are distinct values 21
     * apart.
     */
    public static final int et_expandable_text = 2131297084;

    public static final int et_id_no = 2131297085;

    public static final int et_name = 2131297086;

    public static final int et_org_name = 2131297087;

    public static final int et_phone = 2131297088;

    public static final int et_pin = 2131297089;

    public static final int et_pwd = 2131297090;

    public static final int et_remark = 2131297091;

    public static final int et_review_subject = 2131297092;

    public static final int et_search = 2131297093;

    public static final int et_signature = 2131297094;

    public static final int et_sms_code = 2131297095;

    public static final int et_vote_subject = 2131297096;

    public static final int ev_review_feedback = 2131297097;

    public static final int ev_vote_feedback = 2131297098;

    /**
     * exitButton (2131297099) and exit_group_btn (2131297100) are adjacent. expand follows at
     * 2131297102 after a skipped 2131297101.
     */
    public static final int exitButton = 2131297099;

    public static final int exit_group_btn = 2131297100;

    public static final int expand = 2131297102;

    public static final int expand_activities_button = 2131297103;

    public static final int expand_collapse = 2131297104;

    public static final int expandable_text = 2131297105;

    /**
     * expanded (2131297106) and expanded_menu (2131297107) are adjacent. collapsed (2131296821) is
     * not a fixed offset from them.
     */
    public static final int expanded = 2131297106;

    public static final int expanded_menu = 2131297107;

    /**
     * expenseTV (2131297108) and incomeTV (2131297423) are unrelated values.
     */
    public static final int expenseTV = 2131297108;

    public static final int exponentButton = 2131297109;

    public static final int exportTV = 2131297110;

    public static final int factorialButton = 2131297111;

    public static final int fade = 2131297112;

    /**
     * fakeBar (2131297113) and iv_fake_bar (2131297511) are distinct fields 398 apart.
     */
    public static final int fakeBar = 2131297113;

    public static final int fast_down = 2131297114;

    public static final int fast_down_icon = 2131297115;

    public static final int fast_down_num = 2131297116;

    public static final int father_layout = 2131297117;

    public static final int fcm_tip_close_button = 2131297118;

    public static final int fcm_tip_text = 2131297119;

    public static final int fcm_tips = 2131297120;

    public static final int fcm_tips_btn = 2131297121;

    public static final int feature_introduce_txt = 2131297122;

    public static final int feedback = 2131297123;

    public static final int feedback_asim_txt = 2131297124;

    public static final int feedback_close = 2131297125;

    public static final int feedback_layout = 2131297126;

    public static final int feedback_layout_akey = 2131297127;

    public static final int feedback_layout_status = 2131297128;

    public static final int feedback_layout_status_icon = 2131297129;

    public static final int feedback_paopao_txt = 2131297130;

    public static final int feedback_title = 2131297131;

    public static final int feedback_waring_view = 2131297132;

    /**
     * female (2131297133) and male (2131297946) are independent. gender_radio_female and
     * gender_radio_male (2131297218, 2131297220) form another pair, with gender_radio_grp between
     * them.
     */
    public static final int female = 2131297133;

    public static final int file = 2131297134;

    /**
     * fileName (2131297135) and file_name (2131297149) are 14 apart. tv_file_name (2131299129) and
     * tvFileName (2131299012) add two more distinct values for the same words.
     */
    public static final int fileName = 2131297135;

    public static final int file_bottom_view = 2131297136;

    public static final int file_btn = 2131297137;

    public static final int file_btn_layout = 2131297138;

    public static final int file_content = 2131297139;

    public static final int file_download_btn = 2131297140;

    public static final int file_download_layout = 2131297141;

    public static final int file_download_state = 2131297142;

    public static final int file_from = 2131297143;

    public static final int file_icon = 2131297144;

    public static final int file_icon_img = 2131297145;

    public static final int file_items = 2131297146;

    public static final int file_layout = 2131297147;

    public static final int file_listview = 2131297148;

    public static final int file_name = 2131297149;

    public static final int file_name_txt = 2131297150;

    public static final int file_open_btn = 2131297151;

    public static final int file_path_title = 2131297152;

    public static final int file_save_btn = 2131297153;

    public static final int file_show = 2131297154;

    public static final int file_size = 2131297155;

    public static final int file_size_txt = 2131297156;

    public static final int file_stop_download_icon = 2131297157;

    public static final int file_time = 2131297158;

    public static final int file_time_txt = 2131297159;

    public static final int file_type_img = 2131297160;

    public static final int file_view = 2131297161;

    public static final int fill = 2131297162;

    /**
     * filled takes 2131297165. The values 2131297163 and 2131297164 are skipped after fill
     * (2131297162).
     */
    public static final int filled = 2131297165;

    public static final int finger_guide = 2131297166;

    public static final int first_day_of_month = 2131297167;

    public static final int fitCenter = 2131297168;

    public static final int fitEnd = 2131297169;

    public static final int fitStart = 2131297170;

    /**
     * fitXY takes 2131297172 after a skipped 2131297171. fitCenter, fitEnd and fitStart hold
     * 2131297168 to 2131297170.
     */
    public static final int fitXY = 2131297172;

    /**
     * five (2131297173) and fiveButton (2131297174) follow the word-then-Button step of 1.
     */
    public static final int five = 2131297173;

    public static final int fiveButton = 2131297174;

    public static final int fixed = 2131297175;

    public static final int fl = 2131297176;

    /**
     * fl_head (2131297177) and mFlHead (2131297838) are separate values 661 apart.
     */
    public static final int fl_head = 2131297177;

    public static final int flashIcon = 2131297178;

    public static final int flash_switch = 2131297179;

    /**
     * flex_end (2131297180) and flex_start (2131297181) are adjacent, independent of end and
     * start.
     */
    public static final int flex_end = 2131297180;

    public static final int flex_start = 2131297181;

    public static final int flip = 2131297182;

    public static final int floating = 2131297183;

    public static final int following_layout = 2131297184;

    /**
     * font_icon_me, font_icon_user1 and font_icon_user2 are 2131297185 to 2131297187.
     * font_text_me, font_text_user_1 and font_text_user_2 are 2131297190 to 2131297192, so each
     * text id is 5 above the matching icon id.
     */
    public static final int font_icon_me = 2131297185;

    public static final int font_icon_user1 = 2131297186;

    public static final int font_icon_user2 = 2131297187;

    public static final int font_layout = 2131297188;

    /**
     * font_size (2131297189) and text_size (2131298901) are separate values.
     */
    public static final int font_size = 2131297189;

    public static final int font_text_me = 2131297190;

    public static final int font_text_user_1 = 2131297191;

    public static final int font_text_user_2 = 2131297192;

    public static final int foot_list = 2131297193;

    /**
     * forever (2131297194) and rl_forever (2131298441) are distinct fields.
     */
    public static final int forever = 2131297194;

    /**
     * forgetPassword (2131297195) and tv_forget_pwd (2131299132) are unrelated values.
     */
    public static final int forgetPassword = 2131297195;

    public static final int four = 2131297196;

    public static final int fourButton = 2131297197;

    /**
     * four_lay (2131297198), frst_lay (2131297215), sec_lay (2131298556) and third_lay
     * (2131298915) are scattered by spelling. Their values do not follow the order of the words.
     */
    public static final int four_lay = 2131297198;

    /**
     * fragmentViewStub (2131297199) comes before fragment_container and fragment_stub (2131297200,
     * 2131297202), because 'V' sorts below '_'.
     */
    public static final int fragmentViewStub = 2131297199;

    public static final int fragment_container = 2131297200;

    public static final int fragment_container_view_tag = 2131297201;

    public static final int fragment_stub = 2131297202;

    public static final int frameContent = 2131297203;

    public static final int frameLayout = 2131297204;

    public static final int friend_layout = 2131297205;

    public static final int friend_oper_layout = 2131297206;

    public static final int friend_serverId = 2131297207;

    /**
     * from_lan_txt (2131297208) and to_lan_txt (2131298950) are 1742 apart. source_lan_txt and
     * target_lan_txt are another independent pair.
     */
    public static final int from_lan_txt = 2131297208;

    public static final int from_translate_lan_txt = 2131297209;

    public static final int from_translate_layout = 2131297210;

    public static final int from_translate_layout_normal = 2131297211;

    public static final int from_translate_layout_stopping = 2131297212;

    public static final int from_translate_stop_btn = 2131297213;

    public static final int frost = 2131297214;

    public static final int frst_lay = 2131297215;

    public static final int fullscreen = 2131297216;

    public static final int fullscreen_header = 2131297217;

    public static final int gender_radio_female = 2131297218;

    public static final int gender_radio_grp = 2131297219;

    public static final int gender_radio_male = 2131297220;

    public static final int get_bind_phone_btn = 2131297221;

    public static final int get_code = 2131297222;

    public static final int get_code_btn = 2131297223;

    public static final int get_sms_code_txt = 2131297224;

    public static final int ghost_view = 2131297225;

    public static final int ghost_view_holder = 2131297226;

    public static final int gif_preview_img = 2131297227;

    public static final int gl_view = 2131297228;

    public static final int glide_tag_id = 2131297229;

    public static final int global_search_input = 2131297230;

    public static final int go = 2131297231;

    public static final int go_setting = 2131297232;

    public static final int go_to_address = 2131297233;

    public static final int go_to_address_line = 2131297234;

    public static final int go_to_other = 2131297235;

    /**
     * gone (2131297236), hidden (2131297334), invisible (2131297443) and visible (2131299393) are
     * independent values. None of them can be computed from another.
     */
    public static final int gone = 2131297236;

    /**
     * good (2131297237) and bad (2131296540) are independent values 697 apart.
     */
    public static final int good = 2131297237;

    public static final int gotoLogin = 2131297238;

    /**
     * green takes 2131297241. The values 2131297239 and 2131297240 are skipped after gotoLogin
     * (2131297238).
     */
    public static final int green = 2131297241;

    public static final int green_line = 2131297242;

    public static final int grey_view1 = 2131297243;

    public static final int grey_view2 = 2131297244;

    /**
     * The group_ names fill 2131297245 to 2131297291. groupchat_ follows (2131297292 to
     * 2131297299) and groups_list ends the run at 2131297300, because '_' < 'c' < 's'.
     */
    public static final int group_akey_id = 2131297245;

    public static final int group_announce_layout = 2131297246;

    public static final int group_avatar_img = 2131297247;

    public static final int group_btn = 2131297248;

    public static final int group_cap_desc = 2131297249;

    public static final int group_cap_layout = 2131297250;

    public static final int group_cap_tv = 2131297251;

    public static final int group_category_name = 2131297252;

    public static final int group_chat = 2131297253;

    public static final int group_chat_btn = 2131297254;

    public static final int group_chat_visible = 2131297255;

    public static final int group_deal_layout = 2131297256;

    public static final int group_descrip_cfm_btn = 2131297257;

    public static final int group_descrip_input = 2131297258;

    public static final int group_description_text = 2131297259;

    public static final int group_divider = 2131297260;

    public static final int group_element_avatar_img = 2131297261;

    public static final int group_element_grid = 2131297262;

    public static final int group_element_nickname = 2131297263;

    public static final int group_element_status = 2131297264;

    public static final int group_file = 2131297265;

    public static final int group_icons = 2131297266;

    public static final int group_id_layout = 2131297267;

    public static final int group_id_txt = 2131297268;

    public static final int group_member = 2131297269;

    public static final int group_member_count = 2131297270;

    public static final int group_member_layout = 2131297271;

    public static final int group_member_num = 2131297272;

    public static final int group_name = 2131297273;

    public static final int group_name_length_limit = 2131297274;

    public static final int group_news_t = 2131297275;

    public static final int group_nick_text = 2131297276;

    public static final int group_nickname_cfm_btn = 2131297277;

    public static final int group_nickname_input = 2131297278;

    public static final int group_notice_paopao_img = 2131297279;

    public static final int group_only_audio_icon = 2131297280;

    public static final int group_only_owner_voice_icon = 2131297281;

    public static final int group_oper_layout = 2131297282;

    public static final int group_owner_layout = 2131297283;

    public static final int group_owner_text = 2131297284;

    public static final int group_push_status_icon = 2131297285;

    public static final int group_qr_btn = 2131297286;

    public static final int group_sign_status = 2131297287;

    /**
     * group_speak_txt, group_speak_txt_lines and group_speak_txt_size are 2131297288 to
     * 2131297290. set_group_speak_layout, set_group_speak_lines_layout and
     * set_group_speak_size_layout take 2131298634 to 2131298636.
     */
    public static final int group_speak_txt = 2131297288;

    public static final int group_speak_txt_lines = 2131297289;

    public static final int group_speak_txt_size = 2131297290;

    public static final int group_user_number = 2131297291;

    public static final int groupchat_info_prohibited = 2131297292;

    public static final int groupchat_msg_banned_toggle_btn = 2131297293;

    public static final int groupchat_msg_black_board_toggle_btn = 2131297294;

    public static final int groupchat_msg_push_toggle_btn = 2131297295;

    public static final int groupchat_nickname_prohibited = 2131297296;

    public static final int groupchat_public_group_toggle_btn = 2131297297;

    public static final int groupchat_screenshotpunish_read_toggle_btn = 2131297298;

    public static final int groupchat_screenshotpunish_toggle_btn = 2131297299;

    public static final int groups_list = 2131297300;

    /**
     * guideLayout takes 2131297303. The values 2131297301 and 2131297302 are skipped after
     * groups_list (2131297300).
     */
    public static final int guideLayout = 2131297303;

    public static final int guidePager = 2131297304;

    public static final int guideStub = 2131297305;

    /**
     * guideline (2131297306) is followed by guideline1 to guideline7 (2131297307 to 2131297313),
     * so guideline + n gives guidelineN for n from 1 to 7.
     */
    public static final int guideline = 2131297306;

    public static final int guideline1 = 2131297307;

    public static final int guideline2 = 2131297308;

    public static final int guideline3 = 2131297309;

    public static final int guideline4 = 2131297310;

    public static final int guideline5 = 2131297311;

    public static final int guideline6 = 2131297312;

    public static final int guideline7 = 2131297313;

    public static final int gv_reviewed_member = 2131297314;

    public static final int gv_un_reviewed_member = 2131297315;

    public static final int gv_unvot_member = 2131297316;

    public static final int gv_voted_member = 2131297317;

    public static final int had_request_txt = 2131297318;

    /**
     * handWriteKGView (2131297319) and handwrite_kgview (2131297322) differ only in case and
     * underscores. handsfree_btn and handsfree_txt sit between them.
     */
    public static final int handWriteKGView = 2131297319;

    public static final int handsfree_btn = 2131297320;

    public static final int handsfree_txt = 2131297321;

    public static final int handwrite_kgview = 2131297322;

    public static final int has_account = 2131297323;

    public static final int has_info = 2131297324;

    public static final int have_added_btn = 2131297325;

    public static final int head = 2131297326;

    public static final int head_body_divide = 2131297327;

    public static final int head_img = 2131297328;

    public static final int head_layout = 2131297329;

    public static final int head_user_calendar = 2131297330;

    public static final int head_view = 2131297331;

    public static final int header_title = 2131297332;

    public static final int help_box = 2131297333;

    public static final int hidden = 2131297334;

    public static final int hide = 2131297335;

    /**
     * hint (2131297336) precedes hintContent (2131297338) with 2131297337 skipped. The camel-case
     * hint names then run to hintUser (2131297345) before hint_img.
     */
    public static final int hint = 2131297336;

    public static final int hintContent = 2131297338;

    public static final int hintDivider = 2131297339;

    public static final int hintInputPWD = 2131297340;

    public static final int hintMode = 2131297341;

    public static final int hintTV = 2131297342;

    /**
     * hintTV (2131297342), hintTV1 and hintTV2 are consecutive. So hintTV + 1 is hintTV1, not
     * hintTV2.
     */
    public static final int hintTV1 = 2131297343;

    public static final int hintTV2 = 2131297344;

    public static final int hintUser = 2131297345;

    public static final int hint_img = 2131297346;

    public static final int hint_nick_name = 2131297347;

    public static final int hint_remark = 2131297348;

    public static final int hint_signature = 2131297349;

    public static final int hint_txt = 2131297350;

    public static final int hint_view = 2131297351;

    public static final int history_item_calculation = 2131297352;

    public static final int history_item_result = 2131297353;

    public static final int history_msg_hint = 2131297354;

    public static final int history_recylcle_view = 2131297355;

    public static final int home = 2131297356;

    /**
     * honorRequest takes 2131297358 after a skipped 2131297357.
     */
    public static final int honorRequest = 2131297358;

    /**
     * horizontal_only (2131297359) and vertical_only (2131299367) are unrelated values.
     */
    public static final int horizontal_only = 2131297359;

    /**
     * iVRadio (2131297360) sorts before ic_app_icon because 'V' (86) is below 'c' (99). mRVRadio
     * (2131297884) is a separate field.
     */
    public static final int iVRadio = 2131297360;

    public static final int ic_app_icon = 2131297361;

    public static final int ic_close_eye = 2131297362;

    public static final int ic_pin_switch = 2131297363;

    public static final int ic_pwd_switch = 2131297364;

    public static final int icon = 2131297365;

    public static final int icon_frame = 2131297366;

    public static final int icon_group = 2131297367;

    public static final int icon_only = 2131297368;

    public static final int id_dir_item_count = 2131297369;

    public static final int id_dir_item_image = 2131297370;

    public static final int id_dir_item_name = 2131297371;

    public static final int id_item_chat_image = 2131297372;

    public static final int id_item_image = 2131297373;

    public static final int id_item_select = 2131297374;

    public static final int id_list_dir = 2131297375;

    public static final int id_ll = 2131297376;

    public static final int identification_icon = 2131297377;

    public static final int identification_img = 2131297378;

    public static final int identification_txt = 2131297379;

    /**
     * ignore takes 2131297381 after a skipped 2131297380. ignoreRequest is 2131297382.
     */
    public static final int ignore = 2131297381;

    public static final int ignoreRequest = 2131297382;

    public static final int image = 2131297383;

    public static final int imageDirTV = 2131297384;

    public static final int imageView = 2131297385;

    /**
     * image_1, image_12, image_24, image_3 and image_6 are 2131297386 to 2131297390 in that text
     * order, so image_3 is above image_24. The same order repeats for layout_ and txt_.
     */
    public static final int image_1 = 2131297386;

    public static final int image_12 = 2131297387;

    public static final int image_24 = 2131297388;

    public static final int image_3 = 2131297389;

    public static final int image_6 = 2131297390;

    public static final int image_btn_right_lh = 2131297391;

    public static final int image_grid_view = 2131297392;

    public static final int image_grid_view_chatimage = 2131297393;

    public static final int image_sml_btn = 2131297394;

    public static final int image_title_text = 2131297395;

    public static final int image_tv_title_lh = 2131297396;

    public static final int image_view_crop = 2131297397;

    public static final int image_view_logo = 2131297398;

    /**
     * image_view_state_aspect_ratio, image_view_state_rotate and image_view_state_scale are
     * 2131297399 to 2131297401. Each is exactly 1372 below the matching state_ field (2131298771
     * to 2131298773).
     */
    public static final int image_view_state_aspect_ratio = 2131297399;

    public static final int image_view_state_rotate = 2131297400;

    public static final int image_view_state_scale = 2131297401;

    public static final int imagesBtn = 2131297402;

    public static final int imagesSize = 2131297403;

    /**
     * img (2131297404) is followed by img0 to img9 (2131297405 to 2131297414), so img0 + n gives
     * imgN for n from 0 to 9.
     */
    public static final int img = 2131297404;

    public static final int img0 = 2131297405;

    public static final int img1 = 2131297406;

    public static final int img2 = 2131297407;

    public static final int img3 = 2131297408;

    public static final int img4 = 2131297409;

    public static final int img5 = 2131297410;

    public static final int img6 = 2131297411;

    public static final int img7 = 2131297412;

    public static final int img8 = 2131297413;

    public static final int img9 = 2131297414;

    public static final int img_account = 2131297415;

    public static final int img_apply_avatar = 2131297416;

    public static final int img_arrow = 2131297417;

    public static final int img_asc = 2131297418;

    public static final int img_chat_banned = 2131297419;

    public static final int immediateStop = 2131297420;

    public static final int include_bluetooth = 2131297421;

    public static final int included = 2131297422;

    public static final int incomeTV = 2131297423;

    public static final int indicator = 2131297424;

    public static final int indicator_container = 2131297425;

    public static final int info = 2131297426;

    public static final int info_layout = 2131297427;

    public static final int information_other = 2131297428;

    public static final int information_self = 2131297429;

    /**
     * input (2131297430), inputHorizontalScrollView and inputLayout precede input_account
     * (2131297433) because capitals sort ahead of '_'.
     */
    public static final int input = 2131297430;

    public static final int inputHorizontalScrollView = 2131297431;

    public static final int inputLayout = 2131297432;

    public static final int input_account = 2131297433;

    public static final int input_cfm_btn = 2131297434;

    public static final int input_code = 2131297435;

    public static final int input_name = 2131297436;

    public static final int input_phone = 2131297437;

    public static final int input_txt = 2131297438;

    public static final int inputlayout_driver2 = 2131297439;

    public static final int introduce = 2131297440;

    public static final int introduce_pager = 2131297441;

    public static final int invButton = 2131297442;

    public static final int invisible = 2131297443;

    public static final int invite_hint_tv = 2131297444;

    public static final int invite_layout = 2131297445;

    /**
     * inward (2131297446) and outward (2131298212) are independent values.
     */
    public static final int inward = 2131297446;

    public static final int ios_file_screen_btn = 2131297447;

    public static final int ios_read_screen_layout = 2131297448;

    public static final int ios_screen_btn = 2131297449;

    public static final int ios_screen_layout = 2131297450;

    public static final int ip = 2131297451;

    public static final int isOpen = 2131297452;

    public static final int is_add_auto = 2131297453;

    public static final int is_select_img = 2131297454;

    public static final int is_select_img_layout = 2131297455;

    public static final int is_top = 2131297456;

    public static final int italic = 2131297457;

    public static final int item = 2131297458;

    public static final int item_display_btn = 2131297459;

    public static final int item_display_text = 2131297460;

    public static final int item_display_user = 2131297461;

    public static final int item_iv_face = 2131297462;

    public static final int item_touch_helper_previous_elevation = 2131297463;

    public static final int item_view = 2131297464;

    public static final int iv = 2131297465;

    /**
     * ivApplyAvatar (2131297466) and img_apply_avatar (2131297416) share the words but differ by
     * 50.
     */
    public static final int ivApplyAvatar = 2131297466;

    public static final int ivApprovalType = 2131297467;

    /**
     * ivAvatar (2131297468), iv_avatar (2131297493) and mIVAvatar (2131297842) are three distinct
     * values for near-identical names.
     */
    public static final int ivAvatar = 2131297468;

    public static final int ivDeleteLabel = 2131297469;

    public static final int ivFileThumb = 2131297470;

    public static final int ivLoginType = 2131297471;

    public static final int ivModeArrow = 2131297472;

    /**
     * ivNoticeDelete (2131297473) and iv_notice_delete (2131297537) differ in case and underscores
     * and are 64 apart.
     */
    public static final int ivNoticeDelete = 2131297473;

    public static final int ivNotificationType = 2131297474;

    public static final int ivSignature = 2131297475;

    public static final int ivTitleName = 2131297476;

    public static final int ivUserArrow = 2131297477;

    /**
     * iv_1 to iv_4 are consecutive (2131297478 to 2131297481).
     */
    public static final int iv_1 = 2131297478;

    public static final int iv_2 = 2131297479;

    public static final int iv_3 = 2131297480;

    public static final int iv_4 = 2131297481;

    public static final int iv_add_index = 2131297482;

    public static final int iv_ai_robot = 2131297483;

    public static final int iv_ai_transform = 2131297484;

    public static final int iv_ai_transform_layout = 2131297485;

    public static final int iv_album_la = 2131297486;

    public static final int iv_app_logo = 2131297487;

    public static final int iv_arrow = 2131297488;

    public static final int iv_article_img = 2131297489;

    public static final int iv_asim_image = 2131297490;

    public static final int iv_audio = 2131297491;

    public static final int iv_auth = 2131297492;

    public static final int iv_avatar = 2131297493;

    public static final int iv_back_translucent = 2131297494;

    public static final int iv_banner = 2131297495;

    public static final int iv_bot_notice = 2131297496;

    public static final int iv_bot_qr_code = 2131297497;

    public static final int iv_broadcast_content = 2131297498;

    public static final int iv_callee_avatar = 2131297499;

    public static final int iv_caller_avatar = 2131297500;

    public static final int iv_channel_notice = 2131297501;

    public static final int iv_channel_qr_code = 2131297502;

    public static final int iv_chat_op = 2131297503;

    public static final int iv_check = 2131297504;

    public static final int iv_close_blackboard = 2131297505;

    public static final int iv_content_img = 2131297506;

    public static final int iv_delete = 2131297507;

    public static final int iv_disable_send_msg = 2131297508;

    public static final int iv_emoji_image = 2131297509;

    public static final int iv_emoticon_img = 2131297510;

    public static final int iv_fake_bar = 2131297511;

    public static final int iv_file_icon = 2131297512;

    public static final int iv_file_type = 2131297513;

    public static final int iv_hint = 2131297514;

    public static final int iv_hung = 2131297515;

    public static final int iv_ic = 2131297516;

    public static final int iv_icon = 2131297517;

    public static final int iv_id_back = 2131297518;

    public static final int iv_id_front = 2131297519;

    public static final int iv_image = 2131297520;

    public static final int iv_img_type = 2131297521;

    public static final int iv_index_la = 2131297522;

    /**
     * Each iv_left_ image or video field is 28 below its iv_right_ twin. For example,
     * iv_left_image_thumb is 2131297524 and iv_right_image_thumb is 2131297552.
     */
    public static final int iv_left_audio_play = 2131297523;

    public static final int iv_left_image_thumb = 2131297524;

    public static final int iv_left_video_play = 2131297525;

    public static final int iv_left_video_thumb = 2131297526;

    public static final int iv_logo_image = 2131297527;

    public static final int iv_menu = 2131297528;

    /**
     * iv_minus (2131297529), minusIV (2131298007) and plusIV (2131298271) are unrelated values.
     */
    public static final int iv_minus = 2131297529;

    public static final int iv_modify = 2131297530;

    public static final int iv_more_img = 2131297531;

    public static final int iv_msg_select = 2131297532;

    public static final int iv_multi_article_img = 2131297533;

    public static final int iv_nav_goback = 2131297534;

    public static final int iv_nav_goforward = 2131297535;

    public static final int iv_noshot = 2131297536;

    public static final int iv_notice_delete = 2131297537;

    public static final int iv_notice_type = 2131297538;

    public static final int iv_only_read = 2131297539;

    public static final int iv_op = 2131297540;

    public static final int iv_org_certify = 2131297541;

    public static final int iv_org_dep_pre = 2131297542;

    public static final int iv_other_op = 2131297543;

    public static final int iv_other_opt_translucent = 2131297544;

    public static final int iv_photo_lpsi = 2131297545;

    public static final int iv_pic_recent_img = 2131297546;

    public static final int iv_pure_voice = 2131297547;

    /**
     * iv_receive_red_package_bg and _foreground are 2131297548 and 2131297549. The
     * iv_send_red_package_ pair is 10 higher, at 2131297558 and 2131297559.
     */
    public static final int iv_receive_red_package_bg = 2131297548;

    public static final int iv_receive_red_package_foreground = 2131297549;

    public static final int iv_remark_arrow = 2131297550;

    public static final int iv_review_launcher = 2131297551;

    public static final int iv_right_image_thumb = 2131297552;

    public static final int iv_right_video_play = 2131297553;

    public static final int iv_right_video_thumb = 2131297554;

    public static final int iv_save_img = 2131297555;

    public static final int iv_search = 2131297556;

    public static final int iv_select = 2131297557;

    public static final int iv_send_red_package_bg = 2131297558;

    public static final int iv_send_red_package_foreground = 2131297559;

    public static final int iv_set_time = 2131297560;

    public static final int iv_sex = 2131297561;

    public static final int iv_single_article_img = 2131297562;

    /**
     * iv_size_sort (2131297563) and iv_time_sort (2131297565) are two apart. rl_size_sort and
     * rl_time_sort (2131298455, 2131298459) are four apart.
     */
    public static final int iv_size_sort = 2131297563;

    public static final int iv_status = 2131297564;

    public static final int iv_time_sort = 2131297565;

    public static final int iv_title_close = 2131297566;

    public static final int iv_title_search = 2131297567;

    public static final int iv_title_share = 2131297568;

    public static final int iv_tool_file = 2131297569;

    public static final int iv_tool_file_new = 2131297570;

    public static final int iv_user_dlp = 2131297571;

    public static final int iv_video_duration = 2131297572;

    public static final int iv_vote_launcher = 2131297573;

    public static final int iv_vote_running_status = 2131297574;

    public static final int iv_vote_type_select = 2131297575;

    public static final int iv_voter = 2131297576;

    /**
     * join_img (2131297577) and join_server_btn (2131297578) are separate from Join_size
     * (2131296269), which sorts among the upper-case names.
     */
    public static final int join_img = 2131297577;

    public static final int join_server_btn = 2131297578;

    public static final int journal = 2131297579;

    public static final int journalCheck = 2131297580;

    public static final int journalContent = 2131297581;

    /**
     * jumpToEnd (2131297582) and jumpToStart (2131297583) follow the same End-before-Start
     * spelling order seen in animateTo and autoCompleteTo.
     */
    public static final int jumpToEnd = 2131297582;

    public static final int jumpToStart = 2131297583;

    public static final int key_countdown_name = 2131297584;

    public static final int labeled = 2131297585;

    /**
     * Each lan_ code field is directly followed by its _icon form: lan_cn 2131297587 and
     * lan_cn_icon 2131297588, then en, hk, system and vn. lan_current (2131297589) lies between
     * lan_cn_icon and lan_en.
     */
    public static final int lan_btn = 2131297586;

    public static final int lan_cn = 2131297587;

    public static final int lan_cn_icon = 2131297588;

    public static final int lan_current = 2131297589;

    public static final int lan_en = 2131297590;

    public static final int lan_en_icon = 2131297591;

    public static final int lan_hk = 2131297592;

    public static final int lan_hk_icon = 2131297593;

    public static final int lan_layout = 2131297594;

    public static final int lan_list = 2131297595;

    public static final int lan_local = 2131297596;

    public static final int lan_root = 2131297597;

    public static final int lan_save = 2131297598;

    public static final int lan_setting = 2131297599;

    public static final int lan_system = 2131297600;

    public static final int lan_system_icon = 2131297601;

    public static final int lan_txt = 2131297602;

    public static final int lan_vn = 2131297603;

    public static final int lan_vn_icon = 2131297604;

    public static final int last_msg_time_txt = 2131297605;

    public static final int last_msg_txt = 2131297606;

    public static final int last_select_day = 2131297607;

    public static final int last_select_day_ignore_current = 2131297608;

    public static final int launch_product_query = 2131297609;

    public static final int launcherBG = 2131297610;

    /**
     * layout (2131297611), layoutApproval and layoutButton come before layout_1. mLayoutApproval
     * (2131297868) is a separate field 256 above layoutApproval.
     */
    public static final int layout = 2131297611;

    public static final int layoutApproval = 2131297612;

    public static final int layoutButton = 2131297613;

    /**
     * layout_1, layout_12, layout_24, layout_3 and layout_6 are 2131297614 to 2131297618. layout_3
     * is therefore one above layout_24.
     */
    public static final int layout_1 = 2131297614;

    public static final int layout_12 = 2131297615;

    public static final int layout_24 = 2131297616;

    public static final int layout_3 = 2131297617;

    public static final int layout_6 = 2131297618;

    public static final int layout_ascKey = 2131297619;

    public static final int layout_asimid = 2131297620;

    public static final int layout_aspect_ratio = 2131297621;

    public static final int layout_back = 2131297622;

    public static final int layout_btn = 2131297623;

    public static final int layout_cellphone = 2131297624;

    public static final int layout_dep = 2131297625;

    public static final int layout_email_address = 2131297626;

    public static final int layout_forpushstatus = 2131297627;

    public static final int layout_ios_read_screen = 2131297628;

    public static final int layout_label = 2131297629;

    public static final int layout_left_image_bg = 2131297630;

    public static final int layout_left_la = 2131297631;

    public static final int layout_left_video_bg = 2131297632;

    public static final int layout_location = 2131297633;

    public static final int layout_main = 2131297634;

    public static final int layout_org = 2131297635;

    public static final int layout_read_screenshot_punish_layout = 2131297636;

    public static final int layout_right_image_bg = 2131297637;

    public static final int layout_right_video_bg = 2131297638;

    public static final int layout_rotate_wheel = 2131297639;

    public static final int layout_scale_wheel = 2131297640;

    public static final int layout_screenshot_punish_layout = 2131297641;

    public static final int layout_tab_jwmx = 2131297642;

    /**
     * left (2131297643) and leftToRight (2131297644) pair with right (2131298406) and rightToLeft
     * (2131298407). The gap between the pairs, 763, is not a rule in itself.
     */
    public static final int left = 2131297643;

    public static final int leftToRight = 2131297644;

    public static final int left_bar = 2131297645;

    /**
     * left_burn_title (2131297646) is 762 below right_burn_title. left_call_view is 763 below
     * right_call_view, and left_file_cont and the other file fields are 765 below theirs. No
     * single offset maps left to right.
     */
    public static final int left_burn_title = 2131297646;

    public static final int left_call_view = 2131297647;

    public static final int left_file_cont = 2131297648;

    public static final int left_file_icon = 2131297649;

    public static final int left_filename = 2131297650;

    public static final int left_filesize = 2131297651;

    public static final int left_filestate = 2131297652;

    public static final int left_msg_nickname_file = 2131297653;

    public static final int left_security_img = 2131297654;

    public static final int left_time = 2131297655;

    /**
     * light takes 2131297658. The values 2131297656 and 2131297657 are skipped after left_time
     * (2131297655).
     */
    public static final int light = 2131297658;

    /**
     * line (2131297659), line1 (2131297660) and line3 (2131297661) are consecutive, so line1 + 1
     * is line3.
     */
    public static final int line = 2131297659;

    public static final int line1 = 2131297660;

    public static final int line3 = 2131297661;

    public static final int line_above_btn = 2131297662;

    public static final int line_between_two_btn = 2131297663;

    public static final int line_bottom = 2131297664;

    public static final int line_l = 2131297665;

    public static final int line_operator = 2131297666;

    public static final int line_r = 2131297667;

    public static final int line_top = 2131297668;

    public static final int linear = 2131297669;

    public static final int linearLayout = 2131297670;

    public static final int linkButton = 2131297671;

    /**
     * list, listMode and listView are 2131297672 to 2131297674. The camel-case forms come before
     * list_display_user_layout.
     */
    public static final int list = 2131297672;

    public static final int listMode = 2131297673;

    public static final int listView = 2131297674;

    public static final int list_display_user_layout = 2131297675;

    public static final int list_display_user_list = 2131297676;

    public static final int list_item = 2131297677;

    public static final int ll = 2131297678;

    /**
     * The camel-case ll names, llAllSendCard to llSendBurnReceipt (2131297679 to 2131297687),
     * precede ll_2 (2131297688), because capitals sort ahead of '_'.
     */
    public static final int llAllSendCard = 2131297679;

    public static final int llAllowMembersVote = 2131297680;

    public static final int llAttach = 2131297681;

    public static final int llForbiddenBurn = 2131297682;

    public static final int llForbiddenCheckGroupMemInfo = 2131297683;

    public static final int llFull = 2131297684;

    public static final int llLogin = 2131297685;

    public static final int llScreenPunish = 2131297686;

    public static final int llSendBurnReceipt = 2131297687;

    public static final int ll_2 = 2131297688;

    public static final int ll_about_asim = 2131297689;

    public static final int ll_add_friend = 2131297690;

    public static final int ll_add_operation = 2131297691;

    public static final int ll_additional = 2131297692;

    public static final int ll_address = 2131297693;

    public static final int ll_akid = 2131297694;

    public static final int ll_alphabetic = 2131297695;

    public static final int ll_axt_calculator = 2131297696;

    public static final int ll_before_download = 2131297697;

    public static final int ll_bot = 2131297698;

    public static final int ll_bot_org = 2131297699;

    public static final int ll_bottom = 2131297700;

    public static final int ll_bottom_layout = 2131297701;

    public static final int ll_button = 2131297702;

    public static final int ll_buy_enterprise = 2131297703;

    public static final int ll_ca_info = 2131297704;

    public static final int ll_card_view = 2131297705;

    public static final int ll_channel = 2131297706;

    public static final int ll_channel_org = 2131297707;

    public static final int ll_check = 2131297708;

    public static final int ll_custom_new = 2131297709;

    public static final int ll_download = 2131297710;

    public static final int ll_download_record = 2131297711;

    public static final int ll_downloading = 2131297712;

    public static final int ll_email_address = 2131297713;

    public static final int ll_empty = 2131297714;

    public static final int ll_ep_call = 2131297715;

    public static final int ll_facechoose = 2131297716;

    public static final int ll_favorite = 2131297717;

    public static final int ll_file_op = 2131297718;

    public static final int ll_file_view = 2131297719;

    public static final int ll_group_info_all = 2131297720;

    public static final int ll_group_info_enter = 2131297721;

    public static final int ll_group_info_owner = 2131297722;

    public static final int ll_group_info_prohibited = 2131297723;

    public static final int ll_group_info_publish = 2131297724;

    public static final int ll_group_info_publish_read = 2131297725;

    public static final int ll_group_info_remote_burn = 2131297726;

    public static final int ll_group_info_search_by_asid = 2131297727;

    public static final int ll_group_nickname_prohibited = 2131297728;

    public static final int ll_head = 2131297729;

    public static final int ll_id = 2131297730;

    public static final int ll_info_top = 2131297731;

    public static final int ll_install = 2131297732;

    public static final int ll_label_layout = 2131297733;

    public static final int ll_layout = 2131297734;

    public static final int ll_leave_group_remind = 2131297735;

    public static final int ll_login_env = 2131297736;

    public static final int ll_login_policy = 2131297737;

    public static final int ll_logo_view = 2131297738;

    public static final int ll_main = 2131297739;

    public static final int ll_member_hide = 2131297740;

    public static final int ll_msg_time = 2131297741;

    public static final int ll_muc_member = 2131297742;

    public static final int ll_multi_op_layout = 2131297743;

    public static final int ll_open = 2131297744;

    public static final int ll_org_layout = 2131297745;

    public static final int ll_phone = 2131297746;

    public static final int ll_receive_red_package = 2131297747;

    public static final int ll_red_package = 2131297748;

    public static final int ll_refresh = 2131297749;

    public static final int ll_remark = 2131297750;

    public static final int ll_review_view = 2131297751;

    public static final int ll_s = 2131297752;

    public static final int ll_save_transmit = 2131297753;

    public static final int ll_save_transmit_bp = 2131297754;

    public static final int ll_search = 2131297755;

    public static final int ll_search_content = 2131297756;

    public static final int ll_send_layout = 2131297757;

    public static final int ll_share_akchat = 2131297758;

    public static final int ll_share_asim = 2131297759;

    public static final int ll_sort = 2131297760;

    public static final int ll_start_settings = 2131297761;

    /**
     * ll_tab1 and ll_tab2 (2131297762, 2131297763) are adjacent, as are tv_tab1 and tv_tab2
     * (2131299240, 2131299241) and v_tab1_indicator and v_tab2_indicator (2131299360, 2131299361).
     */
    public static final int ll_tab1 = 2131297762;

    public static final int ll_tab2 = 2131297763;

    public static final int ll_tab_address_book = 2131297764;

    public static final int ll_tab_address_group = 2131297765;

    public static final int ll_tab_layout = 2131297766;

    public static final int ll_time = 2131297767;

    public static final int ll_title = 2131297768;

    public static final int ll_top = 2131297769;

    public static final int ll_transmit = 2131297770;

    public static final int ll_unreview_view = 2131297771;

    public static final int ll_unvote_view = 2131297772;

    public static final int ll_update_ver = 2131297773;

    public static final int ll_user_org = 2131297774;

    public static final int ll_version = 2131297775;

    public static final int ll_view = 2131297776;

    public static final int ll_voice = 2131297777;

    public static final int ll_vote_view = 2131297778;

    public static final int ll_week = 2131297779;

    public static final int load_layout = 2131297780;

    public static final int loading = 2131297781;

    public static final int local_video = 2131297782;

    /**
     * location_cfm_btn takes 2131297784 after a skipped 2131297783.
     */
    public static final int location_cfm_btn = 2131297784;

    public static final int location_input = 2131297785;

    public static final int location_tv = 2131297786;

    public static final int lock_front_content = 2131297787;

    public static final int lock_height = 2131297788;

    public static final int lock_mode_item_text = 2131297789;

    public static final int lock_width = 2131297790;

    /**
     * log_out_btn (2131297791), login_out (2131297801) and logout_btn (2131297807) spell one idea
     * three ways and hold three different numbers.
     */
    public static final int log_out_btn = 2131297791;

    public static final int logarithmButton = 2131297792;

    /**
     * loginAnim, loginLayout and loginX (2131297793 to 2131297795) come before login_1_btn because
     * capitals sort ahead of '_'.
     */
    public static final int loginAnim = 2131297793;

    public static final int loginLayout = 2131297794;

    public static final int loginX = 2131297795;

    /**
     * login_1_btn to login_4_btn are consecutive (2131297796 to 2131297799), so login_1_btn + n -
     * 1 gives login_n_btn for n from 1 to 4.
     */
    public static final int login_1_btn = 2131297796;

    public static final int login_2_btn = 2131297797;

    public static final int login_3_btn = 2131297798;

    public static final int login_4_btn = 2131297799;

    public static final int login_cfm_btn = 2131297800;

    public static final int login_out = 2131297801;

    public static final int login_sign_layout = 2131297802;

    public static final int login_style_title = 2131297803;

    public static final int login_type_layout = 2131297804;

    /**
     * logoLayout (2131297805), logo_view (2131297806) and ll_logo_view (2131297738) are distinct
     * values.
     */
    public static final int logoLayout = 2131297805;

    public static final int logo_view = 2131297806;

    public static final int logout_btn = 2131297807;

    public static final int lowerButtons = 2131297808;

    public static final int lv = 2131297809;

    public static final int lv_online_device = 2131297810;

    public static final int mBDSIDET = 2131297811;

    public static final int mBottomContainer = 2131297812;

    public static final int mBtnAccept = 2131297813;

    public static final int mBtnConfirm = 2131297814;

    public static final int mBtnExpedite = 2131297815;

    public static final int mBtnMyFortune = 2131297816;

    public static final int mBtnReject = 2131297817;

    /**
     * mBtnSend takes 2131297819 after a skipped 2131297818, following mBtnReject at 2131297817.
     */
    public static final int mBtnSend = 2131297819;

    public static final int mBtnTurnOver = 2131297820;

    public static final int mBtnUndo = 2131297821;

    public static final int mCLInfoRoot = 2131297822;

    public static final int mCardViewLimit = 2131297823;

    public static final int mCardViewNoLimit = 2131297824;

    public static final int mCustomScrollView = 2131297825;

    public static final int mDeviceName = 2131297826;

    public static final int mETAccountPWD = 2131297827;

    public static final int mETConfirmDealPWD = 2131297828;

    public static final int mETContent = 2131297829;

    public static final int mETDealPWD = 2131297830;

    public static final int mETNum = 2131297831;

    public static final int mETPWD = 2131297832;

    public static final int mETReason = 2131297833;

    public static final int mETSum = 2131297834;

    public static final int mETTitle = 2131297835;

    public static final int mEmailET = 2131297836;

    public static final int mEmptyView = 2131297837;

    public static final int mFlHead = 2131297838;

    public static final int mIVApprovalNotice = 2131297839;

    public static final int mIVAuthorAvatar = 2131297840;

    public static final int mIVAutoSend = 2131297841;

    public static final int mIVAvatar = 2131297842;

    public static final int mIVBack = 2131297843;

    public static final int mIVBg = 2131297844;

    public static final int mIVClosePay = 2131297845;

    public static final int mIVConnected = 2131297846;

    public static final int mIVDelete = 2131297847;

    public static final int mIVInfo = 2131297848;

    public static final int mIVLogo = 2131297849;

    public static final int mIVOpen = 2131297850;

    public static final int mIVReadPackageThumb = 2131297851;

    public static final int mIVRedPacketBg = 2131297852;

    public static final int mIVSend = 2131297853;

    public static final int mIVSignal = 2131297854;

    public static final int mIVTitleImg = 2131297855;

    public static final int mIVUserDLP = 2131297856;

    public static final int mIcRightArrow = 2131297857;

    public static final int mIncludeSatellite = 2131297858;

    public static final int mItemRoot = 2131297859;

    public static final int mLLAdditionalMsg = 2131297860;

    public static final int mLLGroupRedPacketStatus = 2131297861;

    public static final int mLLNum = 2131297862;

    public static final int mLLPoints = 2131297863;

    public static final int mLLRedPackageType = 2131297864;

    public static final int mLLRootName = 2131297865;

    public static final int mLLRootProfiles = 2131297866;

    public static final int mLLSecurityArea = 2131297867;

    public static final int mLayoutApproval = 2131297868;

    public static final int mLayoutCc = 2131297869;

    public static final int mLayoutContinuePay = 2131297870;

    public static final int mLayoutLimit = 2131297871;

    public static final int mLayoutNoLimit = 2131297872;

    public static final int mLayoutProser = 2131297873;

    /**
     * mLayoutPullRefresh (2131297874), mPullRefreshLayout (2131297878) and pullRefreshLayout
     * (2131298316) are three separate values built from the same words.
     */
    public static final int mLayoutPullRefresh = 2131297874;

    public static final int mLayoutStopPay = 2131297875;

    public static final int mMagicIndicator = 2131297876;

    public static final int mMoreRedPacketRecords = 2131297877;

    public static final int mPullRefreshLayout = 2131297878;

    public static final int mRVApp = 2131297879;

    public static final int mRVApprovalNotification = 2131297880;

    public static final int mRVDetailsContent = 2131297881;

    public static final int mRVLabels = 2131297882;

    public static final int mRVNotification = 2131297883;

    public static final int mRVRadio = 2131297884;

    public static final int mRVRedPackageDetail = 2131297885;

    public static final int mRVTheme = 2131297886;

    public static final int mRecvMessageSwitch = 2131297887;

    public static final int mRedPacketTypeHint = 2131297888;

    public static final int mRootScrollView = 2131297889;

    public static final int mRootView = 2131297890;

    /**
     * mRvCc (2131297891) sits after mRootView, away from mRVApp to mRVTheme (2131297879 to
     * 2131297886). Case decides the order: 'V' (86) < 'e' < 'o' < 'v' (118).
     */
    public static final int mRvCc = 2131297891;

    public static final int mRvDetailAttachments = 2131297892;

    public static final int mRvOperatorStep = 2131297893;

    public static final int mScreenShotPunishReadSwitch = 2131297894;

    public static final int mScreenShotPunishSwitch = 2131297895;

    public static final int mStatusImg = 2131297896;

    public static final int mTVAdditionalMsg = 2131297897;

    public static final int mTVApprovalName = 2131297898;

    public static final int mTVApprovalStatus = 2131297899;

    public static final int mTVBalance = 2131297900;

    public static final int mTVBalancePoor = 2131297901;

    public static final int mTVEmpty = 2131297902;

    public static final int mTVEmptyHint = 2131297903;

    public static final int mTVGroupName = 2131297904;

    public static final int mTVGroupRedPacketStatus = 2131297905;

    public static final int mTVGroupRedPocketType = 2131297906;

    public static final int mTVMode = 2131297907;

    public static final int mTVMoney = 2131297908;

    public static final int mTVMoreInfo = 2131297909;

    /**
     * mTVName (2131297910), tvName (2131299017) and tv_name (2131299175) are distinct values for
     * the same word.
     */
    public static final int mTVName = 2131297910;

    public static final int mTVPayHint = 2131297911;

    public static final int mTVPoor = 2131297912;

    public static final int mTVRedPackageFrom = 2131297913;

    public static final int mTVRedPackageStatus = 2131297914;

    public static final int mTVRedPackageTitle = 2131297915;

    public static final int mTVRedPackageType = 2131297916;

    public static final int mTVShowName = 2131297917;

    public static final int mTVStatus = 2131297918;

    public static final int mTVSum = 2131297919;

    public static final int mTVTime = 2131297920;

    public static final int mTVTitle = 2131297921;

    public static final int mTVTitleName = 2131297922;

    public static final int mTVUser = 2131297923;

    public static final int mTVWorkFlowID = 2131297924;

    public static final int mThurayaET = 2131297925;

    public static final int mVPNotificationList = 2131297926;

    public static final int mWeChatET = 2131297927;

    public static final int mWhtasAppET = 2131297928;

    public static final int mainBar = 2131297929;

    public static final int mainConstraintLayout = 2131297930;

    public static final int mainHeadBack = 2131297931;

    public static final int mainHeadView = 2131297932;

    /**
     * mainLayout (2131297933) and main_layout (2131297942) are 9 apart, with the other main_ names
     * between them.
     */
    public static final int mainLayout = 2131297933;

    public static final int main_bg = 2131297934;

    public static final int main_head = 2131297935;

    public static final int main_head_axt = 2131297936;

    public static final int main_head_binding_phone = 2131297937;

    public static final int main_head_display = 2131297938;

    public static final int main_head_m = 2131297939;

    public static final int main_head_modify = 2131297940;

    public static final int main_head_unbinding_phone = 2131297941;

    public static final int main_layout = 2131297942;

    public static final int main_navigator_bottom_bar = 2131297943;

    public static final int main_title_layout = 2131297944;

    public static final int main_top_rg = 2131297945;

    public static final int male = 2131297946;

    public static final int manage_count = 2131297947;

    public static final int manage_member = 2131297948;

    public static final int manage_other = 2131297949;

    public static final int manage_other_box = 2131297950;

    public static final int manager = 2131297951;

    public static final int manager_group_chat_visible = 2131297952;

    public static final int manager_i = 2131297953;

    public static final int manager_img = 2131297954;

    public static final int manager_visible_day = 2131297955;

    public static final int margin = 2131297956;

    public static final int mark_layout = 2131297957;

    public static final int mark_txt = 2131297958;

    public static final int masked = 2131297959;

    public static final int master = 2131297960;

    public static final int masterLayout = 2131297961;

    /**
     * match_constraint (2131297962) and match_parent (2131297963) are adjacent. wrap_content
     * (2131299438) is unrelated to both.
     */
    public static final int match_constraint = 2131297962;

    public static final int match_parent = 2131297963;

    public static final int material = 2131297964;

    public static final int material_background = 2131297965;

    public static final int material_clock_display = 2131297966;

    public static final int material_clock_face = 2131297967;

    public static final int material_clock_hand = 2131297968;

    public static final int material_clock_period_am_button = 2131297969;

    public static final int material_clock_period_pm_button = 2131297970;

    public static final int material_clock_period_toggle = 2131297971;

    public static final int material_hour_text_input = 2131297972;

    public static final int material_hour_tv = 2131297973;

    public static final int material_label = 2131297974;

    public static final int material_minute_text_input = 2131297975;

    public static final int material_minute_tv = 2131297976;

    public static final int material_textinput_timepicker = 2131297977;

    public static final int material_timepicker_cancel_button = 2131297978;

    public static final int material_timepicker_container = 2131297979;

    public static final int material_timepicker_edit_text = 2131297980;

    public static final int material_timepicker_mode_button = 2131297981;

    public static final int material_timepicker_ok_button = 2131297982;

    public static final int material_timepicker_view = 2131297983;

    public static final int material_value_index = 2131297984;

    public static final int matrix = 2131297985;

    public static final int media_actions = 2131297986;

    public static final int menu_crop = 2131297987;

    public static final int menu_loader = 2131297988;

    public static final int message = 2131297989;

    public static final int message_content_root = 2131297990;

    public static final int message_content_view = 2131297991;

    public static final int message_notice_voice_btn = 2131297992;

    public static final int message_paopao_txt = 2131297993;

    public static final int message_paopao_txt4unstable = 2131297994;

    public static final int message_position = 2131297995;

    public static final int mi_yun_capacity_progress = 2131297996;

    public static final int mi_yun_capacity_txt = 2131297997;

    public static final int mi_yun_classify_list = 2131297998;

    public static final int middle = 2131297999;

    public static final int mimoSenderTV = 2131298000;

    public static final int mimoTalkHintTV = 2131298001;

    public static final int mimoTypeIV = 2131298002;

    /**
     * mine_pop_one, mine_pop_three and mine_pop_two are 2131298003 to 2131298005, so "three" holds
     * a lower value than "two" by alphabet.
     */
    public static final int mine_pop_one = 2131298003;

    public static final int mine_pop_three = 2131298004;

    public static final int mine_pop_two = 2131298005;

    public static final int mini = 2131298006;

    /**
     * minusIV (2131298007) and plusIV (2131298271) are 264 apart and not paired by value.
     */
    public static final int minusIV = 2131298007;

    public static final int miyun_add_name_btn = 2131298008;

    public static final int miyun_add_name_check_tip = 2131298009;

    public static final int miyun_add_name_et = 2131298010;

    public static final int miyun_add_title = 2131298011;

    public static final int miyun_cap_desc = 2131298012;

    public static final int miyun_cap_layout = 2131298013;

    public static final int miyun_cap_tv = 2131298014;

    public static final int miyun_classify_item_arrow = 2131298015;

    public static final int miyun_classify_item_count = 2131298016;

    public static final int miyun_classify_item_title = 2131298017;

    public static final int miyun_classify_item_view = 2131298018;

    public static final int miyun_classify_long_click_delete = 2131298019;

    public static final int miyun_classify_long_click_modify = 2131298020;

    public static final int mod_cfm_btn = 2131298021;

    public static final int mod_group_descrp_layout = 2131298022;

    public static final int mod_group_nick_layout = 2131298023;

    public static final int mod_icon = 2131298024;

    public static final int mod_info_input = 2131298025;

    public static final int mod_info_layout = 2131298026;

    public static final int mod_location_layout = 2131298027;

    public static final int mod_nick_layout = 2131298028;

    public static final int mod_nicknameremark_layout = 2131298029;

    public static final int mode_all = 2131298030;

    public static final int mode_fix = 2131298031;

    public static final int mode_name = 2131298032;

    public static final int mode_only_current = 2131298033;

    public static final int modify_asim_cfm_btn = 2131298034;

    public static final int modify_asim_id_txt = 2131298035;

    public static final int modify_btn = 2131298036;

    /**
     * mon (2131298037) and sun (2131298792) are independent values.
     */
    public static final int mon = 2131298037;

    public static final int moneyTV = 2131298038;

    public static final int month_grid = 2131298039;

    public static final int month_navigation_bar = 2131298040;

    public static final int month_navigation_fragment_toggle = 2131298041;

    public static final int month_navigation_next = 2131298042;

    public static final int month_navigation_previous = 2131298043;

    public static final int month_title = 2131298044;

    public static final int more_btn = 2131298045;

    public static final int more_result_right_arrow = 2131298046;

    public static final int more_result_right_arrow_local = 2131298047;

    public static final int more_result_right_arrow_national = 2131298048;

    public static final int motion_base = 2131298049;

    public static final int move_to_classify = 2131298050;

    public static final int msgReceipts = 2131298051;

    public static final int msg_nickname = 2131298052;

    public static final int msg_nickname_audio = 2131298053;

    public static final int msg_nickname_burn = 2131298054;

    public static final int msg_nickname_image = 2131298055;

    public static final int msg_nickname_txt = 2131298056;

    public static final int msg_nickname_video = 2131298057;

    public static final int mtabs = 2131298058;

    public static final int mtrl_anchor_parent = 2131298059;

    public static final int mtrl_calendar_day_selector_frame = 2131298060;

    public static final int mtrl_calendar_days_of_week = 2131298061;

    public static final int mtrl_calendar_frame = 2131298062;

    public static final int mtrl_calendar_main_pane = 2131298063;

    public static final int mtrl_calendar_months = 2131298064;

    public static final int mtrl_calendar_selection_frame = 2131298065;

    public static final int mtrl_calendar_text_input_frame = 2131298066;

    public static final int mtrl_calendar_year_selector_frame = 2131298067;

    public static final int mtrl_card_checked_layer_id = 2131298068;

    public static final int mtrl_child_content_container = 2131298069;

    public static final int mtrl_internal_children_alpha_tag = 2131298070;

    public static final int mtrl_motion_snapshot_view = 2131298071;

    public static final int mtrl_picker_fullscreen = 2131298072;

    public static final int mtrl_picker_header = 2131298073;

    public static final int mtrl_picker_header_selection_text = 2131298074;

    public static final int mtrl_picker_header_title_and_selection = 2131298075;

    public static final int mtrl_picker_header_toggle = 2131298076;

    public static final int mtrl_picker_text_input_date = 2131298077;

    public static final int mtrl_picker_text_input_range_end = 2131298078;

    public static final int mtrl_picker_text_input_range_start = 2131298079;

    public static final int mtrl_picker_title_text = 2131298080;

    public static final int mtrl_view_tag_bottom_padding = 2131298081;

    public static final int multi_mode = 2131298082;

    /**
     * multiply (2131298083) and multiplyButton (2131298084) differ by one, like the digit words
     * and their Button forms.
     */
    public static final int multiply = 2131298083;

    public static final int multiplyButton = 2131298084;

    public static final int mute_btn = 2131298085;

    public static final int mute_title_tv = 2131298086;

    public static final int mute_txt = 2131298087;

    public static final int my_enterprise_layout = 2131298088;

    public static final int my_enterprise_name_txt = 2131298089;

    public static final int my_group_nick_txt = 2131298090;

    public static final int my_name = 2131298091;

    /**
     * name, nameInput, nameTV, name_txt and name_view take 2131298092 to 2131298096 in a row.
     */
    public static final int name = 2131298092;

    public static final int nameInput = 2131298093;

    public static final int nameTV = 2131298094;

    public static final int name_txt = 2131298095;

    public static final int name_view = 2131298096;

    public static final int naturalLogarithmButton = 2131298097;

    public static final int navigation_bar_item_active_indicator_view = 2131298098;

    public static final int navigation_bar_item_icon_container = 2131298099;

    public static final int navigation_bar_item_icon_view = 2131298100;

    public static final int navigation_bar_item_labels_group = 2131298101;

    public static final int navigation_bar_item_large_label_view = 2131298102;

    public static final int navigation_bar_item_small_label_view = 2131298103;

    public static final int navigation_header_container = 2131298104;

    /**
     * neverCompleteToEnd takes 2131298106 after a skipped 2131298105, following
     * navigation_header_container.
     */
    public static final int neverCompleteToEnd = 2131298106;

    public static final int neverCompleteToStart = 2131298107;

    public static final int newServerSelectLayout = 2131298108;

    public static final int new_account = 2131298109;

    public static final int new_account_layout = 2131298110;

    public static final int new_agree_privacy_txt = 2131298111;

    public static final int new_agree_privacy_txt_b = 2131298112;

    public static final int new_burn_left_view = 2131298113;

    public static final int new_burn_right_view = 2131298114;

    public static final int new_feed_pop = 2131298115;

    public static final int new_general_layout = 2131298116;

    public static final int new_group_list_layout = 2131298117;

    public static final int new_head = 2131298118;

    public static final int new_msg_num_txt = 2131298119;

    public static final int new_notifications_layout = 2131298120;

    public static final int new_privacy_layout = 2131298121;

    /**
     * new_pwd_1 and new_pwd_2 are 2131298122 and 2131298123. new_pwd_cfm_input (2131298124)
     * precedes new_pwd_input (2131298125) by alphabet.
     */
    public static final int new_pwd_1 = 2131298122;

    public static final int new_pwd_2 = 2131298123;

    public static final int new_pwd_cfm_input = 2131298124;

    public static final int new_pwd_input = 2131298125;

    public static final int new_unstable_chat = 2131298126;

    public static final int newunstable_main_head = 2131298127;

    public static final int nextStep = 2131298128;

    public static final int nickNameInput = 2131298129;

    public static final int nick_layout = 2131298130;

    public static final int nick_length = 2131298131;

    public static final int nick_name_txt = 2131298132;

    public static final int nickname_cfm_btn = 2131298133;

    public static final int nickname_edit_txt = 2131298134;

    public static final int nickname_input = 2131298135;

    public static final int nickname_remark_txt = 2131298136;

    public static final int nickname_txt = 2131298137;

    public static final int nicknameremark_cfm_btn = 2131298138;

    public static final int nicknameremark_input = 2131298139;

    /**
     * nineButton (2131298140) has no word field one below it. The value 2131298139 belongs to
     * nicknameremark_input, so the word-then-Button pattern cannot be used to reach it.
     */
    public static final int nineButton = 2131298140;

    public static final int no = 2131298141;

    /**
     * noState takes 2131298143; 2131298142 is skipped before it.
     */
    public static final int noState = 2131298143;

    public static final int no_contacts_layout = 2131298144;

    public static final int no_groups_layout = 2131298145;

    public static final int no_info = 2131298146;

    public static final int no_other_contacters_layout = 2131298147;

    public static final int no_other_contacters_tips = 2131298148;

    public static final int no_result = 2131298149;

    public static final int no_shot_image = 2131298150;

    /**
     * none (2131298151) and normal (2131298152) are adjacent but unrelated in meaning.
     */
    public static final int none = 2131298151;

    public static final int normal = 2131298152;

    public static final int normalBtn = 2131298153;

    public static final int normal_choose_icon = 2131298154;

    public static final int normal_layout = 2131298155;

    public static final int normal_set_layout = 2131298156;

    public static final int north = 2131298157;

    public static final int noshot_btn = 2131298158;

    public static final int noshot_default = 2131298159;

    public static final int noshot_eraser = 2131298160;

    public static final int noshot_preview_layout = 2131298161;

    public static final int noshot_send = 2131298162;

    public static final int notice_activity_layout = 2131298163;

    public static final int notice_close_button = 2131298164;

    public static final int notice_notify_txt = 2131298165;

    public static final int notice_notify_view = 2131298166;

    public static final int notification_background = 2131298167;

    public static final int notification_main_column = 2131298168;

    public static final int notification_main_column_container = 2131298169;

    public static final int notification_setting = 2131298170;

    public static final int nowrap = 2131298171;

    /**
     * num (2131298172) is followed by num0 to num9 (2131298173 to 2131298182), so num0 + d gives
     * numD for a digit d from 0 to 9.
     */
    public static final int num = 2131298172;

    public static final int num0 = 2131298173;

    public static final int num1 = 2131298174;

    public static final int num2 = 2131298175;

    public static final int num3 = 2131298176;

    public static final int num4 = 2131298177;

    public static final int num5 = 2131298178;

    public static final int num6 = 2131298179;

    public static final int num7 = 2131298180;

    public static final int num8 = 2131298181;

    public static final int num9 = 2131298182;

    public static final int num_key_bord = 2131298183;

    public static final int number_progress_bar = 2131298184;

    public static final int obtainSMSCode = 2131298185;

    /**
     * off is 2131298186.
     */
    public static final int off = 2131298186;

    public static final int old_password_input_txt = 2131298187;

    public static final int old_pwd_input = 2131298188;

    public static final int on = 2131298189;

    public static final int one = 2131298190;

    /**
     * oneButton is 2131298192, two above one (2131298190). 2131298191 is skipped, so "one + 1"
     * does not reach oneButton, unlike every other word-and-Button pair.
     */
    public static final int oneButton = 2131298192;

    public static final int online = 2131298193;

    public static final int online_img = 2131298194;

    /**
     * only_month_view, only_read_status and only_week_view are 2131298195 to 2131298197.
     */
    public static final int only_month_view = 2131298195;

    public static final int only_read_status = 2131298196;

    public static final int only_week_view = 2131298197;

    public static final int op_btn = 2131298198;

    public static final int org_listview = 2131298199;

    public static final int organization_content = 2131298200;

    public static final int organization_divider = 2131298201;

    public static final int organization_recycler_view = 2131298202;

    public static final int organization_select_layout = 2131298203;

    public static final int originalBtn = 2131298204;

    public static final int other_box_count = 2131298205;

    public static final int other_box_hint = 2131298206;

    public static final int other_device = 2131298207;

    public static final int other_server_hint = 2131298208;

    public static final int outBtn = 2131298209;

    public static final int outline = 2131298210;

    public static final int outlineButton = 2131298211;

    public static final int outward = 2131298212;

    public static final int oval = 2131298213;

    public static final int overshoot = 2131298214;

    public static final int owner_img = 2131298215;

    public static final int owner_name = 2131298216;

    public static final int packed = 2131298217;

    public static final int pageNumber = 2131298218;

    public static final int pageSlider = 2131298219;

    public static final int parallax = 2131298220;

    public static final int parent = 2131298221;

    public static final int parentLayout = 2131298222;

    public static final int parentPanel = 2131298223;

    public static final int parentRelative = 2131298224;

    public static final int parent_matrix = 2131298225;

    public static final int parenthesesButton = 2131298226;

    public static final int passMessage = 2131298227;

    public static final int passcode_layout = 2131298228;

    public static final int passwordSwitch = 2131298229;

    public static final int password_layout = 2131298230;

    public static final int password_toggle = 2131298231;

    public static final int path = 2131298232;

    public static final int pathRelative = 2131298233;

    public static final int pb_loading_vpp = 2131298234;

    public static final int pb_update = 2131298235;

    /**
     * talraRel breaks the name order, sitting between pb_update and penTypeIndicator. Its value
     * 2131298236 lies exactly between theirs (2131298235 and 2131298237), so the number sequence
     * stays unbroken here even though the alphabetical one does not.
     */
    public static final int talraRel = 2131298236;

    public static final int penTypeIndicator = 2131298237;

    public static final int penTypeLayout = 2131298238;

    public static final int penTypeTV = 2131298239;

    public static final int pen_color = 2131298240;

    public static final int pen_color_selector = 2131298241;

    public static final int pencilTypeIndicator = 2131298242;

    public static final int pencilTypeLayout = 2131298243;

    public static final int pencilTypeTV = 2131298244;

    /**
     * percent takes 2131298246 after a skipped 2131298245.
     */
    public static final int percent = 2131298246;

    public static final int permission_btn = 2131298247;

    public static final int permission_layout = 2131298248;

    public static final int phone = 2131298249;

    public static final int phone_content = 2131298250;

    public static final int phone_empty_hint = 2131298251;

    public static final int phone_error = 2131298252;

    public static final int phone_input = 2131298253;

    public static final int phone_layout = 2131298254;

    public static final int phone_text = 2131298255;

    public static final int phone_txt = 2131298256;

    public static final int phonenumber_text = 2131298257;

    public static final int photo_sml_btn = 2131298258;

    public static final int photo_view = 2131298259;

    public static final int piButton = 2131298260;

    public static final int pin = 2131298261;

    public static final int pinListView = 2131298262;

    public static final int pin_sent_icon = 2131298263;

    public static final int pl_button_container = 2131298264;

    public static final int pl_canle_button = 2131298265;

    public static final int pl_message_text = 2131298266;

    public static final int pl_pattern = 2131298267;

    public static final int play_img = 2131298268;

    public static final int play_switch = 2131298269;

    public static final int play_txt = 2131298270;

    public static final int plusIV = 2131298271;

    public static final int pointButton = 2131298272;

    public static final int point_choose = 2131298273;

    public static final int points = 2131298274;

    public static final int pointsTV = 2131298275;

    public static final int pop = 2131298276;

    public static final int pop_parent = 2131298277;

    public static final int popu_line = 2131298278;

    public static final int popu_line1 = 2131298279;

    public static final int popup_body_view = 2131298280;

    public static final int position = 2131298281;

    public static final int postLayout = 2131298282;

    public static final int postilLayout = 2131298283;

    public static final int precent_text = 2131298284;

    public static final int preferences_detail = 2131298285;

    public static final int preferences_header = 2131298286;

    public static final int preferences_sliding_pane_layout = 2131298287;

    public static final int preview_img = 2131298288;

    public static final int preview_layout = 2131298289;

    public static final int preview_text = 2131298290;

    public static final int privacy = 2131298291;

    public static final int privacy_setting_txt = 2131298292;

    /**
     * progress (2131298293) and progressBar (2131298294) come before progress_circular, because
     * 'B' sorts ahead of '_'.
     */
    public static final int progress = 2131298293;

    public static final int progressBar = 2131298294;

    public static final int progress_circular = 2131298295;

    public static final int progress_determinate = 2131298296;

    public static final int progress_dialog_text = 2131298297;

    public static final int progress_diloag_hint_txt = 2131298298;

    public static final int progress_horizontal = 2131298299;

    public static final int progress_indeterminate = 2131298300;

    public static final int progress_txt = 2131298301;

    public static final int progressbar_is_doing_something = 2131298302;

    public static final int progressbar_message_small_layout = 2131298303;

    public static final int progressbar_message_small_text = 2131298304;

    public static final int progressbar_title = 2131298305;

    public static final int province_list = 2131298306;

    public static final int province_ll = 2131298307;

    public static final int public_group_asimid = 2131298308;

    public static final int public_group_avatar = 2131298309;

    public static final int public_group_ismember_txt = 2131298310;

    public static final int public_group_layout = 2131298311;

    public static final int public_group_nickname_txt = 2131298312;

    public static final int public_group_owner_name = 2131298313;

    public static final int public_group_security_img = 2131298314;

    public static final int public_group_total_num = 2131298315;

    public static final int pullRefreshLayout = 2131298316;

    public static final int pwd_error_hint = 2131298317;

    public static final int pwd_layout = 2131298318;

    public static final int pwd_title = 2131298319;

    public static final int pwd_txt = 2131298320;

    public static final int pwd_txt_again = 2131298321;

    public static final int qr_code = 2131298322;

    public static final int qr_code_img = 2131298323;

    public static final int quit = 2131298324;

    public static final int r_layout = 2131298325;

    public static final int radial = 2131298326;

    public static final int radio = 2131298327;

    public static final int range_mode = 2131298328;

    public static final int rank = 2131298329;

    public static final int rank_calendar = 2131298330;

    public static final int rank_list = 2131298331;

    public static final int rank_list_head = 2131298332;

    public static final int rank_positin = 2131298333;

    public static final int rcChat_popup = 2131298334;

    public static final int read_btn = 2131298335;

    public static final int read_burn_msg_recepits_toggle_btn = 2131298336;

    public static final int read_icon = 2131298337;

    public static final int read_layout = 2131298338;

    public static final int read_more_tv = 2131298339;

    public static final int read_msg_count_tv = 2131298340;

    public static final int read_msg_grid = 2131298341;

    public static final int realLogin = 2131298342;

    /**
     * real_area takes 2131298344 after a skipped 2131298343, following realLogin at 2131298342.
     */
    public static final int real_area = 2131298344;

    public static final int reason = 2131298345;

    public static final int reason_has = 2131298346;

    public static final int reason_title = 2131298347;

    public static final int reason_view = 2131298348;

    public static final int recall_btn = 2131298349;

    public static final int recall_icon = 2131298350;

    public static final int recalled_layout = 2131298351;

    public static final int recalled_view = 2131298352;

    public static final int receipts_icon = 2131298353;

    public static final int receipts_icon_bottom = 2131298354;

    public static final int receipts_icon_right = 2131298355;

    public static final int receipts_txt = 2131298356;

    public static final int recent_chat_list = 2131298357;

    public static final int recordStop = 2131298358;

    public static final int record_number = 2131298359;

    public static final int record_switch = 2131298360;

    public static final int record_time = 2131298361;

    /**
     * rect, rectangle and rectangles are 2131298362 to 2131298364, each name a prefix of the next.
     */
    public static final int rect = 2131298362;

    public static final int rectangle = 2131298363;

    public static final int rectangles = 2131298364;

    /**
     * recycle_view (2131298365) and recycler_view (2131298366) differ by one letter and one value.
     */
    public static final int recycle_view = 2131298365;

    public static final int recycler_view = 2131298366;

    public static final int ref_click_msg = 2131298367;

    public static final int ref_head = 2131298368;

    public static final int reg_phone_input_et = 2131298369;

    public static final int reg_phone_tv = 2131298370;

    public static final int register_forget_layout = 2131298371;

    /**
     * reject_btn (2131298372) is separate from btn_reject (2131296648), btnReject (2131296599) and
     * mBtnReject (2131297817).
     */
    public static final int reject_btn = 2131298372;

    public static final int remark_length_limit = 2131298373;

    public static final int remote_video = 2131298374;

    public static final int reply_ai_layout = 2131298375;

    public static final int reply_content = 2131298376;

    public static final int reply_delbtn = 2131298377;

    public static final int reply_layout = 2131298378;

    public static final int reply_name = 2131298379;

    public static final int reply_pic = 2131298380;

    public static final int reply_pic_show = 2131298381;

    public static final int reply_title = 2131298382;

    public static final int reply_view = 2131298383;

    public static final int req_box = 2131298384;

    public static final int req_paopao_txt = 2131298385;

    public static final int request_btn = 2131298386;

    public static final int request_hint = 2131298387;

    public static final int request_join_group_btn = 2131298388;

    public static final int reselectServer = 2131298389;

    public static final int resent_smsCode_btn = 2131298390;

    public static final int reset_akey_and_password = 2131298391;

    public static final int reset_akey_btn = 2131298392;

    public static final int reset_akey_password_btn = 2131298393;

    public static final int reset_user_name = 2131298394;

    public static final int restart_preview = 2131298395;

    public static final int restoreBtn = 2131298396;

    public static final int result = 2131298397;

    public static final int resultDisplay = 2131298398;

    public static final int return_scan_result = 2131298399;

    public static final int reverseSawtooth = 2131298400;

    public static final int review_attach_view = 2131298401;

    public static final int review_btn = 2131298402;

    public static final int review_info_layout = 2131298403;

    public static final int review_view = 2131298404;

    public static final int reviews = 2131298405;

    public static final int right = 2131298406;

    public static final int rightToLeft = 2131298407;

    /**
     * right_burn_title (2131298408) starts the right_ counterparts of the left_ fields. The
     * offsets to the left_ fields vary between 762 and 765.
     */
    public static final int right_burn_title = 2131298408;

    public static final int right_call_title = 2131298409;

    public static final int right_call_view = 2131298410;

    public static final int right_download_progress = 2131298411;

    public static final int right_download_progress_txt = 2131298412;

    public static final int right_file_cont = 2131298413;

    public static final int right_file_icon = 2131298414;

    public static final int right_filename = 2131298415;

    public static final int right_filesize = 2131298416;

    public static final int right_filestate = 2131298417;

    public static final int right_icon = 2131298418;

    public static final int right_side = 2131298419;

    public static final int rightfile_receipts_txt = 2131298420;

    public static final int rightfile_security_img = 2131298421;

    public static final int rightfile_sending_progress_img = 2131298422;

    public static final int rightfile_sent_failed_img = 2131298423;

    /**
     * ring takes 2131298425 after a skipped 2131298424.
     */
    public static final int ring = 2131298425;

    public static final int ring_hint = 2131298426;

    public static final int ring_hint_icon = 2131298427;

    public static final int ring_icon = 2131298428;

    public static final int ripple_view = 2131298429;

    public static final int rl = 2131298430;

    /**
     * rl_30 (2131298431) is below rl_7 (2131298432) because '3' sorts before '7'.
     */
    public static final int rl_30 = 2131298431;

    public static final int rl_7 = 2131298432;

    public static final int rl_audio_view = 2131298433;

    public static final int rl_bg = 2131298434;

    public static final int rl_blackboard = 2131298435;

    public static final int rl_bot = 2131298436;

    public static final int rl_bottom = 2131298437;

    public static final int rl_channel = 2131298438;

    public static final int rl_chat_bg = 2131298439;

    /**
     * rl_end (2131298440) and rl_start (2131298456) are 16 apart.
     */
    public static final int rl_end = 2131298440;

    public static final int rl_forever = 2131298441;

    public static final int rl_green_bg = 2131298442;

    public static final int rl_img_root = 2131298443;

    public static final int rl_index = 2131298444;

    public static final int rl_input = 2131298445;

    public static final int rl_left_audio = 2131298446;

    public static final int rl_never = 2131298447;

    public static final int rl_owner_mgr = 2131298448;

    public static final int rl_pop_body = 2131298449;

    public static final int rl_pop_img = 2131298450;

    public static final int rl_private = 2131298451;

    public static final int rl_public = 2131298452;

    public static final int rl_right_audio = 2131298453;

    public static final int rl_select = 2131298454;

    public static final int rl_size_sort = 2131298455;

    public static final int rl_start = 2131298456;

    public static final int rl_stick = 2131298457;

    public static final int rl_time = 2131298458;

    public static final int rl_time_sort = 2131298459;

    public static final int rl_title_bar = 2131298460;

    public static final int rl_to_edit = 2131298461;

    public static final int rl_user = 2131298462;

    public static final int rl_white_bg = 2131298463;

    public static final int rmv_user_btn = 2131298464;

    /**
     * role, root, root_layout and root_view are 2131298465 to 2131298468. mRootView (2131297890)
     * is a separate value.
     */
    public static final int role = 2131298465;

    public static final int root = 2131298466;

    public static final int root_layout = 2131298467;

    public static final int root_view = 2131298468;

    public static final int rotate_scroll_wheel = 2131298469;

    public static final int rounded = 2131298470;

    public static final int row = 2131298471;

    public static final int row_index_key = 2131298472;

    public static final int row_reverse = 2131298473;

    public static final int rv = 2131298474;

    /**
     * rvApprovalDetails (2131298475), rv_approval_list (2131298477) and mRVApprovalNotification
     * (2131297880) are distinct values.
     */
    public static final int rvApprovalDetails = 2131298475;

    public static final int rv_apply_info = 2131298476;

    public static final int rv_approval_list = 2131298477;

    public static final int rv_audio_member = 2131298478;

    public static final int rv_index = 2131298479;

    public static final int rv_index_list = 2131298480;

    public static final int rv_labels = 2131298481;

    /**
     * rv_login_normal_deepchat takes 2131298483 after a skipped 2131298482.
     */
    public static final int rv_login_normal_deepchat = 2131298483;

    public static final int rv_mimo_bluetooth_devices = 2131298484;

    public static final int rv_pre_org_dep = 2131298485;

    public static final int rv_profile_organization = 2131298486;

    public static final int rv_review_collection = 2131298487;

    public static final int rv_review_list = 2131298488;

    public static final int rv_title_bar_translucent = 2131298489;

    public static final int rv_topic_view = 2131298490;

    public static final int rv_upload_attach = 2131298491;

    public static final int rv_user_org_dep = 2131298492;

    public static final int rv_video_member_list = 2131298493;

    public static final int rv_vote_info = 2131298494;

    public static final int rv_vote_op_list = 2131298495;

    public static final int rv_vote_type = 2131298496;

    public static final int safe_phone_layout = 2131298497;

    public static final int sat = 2131298498;

    /**
     * saveIV, saveSignature and save_btn are 2131298499 to 2131298501. The camel-case names sort
     * ahead of save_btn.
     */
    public static final int saveIV = 2131298499;

    public static final int saveSignature = 2131298500;

    public static final int save_btn = 2131298501;

    public static final int save_non_transition_alpha = 2131298502;

    public static final int save_overlay_view = 2131298503;

    public static final int save_phone = 2131298504;

    public static final int sawtooth = 2131298505;

    /**
     * scale (2131298506) and scale_scroll_wheel (2131298507) are adjacent. rotate_scroll_wheel
     * (2131298469) is 38 below.
     */
    public static final int scale = 2131298506;

    public static final int scale_scroll_wheel = 2131298507;

    public static final int scan = 2131298508;

    public static final int scanServer = 2131298509;

    public static final int scientistModeRow2 = 2131298510;

    public static final int scientistModeRow3 = 2131298511;

    public static final int scientistModeSwitchButton = 2131298512;

    public static final int screen = 2131298513;

    /**
     * scrollIndicatorDown takes 2131298515 after a skipped 2131298514.
     */
    public static final int scrollIndicatorDown = 2131298515;

    public static final int scrollIndicatorUp = 2131298516;

    /**
     * scrollView (2131298517) and scroll_view (2131298518) are adjacent values for names that
     * differ only in case and an underscore.
     */
    public static final int scrollView = 2131298517;

    public static final int scroll_view = 2131298518;

    public static final int scrollable = 2131298519;

    public static final int scrollview_content = 2131298520;

    public static final int search = 2131298521;

    public static final int searchBack = 2131298522;

    public static final int searchBar = 2131298523;

    /**
     * searchButton (2131298524), search_btn (2131298533) and search_button (2131298534) are three
     * distinct values. searchBar and search_bar differ by 9, searchText and search_text by 22.
     */
    public static final int searchButton = 2131298524;

    public static final int searchClose = 2131298525;

    public static final int searchForward = 2131298526;

    public static final int searchLayout = 2131298527;

    public static final int searchText = 2131298528;

    public static final int search_asim_btn_me = 2131298529;

    public static final int search_asim_btn_me_box = 2131298530;

    public static final int search_badge = 2131298531;

    public static final int search_bar = 2131298532;

    public static final int search_btn = 2131298533;

    public static final int search_button = 2131298534;

    public static final int search_category_title = 2131298535;

    public static final int search_close_btn = 2131298536;

    public static final int search_edit_frame = 2131298537;

    public static final int search_enterprise_address_book = 2131298538;

    public static final int search_go_btn = 2131298539;

    public static final int search_input = 2131298540;

    public static final int search_layout = 2131298541;

    public static final int search_mag_icon = 2131298542;

    public static final int search_more = 2131298543;

    public static final int search_more_local = 2131298544;

    public static final int search_more_national = 2131298545;

    public static final int search_phone_btn_me = 2131298546;

    public static final int search_plate = 2131298547;

    public static final int search_result_list = 2131298548;

    public static final int search_src_text = 2131298549;

    public static final int search_text = 2131298550;

    public static final int search_title = 2131298551;

    public static final int search_txt = 2131298552;

    public static final int search_user_phone_txt = 2131298553;

    public static final int search_view = 2131298554;

    public static final int search_voice_btn = 2131298555;

    public static final int sec_lay = 2131298556;

    public static final int sec_mode_auto_close_bt = 2131298557;

    public static final int sec_mode_auto_close_line = 2131298558;

    public static final int sec_mode_passcode_btn = 2131298559;

    public static final int sec_mode_switch_hide_line = 2131298560;

    public static final int sec_mode_switch_hide_tbn = 2131298561;

    public static final int seconds = 2131298562;

    public static final int seconds_item = 2131298563;

    public static final int security_img = 2131298564;

    public static final int security_img_bottom = 2131298565;

    public static final int security_layout = 2131298566;

    public static final int security_setting_txt = 2131298567;

    /**
     * seekBar (2131298568) and seekbar (2131298569) differ only in the case of one letter. They
     * are separate fields with adjacent values.
     */
    public static final int seekBar = 2131298568;

    public static final int seekbar = 2131298569;

    public static final int seekbar_value = 2131298570;

    public static final int selectLayout = 2131298571;

    public static final int selectServerTV = 2131298572;

    public static final int select_a_user_or_group = 2131298573;

    public static final int select_all = 2131298574;

    public static final int select_all_read = 2131298575;

    public static final int select_collect = 2131298576;

    public static final int select_copy = 2131298577;

    public static final int select_dialog_listview = 2131298578;

    public static final int select_ensure_layout = 2131298579;

    public static final int select_file_av = 2131298580;

    public static final int select_file_head = 2131298581;

    public static final int select_file_name = 2131298582;

    public static final int select_forward = 2131298583;

    public static final int select_img = 2131298584;

    public static final int select_or_cancel_tv = 2131298585;

    public static final int select_organization_txt = 2131298586;

    public static final int select_qr_code_img = 2131298587;

    public static final int selected = 2131298588;

    public static final int selectedCountryCode = 2131298589;

    public static final int selectedCountryName = 2131298590;

    public static final int selectedIV = 2131298591;

    public static final int selectedRV = 2131298592;

    public static final int selected_org_txt = 2131298593;

    public static final int selected_user_list = 2131298594;

    public static final int selected_view = 2131298595;

    public static final int selection_type = 2131298596;

    /**
     * sendBtn (2131298597) is separate from btn_send (2131296663) and mBtnSend (2131297819).
     */
    public static final int sendBtn = 2131298597;

    public static final int sendTarget = 2131298598;

    public static final int send_plus_layout = 2131298599;

    public static final int send_switch = 2131298600;

    public static final int send_verification_code = 2131298601;

    public static final int sending_progress_img = 2131298602;

    public static final int sent_failed_img = 2131298603;

    public static final int server = 2131298604;

    /**
     * serverId (2131298605) and server_id (2131298613) are 8 apart. current_server_id,
     * ac_server_id and edit_server_id each add another number.
     */
    public static final int serverId = 2131298605;

    public static final int serverInfoLayout = 2131298606;

    public static final int serverInput = 2131298607;

    public static final int serverLogo = 2131298608;

    public static final int serverNameTV = 2131298609;

    public static final int serverNetDebug = 2131298610;

    public static final int serverSelectIcon = 2131298611;

    public static final int server_divider = 2131298612;

    public static final int server_id = 2131298613;

    public static final int server_id_view = 2131298614;

    public static final int server_img = 2131298615;

    public static final int server_layout = 2131298616;

    public static final int server_name = 2131298617;

    public static final int server_name_img = 2131298618;

    public static final int server_name_txt = 2131298619;

    public static final int server_name_txt_title = 2131298620;

    public static final int service_terms = 2131298621;

    public static final int session_appversion = 2131298622;

    public static final int session_ava_tag = 2131298623;

    public static final int session_icon_img = 2131298624;

    public static final int session_ip = 2131298625;

    public static final int session_last_time = 2131298626;

    public static final int session_name = 2131298627;

    public static final int session_platform = 2131298628;

    public static final int session_platform_resource = 2131298629;

    public static final int setPush = 2131298630;

    public static final int set_btn = 2131298631;

    public static final int set_enterprise_tv = 2131298632;

    public static final int set_group_nickname_layout = 2131298633;

    public static final int set_group_speak_layout = 2131298634;

    public static final int set_group_speak_lines_layout = 2131298635;

    public static final int set_group_speak_size_layout = 2131298636;

    public static final int set_lan_layout = 2131298637;

    public static final int set_organization_tv = 2131298638;

    public static final int set_push_view = 2131298639;

    public static final int setting = 2131298640;

    public static final int setting_btn = 2131298641;

    public static final int settingsButton = 2131298642;

    /**
     * seven (2131298643) and sevenButton (2131298644) follow the word-then-Button step of 1.
     */
    public static final int seven = 2131298643;

    public static final int sevenButton = 2131298644;

    public static final int sex_icon = 2131298645;

    public static final int share = 2131298646;

    public static final int share_card_btn = 2131298647;

    public static final int share_group_card = 2131298648;

    public static final int share_text = 2131298649;

    /**
     * sharedValueSet (2131298650) and sharedValueUnset (2131298651) are adjacent.
     */
    public static final int sharedValueSet = 2131298650;

    public static final int sharedValueUnset = 2131298651;

    public static final int shoot_avatar_img = 2131298652;

    public static final int shortcut = 2131298653;

    public static final int shot_icon = 2131298654;

    public static final int show_float = 2131298655;

    public static final int show_phone_switch_btn = 2131298656;

    public static final int show_phone_switch_layout = 2131298657;

    public static final int show_phone_switch_txt = 2131298658;

    public static final int show_recepits_toggle_btn = 2131298659;

    public static final int showtime = 2131298660;

    /**
     * shrink takes 2131298664. Three values, 2131298661 to 2131298663, are skipped after showtime
     * (2131298660).
     */
    public static final int shrink = 2131298664;

    public static final int sidebar = 2131298665;

    public static final int sidebar_view = 2131298666;

    /**
     * signBtn (2131298667) and sign_btn (2131298672) are 5 apart. signUp (2131298669) and
     * sign_up_btn (2131298694) are 25 apart.
     */
    public static final int signBtn = 2131298667;

    public static final int signTimes = 2131298668;

    public static final int signUp = 2131298669;

    public static final int signUpAnim = 2131298670;

    public static final int sign_auto_btn = 2131298671;

    public static final int sign_btn = 2131298672;

    public static final int sign_close = 2131298673;

    /**
     * sign_continu (2131298674) and sign_continue (2131298677) differ by one letter.
     * sign_continu_time and sign_continu_view fall between them.
     */
    public static final int sign_continu = 2131298674;

    public static final int sign_continu_time = 2131298675;

    public static final int sign_continu_view = 2131298676;

    public static final int sign_continue = 2131298677;

    public static final int sign_cumulative = 2131298678;

    public static final int sign_cumulative_time = 2131298679;

    public static final int sign_cumulative_view = 2131298680;

    public static final int sign_current = 2131298681;

    public static final int sign_function_btn = 2131298682;

    public static final int sign_group_layout = 2131298683;

    public static final int sign_img = 2131298684;

    public static final int sign_length = 2131298685;

    public static final int sign_open = 2131298686;

    public static final int sign_password_edit = 2131298687;

    public static final int sign_public_btn = 2131298688;

    public static final int sign_rank = 2131298689;

    public static final int sign_repeat_btn = 2131298690;

    public static final int sign_root = 2131298691;

    public static final int sign_setting_btn = 2131298692;

    public static final int sign_time = 2131298693;

    public static final int sign_up_btn = 2131298694;

    public static final int sign_up_guide_img = 2131298695;

    public static final int signalchat_screenshot_toggle_btn = 2131298696;

    public static final int signatureAttach = 2131298697;

    public static final int signatureAttachDes = 2131298698;

    public static final int signatureAttachRV = 2131298699;

    public static final int signatureLayout = 2131298700;

    /**
     * sin (2131298701) and sinusButton (2131298708) are 7 apart.
     */
    public static final int sin = 2131298701;

    public static final int single_article_layout = 2131298702;

    public static final int single_cap_desc = 2131298703;

    public static final int single_cap_layout = 2131298704;

    public static final int single_cap_tv = 2131298705;

    public static final int single_mode = 2131298706;

    public static final int single_visible_layout = 2131298707;

    public static final int sinusButton = 2131298708;

    public static final int sip_conf_view = 2131298709;

    public static final int sip_info = 2131298710;

    public static final int sip_time = 2131298711;

    /**
     * six (2131298712) and sixButton (2131298713) follow the word-then-Button step of 1.
     */
    public static final int six = 2131298712;

    public static final int sixButton = 2131298713;

    public static final int size = 2131298714;

    public static final int sizeTitle = 2131298715;

    public static final int skbProgress = 2131298716;

    /**
     * skipped takes 2131298718 after a skipped 2131298717.
     */
    public static final int skipped = 2131298718;

    public static final int skv_signup_pg = 2131298719;

    public static final int slide = 2131298720;

    public static final int slide_menu_close = 2131298721;

    public static final int slide_show_webView = 2131298722;

    public static final int sliding_layout = 2131298723;

    public static final int sliding_layout_button = 2131298724;

    public static final int sloganTV = 2131298725;

    public static final int small_tool_bar = 2131298726;

    public static final int smartisan = 2131298727;

    public static final int smsCodeInput = 2131298728;

    public static final int smsSendHint = 2131298729;

    public static final int sms_divider = 2131298730;

    public static final int sms_layout = 2131298731;

    public static final int snackbar_action = 2131298732;

    public static final int snackbar_text = 2131298733;

    public static final int somebody_at_you = 2131298734;

    public static final int source_lan_txt = 2131298735;

    public static final int source_layout = 2131298736;

    /**
     * south takes 2131298739. The values 2131298737 and 2131298738 are skipped after source_layout
     * (2131298736).
     */
    public static final int south = 2131298739;

    /**
     * space_around, space_between and space_evenly are 2131298740 to 2131298742.
     */
    public static final int space_around = 2131298740;

    public static final int space_between = 2131298741;

    public static final int space_evenly = 2131298742;

    public static final int spacer = 2131298743;

    public static final int special_attention = 2131298744;

    public static final int special_attn_list_g_view = 2131298745;

    public static final int special_effects_controller_view_tag = 2131298746;

    public static final int spinner = 2131298747;

    public static final int splashscreen_icon_view = 2131298748;

    public static final int spline = 2131298749;

    public static final int split1 = 2131298750;

    public static final int split2 = 2131298751;

    public static final int split_action_bar = 2131298752;

    public static final int spread = 2131298753;

    public static final int spread_inside = 2131298754;

    public static final int spring = 2131298755;

    public static final int square = 2131298756;

    public static final int squareButton = 2131298757;

    public static final int src_atop = 2131298758;

    public static final int src_in = 2131298759;

    public static final int src_over = 2131298760;

    public static final int stampLayout = 2131298761;

    public static final int standard = 2131298762;

    /**
     * start (2131298763) leads startHorizontal, startTime, startToEnd and startVertical
     * (2131298764 to 2131298767). endTime (2131297053) is unrelated to startTime.
     */
    public static final int start = 2131298763;

    public static final int startHorizontal = 2131298764;

    public static final int startTime = 2131298765;

    public static final int startToEnd = 2131298766;

    public static final int startVertical = 2131298767;

    public static final int start_manager_boxtalk = 2131298768;

    public static final int start_settings_layout = 2131298769;

    public static final int start_use_btn = 2131298770;

    /**
     * state_aspect_ratio, state_rotate and state_scale are 2131298771 to 2131298773, each 1372
     * above its image_view_state_ twin.
     */
    public static final int state_aspect_ratio = 2131298771;

    public static final int state_rotate = 2131298772;

    public static final int state_scale = 2131298773;

    public static final int staticLayout = 2131298774;

    public static final int staticPostLayout = 2131298775;

    public static final int statusTV = 2131298776;

    public static final int status_bar_latest_event_content = 2131298777;

    public static final int stick_icon = 2131298778;

    public static final int stop = 2131298779;

    public static final int stop_ai_transform_btn = 2131298780;

    public static final int stop_btn = 2131298781;

    public static final int stop_translate_time = 2131298782;

    public static final int storage_day_layout = 2131298783;

    public static final int storage_day_txt = 2131298784;

    public static final int storage_layout = 2131298785;

    public static final int storage_txt = 2131298786;

    public static final int stretch = 2131298787;

    public static final int submenuarrow = 2131298788;

    public static final int submit = 2131298789;

    public static final int submit_area = 2131298790;

    public static final int substractButton = 2131298791;

    public static final int sun = 2131298792;

    /**
     * sure (2131298793) and sureBtn (2131298794) are adjacent. ensureBtn (2131297056) is
     * unrelated.
     */
    public static final int sure = 2131298793;

    public static final int sureBtn = 2131298794;

    public static final int surfaceIncomingVideo = 2131298795;

    public static final int surfacePreviewCapture = 2131298796;

    /**
     * surfaceView takes 2131298798 after a skipped 2131298797.
     */
    public static final int surfaceView = 2131298798;

    public static final int sv = 2131298799;

    public static final int sweep = 2131298800;

    public static final int switchWidget = 2131298801;

    public static final int switch_account_auto_logout = 2131298802;

    public static final int switch_btn_leave_group_remind = 2131298803;

    public static final int switch_btn_mem_hide = 2131298804;

    public static final int switch_btn_muc_member = 2131298805;

    public static final int switch_img = 2131298806;

    public static final int switch_mimo_bluetooth_device = 2131298807;

    public static final int switch_normal_message = 2131298808;

    public static final int switch_session_stick = 2131298809;

    public static final int switch_sip_message = 2131298810;

    public static final int switch_txt = 2131298811;

    public static final int switcher = 2131298812;

    public static final int sync_account_data = 2131298813;

    public static final int sys_tip_close_button = 2131298814;

    public static final int sys_tip_text = 2131298815;

    public static final int system_notify_layout = 2131298816;

    public static final int system_notify_view = 2131298817;

    public static final int system_set_txt = 2131298818;

    public static final int t1 = 2131298819;

    public static final int t11 = 2131298820;

    public static final int t12 = 2131298821;

    public static final int t13 = 2131298822;

    public static final int t2 = 2131298823;

    public static final int t3 = 2131298824;

    public static final int t3videoview2 = 2131298825;

    public static final int t3videoview3 = 2131298826;

    /**
     * tVTitle (2131298827) precedes tabMode because 'V' sorts below 'a'. tvTitle (2131299034),
     * tv_title (2131299247), mTVTitle (2131297921) and title (2131298930) are all separate values.
     */
    public static final int tVTitle = 2131298827;

    public static final int tabMode = 2131298828;

    /**
     * Each tab_ name is directly followed by its _layout form, from tab_app (2131298830) and
     * tab_app_layout (2131298831) through tab_news (2131298851) and tab_news_layout (2131298852).
     */
    public static final int tab_address_book_tv = 2131298829;

    public static final int tab_app = 2131298830;

    public static final int tab_app_layout = 2131298831;

    public static final int tab_contacts = 2131298832;

    public static final int tab_contacts_layout = 2131298833;

    public static final int tab_contacts_notice = 2131298834;

    public static final int tab_contacts_notice_layout = 2131298835;

    public static final int tab_fortune = 2131298836;

    public static final int tab_fortune_layout = 2131298837;

    public static final int tab_group_notice = 2131298838;

    public static final int tab_group_notice_layout = 2131298839;

    public static final int tab_layout = 2131298840;

    public static final int tab_layout_normal = 2131298841;

    public static final int tab_mall = 2131298842;

    public static final int tab_mall_layout = 2131298843;

    public static final int tab_me = 2131298844;

    public static final int tab_me_layout = 2131298845;

    public static final int tab_message = 2131298846;

    public static final int tab_message_layout = 2131298847;

    public static final int tab_mine = 2131298848;

    public static final int tab_mine_layout = 2131298849;

    public static final int tab_navigation_approval = 2131298850;

    public static final int tab_news = 2131298851;

    public static final int tab_news_layout = 2131298852;

    public static final int tab_public_group_tv = 2131298853;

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

    public static final int target_lan_txt = 2131298870;

    public static final int target_layout = 2131298871;

    public static final int tbBurn = 2131298872;

    public static final int tbCard = 2131298873;

    public static final int tbForbiddenCheckMemInfo = 2131298874;

    public static final int tb_allow_members_vote = 2131298875;

    public static final int tb_allow_remote_destroy = 2131298876;

    public static final int tb_join_direct = 2131298877;

    public static final int tb_recv_push = 2131298878;

    public static final int tb_stick_bot = 2131298879;

    public static final int tb_stick_channel = 2131298880;

    public static final int test_checkbox_android_button_tint = 2131298881;

    public static final int test_checkbox_app_button_tint = 2131298882;

    public static final int test_radiobutton_android_button_tint = 2131298883;

    public static final int test_radiobutton_app_button_tint = 2131298884;

    public static final int text = 2131298885;

    public static final int text2 = 2131298886;

    /**
     * textSpacerNoButtons takes 2131298888 after a skipped 2131298887.
     */
    public static final int textSpacerNoButtons = 2131298888;

    public static final int textSpacerNoTitle = 2131298889;

    /**
     * textView2 takes 2131298892 after two skipped values, 2131298890 and 2131298891. textView3
     * and textView7 follow at 2131298893 and 2131298894.
     */
    public static final int textView2 = 2131298892;

    public static final int textView3 = 2131298893;

    public static final int textView7 = 2131298894;

    public static final int text_error = 2131298895;

    public static final int text_input_end_icon = 2131298896;

    public static final int text_input_error_icon = 2131298897;

    public static final int text_input_start_icon = 2131298898;

    public static final int text_item_display = 2131298899;

    public static final int text_item_display_thumb = 2131298900;

    public static final int text_size = 2131298901;

    public static final int text_view_crop = 2131298902;

    public static final int text_view_rotate = 2131298903;

    public static final int text_view_scale = 2131298904;

    public static final int textinput_counter = 2131298905;

    public static final int textinput_error = 2131298906;

    public static final int textinput_helper_text = 2131298907;

    public static final int textinput_placeholder = 2131298908;

    public static final int textinput_prefix_text = 2131298909;

    public static final int textinput_suffix_text = 2131298910;

    public static final int textshow = 2131298911;

    public static final int texture = 2131298912;

    public static final int thepassword = 2131298913;

    public static final int there_are_sb_read_msg_view = 2131298914;

    public static final int third_lay = 2131298915;

    /**
     * three (2131298916) and threeButton (2131298917) follow the word-then-Button step of 1.
     */
    public static final int three = 2131298916;

    public static final int threeButton = 2131298917;

    public static final int time = 2131298918;

    public static final int time_view = 2131298919;

    public static final int timepicker = 2131298920;

    public static final int timer_btn = 2131298921;

    public static final int timer_set = 2131298922;

    public static final int timer_set_layout = 2131298923;

    public static final int timer_set_text = 2131298924;

    public static final int timer_show_text = 2131298925;

    public static final int timer_txt = 2131298926;

    public static final int timestamp_txt = 2131298927;

    public static final int tipsContent = 2131298928;

    public static final int tips_txt = 2131298929;

    public static final int title = 2131298930;

    public static final int titleDividerNoCustom = 2131298931;

    public static final int title_back = 2131298932;

    public static final int title_back_btn_for_unbinding_phone = 2131298933;

    public static final int title_back_display_btn = 2131298934;

    public static final int title_back_me_btn = 2131298935;

    public static final int title_by_oem = 2131298936;

    public static final int title_container = 2131298937;

    public static final int title_content = 2131298938;

    public static final int title_hint = 2131298939;

    public static final int title_layout = 2131298940;

    public static final int title_name = 2131298941;

    public static final int title_national = 2131298942;

    public static final int title_national_local = 2131298943;

    public static final int title_t = 2131298944;

    public static final int title_template = 2131298945;

    public static final int title_txt = 2131298946;

    public static final int title_view = 2131298947;

    public static final int to_change_lan_txt = 2131298948;

    public static final int to_email = 2131298949;

    public static final int to_lan_txt = 2131298950;

    public static final int to_login = 2131298951;

    public static final int to_message = 2131298952;

    public static final int to_open_sign = 2131298953;

    public static final int to_rate = 2131298954;

    public static final int to_read = 2131298955;

    public static final int toolbar = 2131298956;

    /**
     * toolbar_bonchat takes 2131298960. Three values, 2131298957 to 2131298959, are skipped after
     * toolbar (2131298956).
     */
    public static final int toolbar_bonchat = 2131298960;

    public static final int toolbar_title = 2131298961;

    public static final int top = 2131298962;

    public static final int topBarLayout = 2131298963;

    public static final int topGroup = 2131298964;

    public static final int topPanel = 2131298965;

    public static final int topRightTV = 2131298966;

    public static final int top_background = 2131298967;

    public static final int top_bar_select = 2131298968;

    public static final int top_blank_txt = 2131298969;

    public static final int top_layout = 2131298970;

    public static final int top_line = 2131298971;

    /**
     * top_rg_a, top_rg_e and top_rg_f are 2131298972 to 2131298974. main_top_rg (2131297945) is a
     * separate value.
     */
    public static final int top_rg_a = 2131298972;

    public static final int top_rg_e = 2131298973;

    public static final int top_rg_f = 2131298974;

    /**
     * tos_text takes 2131298976 after a skipped 2131298975.
     */
    public static final int tos_text = 2131298976;

    public static final int totalTV = 2131298977;

    public static final int touch_outside = 2131298978;

    public static final int transfer_group_owner_layout = 2131298979;

    public static final int transform_rcv_btn = 2131298980;

    public static final int transform_sent_btn = 2131298981;

    public static final int transform_sent_lan = 2131298982;

    public static final int transform_view = 2131298983;

    public static final int transform_waiting_txt = 2131298984;

    /**
     * transition_current_scene takes 2131298987. The values 2131298985 and 2131298986 are skipped
     * after transform_waiting_txt (2131298984).
     */
    public static final int transition_current_scene = 2131298987;

    public static final int transition_layout_save = 2131298988;

    public static final int transition_position = 2131298989;

    public static final int transition_scene_layoutid_cache = 2131298990;

    public static final int transition_transform = 2131298991;

    public static final int translate_content_edit = 2131298992;

    public static final int translate_rcv_set_layout = 2131298993;

    public static final int translate_retry = 2131298994;

    public static final int transmit_file_btn = 2131298995;

    public static final int triangle = 2131298996;

    public static final int tt = 2131298997;

    public static final int tv = 2131298998;

    public static final int tv2 = 2131298999;

    /**
     * The camel-case tv names, tvAgree to tvVipSatellite (2131299000 to 2131299036), come before
     * tv_1 (2131299037). So tvCancel (2131299004) and tv_cancel (2131299089) are 85 apart.
     */
    public static final int tvAgree = 2131299000;

    public static final int tvApprovalName = 2131299001;

    public static final int tvApprovalTypeName = 2131299002;

    public static final int tvAreaSetCount = 2131299003;

    public static final int tvCancel = 2131299004;

    public static final int tvCheckMyPosition = 2131299005;

    public static final int tvDLPCancel = 2131299006;

    public static final int tvDLPDirectSend = 2131299007;

    public static final int tvDLPSend = 2131299008;

    public static final int tvDLPSendTarget = 2131299009;

    public static final int tvDLPSetting = 2131299010;

    public static final int tvErrorHint = 2131299011;

    public static final int tvFileName = 2131299012;

    public static final int tvFileSize = 2131299013;

    public static final int tvFriendBefore = 2131299014;

    public static final int tvLabel = 2131299015;

    public static final int tvLoginType = 2131299016;

    /**
     * tvName (2131299017) and tv_name (2131299175) are 158 apart.
     */
    public static final int tvName = 2131299017;

    public static final int tvNameOnly = 2131299018;

    public static final int tvNetError = 2131299019;

    public static final int tvNoticeTime = 2131299020;

    public static final int tvNotificationHint = 2131299021;

    public static final int tvNotificationTime = 2131299022;

    public static final int tvNotificationTypeName = 2131299023;

    public static final int tvPrivacy = 2131299024;

    public static final int tvPrivacyGuide = 2131299025;

    public static final int tvRemark4Group = 2131299026;

    public static final int tvSecurityArea = 2131299027;

    public static final int tvSecurityClient = 2131299028;

    public static final int tvSecurityLevel = 2131299029;

    public static final int tvSecurityPeople = 2131299030;

    public static final int tvSelectAll = 2131299031;

    public static final int tvShareCard = 2131299032;

    /**
     * tvStatus (2131299033), tv_status (2131299236) and mTVStatus (2131297918) are distinct
     * values.
     */
    public static final int tvStatus = 2131299033;

    public static final int tvTitle = 2131299034;

    public static final int tvTrialServer = 2131299035;

    public static final int tvVipSatellite = 2131299036;

    /**
     * tv_1 to tv_4 are consecutive (2131299037 to 2131299040).
     */
    public static final int tv_1 = 2131299037;

    public static final int tv_2 = 2131299038;

    public static final int tv_3 = 2131299039;

    public static final int tv_4 = 2131299040;

    public static final int tv_about_asim_version = 2131299041;

    public static final int tv_abstract = 2131299042;

    public static final int tv_add = 2131299043;

    public static final int tv_add_id_back = 2131299044;

    public static final int tv_add_id_front = 2131299045;

    public static final int tv_add_org_certify = 2131299046;

    public static final int tv_added = 2131299047;

    public static final int tv_additional = 2131299048;

    public static final int tv_address_book = 2131299049;

    public static final int tv_address_confirm = 2131299050;

    public static final int tv_address_group = 2131299051;

    public static final int tv_agreement = 2131299052;

    public static final int tv_akey_id = 2131299053;

    public static final int tv_alias = 2131299054;

    public static final int tv_all = 2131299055;

    public static final int tv_alphabetic = 2131299056;

    public static final int tv_always = 2131299057;

    public static final int tv_app_name = 2131299058;

    public static final int tv_applicant = 2131299059;

    public static final int tv_apply_info_query = 2131299060;

    public static final int tv_apply_time = 2131299061;

    public static final int tv_approval_key = 2131299062;

    public static final int tv_approval_status = 2131299063;

    public static final int tv_approval_value = 2131299064;

    public static final int tv_arrow = 2131299065;

    public static final int tv_asc_sn = 2131299066;

    public static final int tv_asimid = 2131299067;

    public static final int tv_asimidlabel = 2131299068;

    public static final int tv_attachment_key = 2131299069;

    public static final int tv_attachment_pick = 2131299070;

    public static final int tv_average_score = 2131299071;

    public static final int tv_bluetooth_hint = 2131299072;

    public static final int tv_bot = 2131299073;

    public static final int tv_bot_id = 2131299074;

    public static final int tv_bot_intro_name = 2131299075;

    public static final int tv_bot_introduce_content = 2131299076;

    public static final int tv_bot_name = 2131299077;

    public static final int tv_bot_org_content = 2131299078;

    public static final int tv_bot_org_name = 2131299079;

    public static final int tv_broadcast_content = 2131299080;

    public static final int tv_broadcast_hint = 2131299081;

    public static final int tv_broadcast_message = 2131299082;

    public static final int tv_broadcast_targets = 2131299083;

    public static final int tv_broadcast_targets_content = 2131299084;

    public static final int tv_buy_enterprise = 2131299085;

    public static final int tv_ca = 2131299086;

    public static final int tv_callee = 2131299087;

    public static final int tv_caller = 2131299088;

    public static final int tv_cancel = 2131299089;

    public static final int tv_cellphone = 2131299090;

    public static final int tv_cellphone_label = 2131299091;

    public static final int tv_chanel = 2131299092;

    public static final int tv_chanel_intro_name = 2131299093;

    public static final int tv_channel_id = 2131299094;

    public static final int tv_channel_introduce_content = 2131299095;

    public static final int tv_channel_name = 2131299096;

    public static final int tv_channel_org_content = 2131299097;

    public static final int tv_channel_org_intro = 2131299098;

    public static final int tv_channel_org_name = 2131299099;

    public static final int tv_chat_op = 2131299100;

    public static final int tv_check_example = 2131299101;

    public static final int tv_check_history = 2131299102;

    public static final int tv_check_review_status = 2131299103;

    public static final int tv_check_vote_status = 2131299104;

    public static final int tv_clear = 2131299105;

    public static final int tv_collect = 2131299106;

    public static final int tv_content = 2131299107;

    public static final int tv_count = 2131299108;

    public static final int tv_count_la = 2131299109;

    public static final int tv_country = 2131299110;

    public static final int tv_custom_hint = 2131299111;

    public static final int tv_date = 2131299112;

    public static final int tv_delete_cache = 2131299113;

    public static final int tv_delete_local = 2131299114;

    public static final int tv_dep = 2131299115;

    public static final int tv_des = 2131299116;

    public static final int tv_device = 2131299117;

    public static final int tv_divider = 2131299118;

    public static final int tv_download_bytes = 2131299119;

    public static final int tv_email_address = 2131299120;

    public static final int tv_email_address_label = 2131299121;

    public static final int tv_ensure = 2131299122;

    public static final int tv_error_hint = 2131299123;

    public static final int tv_error_msg = 2131299124;

    public static final int tv_error_view = 2131299125;

    public static final int tv_et_hint = 2131299126;

    public static final int tv_feedback = 2131299127;

    public static final int tv_feedback_visible_range_hint = 2131299128;

    public static final int tv_file_name = 2131299129;

    public static final int tv_footer = 2131299130;

    public static final int tv_for_my_approval = 2131299131;

    public static final int tv_forget_pwd = 2131299132;

    public static final int tv_friend = 2131299133;

    public static final int tv_gander = 2131299134;

    public static final int tv_gander_choose = 2131299135;

    public static final int tv_group = 2131299136;

    public static final int tv_group_mode_hint = 2131299137;

    public static final int tv_had_voted = 2131299138;

    public static final int tv_have_approval = 2131299139;

    public static final int tv_hint = 2131299140;

    public static final int tv_hint_address = 2131299141;

    public static final int tv_hint_email_address = 2131299142;

    public static final int tv_id_no = 2131299143;

    public static final int tv_index = 2131299144;

    public static final int tv_index_collection_score = 2131299145;

    public static final int tv_invite = 2131299146;

    public static final int tv_invite_code_expired_time = 2131299147;

    public static final int tv_invite_code_suggest = 2131299148;

    public static final int tv_jct_hint = 2131299149;

    public static final int tv_label_count_hint = 2131299150;

    public static final int tv_label_label = 2131299151;

    public static final int tv_labels_unset = 2131299152;

    public static final int tv_last_time = 2131299153;

    public static final int tv_launch_review = 2131299154;

    public static final int tv_launch_vote = 2131299155;

    public static final int tv_location = 2131299156;

    public static final int tv_location_label = 2131299157;

    public static final int tv_log = 2131299158;

    public static final int tv_main_title = 2131299159;

    public static final int tv_max = 2131299160;

    public static final int tv_me_count = 2131299161;

    public static final int tv_member_or_state = 2131299162;

    public static final int tv_message = 2131299163;

    public static final int tv_min = 2131299164;

    public static final int tv_mine_asim_version = 2131299165;

    public static final int tv_modify_pwd = 2131299166;

    public static final int tv_msg_sender = 2131299167;

    public static final int tv_multi_collect = 2131299168;

    public static final int tv_multi_delete = 2131299169;

    public static final int tv_multi_other_op = 2131299170;

    public static final int tv_multi_title = 2131299171;

    public static final int tv_multi_transmit = 2131299172;

    public static final int tv_mute_all = 2131299173;

    public static final int tv_my_nick = 2131299174;

    public static final int tv_name = 2131299175;

    public static final int tv_name_la = 2131299176;

    public static final int tv_network_unavailable = 2131299177;

    public static final int tv_new_broadcast = 2131299178;

    public static final int tv_news_count = 2131299179;

    public static final int tv_nick = 2131299180;

    public static final int tv_nickname = 2131299181;

    public static final int tv_notice_time = 2131299182;

    public static final int tv_notice_type = 2131299183;

    public static final int tv_only_once = 2131299184;

    public static final int tv_op = 2131299185;

    public static final int tv_op_item = 2131299186;

    public static final int tv_operate = 2131299187;

    public static final int tv_operate_name = 2131299188;

    public static final int tv_org = 2131299189;

    public static final int tv_phone = 2131299190;

    public static final int tv_policy = 2131299191;

    public static final int tv_privacy = 2131299192;

    public static final int tv_privacy_and = 2131299193;

    public static final int tv_privacy_start = 2131299194;

    public static final int tv_pwd_valid_date = 2131299195;

    public static final int tv_reason = 2131299196;

    public static final int tv_recipient_count = 2131299197;

    public static final int tv_red_package_title = 2131299198;

    public static final int tv_register_count_new = 2131299199;

    public static final int tv_report = 2131299200;

    public static final int tv_review_count = 2131299201;

    public static final int tv_review_index_title = 2131299202;

    public static final int tv_review_launcher = 2131299203;

    public static final int tv_review_op1 = 2131299204;

    public static final int tv_review_op2 = 2131299205;

    public static final int tv_review_running_status = 2131299206;

    public static final int tv_review_subject = 2131299207;

    public static final int tv_review_total = 2131299208;

    public static final int tv_reviewer_detail_hint = 2131299209;

    public static final int tv_right = 2131299210;

    public static final int tv_save = 2131299211;

    public static final int tv_scan_qrcode = 2131299212;

    public static final int tv_scan_suggest = 2131299213;

    public static final int tv_search_all = 2131299214;

    public static final int tv_search_bot = 2131299215;

    public static final int tv_search_channel = 2131299216;

    public static final int tv_search_friend = 2131299217;

    public static final int tv_search_group = 2131299218;

    public static final int tv_search_msg = 2131299219;

    public static final int tv_security = 2131299220;

    public static final int tv_select = 2131299221;

    public static final int tv_select_organization_hint = 2131299222;

    public static final int tv_set_pwd = 2131299223;

    public static final int tv_setting_asim_version = 2131299224;

    public static final int tv_share_akchat = 2131299225;

    public static final int tv_share_invite_code = 2131299226;

    public static final int tv_share_to = 2131299227;

    public static final int tv_signature = 2131299228;

    public static final int tv_single_abstract = 2131299229;

    public static final int tv_single_title = 2131299230;

    public static final int tv_size_sort = 2131299231;

    public static final int tv_sms_code = 2131299232;

    public static final int tv_sn = 2131299233;

    public static final int tv_sort = 2131299234;

    public static final int tv_special_att = 2131299235;

    public static final int tv_status = 2131299236;

    public static final int tv_sub = 2131299237;

    public static final int tv_sub_complete = 2131299238;

    public static final int tv_subscribe = 2131299239;

    public static final int tv_tab1 = 2131299240;

    public static final int tv_tab2 = 2131299241;

    public static final int tv_time = 2131299242;

    public static final int tv_time_sort = 2131299243;

    public static final int tv_time_tip = 2131299244;

    public static final int tv_tip = 2131299245;

    public static final int tv_tips = 2131299246;

    public static final int tv_title = 2131299247;

    public static final int tv_title_back = 2131299248;

    public static final int tv_title_main_translucent = 2131299249;

    public static final int tv_total_ticket = 2131299250;

    public static final int tv_transmit = 2131299251;

    public static final int tv_update_cancel = 2131299252;

    public static final int tv_update_description = 2131299253;

    public static final int tv_update_description_title = 2131299254;

    public static final int tv_update_pkg_size_txt = 2131299255;

    public static final int tv_update_time = 2131299256;

    public static final int tv_update_title = 2131299257;

    public static final int tv_update_version = 2131299258;

    public static final int tv_update_version_title = 2131299259;

    public static final int tv_user_org = 2131299260;

    public static final int tv_validity = 2131299261;

    public static final int tv_video_manage = 2131299262;

    public static final int tv_view_all = 2131299263;

    public static final int tv_view_more = 2131299264;

    public static final int tv_visual_range = 2131299265;

    public static final int tv_voip_join_status = 2131299266;

    public static final int tv_voip_state = 2131299267;

    public static final int tv_vote_feedback = 2131299268;

    public static final int tv_vote_launcher = 2131299269;

    public static final int tv_vote_nick = 2131299270;

    public static final int tv_vote_op1 = 2131299271;

    public static final int tv_vote_op2 = 2131299272;

    public static final int tv_vote_op3 = 2131299273;

    public static final int tv_vote_op_count = 2131299274;

    public static final int tv_vote_op_name = 2131299275;

    public static final int tv_vote_option = 2131299276;

    public static final int tv_vote_result_hint = 2131299277;

    public static final int tv_vote_subject = 2131299278;

    public static final int tv_vote_total = 2131299279;

    public static final int tv_vote_type = 2131299280;

    public static final int tv_vote_type_des = 2131299281;

    public static final int tv_vote_x_ticket = 2131299282;

    public static final int tv_voter_detail_hint = 2131299283;

    public static final int tv_window_switch = 2131299284;

    /**
     * two (2131299285) and twoButton (2131299286) follow the word-then-Button step of 1.
     */
    public static final int two = 2131299285;

    public static final int twoButton = 2131299286;

    public static final int txt = 2131299287;

    public static final int txtMsg = 2131299288;

    /**
     * txt_1, txt_12, txt_24, txt_3 and txt_6 are 2131299289 to 2131299293, in the same text order
     * as image_ and layout_.
     */
    public static final int txt_1 = 2131299289;

    public static final int txt_12 = 2131299290;

    public static final int txt_24 = 2131299291;

    public static final int txt_3 = 2131299292;

    public static final int txt_6 = 2131299293;

    public static final int txt_auto_logout_time = 2131299294;

    public static final int txt_block_status = 2131299295;

    public static final int txt_layout = 2131299296;

    public static final int txt_left_call = 2131299297;

    public static final int txt_oem = 2131299298;

    public static final int txt_receipt_status = 2131299299;

    public static final int txt_wrong_for_receipt = 2131299300;

    public static final int type = 2131299301;

    public static final int type_hint = 2131299302;

    public static final int type_view = 2131299303;

    public static final int ucrop = 2131299304;

    public static final int ucrop_frame = 2131299305;

    public static final int ucrop_photobox = 2131299306;

    public static final int ui_axt_calculator = 2131299307;

    public static final int unbind_btn = 2131299308;

    public static final int unbind_text = 2131299309;

    public static final int unbinding_phone_input_txt = 2131299310;

    /**
     * unchecked is 2131299311, unrelated to checked (2131296772).
     */
    public static final int unchecked = 2131299311;

    public static final int underline = 2131299312;

    public static final int undo_layout = 2131299313;

    public static final int uniform = 2131299314;

    public static final int unknown = 2131299315;

    public static final int unlabeled = 2131299316;

    public static final int unreadHintIV = 2131299317;

    public static final int unread_file_img = 2131299318;

    public static final int unread_more_tv = 2131299319;

    public static final int unread_msg_count_tv = 2131299320;

    public static final int unread_msg_grid = 2131299321;

    public static final int unread_msg_img = 2131299322;

    public static final int unread_videomsg_img = 2131299323;

    public static final int unstable_call_txt = 2131299324;

    public static final int up = 2131299325;

    public static final int update_img = 2131299326;

    public static final int update_paopao_txt = 2131299327;

    public static final int upload_bug = 2131299328;

    /**
     * A view-tag key, not a resource: the member grid's avatar keeps its element under it, and
     * GroupInfoActivity reads the tag back with this very number.
     */
    public static final int url = -835572091;

    /**
     * use_code (2131299329) continues directly from upload_bug (2131299328). The rising run picks
     * up unbroken on both sides of url.
     */
    public static final int use_code = 2131299329;

    /**
     * used_for_second_level takes 2131299331 after a skipped 2131299330.
     */
    public static final int used_for_second_level = 2131299331;

    public static final int userAgreement = 2131299332;

    public static final int userConfigLayout = 2131299333;

    public static final int userList = 2131299334;

    public static final int user_asimid_layout = 2131299335;

    public static final int user_avatar_img = 2131299336;

    public static final int user_avatar_layout = 2131299337;

    public static final int user_cellphone_txt = 2131299338;

    public static final int user_device_layout = 2131299339;

    public static final int user_device_txt = 2131299340;

    public static final int user_email_address = 2131299341;

    public static final int user_identification = 2131299342;

    public static final int user_info = 2131299343;

    public static final int user_info_name = 2131299344;

    public static final int user_location_txt = 2131299345;

    public static final int user_name = 2131299346;

    public static final int user_new_contacter_img = 2131299347;

    public static final int user_nickname_layout = 2131299348;

    public static final int user_nickname_txt = 2131299349;

    public static final int user_number = 2131299350;

    public static final int user_org_txt = 2131299351;

    public static final int user_status = 2131299352;

    public static final int utest = 2131299353;

    public static final int v_bottom_divider = 2131299354;

    public static final int v_divider = 2131299355;

    public static final int v_fake_status_bar = 2131299356;

    public static final int v_member_divider = 2131299357;

    public static final int v_menu_divider = 2131299358;

    public static final int v_padding = 2131299359;

    public static final int v_tab1_indicator = 2131299360;

    public static final int v_tab2_indicator = 2131299361;

    public static final int verify_code_edit_text = 2131299362;

    public static final int verify_code_hint = 2131299363;

    public static final int verify_error_text = 2131299364;

    public static final int verify_linear = 2131299365;

    public static final int version = 2131299366;

    public static final int vertical_only = 2131299367;

    public static final int videoLayout = 2131299368;

    public static final int video_call = 2131299369;

    public static final int video_callees_txt = 2131299370;

    public static final int video_conf_mg_img_btn = 2131299371;

    public static final int video_preview = 2131299372;

    public static final int video_sml_btn = 2131299373;

    /**
     * view (2131299374) is followed by the view_ names up to view_tree_view_model_store_owner
     * (2131299389) without a gap.
     */
    public static final int view = 2131299374;

    public static final int view_attach_info = 2131299375;

    public static final int view_divider = 2131299376;

    public static final int view_line = 2131299377;

    public static final int view_line2 = 2131299378;

    public static final int view_line_fourth = 2131299379;

    public static final int view_local = 2131299380;

    public static final int view_national = 2131299381;

    public static final int view_offset_helper = 2131299382;

    public static final int view_overlay = 2131299383;

    public static final int view_select_targets = 2131299384;

    public static final int view_transition = 2131299385;

    public static final int view_tree_lifecycle_owner = 2131299386;

    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131299387;

    public static final int view_tree_saved_state_registry_owner = 2131299388;

    public static final int view_tree_view_model_store_owner = 2131299389;

    public static final int viewpager_chat_image = 2131299390;

    public static final int viewpager_image_seleted = 2131299391;

    public static final int viewpager_layout = 2131299392;

    /**
     * visible (2131299393) and visible_day (2131299394) are adjacent. manager_visible_day
     * (2131297955) is a separate value.
     */
    public static final int visible = 2131299393;

    public static final int visible_day = 2131299394;

    public static final int visible_removing_fragment_view_tag = 2131299395;

    public static final int visible_title = 2131299396;

    public static final int voice_play_img = 2131299397;

    public static final int voice_record_img = 2131299398;

    public static final int voip_camera_txt = 2131299399;

    public static final int voip_camera_view = 2131299400;

    public static final int voip_control_bar = 2131299401;

    public static final int voip_handsfree_view = 2131299402;

    public static final int voip_hungup_view = 2131299403;

    public static final int voip_invite_view = 2131299404;

    public static final int voip_join_status_view = 2131299405;

    public static final int voip_mute_view = 2131299406;

    public static final int voip_state_and_timer = 2131299407;

    public static final int voip_title_txt = 2131299408;

    public static final int voip_title_view = 2131299409;

    public static final int vote_attach_view = 2131299410;

    public static final int vote_btn = 2131299411;

    public static final int vote_info_layout = 2131299412;

    public static final int vote_layout = 2131299413;

    public static final int vote_options_view = 2131299414;

    public static final int vote_type_set = 2131299415;

    public static final int vote_view = 2131299416;

    public static final int vp_container = 2131299417;

    public static final int vp_contains = 2131299418;

    public static final int vp_month = 2131299419;

    public static final int vp_week = 2131299420;

    public static final int w1 = 2131299421;

    public static final int w2 = 2131299422;

    public static final int w3 = 2131299423;

    public static final int waiting_img = 2131299424;

    /**
     * waterPenTypeIndicator, waterPenTypeLayout and waterPenTypeTV are 2131299425 to 2131299427,
     * the last of the four Indicator, Layout, TV triples.
     */
    public static final int waterPenTypeIndicator = 2131299425;

    public static final int waterPenTypeLayout = 2131299426;

    public static final int waterPenTypeTV = 2131299427;

    public static final int water_drop = 2131299428;

    public static final int way = 2131299429;

    public static final int webView = 2131299430;

    public static final int wechat = 2131299431;

    public static final int wechat_circle = 2131299432;

    /**
     * west is 2131299433. With east, north and south it forms no evenly spaced set.
     */
    public static final int west = 2131299433;

    public static final int wide = 2131299434;

    /**
     * withinBounds takes 2131299436 after a skipped 2131299435.
     */
    public static final int withinBounds = 2131299436;

    /**
     * wrap, wrap_content, wrap_content_constrained and wrap_reverse are 2131299437 to 2131299440.
     */
    public static final int wrap = 2131299437;

    public static final int wrap_content = 2131299438;

    public static final int wrap_content_constrained = 2131299439;

    public static final int wrap_reverse = 2131299440;

    public static final int wrapper_controls = 2131299441;

    public static final int wrapper_reset_rotate = 2131299442;

    public static final int wrapper_rotate_by_angle = 2131299443;

    public static final int wrapper_states = 2131299444;

    public static final int wrong_hint = 2131299445;

    /**
     * x_left (2131299446) and x_right (2131299447) are adjacent.
     */
    public static final int x_left = 2131299446;

    public static final int x_right = 2131299447;

    public static final int xinyuan_tab_ct = 2131299448;

    public static final int xinyuan_tab_msg = 2131299449;

    public static final int yes = 2131299450;

    /**
     * zero (2131299451) and zeroButton (2131299452) follow the word-then-Button step of 1.
     */
    public static final int zero = 2131299451;

    public static final int zeroButton = 2131299452;

    public static final int zero_corner_chip = 2131299453;

    /**
     * zip_layout holds the largest value, 2131299454, which is 16184193 below Integer.MAX_VALUE
     * (2147483647). A decimal int literal above that limit does not compile.
     */
    public static final int zip_layout = 2131299454;
}
