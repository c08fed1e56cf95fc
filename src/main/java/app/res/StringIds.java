/*
 * Holds int constants for string resources, one per name, each fixed to a literal value; there are
 * no methods, no shared mutable state and no call order to keep. Names are laid out by character
 * code: digits come before capitals, capitals before underscore, underscore before lower-case
 * letters, and a name that is a prefix of another comes first. Values climb with that order from
 * 2131820544 to 2131824438, by one at most steps and by more at a few places. Each field is static
 * final with a literal initialiser, so javac copies the value into every class that reads it, and
 * a changed value reaches those classes only when they are recompiled.
 */
package app.res;

/** String resource ids. */
public final class StringIds {

    /**
     * Heads the list because capital L, code 76, is below underscore, 95, and below lower-case a,
     * 97. The all-lower-case login_failed_hint_ names sit much further down, from 2131822704
     * onward, so this entry is not part of that numbered run.
     */
    public static final int Login_failed_hint_23 = 2131820544;

    /**
     * Comes second because its leading underscore, 95, is above capital L but below every
     * lower-case letter. Within the two underscore-led names, digit 1 is below digit 8, so _15s
     * takes 2131820545 and _86 takes 2131820546.
     */
    public static final int _15s = 2131820545;

    /**
     * Last of the two names that open with an underscore; the next entry starts with lower-case a,
     * code 97, which is above underscore, 95.
     */
    public static final int _86 = 2131820546;

    /**
     * Sorts ahead of the abc_ block because its second letter a is below b.
     * approval_notification_list_agreed_cc, at 2131820742, lands among the ap names instead, since
     * its second letter is p.
     */
    public static final int aapproval_notification_list_agreed = 2131820547;

    /**
     * Opens the abc_ run. Inside it, order is settled at the first differing character, so
     * action_bar_ names precede action_menu_ because b is below m.
     */
    public static final int abc_action_bar_home_description = 2131820548;

    public static final int abc_action_bar_up_description = 2131820549;

    public static final int abc_action_menu_overflow_description = 2131820550;

    /**
     * action_menu_ and action_mode_ first differ at e against o, so action_mode_done, 2131820551,
     * lands right after action_menu_overflow_description, 2131820550.
     */
    public static final int abc_action_mode_done = 2131820551;

    /**
     * Precedes abc_activitychooserview_choose_application because, after abc_activity, underscore,
     * 95, is below c, 99. The two values, 2131820552 and 2131820553, leave no integer between them
     * for a name that would sort in the middle.
     */
    public static final int abc_activity_chooser_view_see_all = 2131820552;

    public static final int abc_activitychooserview_choose_application = 2131820553;

    /**
     * capital_off comes before capital_on because f is below n, which is why the off entry holds
     * the smaller value, 2131820554 against 2131820555.
     */
    public static final int abc_capital_off = 2131820554;

    public static final int abc_capital_on = 2131820555;

    /**
     * First of nine abc_menu_..._shortcut_label names ordered by the key word alone: alt, ctrl,
     * delete, enter, function, meta, shift, space, sym, with values 2131820556 through 2131820564.
     */
    public static final int abc_menu_alt_shortcut_label = 2131820556;

    public static final int abc_menu_ctrl_shortcut_label = 2131820557;

    public static final int abc_menu_delete_shortcut_label = 2131820558;

    public static final int abc_menu_enter_shortcut_label = 2131820559;

    public static final int abc_menu_function_shortcut_label = 2131820560;

    public static final int abc_menu_meta_shortcut_label = 2131820561;

    public static final int abc_menu_shift_shortcut_label = 2131820562;

    public static final int abc_menu_space_shortcut_label = 2131820563;

    public static final int abc_menu_sym_shortcut_label = 2131820564;

    /**
     * Follows the abc_menu_ run because p is above m after abc_, so it is not grouped with those
     * names even though it also ends in shortcut_label.
     */
    public static final int abc_prepend_shortcut_label = 2131820565;

    public static final int abc_search_hint = 2131820566;

    /**
     * abc_search_hint, one entry up, sorts first because its underscore after search is below the
     * v of searchview. The five searchview descriptions then follow in the letter order of their
     * last word: clear, query, search, submit, voice.
     */
    public static final int abc_searchview_description_clear = 2131820567;

    public static final int abc_searchview_description_query = 2131820568;

    public static final int abc_searchview_description_search = 2131820569;

    public static final int abc_searchview_description_submit = 2131820570;

    public static final int abc_searchview_description_voice = 2131820571;

    /**
     * This name is a prefix of the next one, so share_with takes 2131820572 and
     * share_with_application takes 2131820573.
     */
    public static final int abc_shareactionprovider_share_with = 2131820572;

    public static final int abc_shareactionprovider_share_with_application = 2131820573;

    /**
     * Closes the abc_ block; abkey follows because at the third character k is above c.
     */
    public static final int abc_toolbar_collapse_description = 2131820574;

    /**
     * Bare abkey sorts ahead of every abkey_ name because it is their prefix; its value,
     * 2131820575, is one below abkey_address.
     */
    public static final int abkey = 2131820575;

    public static final int abkey_address = 2131820576;

    public static final int abkey_connection_failure = 2131820577;

    /**
     * connection_failure, connection_successful and connectioning share the stem connection; the
     * two with an underscore next come first, since underscore, 95, is below i, 105.
     */
    public static final int abkey_connection_successful = 2131820578;

    public static final int abkey_connectioning = 2131820579;

    public static final int abkey_default_name = 2131820580;

    public static final int abkey_disconnected = 2131820581;

    public static final int abkey_found = 2131820582;

    public static final int abkey_hint_open_scan_switch = 2131820583;

    public static final int abkey_initing_hint = 2131820584;

    public static final int abkey_key_hint = 2131820585;

    public static final int abkey_lock_switch_error = 2131820586;

    /**
     * The four lookfor entries order by the word after lookfor_: confirm, dialog_content, failure,
     * successful, taking 2131820587 to 2131820590.
     */
    public static final int abkey_lookfor_confirm = 2131820587;

    public static final int abkey_lookfor_dialog_content = 2131820588;

    public static final int abkey_lookfor_failure = 2131820589;

    public static final int abkey_lookfor_successful = 2131820590;

    /**
     * Precedes its two _error_ variants by the prefix rule; those two differ only in their last
     * digit and take 2131820592 and 2131820593.
     */
    public static final int abkey_modifydevicename = 2131820591;

    public static final int abkey_modifydevicename_error_1 = 2131820592;

    public static final int abkey_modifydevicename_error_2 = 2131820593;

    /**
     * not_office_ sorts before notbind_ because underscore, 95, is below b, 98, even though
     * notbind reads as the shorter word.
     */
    public static final int abkey_not_office_unlock = 2131820594;

    public static final int abkey_notbind_operation_hint = 2131820595;

    public static final int abkey_other_unbinding_notify = 2131820596;

    public static final int abkey_reconnection_exception = 2131820597;

    public static final int abkey_scan_switch_error = 2131820598;

    public static final int abkey_setname_failure = 2131820599;

    public static final int abkey_shell = 2131820600;

    public static final int abkey_unbind_error = 2131820601;

    /**
     * The abkey_update group runs down_firmware_error, downing_firmware, hint, is_new,
     * is_support_new, success, then updateing; down_ precedes downing because underscore is below
     * i.
     */
    public static final int abkey_update_down_firmware_error = 2131820602;

    public static final int abkey_update_downing_firmware = 2131820603;

    public static final int abkey_update_hint = 2131820604;

    public static final int abkey_update_is_new = 2131820605;

    public static final int abkey_update_is_support_new = 2131820606;

    public static final int abkey_update_success = 2131820607;

    /**
     * Comes after every abkey_update_ name because the character after update is i here and
     * underscore there, and underscore has the lower code.
     */
    public static final int abkey_updateing = 2131820608;

    /**
     * Follows the abkey names because about and abkey first differ at the third character, o
     * against k, and k is lower.
     */
    public static final int about = 2131820609;

    public static final int about_boxtalk = 2131820610;

    /**
     * The two letters ac followed by underscore place this between about_boxtalk and accept_call:
     * b is below c at the second character, and underscore is below c at the third.
     */
    public static final int ac_clear = 2131820611;

    public static final int accept_call = 2131820612;

    public static final int account_apply = 2131820613;

    public static final int account_deactivated = 2131820614;

    public static final int account_delete_dialog = 2131820615;

    public static final int account_lock = 2131820616;

    public static final int account_name_should_not_be_null = 2131820617;

    /**
     * Bare add precedes all add_ names; add_address_as_your_friend follows at 2131820619, one
     * above this entry's 2131820618.
     */
    public static final int add = 2131820618;

    public static final int add_address_as_your_friend = 2131820619;

    public static final int add_again = 2131820620;

    public static final int add_all_message_read = 2131820621;

    public static final int add_area = 2131820622;

    public static final int add_asim_me = 2131820623;

    public static final int add_attention_list = 2131820624;

    public static final int add_attention_list_success = 2131820625;

    public static final int add_attention_success = 2131820626;

    public static final int add_complaint = 2131820627;

    public static final int add_count_me = 2131820628;

    public static final int add_index = 2131820629;

    public static final int add_label = 2131820630;

    public static final int add_miyun_classify = 2131820631;

    /**
     * add_new_user, add_new_user_failure and add_new_user_who_is_requested follow one another by
     * the prefix rule, and add_new_usjoin_directer_failure comes after them because, after
     * add_new_us, e is below j.
     */
    public static final int add_new_user = 2131820632;

    public static final int add_new_user_failure = 2131820633;

    public static final int add_new_user_who_is_requested = 2131820634;

    public static final int add_new_usjoin_directer_failure = 2131820635;

    public static final int add_phone_contact = 2131820636;

    public static final int add_stamp = 2131820637;

    public static final int add_stamp_after_click = 2131820638;

    public static final int add_success = 2131820639;

    public static final int add_user = 2131820640;

    /**
     * add_user is a prefix of add_user_req, add_user_tips_hint and add_user_title, so it leads;
     * req precedes tips because r is below t, and tips_hint precedes title because p is below t.
     */
    public static final int add_user_req = 2131820641;

    public static final int add_user_tips_hint = 2131820642;

    public static final int add_user_title = 2131820643;

    /**
     * Starts the address run after add_user_title: add_ and addr first differ at the fourth
     * character, underscore against r, and underscore is lower.
     */
    public static final int address = 2131820644;

    public static final int address_book = 2131820645;

    public static final int address_book_empty_hint = 2131820646;

    /**
     * Lands after address_book_empty_hint rather than near add_user because the fourth character
     * here is u, above both underscore and r.
     */
    public static final int adduser_btn = 2131820647;

    public static final int agree = 2131820648;

    public static final int agree_et_hint = 2131820649;

    /**
     * agreement_bases is a prefix of agreement_bases_bonchat, giving 2131820650 then 2131820651;
     * agreement_title follows since b is below t.
     */
    public static final int agreement_bases = 2131820650;

    public static final int agreement_bases_bonchat = 2131820651;

    public static final int agreement_title = 2131820652;

    /**
     * The ai_ names follow agreement_title because i is above g at the second character.
     */
    public static final int ai_default_hint = 2131820653;

    public static final int ai_finding = 2131820654;

    public static final int ai_no_answer = 2131820655;

    public static final int ai_reply = 2131820656;

    public static final int ai_use = 2131820657;

    public static final int ai_waitting_hint = 2131820658;

    /**
     * ak_cloud is a prefix of ak_cloud_overflow. ak_group_cloud_overflow and
     * ak_single_cloud_overflow sort by group and single, with ak_pg_dialog_default_hint between
     * them because p lies between g and s.
     */
    public static final int ak_cloud = 2131820659;

    public static final int ak_cloud_overflow = 2131820660;

    public static final int ak_group_cloud_overflow = 2131820661;

    public static final int ak_pg_dialog_default_hint = 2131820662;

    public static final int ak_single_cloud_overflow = 2131820663;

    /**
     * The akey_ names come after every ak_ name because the third character, e, is above
     * underscore.
     */
    public static final int akey_bind = 2131820664;

    public static final int akey_bind_succ = 2131820665;

    public static final int akey_binding_notify = 2131820666;

    /**
     * Follows akey_binding_notify by the prefix rule; akey_binding_on_binded_akey_failed comes
     * next because, after binding_, n in notify is below o in on.
     */
    public static final int akey_binding_notify_2 = 2131820667;

    public static final int akey_binding_on_binded_akey_failed = 2131820668;

    public static final int akey_detached = 2131820669;

    public static final int akey_lookfor = 2131820670;

    public static final int akey_no_office = 2131820671;

    /**
     * offline precedes online because the second letter f is below n, giving 2131820672 and
     * 2131820673.
     */
    public static final int akey_offline_status = 2131820672;

    public static final int akey_online_status = 2131820673;

    public static final int akey_sn = 2131820674;

    public static final int akey_status = 2131820675;

    public static final int akey_unbind = 2131820676;

    public static final int akey_unbind_error = 2131820677;

    public static final int akey_unbind_succ = 2131820678;

    public static final int akey_unbinding_notify = 2131820679;

    public static final int akey_unbinding_other_notify = 2131820680;

    public static final int akey_update = 2131820681;

    /**
     * alert follows the akey names because the second letter l is above k.
     */
    public static final int alert_hint_open_notification = 2131820682;

    /**
     * The all_ names order by the word after all_: burn, destroy, group_member, group_member_no,
     * pic, public, read, send_card, unburn, undestroy, unread.
     */
    public static final int all_burn = 2131820683;

    public static final int all_destroy = 2131820684;

    public static final int all_group_member = 2131820685;

    public static final int all_group_member_no = 2131820686;

    public static final int all_pic = 2131820687;

    public static final int all_public = 2131820688;

    public static final int all_read = 2131820689;

    public static final int all_send_card = 2131820690;

    public static final int all_unburn = 2131820691;

    public static final int all_undestroy = 2131820692;

    public static final int all_unread = 2131820693;

    /**
     * allow_ comes after all_unread because all_ and allo first differ at the fourth character,
     * underscore against o.
     */
    public static final int allow_explore_and_find = 2131820694;

    public static final int allow_members_vote = 2131820695;

    public static final int allow_remote_destroy = 2131820696;

    public static final int allow_search_by_akey_id = 2131820697;

    /**
     * already follows allow_search_by_akey_id because the third letter r is above l.
     */
    public static final int already = 2131820698;

    public static final int always = 2131820699;

    public static final int android_m_can_use_only = 2131820700;

    /**
     * The value rises by two from android_m_can_use_only, 2131820700, to this 2131820702, so
     * 2131820701 is held by neither neighbour and code must not assume adjacent names differ by
     * exactly one.
     */
    public static final int annotation_content_has_not_been_modified = 2131820702;

    public static final int apk_is_broken = 2131820703;

    public static final int apoint = 2131820704;

    /**
     * The four app_backend_dialog_ entries order by their last word: cancel, msg, ok, title.
     */
    public static final int app_backend_dialog_cancel = 2131820705;

    public static final int app_backend_dialog_msg = 2131820706;

    public static final int app_backend_dialog_ok = 2131820707;

    public static final int app_backend_dialog_title = 2131820708;

    public static final int app_en_name_in_version = 2131820709;

    public static final int app_lock_abk = 2131820710;

    public static final int app_lock_close = 2131820711;

    public static final int app_lock_pattern = 2131820712;

    /**
     * The app_menu_ entries run about, clear_history, github, theme, vibration, taking 2131820713
     * to 2131820717.
     */
    public static final int app_menu_about = 2131820713;

    public static final int app_menu_clear_history = 2131820714;

    public static final int app_menu_github = 2131820715;

    public static final int app_menu_theme = 2131820716;

    public static final int app_menu_vibration = 2131820717;

    /**
     * app_name is a prefix of app_name_display, so the two take 2131820718 and 2131820719 in that
     * order.
     */
    public static final int app_name = 2131820718;

    public static final int app_name_display = 2131820719;

    public static final int app_not_online_please_wait = 2131820720;

    public static final int app_run_bg_hint = 2131820721;

    public static final int app_too_old = 2131820722;

    public static final int app_upgradle_hint_title = 2131820723;

    /**
     * The app_ names come before appbar because underscore is below b at the fourth character;
     * applicant_x follows next since b is below l.
     */
    public static final int appbar_scrolling_view_behavior = 2131820724;

    public static final int applicant_x = 2131820725;

    public static final int apply_info_query = 2131820726;

    public static final int apply_info_remark_overflow_hint = 2131820727;

    public static final int apply_status_x = 2131820728;

    public static final int apply_success = 2131820729;

    public static final int applying = 2131820730;

    /**
     * The approval_ entries order by the text after the underscore: agree, confirm_agree,
     * confirm_reject, created_byme, detail, details_seq, details_undo, manage, and so on.
     */
    public static final int approval_agree = 2131820731;

    public static final int approval_confirm_agree = 2131820732;

    public static final int approval_confirm_reject = 2131820733;

    public static final int approval_created_byme = 2131820734;

    public static final int approval_detail = 2131820735;

    /**
     * approval_detail is a prefix of this name, so detail takes 2131820735 and details_seq takes
     * 2131820736.
     */
    public static final int approval_details_seq = 2131820736;

    public static final int approval_details_undo = 2131820737;

    public static final int approval_manage = 2131820738;

    public static final int approval_notification_hint = 2131820739;

    public static final int approval_notification_hint_agreed = 2131820740;

    public static final int approval_notification_hint_so_agreed = 2131820741;

    /**
     * This spelling starts with ap, so it falls in the approval_ block at 2131820742, far from
     * aapproval_notification_list_agreed at 2131820547; the two are separate fields with separate
     * values.
     */
    public static final int approval_notification_list_agreed_cc = 2131820742;

    public static final int approval_notification_rejected = 2131820743;

    public static final int approval_opinion = 2131820744;

    public static final int approval_opintion_turn_over = 2131820745;

    public static final int approval_parallel = 2131820746;

    public static final int approval_reason_overflow_hint = 2131820747;

    public static final int approval_reject = 2131820748;

    public static final int approval_rejected = 2131820749;

    public static final int approval_step_by_step = 2131820750;

    public static final int approval_undone = 2131820751;

    public static final int approval_withdraw = 2131820752;

    /**
     * approval_ names precede approved_ because at the seventh character a is below e.
     */
    public static final int approved_by_me = 2131820753;

    /**
     * The capital X is the last character and plays no part against approved_by_me: approved and
     * approver settle the order at the eighth character, d against r.
     */
    public static final int approver_details_X = 2131820754;

    /**
     * Lands after approver_details_X because the fifth character here is p, above o.
     */
    public static final int apprpval_copy = 2131820755;

    public static final int area_coincide_hint = 2131820756;

    public static final int area_over_bound_hint = 2131820757;

    public static final int area_will_be_clear = 2131820758;

    public static final int article_load_failed = 2131820759;

    public static final int article_msg = 2131820760;

    public static final int article_not_support_in_session = 2131820761;

    /**
     * The asck_ entries follow the article_ ones because at the second character s is above r.
     */
    public static final int asck_bind_safetycard = 2131820762;

    public static final int asck_card = 2131820763;

    public static final int asck_insert_safetycard = 2131820764;

    public static final int asck_no_permission = 2131820765;

    public static final int asck_not_found = 2131820766;

    public static final int asck_open = 2131820767;

    public static final int asck_safetycard_different = 2131820768;

    public static final int asck_unbind = 2131820769;

    public static final int asck_unbind_safetycard = 2131820770;

    /**
     * Capital I, code 73, is below underscore, 95, so asimId_used comes before asim_group_text
     * even though the lower-case asimid entries appear only further down at 2131820777.
     */
    public static final int asimId_used = 2131820771;

    public static final int asim_group_text = 2131820772;

    public static final int asim_id_colon = 2131820773;

    public static final int asim_little_secret = 2131820774;

    public static final int asim_little_type_unknown = 2131820775;

    public static final int asim_org_text = 2131820776;

    /**
     * Follows asim_org_text because the fifth character here is i, above underscore, and is itself
     * a prefix of the asimid_ names after it.
     */
    public static final int asimid = 2131820777;

    public static final int asimid_modify_hint = 2131820778;

    public static final int asimid_modify_success = 2131820779;

    public static final int asimid_modify_success_and_send = 2131820780;

    public static final int asimid_node = 2131820781;

    public static final int asimid_not_set = 2131820782;

    public static final int asimid_not_set_long = 2131820783;

    /**
     * asimid_t sorts after asimid_not_set_long because t is above n.
     */
    public static final int asimid_t = 2131820784;

    public static final int askey = 2131820785;

    public static final int assed = 2131820786;

    /**
     * at_fromat sorts ahead of atkey since underscore is below k at the third character.
     */
    public static final int at_fromat = 2131820787;

    public static final int atkey = 2131820788;

    /**
     * attach is a prefix of the attach_ names, and the attachment_ names come after all of them
     * because m is above underscore at the seventh character.
     */
    public static final int attach = 2131820789;

    public static final int attach_choose_again = 2131820790;

    public static final int attach_downloading_hint = 2131820791;

    public static final int attach_upload_hint = 2131820792;

    public static final int attach_upload_xx = 2131820793;

    public static final int attachment_can_not_upload = 2131820794;

    public static final int attachment_can_not_upload_x = 2131820795;

    public static final int attachment_count_overflow_x = 2131820796;

    public static final int attachment_is_upload_failed_please_upload_again = 2131820797;

    public static final int attachment_is_uploading_pls_wait = 2131820798;

    public static final int attachment_upload_failed_x = 2131820799;

    /**
     * atten_ precedes attention_ because underscore is below t at the sixth character.
     */
    public static final int atten_msg_article_hint = 2131820800;

    public static final int attention_msg_mode = 2131820801;

    /**
     * The audio_ names follow attention_msg_mode since u is above t at the second character.
     */
    public static final int audio_conf = 2131820802;

    public static final int audio_has_saved_as = 2131820803;

    public static final int audio_msg_x = 2131820804;

    /**
     * aukey follows audio_msg_x because k is above d at the third character.
     */
    public static final int aukey = 2131820805;

    public static final int author = 2131820806;

    /**
     * author is a prefix of author_device_code; authorized_device follows since underscore is
     * below i.
     */
    public static final int author_device_code = 2131820807;

    public static final int authorized_device = 2131820808;

    public static final int avatar_uploading = 2131820809;

    /**
     * axt_pwd_calculator and axt_pwd_matcher are the last a names, since x is above the v of
     * avatar_uploading at the second character; back follows at 2131820812.
     */
    public static final int axt_pwd_calculator = 2131820810;

    public static final int axt_pwd_matcher = 2131820811;

    /**
     * First b name; back is a prefix of back_to_root, and backspace follows since underscore is
     * below s.
     */
    public static final int back = 2131820812;

    public static final int back_to_root = 2131820813;

    public static final int backspace = 2131820814;

    /**
     * bad_net_ precedes bad_network_ because underscore is below w at the eighth character.
     */
    public static final int bad_net_video_will_terminate = 2131820815;

    public static final int bad_network_environment = 2131820816;

    public static final int ban_reason = 2131820817;

    public static final int ban_speak = 2131820818;

    public static final int ban_time = 2131820819;

    public static final int batch_processing_msg_overflow_hint = 2131820820;

    /**
     * Leads the be names because underscore is below e at the third character, so it sits ahead of
     * the beep_ run.
     */
    public static final int be_as_box_owner = 2131820821;

    public static final int beep_change_account = 2131820822;

    public static final int beep_continue_register = 2131820823;

    public static final int beep_currency = 2131820824;

    public static final int beep_enterprise_choose = 2131820825;

    /**
     * beep_feedback is a prefix of beep_feedback_btn and beep_feedback_input; btn precedes input
     * because b is below i.
     */
    public static final int beep_feedback = 2131820826;

    public static final int beep_feedback_btn = 2131820827;

    public static final int beep_feedback_input = 2131820828;

    public static final int beep_has_count = 2131820829;

    public static final int beep_input_go = 2131820830;

    public static final int beep_input_name = 2131820831;

    public static final int beep_set_code = 2131820832;

    public static final int beep_set_feedback = 2131820833;

    public static final int beep_set_share = 2131820834;

    /**
     * before follows beep_set_share since at the third character f is above e.
     */
    public static final int before_share_you_should_open_sec_mode = 2131820835;

    /**
     * The bonchat_ names follow before_ because o is above e at the second character.
     */
    public static final int bonchat_basic = 2131820836;

    public static final int bonchat_choose_server_hint = 2131820837;

    public static final int bonchat_choose_server_input_hint = 2131820838;

    public static final int bonchat_create_give_up_title = 2131820839;

    public static final int bonchat_hint_register = 2131820840;

    /**
     * This name is a prefix of its _new variant, giving 2131820841 and 2131820842.
     */
    public static final int bonchat_login_agree_head_hint = 2131820841;

    public static final int bonchat_login_agree_head_hint_new = 2131820842;

    public static final int bonchat_login_forget_pwd = 2131820843;

    /**
     * login_input is a prefix of login_input_password, login_input_phone and login_input_sms;
     * password precedes phone because a is below h.
     */
    public static final int bonchat_login_input = 2131820844;

    public static final int bonchat_login_input_password = 2131820845;

    public static final int bonchat_login_input_phone = 2131820846;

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

    public static final int bonchat_register_rule_hint = 2131820857;

    /**
     * send_sms is a prefix of send_sms_again, so 2131820858 and 2131820859 follow in that order.
     */
    public static final int bonchat_register_send_sms = 2131820858;

    public static final int bonchat_register_send_sms_again = 2131820859;

    public static final int bonchat_register_title = 2131820860;

    public static final int bonchat_reset_pwd_confirm_hint = 2131820861;

    public static final int bonchat_reset_pwd_success = 2131820862;

    public static final int bonchat_sign_title = 2131820863;

    /**
     * bot is a prefix of every bot_ name down to bot_qr_code at 2131820873; bottom_sheet_behavior
     * follows because underscore is below t.
     */
    public static final int bot = 2131820864;

    public static final int bot_card = 2131820865;

    public static final int bot_des = 2131820866;

    /**
     * bot_id is a prefix of bot_id_colon, and bot_intro follows both because, after bot_i, d is
     * below n.
     */
    public static final int bot_id = 2131820867;

    public static final int bot_id_colon = 2131820868;

    public static final int bot_intro = 2131820869;

    public static final int bot_msg_title = 2131820870;

    public static final int bot_name = 2131820871;

    public static final int bot_org = 2131820872;

    public static final int bot_qr_code = 2131820873;

    /**
     * bottom_ precedes bottomsheet_ because underscore is below s at the seventh character.
     */
    public static final int bottom_sheet_behavior = 2131820874;

    public static final int bottomsheet_action_expand_halfway = 2131820875;

    /**
     * box_add_1 through box_add_6 have one-digit suffixes, so character and numeric order agree
     * here and the values rise from 2131820876 to 2131820881.
     */
    public static final int box_add_1 = 2131820876;

    public static final int box_add_2 = 2131820877;

    public static final int box_add_3 = 2131820878;

    public static final int box_add_4 = 2131820879;

    public static final int box_add_5 = 2131820880;

    public static final int box_add_6 = 2131820881;

    public static final int box_connect_1 = 2131820882;

    public static final int box_connect_2 = 2131820883;

    public static final int box_connect_3 = 2131820884;

    public static final int box_connect_4 = 2131820885;

    /**
     * Opens the box_content_ run at 2131820886; a one-digit suffix sorts after every two-digit
     * suffix that starts with a lower digit, so those entries sit further down.
     */
    public static final int box_content_10 = 2131820886;

    public static final int box_content_11 = 2131820887;

    public static final int box_content_12 = 2131820888;

    public static final int box_content_13 = 2131820889;

    public static final int box_content_14 = 2131820890;

    public static final int box_content_15 = 2131820891;

    public static final int box_content_16 = 2131820892;

    public static final int box_content_17 = 2131820893;

    public static final int box_content_18 = 2131820894;

    public static final int box_content_19 = 2131820895;

    public static final int box_content_20 = 2131820896;

    public static final int box_content_21 = 2131820897;

    public static final int box_content_22 = 2131820898;

    public static final int box_content_23 = 2131820899;

    public static final int box_content_24 = 2131820900;

    public static final int box_content_25 = 2131820901;

    public static final int box_content_26 = 2131820902;

    public static final int box_content_27 = 2131820903;

    public static final int box_content_28 = 2131820904;

    public static final int box_content_29 = 2131820905;

    public static final int box_content_30 = 2131820906;

    public static final int box_content_31 = 2131820907;

    public static final int box_content_32 = 2131820908;

    public static final int box_content_33 = 2131820909;

    public static final int box_content_34 = 2131820910;

    public static final int box_content_35 = 2131820911;

    public static final int box_content_36 = 2131820912;

    public static final int box_content_37 = 2131820913;

    public static final int box_content_38 = 2131820914;

    public static final int box_content_39 = 2131820915;

    public static final int box_content_40 = 2131820916;

    public static final int box_content_41 = 2131820917;

    public static final int box_content_42 = 2131820918;

    public static final int box_content_43 = 2131820919;

    public static final int box_content_44 = 2131820920;

    public static final int box_content_45 = 2131820921;

    public static final int box_content_46 = 2131820922;

    public static final int box_content_47 = 2131820923;

    public static final int box_content_48 = 2131820924;

    public static final int box_content_49 = 2131820925;

    /**
     * Numeric suffixes compare one character at a time, not as numbers. That puts box_content_5
     * after box_content_49 and before box_content_50. The same holds for _6 after _59 and _60
     * through _63, and for _7, _8 and _9 at the end of the group.
     */
    // Ordering is by characters, not by numeric suffix. box_content_49 is 2131820925, this
    // entry is 2131820926 and box_content_50 is 2131820927. box_content_6 comes far later,
    // after box_content_56.
    public static final int box_content_5 = 2131820926;

    public static final int box_content_50 = 2131820927;

    public static final int box_content_51 = 2131820928;

    public static final int box_content_52 = 2131820929;

    public static final int box_content_53 = 2131820930;

    public static final int box_content_54 = 2131820931;

    public static final int box_content_55 = 2131820932;

    public static final int box_content_56 = 2131820933;

    public static final int box_content_57 = 2131820934;

    public static final int box_content_58 = 2131820935;

    public static final int box_content_59 = 2131820936;

    public static final int box_content_6 = 2131820937;

    public static final int box_content_60 = 2131820938;

    public static final int box_content_61 = 2131820939;

    public static final int box_content_62 = 2131820940;

    public static final int box_content_63 = 2131820941;

    public static final int box_content_7 = 2131820942;

    public static final int box_content_8 = 2131820943;

    public static final int box_content_9 = 2131820944;

    /**
     * box_invite_hint follows box_content_9 because i is above c at the fifth character, and
     * box_off_line_hint follows it since o is above i.
     */
    public static final int box_invite_hint = 2131820945;

    public static final int box_off_line_hint = 2131820946;

    /**
     * The boxtalk_ names come after every box_ name because t is above underscore at the fourth
     * character.
     */
    public static final int boxtalk_about = 2131820947;

    public static final int boxtalk_activited_hint = 2131820948;

    public static final int boxtalk_activited_reselect = 2131820949;

    public static final int boxtalk_activited_start = 2131820950;

    /**
     * title_online precedes title_unline because o is below u.
     */
    public static final int boxtalk_activited_title_online = 2131820951;

    public static final int boxtalk_activited_title_unline = 2131820952;

    public static final int boxtalk_btn_join = 2131820953;

    public static final int boxtalk_change_login_type_akey = 2131820954;

    public static final int boxtalk_change_login_type_phone = 2131820955;

    /**
     * chech_phone is a prefix of chech_phone_hint; both sort ahead of boxtalk_check because at the
     * fifth letter of the word h is below k.
     */
    public static final int boxtalk_chech_phone = 2131820956;

    public static final int boxtalk_chech_phone_hint = 2131820957;

    public static final int boxtalk_check = 2131820958;

    /**
     * boxtalk_check is a prefix of check_master, which is a prefix of check_master_hint, so
     * 2131820958, 2131820959 and 2131820960 follow in that order.
     */
    public static final int boxtalk_check_master = 2131820959;

    public static final int boxtalk_check_master_hint = 2131820960;

    /**
     * connect_blue, gray, start, success_start, success_title, title, title_hint and try order by
     * the text after connect_; title_hint precedes try since i is below r.
     */
    public static final int boxtalk_connect_blue = 2131820961;

    public static final int boxtalk_connect_gray = 2131820962;

    public static final int boxtalk_connect_start = 2131820963;

    public static final int boxtalk_connect_success_start = 2131820964;

    public static final int boxtalk_connect_success_title = 2131820965;

    public static final int boxtalk_connect_title = 2131820966;

    public static final int boxtalk_connect_title_hint = 2131820967;

    public static final int boxtalk_connect_try = 2131820968;

    public static final int boxtalk_input_name = 2131820969;

    public static final int boxtalk_invite_1 = 2131820970;

    public static final int boxtalk_invite_2 = 2131820971;

    public static final int boxtalk_invite_3 = 2131820972;

    public static final int boxtalk_invite_4 = 2131820973;

    /**
     * boxtalk_manage_1 is followed by _10 through _19 before _2 appears at 2131820985, because the
     * name with suffix 1 is a prefix of those. A name built from the number 2 therefore does not
     * sit one step after _1.
     */
    public static final int boxtalk_manage_1 = 2131820974;

    public static final int boxtalk_manage_10 = 2131820975;

    public static final int boxtalk_manage_11 = 2131820976;

    public static final int boxtalk_manage_12 = 2131820977;

    public static final int boxtalk_manage_13 = 2131820978;

    public static final int boxtalk_manage_14 = 2131820979;

    public static final int boxtalk_manage_15 = 2131820980;

    public static final int boxtalk_manage_16 = 2131820981;

    public static final int boxtalk_manage_17 = 2131820982;

    public static final int boxtalk_manage_18 = 2131820983;

    public static final int boxtalk_manage_19 = 2131820984;

    /**
     * boxtalk_manage_2 follows boxtalk_manage_19, and _20 to _23 come next before _3 at
     * 2131820990, the same character order that put _10 to _19 right after _1.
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

    public static final int boxtalk_manage_9 = 2131820996;

    /**
     * manager_ follows every manage_ entry because r is above underscore.
     */
    public static final int boxtalk_manager_pwd_hint = 2131820997;

    public static final int boxtalk_manager_pwd_title = 2131820998;

    public static final int boxtalk_no_use = 2131820999;

    public static final int boxtalk_off_line = 2131821000;

    /**
     * request_audio, request_camera and request_store sort by their last word;
     * new_boxtalk_request_store sits far away at 2131822958 because its name starts with n.
     */
    public static final int boxtalk_request_audio = 2131821001;

    public static final int boxtalk_request_camera = 2131821002;

    public static final int boxtalk_request_store = 2131821003;

    public static final int boxtalk_scan_failed_hint = 2131821004;

    public static final int boxtalk_scan_title = 2131821005;

    public static final int boxtalk_set_password = 2131821006;

    public static final int boxtalk_success_go = 2131821007;

    public static final int boxtalk_success_hint = 2131821008;

    public static final int boxtalk_success_title = 2131821009;

    public static final int boxtalk_use_id_login = 2131821010;

    public static final int boxtalk_welcome_join = 2131821011;

    public static final int boxtalk_welcome_login = 2131821012;

    public static final int boxtalk_welcome_register = 2131821013;

    /**
     * broadcast is a prefix of broadcast_count_hint, broadcast_id and broadcast_message;
     * broadcasting follows all of them since underscore is below i.
     */
    public static final int broadcast = 2131821014;

    public static final int broadcast_count_hint = 2131821015;

    public static final int broadcast_id = 2131821016;

    public static final int broadcast_message = 2131821017;

    public static final int broadcasting = 2131821018;

    /**
     * broken_media_file precedes broken_media_video_file because f is below v.
     */
    public static final int broken_media_file = 2131821019;

    public static final int broken_media_video_file = 2131821020;

    public static final int brush_pen = 2131821021;

    /**
     * The btn_ names follow brush_pen because t is above r at the second character.
     */
    public static final int btn_no_save = 2131821022;

    public static final int btn_save = 2131821023;

    public static final int btn_send_the_application = 2131821024;

    public static final int btn_sign_open = 2131821025;

    public static final int built_in_atkey = 2131821026;

    public static final int bulk_recalled = 2131821027;

    /**
     * The burn_ entries run after_read_msg_title, message_read, mode, more,
     * not_support_in_session, preson_counts, time_x; message precedes mode because e is below o,
     * and mode precedes more because d is below r.
     */
    public static final int burn_after_read_msg_title = 2131821028;

    public static final int burn_message_read = 2131821029;

    public static final int burn_mode = 2131821030;

    public static final int burn_more = 2131821031;

    public static final int burn_not_support_in_session = 2131821032;

    public static final int burn_preson_counts = 2131821033;

    public static final int burn_time_x = 2131821034;

    /**
     * ca_id is a prefix of ca_id_hint; the same prefix pattern pairs ca_name with ca_name_hint,
     * ca_phone with ca_phone_hint and ca_pin with ca_pin_hint.
     */
    public static final int ca_id = 2131821035;

    public static final int ca_id_hint = 2131821036;

    public static final int ca_install = 2131821037;

    public static final int ca_name = 2131821038;

    public static final int ca_name_hint = 2131821039;

    public static final int ca_phone = 2131821040;

    public static final int ca_phone_hint = 2131821041;

    public static final int ca_pin = 2131821042;

    public static final int ca_pin_hint = 2131821043;

    public static final int ca_repeat_pin = 2131821044;

    public static final int ca_revoke = 2131821045;

    public static final int ca_sn = 2131821046;

    public static final int ca_sub = 2131821047;

    public static final int ca_update = 2131821048;

    public static final int ca_validity = 2131821049;

    /**
     * caesura follows every ca_ name because e is above underscore at the third character.
     */
    public static final int caesura_sign = 2131821050;

    /**
     * calc_add precedes calculator_notification because underscore is below u at the fifth
     * character.
     */
    public static final int calc_add = 2131821051;

    public static final int calculator_notification = 2131821052;

    public static final int call_customerservice_hint = 2131821053;

    public static final int call_duration_x = 2131821054;

    public static final int call_not_accept = 2131821055;

    public static final int call_opposite = 2131821056;

    public static final int call_phone = 2131821057;

    public static final int call_refused = 2131821058;

    public static final int call_stop = 2131821059;

    public static final int call_timeout = 2131821060;

    /**
     * callees_x follows call_timeout because e is above underscore at the fifth character, and
     * calling follows callees since e is below i there.
     */
    public static final int callees_x = 2131821061;

    public static final int calling = 2131821062;

    /**
     * calllog_hour, calllog_min and calllog_sec sort by the first letter of their last word: h, m,
     * s.
     */
    public static final int calllog_hour = 2131821063;

    public static final int calllog_min = 2131821064;

    public static final int calllog_sec = 2131821065;

    /**
     * The can_not_ entries order by the next word: be, connect, seal, send; can_read_ follows
     * since r is above n, and can_t_ follows that since t is above r.
     */
    public static final int can_not_be_empty = 2131821066;

    public static final int can_not_connect_to_satellite_device = 2131821067;

    public static final int can_not_seal_stamp = 2131821068;

    public static final int can_not_send_empty = 2131821069;

    public static final int can_read_info_from_card = 2131821070;

    public static final int can_read_info_from_qr_code = 2131821071;

    /**
     * can_t_ sorts after can_read_ because t is above r at the fifth character, and cancel follows
     * since underscore is below c at the fourth.
     */
    public static final int can_t_use_crop = 2131821072;

    /**
     * cancel is a prefix of the cancel_ run that ends with cancel_x at 2131821106;
     * cancle_manager_tips follows because l is above e at the fifth character.
     */
    public static final int cancel = 2131821073;

    public static final int cancel_account = 2131821074;

    public static final int cancel_atten_msg = 2131821075;

    public static final int cancel_attention_list = 2131821076;

    public static final int cancel_authorization_device = 2131821077;

    public static final int cancel_authorization_device_hint = 2131821078;

    public static final int cancel_ban = 2131821079;

    public static final int cancel_commit_cancel = 2131821080;

    public static final int cancel_commit_description = 2131821081;

    public static final int cancel_commit_reason = 2131821082;

    public static final int cancel_commit_time = 2131821083;

    public static final int cancel_commit_title = 2131821084;

    public static final int cancel_failed = 2131821085;

    public static final int cancel_hint_one = 2131821086;

    public static final int cancel_hint_two = 2131821087;

    public static final int cancel_manager = 2131821088;

    public static final int cancel_master_device = 2131821089;

    public static final int cancel_master_device_hint = 2131821090;

    public static final int cancel_send_by_loosening_finger = 2131821091;

    public static final int cancel_send_by_swiping_up = 2131821092;

    /**
     * The cancel_setting_ entries use spelled-out numbers, so they sort alphabetically: eight,
     * five, four, nine, one, seven, six, ten, three, two, which is not counting order.
     */
    public static final int cancel_setting_eight = 2131821093;

    public static final int cancel_setting_five = 2131821094;

    public static final int cancel_setting_four = 2131821095;

    public static final int cancel_setting_nine = 2131821096;

    public static final int cancel_setting_one = 2131821097;

    public static final int cancel_setting_seven = 2131821098;

    public static final int cancel_setting_six = 2131821099;

    public static final int cancel_setting_ten = 2131821100;

    public static final int cancel_setting_three = 2131821101;

    public static final int cancel_setting_two = 2131821102;

    public static final int cancel_signature = 2131821103;

    public static final int cancel_stick = 2131821104;

    public static final int cancel_success = 2131821105;

    public static final int cancel_x = 2131821106;

    public static final int cancle_manager_tips = 2131821107;

    /**
     * cannot_ follows cancle_ because n is above c at the fourth character.
     */
    public static final int cannot_get_file_path = 2131821108;

    public static final int cannot_open_document = 2131821109;

    /**
     * This name sorts directly after cannot_open_document because that name is its prefix. The
     * capital R plays no part in the ordering.
     */
    // The capital R does not move this entry ahead of the plain cannot_open_document, because
    // a name that is a prefix of another sorts first. The value here is 2131821110, one above
    // cannot_open_document at 2131821109.
    public static final int cannot_open_document_Reason = 2131821110;

    /**
     * Follows cannot_open_document_Reason because, right after cannot_open_, d is below f.
     */
    public static final int cannot_open_file_chooser = 2131821111;

    public static final int cannot_sign_repeat = 2131821112;

    /**
     * The cant_ names follow every cannot_ name since t is above n at the fourth character.
     */
    public static final int cant_get_file_name = 2131821113;

    public static final int cant_get_file_size = 2131821114;

    public static final int cant_install_to_save = 2131821115;

    public static final int capacity = 2131821116;

    public static final int card_customerservice_hint = 2131821117;

    public static final int card_msg = 2131821118;

    public static final int cc_max_count = 2131821119;

    public static final int cc_me = 2131821120;

    /**
     * cert_manage precedes the certificate_ names because underscore is below i at the fifth
     * character.
     */
    public static final int cert_manage = 2131821121;

    public static final int certificate_failed = 2131821122;

    public static final int certificate_failed_node = 2131821123;

    public static final int certificate_failed_search = 2131821124;

    public static final int certificate_invalid_data = 2131821125;

    public static final int certificate_verify_failed = 2131821126;

    public static final int cfm_btn = 2131821127;

    /**
     * chage precedes change because g is below n at the fourth character.
     */
    public static final int chage_to_other = 2131821128;

    /**
     * change is a prefix of change_device_hint and the other change_ names; changeing_group
     * follows because i is above underscore.
     */
    public static final int change = 2131821129;

    public static final int change_device_hint = 2131821130;

    public static final int change_login_type = 2131821131;

    public static final int change_phone = 2131821132;

    public static final int change_phone_hint = 2131821133;

    public static final int changeing_group = 2131821134;

    /**
     * channel is a prefix of every channel_ name down to channel_qr_code at 2131821144; channel_id
     * precedes channel_id_colon and channel_intro, the latter because d is below n.
     */
    public static final int channel = 2131821135;

    public static final int channel_article = 2131821136;

    public static final int channel_card = 2131821137;

    public static final int channel_id = 2131821138;

    public static final int channel_id_colon = 2131821139;

    public static final int channel_intro = 2131821140;

    public static final int channel_name = 2131821141;

    public static final int channel_not_support_the_msg = 2131821142;

    public static final int channel_org = 2131821143;

    public static final int channel_qr_code = 2131821144;

    /**
     * character_ follows channel_ because r is above n at the fourth character.
     */
    public static final int character_counter_content_description = 2131821145;

    public static final int character_counter_overflowed_content_description = 2131821146;

    public static final int character_counter_pattern = 2131821147;

    /**
     * The chat_ entries follow character_ since t is above r at the fourth character.
     */
    public static final int chat_btn = 2131821148;

    public static final int chat_file = 2131821149;

    public static final int chat_msg_delete = 2131821150;

    public static final int chat_msg_push_recepits_for_signal = 2131821151;

    public static final int chat_msg_push_screenshot_recepits_for_signal = 2131821152;

    /**
     * chat_set_2 to chat_set_6 come ahead of chat_set_one and chat_set_two because digits, codes
     * 48 to 57, are below lower-case letters.
     */
    public static final int chat_set_2 = 2131821153;

    public static final int chat_set_3 = 2131821154;

    public static final int chat_set_4 = 2131821155;

    public static final int chat_set_5 = 2131821156;

    public static final int chat_set_6 = 2131821157;

    public static final int chat_set_one = 2131821158;

    public static final int chat_set_two = 2131821159;

    public static final int check_all = 2131821160;

    public static final int check_certify_example = 2131821161;

    public static final int check_channel = 2131821162;

    public static final int check_channel_push = 2131821163;

    public static final int check_connection = 2131821164;

    public static final int check_current_img = 2131821165;

    public static final int check_details_after_click = 2131821166;

    public static final int check_failed_hint = 2131821167;

    public static final int check_internet = 2131821168;

    public static final int check_notify_hint = 2131821169;

    public static final int check_server_time_out = 2131821170;

    public static final int check_sign_details = 2131821171;

    /**
     * The check_string_ entries sort by the last word: announcement, gname, gnickname, name,
     * remark, sign; gname precedes gnickname since a is below i.
     */
    public static final int check_string_announcement = 2131821172;

    public static final int check_string_gname = 2131821173;

    public static final int check_string_gnickname = 2131821174;

    public static final int check_string_name = 2131821175;

    public static final int check_string_remark = 2131821176;

    public static final int check_string_sign = 2131821177;

    public static final int check_up_log = 2131821178;

    /**
     * checking_ follows every check_ name because i is above underscore at the sixth character,
     * and checknet_ing follows it since n is above i.
     */
    public static final int checking_new_app_ver = 2131821179;

    public static final int checknet_ing = 2131821180;

    /**
     * china is a prefix of china_86 and china_name; in the suffix, the digit 8 sorts below the
     * letter n.
     */
    public static final int china = 2131821181;

    public static final int china_86 = 2131821182;

    public static final int china_name = 2131821183;

    public static final int chip_text = 2131821184;

    public static final int choose_and_picture_preview = 2131821185;

    public static final int choose_category = 2131821186;

    public static final int choose_enterprise_hint = 2131821187;

    public static final int choose_enterprise_or = 2131821188;

    public static final int choose_enterprise_produce = 2131821189;

    public static final int choose_enterprise_scan = 2131821190;

    public static final int choose_login_type = 2131821191;

    public static final int choose_organization = 2131821192;

    public static final int choose_picture_x = 2131821193;

    public static final int choose_server = 2131821194;

    public static final int choose_this_server = 2131821195;

    public static final int classify_name = 2131821196;

    /**
     * clear is a prefix of the clear_ run ending at clear_text_end_icon_content_description,
     * 2131821214; clearing follows because underscore is below i.
     */
    public static final int clear = 2131821197;

    /**
     * clear_all_notice is a prefix of clear_all_notice_hint and clear_all_notice_title, which then
     * order by h against t.
     */
    public static final int clear_all_notice = 2131821198;

    public static final int clear_all_notice_hint = 2131821199;

    public static final int clear_all_notice_title = 2131821200;

    public static final int clear_area = 2131821201;

    public static final int clear_cache = 2131821202;

    public static final int clear_content_after_exit = 2131821203;

    public static final int clear_failed = 2131821204;

    public static final int clear_friend_notice_hint = 2131821205;

    public static final int clear_friend_notice_title = 2131821206;

    public static final int clear_group_notice_hint = 2131821207;

    public static final int clear_group_notice_title = 2131821208;

    public static final int clear_history = 2131821209;

    public static final int clear_search_cache = 2131821210;

    public static final int clear_signature = 2131821211;

    public static final int clear_stamp = 2131821212;

    public static final int clear_success = 2131821213;

    public static final int clear_text_end_icon_content_description = 2131821214;

    public static final int clearing = 2131821215;

    public static final int click_can_set_akey_id = 2131821216;

    public static final int click_for_signature = 2131821217;

    public static final int close = 2131821218;

    public static final int close_auto_lock = 2131821219;

    public static final int close_doc_title = 2131821220;

    public static final int close_passcode_fail = 2131821221;

    public static final int close_passcode_network_err = 2131821222;

    public static final int close_passcode_succ = 2131821223;

    public static final int close_vote = 2131821224;

    public static final int closing_review_pls_wait = 2131821225;

    public static final int closing_vote_pls_wait = 2131821226;

    public static final int cloud_default_msg = 2131821227;

    /**
     * code_login_1 is followed by _10 through _15 before _2 appears at 2131821235; the suffix
     * digits are compared as characters, so 1 followed by anything sorts before 2.
     */
    public static final int code_login_1 = 2131821228;

    public static final int code_login_10 = 2131821229;

    public static final int code_login_11 = 2131821230;

    public static final int code_login_12 = 2131821231;

    public static final int code_login_13 = 2131821232;

    public static final int code_login_14 = 2131821233;

    public static final int code_login_15 = 2131821234;

    /**
     * code_login_2 to _9 follow the two-digit entries, one value each, ending with _9 at
     * 2131821242.
     */
    public static final int code_login_2 = 2131821235;

    public static final int code_login_3 = 2131821236;

    public static final int code_login_4 = 2131821237;

    public static final int code_login_5 = 2131821238;

    public static final int code_login_6 = 2131821239;

    public static final int code_login_7 = 2131821240;

    public static final int code_login_8 = 2131821241;

    public static final int code_login_9 = 2131821242;

    public static final int collect_fail = 2131821243;

    public static final int collect_include_not_supported_msg = 2131821244;

    public static final int collect_success = 2131821245;

    public static final int collect_to_miyun = 2131821246;

    /**
     * collection follows collect_to_miyun because i is above underscore at the eighth character.
     */
    public static final int collection_total_score_x = 2131821247;

    public static final int color_colon = 2131821248;

    /**
     * The value here is 2131821250, two above color_colon at 2131821248, so 2131821249 is held by
     * neither neighbour.
     */
    public static final int comlaint_list_12 = 2131821250;

    public static final int comlaint_list_13 = 2131821251;

    public static final int comlaint_list_14 = 2131821252;

    /**
     * comm_ follows comlaint_ because m is above l at the fourth character, and comment_ follows
     * comm_ since underscore is below e at the fifth.
     */
    public static final int comm_not_support_in_session = 2131821253;

    public static final int comment_will_be_clear = 2131821254;

    public static final int commit_apply = 2131821255;

    public static final int committing = 2131821256;

    /**
     * The common_ entries on these lines share a long stem and group by the word after it: enable,
     * install, notification, unknown, unsupported, update, updating, wear, with button, text,
     * title inside a group.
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

    /**
     * common_msg_ follows the long common_g stem because m is above g.
     */
    public static final int common_msg_recepits = 2131821272;

    public static final int common_open_on_phone = 2131821273;

    public static final int common_signin_button_text = 2131821274;

    public static final int common_signin_button_text_long = 2131821275;

    /**
     * communication_ follows every common_ name since u is above o at the fifth character.
     */
    public static final int communication_level = 2131821276;

    public static final int communication_mode = 2131821277;

    /**
     * complain_one comes before complain_submint_10 because o is below s.
     */
    public static final int complain_one = 2131821278;

    /**
     * complain_submint_10, _11, _12 then _9: digit 1 is below 9, so the two-digit suffixes take
     * 2131821279 to 2131821281 and _9 takes 2131821282.
     */
    public static final int complain_submint_10 = 2131821279;

    public static final int complain_submint_11 = 2131821280;

    public static final int complain_submint_12 = 2131821281;

    public static final int complain_submint_9 = 2131821282;

    /**
     * complain_submit_1 to _8 follow the complain_submint_ group because, after submi, t is above
     * n; one-digit suffixes keep numeric and character order in step here.
     */
    public static final int complain_submit_1 = 2131821283;

    public static final int complain_submit_2 = 2131821284;

    public static final int complain_submit_3 = 2131821285;

    public static final int complain_submit_4 = 2131821286;

    public static final int complain_submit_5 = 2131821287;

    public static final int complain_submit_6 = 2131821288;

    public static final int complain_submit_7 = 2131821289;

    public static final int complain_submit_8 = 2131821290;

    /**
     * complain_submit_num comes after complain_submit_8 because the letter n is above every digit.
     */
    public static final int complain_submit_num = 2131821291;

    public static final int complain_title = 2131821292;

    /**
     * complete follows the complain_ names since e is above a at the sixth character.
     */
    public static final int complete = 2131821293;

    /**
     * conenct sorts ahead of conf_ because e is below f at the fourth character.
     */
    public static final int conenct_to_vip_satellite = 2131821294;

    /**
     * Precedes conf_caller_quit_hint and conf_caller_quit_only since, after quit_, a is below h
     * and o.
     */
    public static final int conf_caller_quit_and_stop_conf = 2131821295;

    public static final int conf_caller_quit_hint = 2131821296;

    public static final int conf_caller_quit_only = 2131821297;

    public static final int conf_handled_in_other_device_hint = 2131821298;

    public static final int conf_sub_over_limit = 2131821299;

    public static final int conf_sub_xx = 2131821300;

    /**
     * conference follows every conf_ name because e is above underscore at the fifth character.
     */
    public static final int conference_sip_set = 2131821301;

    /**
     * confirm is a prefix of confirm_cancel, confirm_modify, confirm_send and confirm_x, which
     * then order by c, m, s, x.
     */
    public static final int confirm = 2131821302;

    public static final int confirm_cancel = 2131821303;

    public static final int confirm_modify = 2131821304;

    public static final int confirm_send = 2131821305;

    public static final int confirm_x = 2131821306;

    public static final int connecting = 2131821307;

    public static final int connecting_to_ptn_device = 2131821308;

    public static final int connection_exception_bind_abkey_failure = 2131821309;

    /**
     * contacter precedes the contacts_ names because e is below s at the eighth character.
     */
    public static final int contacter = 2131821310;

    public static final int contacts_groups_in = 2131821311;

    public static final int contacts_groups_own = 2131821312;

    public static final int contacts_linkman = 2131821313;

    public static final int content_had_destoried = 2131821314;

    public static final int content_too_long_can_not_send = 2131821315;

    /**
     * continue_broadcast precedes continue_btn because, after continue_b, r is below t.
     */
    public static final int continue_broadcast = 2131821316;

    public static final int continue_btn = 2131821317;

    /**
     * copy is a prefix of copy_delete_new_group and the other copy_ names; copying_group follows
     * because underscore is below i.
     */
    public static final int copy = 2131821318;

    public static final int copy_delete_new_group = 2131821319;

    public static final int copy_group = 2131821320;

    public static final int copy_group_dialog_messag = 2131821321;

    public static final int copy_new_group = 2131821322;

    /**
     * copy_success is a prefix of copy_success_tips, so 2131821323 precedes 2131821324.
     */
    public static final int copy_success = 2131821323;

    public static final int copy_success_tips = 2131821324;

    public static final int copy_to_clipboard = 2131821325;

    public static final int copying_group = 2131821326;

    public static final int copying_mixin = 2131821327;

    /**
     * cosinus is a prefix of cosinusInv, so 2131821328 precedes 2131821329 whatever the case of
     * the I.
     */
    public static final int cosinus = 2131821328;

    public static final int cosinusInv = 2131821329;

    public static final int country_code_format = 2131821330;

    public static final int coupon = 2131821331;

    public static final int coverage_detected_tips = 2131821332;

    public static final int create_classify = 2131821333;

    public static final int create_group_fail = 2131821334;

    public static final int create_new_chat = 2131821335;

    public static final int creating_group = 2131821336;

    public static final int current_session = 2131821337;

    public static final int custom_phone = 2131821338;

    public static final int custom_service_session_hint = 2131821339;

    /**
     * cv_app_name follows custom_service_session_hint because v is above u at the second
     * character.
     */
    public static final int cv_app_name = 2131821340;

    public static final int date_format = 2131821341;

    public static final int db_exception_msg_cant_display = 2131821342;

    /**
     * debuggable_hint precedes debugger_connect_hint because a is below e at the seventh
     * character.
     */
    public static final int debuggable_hint = 2131821343;

    public static final int debugger_connect_hint = 2131821344;

    public static final int decrypting = 2131821345;

    public static final int default_file_size = 2131821346;

    public static final int default_passcode = 2131821347;

    public static final int default_percent = 2131821348;

    public static final int default_time = 2131821349;

    public static final int degree = 2131821350;

    /**
     * delay_ precedes delete because a is below e at the fourth character.
     */
    public static final int delay_install = 2131821351;

    /**
     * delete is a prefix of the delete_ run ending at delete_vote, 2131821375; deleted_user
     * follows because d is above underscore.
     */
    public static final int delete = 2131821352;

    /**
     * The delete_all_ entries sort by what follows: broadcast, desktop, download, group, message,
     * message_failed, message_success, user; desktop precedes download because e is below o.
     */
    public static final int delete_all_broadcast_message = 2131821353;

    public static final int delete_all_desktop_session = 2131821354;

    public static final int delete_all_download_records = 2131821355;

    public static final int delete_all_group_notice = 2131821356;

    public static final int delete_all_message = 2131821357;

    public static final int delete_all_message_failed = 2131821358;

    public static final int delete_all_message_success = 2131821359;

    public static final int delete_all_user_notice = 2131821360;

    public static final int delete_area = 2131821361;

    public static final int delete_cache = 2131821362;

    public static final int delete_customerservice_hint = 2131821363;

    public static final int delete_failed = 2131821364;

    public static final int delete_file = 2131821365;

    public static final int delete_label = 2131821366;

    public static final int delete_local = 2131821367;

    public static final int delete_record = 2131821368;

    public static final int delete_review = 2131821369;

    public static final int delete_selected_file = 2131821370;

    public static final int delete_session = 2131821371;

    public static final int delete_success = 2131821372;

    public static final int delete_user = 2131821373;

    public static final int delete_user_confim = 2131821374;

    public static final int delete_vote = 2131821375;

    public static final int deleted_user = 2131821376;

    /**
     * deletion follows deleted_user because i is above e at the seventh character, and deling_user
     * follows both since i is above e at the fourth.
     */
    public static final int deletion_failed = 2131821377;

    public static final int deletion_successfully = 2131821378;

    public static final int deling_user = 2131821379;

    /**
     * department is a prefix of department_input_hint, giving 2131821380 then 2131821381.
     */
    public static final int department = 2131821380;

    public static final int department_input_hint = 2131821381;

    /**
     * des_ precedes deselect_all because underscore is below e at the fourth character, and
     * desing_group follows deselect since i is above e.
     */
    public static final int des_unstablechat_confim = 2131821382;

    public static final int deselect_all = 2131821383;

    public static final int desing_group = 2131821384;

    /**
     * desktop_hint_1 is followed by _10 to _13 before _2, so _2 holds 2131821390 rather than the
     * next value after _1.
     */
    public static final int desktop_hint_1 = 2131821385;

    public static final int desktop_hint_10 = 2131821386;

    public static final int desktop_hint_11 = 2131821387;

    public static final int desktop_hint_12 = 2131821388;

    public static final int desktop_hint_13 = 2131821389;

    public static final int desktop_hint_2 = 2131821390;

    public static final int desktop_hint_3 = 2131821391;

    public static final int desktop_hint_4 = 2131821392;

    public static final int desktop_hint_5 = 2131821393;

    public static final int desktop_hint_6 = 2131821394;

    public static final int desktop_hint_7 = 2131821395;

    public static final int desktop_hint_8 = 2131821396;

    public static final int desktop_hint_9 = 2131821397;

    /**
     * desktop_online follows desktop_hint_9 because o is above h.
     */
    public static final int desktop_online = 2131821398;

    /**
     * dest_ follows desktop_ because t is above k at the fourth character; destory follows dest_
     * since underscore is below o at the fifth.
     */
    public static final int dest_customerservice_hint = 2131821399;

    /**
     * destory precedes the destroy_ names because o is below r at the fifth character.
     */
    public static final int destory = 2131821400;

    public static final int destroy_group_all_messages = 2131821401;

    public static final int destroy_group_all_messages_dialog_message = 2131821402;

    public static final int destroy_group_all_messages_success = 2131821403;

    public static final int destroy_person_counts = 2131821404;

    public static final int destroy_receipts = 2131821405;

    public static final int detail_notification_mucroom_request_accepted_receiver = 2131821406;

    public static final int detail_notification_mucroom_request_rejected_receiver = 2131821407;

    /**
     * details_ follows detail_ because s is above underscore at the seventh character.
     */
    public static final int details_approval_reject = 2131821408;

    public static final int details_approval_to_complete = 2131821409;

    public static final int device_detail_force_out = 2131821410;

    /**
     * device_info_1 to _7 have single-digit suffixes, so they run in step with the values
     * 2131821411 to 2131821417.
     */
    public static final int device_info_1 = 2131821411;

    public static final int device_info_2 = 2131821412;

    public static final int device_info_3 = 2131821413;

    public static final int device_info_4 = 2131821414;

    public static final int device_info_5 = 2131821415;

    public static final int device_info_6 = 2131821416;

    public static final int device_info_7 = 2131821417;

    /**
     * devide follows device_info_7 because d is above c at the fifth character; devideBy100
     * follows it by the prefix rule.
     */
    public static final int devide = 2131821418;

    public static final int devideBy100 = 2131821419;

    /**
     * dialog_bind_tips precedes dialog_bind_title because, after ti, p is below t.
     */
    public static final int dialog_bind_tips = 2131821420;

    public static final int dialog_bind_title = 2131821421;

    public static final int dialog_clearcache_end_tip = 2131821422;

    public static final int dialog_clearcache_success = 2131821423;

    public static final int dialog_clearcache_total_size = 2131821424;

    public static final int dialog_delete_local_msg = 2131821425;

    public static final int dialog_error_expedite = 2131821426;

    public static final int dialog_forward_message = 2131821427;

    public static final int dialog_group_destroy_alert = 2131821428;

    public static final int dialog_message_save = 2131821429;

    public static final int dialog_processbar_delete = 2131821430;

    public static final int dialog_processbar_search = 2131821431;

    public static final int dialog_recommend_card = 2131821432;

    public static final int dialog_save_info = 2131821433;

    public static final int dialog_set_later = 2131821434;

    public static final int dialog_set_now = 2131821435;

    public static final int dialog_set_pwd_first = 2131821436;

    public static final int dialog_share_card = 2131821437;

    public static final int dialog_share_content = 2131821438;

    public static final int dialog_title = 2131821439;

    public static final int dialog_trust_dev_tips = 2131821440;

    /**
     * The dis names follow dialog_ because s is above a at the third character.
     */
    public static final int disconnect_bluetooth_device_hint = 2131821441;

    /**
     * discover_ precedes discovery_ because underscore is below y at the ninth character.
     */
    public static final int discover_server_unavailable = 2131821442;

    /**
     * This name is a prefix of discovery_service_addr_config, which is a prefix of
     * discovery_service_addr_config_hint, so values 2131821443, 2131821444 and 2131821445 run in
     * that order.
     */
    public static final int discovery_service_addr = 2131821443;

    public static final int discovery_service_addr_config = 2131821444;

    public static final int discovery_service_addr_config_hint = 2131821445;

    public static final int dismiss = 2131821446;

    /**
     * dissolution is a prefix of dissolution_group, which is a prefix of dissolution_group_btn.
     */
    public static final int dissolution = 2131821447;

    public static final int dissolution_group = 2131821448;

    public static final int dissolution_group_btn = 2131821449;

    /**
     * dlp is a prefix of every dlp_ name that follows; dlp_dlp_dialog_file_size precedes
     * dlp_dlp_dialog_tile because f is below t.
     */
    public static final int dlp = 2131821450;

    public static final int dlp_access_user = 2131821451;

    public static final int dlp_direct_send = 2131821452;

    public static final int dlp_dlp_dialog_file_size = 2131821453;

    public static final int dlp_dlp_dialog_tile = 2131821454;

    public static final int dlp_file_preview_not_supported = 2131821455;

    public static final int dlp_full_access = 2131821456;

    public static final int dlp_message = 2131821457;

    /**
     * The do_ names come after dlp_ since o is above l at the second character; ..._in_oss
     * precedes ..._in_other_device because, after in_o, s is below t.
     */
    public static final int do_clear_all_msg_op_in_oss = 2131821458;

    public static final int do_clear_all_msg_op_in_other_device = 2131821459;

    public static final int do_delete = 2131821460;

    public static final int do_not_send = 2131821461;

    public static final int do_review_hint = 2131821462;

    public static final int do_reviewing = 2131821463;

    public static final int do_sign_first = 2131821464;

    public static final int do_sign_later = 2131821465;

    public static final int do_voting = 2131821466;

    /**
     * document follows do_voting because c is above underscore at the third character.
     */
    public static final int document_save = 2131821467;

    /**
     * This name is a prefix of its _timer variant, which takes the next value.
     */
    public static final int does_not_support_security_session = 2131821468;

    public static final int does_not_support_security_session_timer = 2131821469;

    public static final int dont_need = 2131821470;

    /**
     * The download_ names run and_install, complete, failed, file_before_collect,
     * file_before_forward, record, transform; downloaderr follows because e is above underscore,
     * and downloading follows since i is above e.
     */
    public static final int download_and_install = 2131821471;

    public static final int download_complete = 2131821472;

    public static final int download_failed = 2131821473;

    public static final int download_file_before_collect = 2131821474;

    public static final int download_file_before_forward = 2131821475;

    public static final int download_record = 2131821476;

    public static final int download_transform = 2131821477;

    public static final int downloaderr = 2131821478;

    /**
     * downloading is a prefix of downloading_xx_file, so 2131821479 precedes 2131821480.
     */
    public static final int downloading = 2131821479;

    public static final int downloading_xx_file = 2131821480;

    public static final int draft = 2131821481;

    public static final int duty_input_hint = 2131821482;

    public static final int duty_log = 2131821483;

    public static final int duty_txt_size_nothing = 2131821484;

    public static final int e = 2131821485;

    public static final int edit_label = 2131821486;

    /**
     * eidt follows edit_label because i is above d at the second character, and eight follows eidt
     * since g is above d at the third.
     */
    public static final int eidt_wait = 2131821487;

    public static final int eight = 2131821488;

    public static final int ejected = 2131821489;

    /**
     * The emoticon_add_ entries order by the following word: complete, delete, delete_num, edit,
     * failed, hint, num, success, sure_delete, title; delete is a prefix of delete_num.
     */
    public static final int emoticon_add_complete = 2131821490;

    public static final int emoticon_add_delete = 2131821491;

    public static final int emoticon_add_delete_num = 2131821492;

    public static final int emoticon_add_edit = 2131821493;

    public static final int emoticon_add_failed = 2131821494;

    public static final int emoticon_add_hint = 2131821495;

    public static final int emoticon_add_num = 2131821496;

    public static final int emoticon_add_success = 2131821497;

    public static final int emoticon_add_sure_delete = 2131821498;

    public static final int emoticon_add_title = 2131821499;

    public static final int emoticon_choose_out = 2131821500;

    public static final int emoticon_msg_add = 2131821501;

    public static final int empty_review = 2131821502;

    /**
     * The encrypt_ names precede encrypted_ and encrypting because underscore is below e and i at
     * the eighth character.
     */
    public static final int encrypt_finish_wait_upload = 2131821503;

    public static final int encrypt_flag = 2131821504;

    public static final int encrypted_call = 2131821505;

    public static final int encrypted_msg = 2131821506;

    public static final int encrypted_phone = 2131821507;

    public static final int encrypting = 2131821508;

    public static final int end_call = 2131821509;

    public static final int end_review = 2131821510;

    /**
     * ensure is a prefix of all the ensure_ names down to ensure_x_x at 2131821523.
     */
    public static final int ensure = 2131821511;

    public static final int ensure_choose_this_server = 2131821512;

    public static final int ensure_clear_all_comment = 2131821513;

    public static final int ensure_clear_all_stamp = 2131821514;

    /**
     * The ensure_do_multi_ entries order by the last word: collect, delete, remote_destroy,
     * transmit.
     */
    public static final int ensure_do_multi_collect = 2131821515;

    public static final int ensure_do_multi_delete = 2131821516;

    public static final int ensure_do_multi_remote_destroy = 2131821517;

    public static final int ensure_do_multi_transmit = 2131821518;

    public static final int ensure_revoke_ca_reminder = 2131821519;

    public static final int ensure_submit = 2131821520;

    public static final int ensure_transfer_to_x = 2131821521;

    public static final int ensure_update_ca_reminder = 2131821522;

    public static final int ensure_x_x = 2131821523;

    public static final int enter_bot = 2131821524;

    public static final int enter_channel = 2131821525;

    public static final int enter_password = 2131821526;

    public static final int enter_project_mode = 2131821527;

    public static final int enter_secret_friends_list_after_click = 2131821528;

    public static final int enterprise_address_book = 2131821529;

    public static final int enterprise_sms_invite_link = 2131821530;

    public static final int equals = 2131821531;

    public static final int erase = 2131821532;

    public static final int error_icon_content_description = 2131821533;

    public static final int error_qr_code_type = 2131821534;

    public static final int error_sms_code_input_again = 2131821535;

    public static final int error_time = 2131821536;

    public static final int et_hint_input = 2131821537;

    public static final int et_optional = 2131821538;

    public static final int exclude_in_group_cannt_snd_card_msg = 2131821539;

    public static final int exit = 2131821540;

    public static final int exit_app_click_again = 2131821541;

    public static final int exit_group_btn = 2131821542;

    public static final int exit_group_hint_for_transfer_group = 2131821543;

    public static final int exit_project_mode = 2131821544;

    public static final int exit_signature = 2131821545;

    public static final int exiting = 2131821546;

    public static final int exiting_mixin = 2131821547;

    public static final int expand_button_title = 2131821548;

    public static final int expense = 2131821549;

    public static final int explain_attachment = 2131821550;

    public static final int explore_hint = 2131821551;

    public static final int exponent = 2131821552;

    public static final int export = 2131821553;

    public static final int export_csv = 2131821554;

    public static final int export_the_topic = 2131821555;

    public static final int exported_topic_file_name = 2131821556;

    public static final int exporting = 2131821557;

    public static final int exposed_dropdown_menu_content_description = 2131821558;

    public static final int fa_lai = 2131821559;

    public static final int fab_transformation_scrim_behavior = 2131821560;

    public static final int fab_transformation_sheet_behavior = 2131821561;

    public static final int factorial = 2131821562;

    public static final int failed = 2131821563;

    public static final int failed_to_insert_image = 2131821564;

    public static final int failed_to_load_file = 2131821565;

    public static final int failure_reason_x = 2131821566;

    public static final int favorites_tab_name_text = 2131821567;

    public static final int fcm_fallback_notification_channel_label = 2131821568;

    public static final int feature_introduction = 2131821569;

    public static final int feature_not_implement = 2131821570;

    public static final int feedback_code_hint = 2131821571;

    public static final int feedback_code_hint_tag = 2131821572;

    public static final int feedback_code_title = 2131821573;

    public static final int feedback_contact = 2131821574;

    public static final int feedback_contact_name = 2131821575;

    public static final int feedback_content = 2131821576;

    public static final int feedback_empty_hint = 2131821577;

    public static final int feedback_hint_1 = 2131821578;

    public static final int feedback_hint_10 = 2131821579;

    public static final int feedback_hint_11 = 2131821580;

    public static final int feedback_hint_2 = 2131821581;

    public static final int feedback_hint_3 = 2131821582;

    public static final int feedback_hint_4 = 2131821583;

    public static final int feedback_hint_5 = 2131821584;

    public static final int feedback_hint_6 = 2131821585;

    public static final int feedback_hint_7 = 2131821586;

    public static final int feedback_hint_8 = 2131821587;

    public static final int feedback_hint_9 = 2131821588;

    public static final int feedback_info = 2131821589;

    public static final int feedback_know = 2131821590;

    public static final int feedback_limit = 2131821591;

    public static final int feedback_list_search_hint = 2131821592;

    public static final int feedback_list_title = 2131821593;

    public static final int feedback_not_changed = 2131821594;

    public static final int feedback_notify_hint = 2131821595;

    public static final int feedback_notify_hint1 = 2131821596;

    public static final int feedback_restart = 2131821597;

    public static final int feedback_session_title = 2131821598;

    public static final int feedback_title = 2131821599;

    public static final int feedback_verify = 2131821600;

    public static final int feedback_x_sub = 2131821601;

    public static final int female = 2131821602;

    public static final int file_can_not_sendto_customeservice = 2131821603;

    public static final int file_cancel = 2131821604;

    public static final int file_cannotopen = 2131821605;

    public static final int file_clear_hint = 2131821606;

    public static final int file_count_ex = 2131821607;

    public static final int file_dot_download = 2131821608;

    public static final int file_downloaded = 2131821609;

    public static final int file_from_me = 2131821610;

    public static final int file_from_user = 2131821611;

    public static final int file_has_saved_as = 2131821612;

    public static final int file_is_empty_send_failed = 2131821613;

    public static final int file_is_using_can_not_send = 2131821614;

    public static final int file_not_support_in_session = 2131821615;

    public static final int file_save_as_fail = 2131821616;

    public static final int file_save_as_success = 2131821617;

    public static final int file_save_as_success_result = 2131821618;

    public static final int file_select = 2131821619;

    public static final int file_send_user = 2131821620;

    public static final int file_size_format = 2131821621;

    public static final int file_size_over_limit = 2131821622;

    public static final int file_size_over_limit_upload_attach = 2131821623;

    public static final int file_size_over_limit_upload_attach_xx = 2131821624;

    public static final int file_transmit = 2131821625;

    public static final int file_undownload = 2131821626;

    public static final int file_unex = 2131821627;

    public static final int file_x_download_complete = 2131821628;

    public static final int files_not_suport_burn = 2131821629;

    public static final int fill_in_the_information = 2131821630;

    public static final int find_funny_group = 2131821631;

    public static final int find_funny_guy = 2131821632;

    public static final int find_more_bluetooth_device = 2131821633;

    public static final int find_more_service = 2131821634;

    public static final int find_new_version = 2131821635;

    public static final int fire_base_channel_id = 2131821636;

    public static final int fire_base_tip_one = 2131821637;

    public static final int fire_base_tips = 2131821638;

    public static final int firmware_version = 2131821639;

    public static final int first_download = 2131821640;

    public static final int first_listen = 2131821641;

    public static final int five = 2131821642;

    public static final int five_withdraw_hint = 2131821643;

    public static final int fixed_top_chat = 2131821644;

    public static final int flash_light_error = 2131821645;

    public static final int fold_up = 2131821646;

    public static final int folder = 2131821647;

    public static final int folder_empty = 2131821648;

    public static final int folder_preview_time_format = 2131821649;

    public static final int follow_bot = 2131821650;

    public static final int follow_bot_success = 2131821651;

    public static final int follow_channel = 2131821652;

    public static final int follow_channel_success = 2131821653;

    public static final int following = 2131821654;

    public static final int font_size = 2131821655;

    public static final int font_size_info_me = 2131821656;

    public static final int font_size_info_user1 = 2131821657;

    public static final int font_size_info_user2 = 2131821658;

    public static final int for_my_approval = 2131821659;

    public static final int forbidden_add_friend = 2131821660;

    public static final int forbidden_chat = 2131821661;

    public static final int forbidden_check_member_info = 2131821662;

    public static final int forbidden_choose_org = 2131821663;

    public static final int forbidden_enterprise = 2131821664;

    public static final int forbidden_self_destruct = 2131821665;

    public static final int forbidden_send_card = 2131821666;

    public static final int forbidden_send_file = 2131821667;

    public static final int forbidden_send_msg_for_ban = 2131821668;

    public static final int forever = 2131821669;

    public static final int forget_pattern_password = 2131821670;

    public static final int forget_pwd = 2131821671;

    public static final int forgotpwd = 2131821672;

    public static final int format_verify_code = 2131821673;

    public static final int fortune = 2131821674;

    public static final int forwarding_failed = 2131821675;

    public static final int found_ble_device = 2131821676;

    public static final int four = 2131821677;

    public static final int frame_id = 2131821678;

    public static final int fri = 2131821679;

    public static final int friend_circle = 2131821680;

    public static final int friend_flag = 2131821681;

    public static final int friend_notify = 2131821682;

    public static final int friend_notify_message = 2131821683;

    public static final int friend_notify_prefix = 2131821684;

    public static final int friend_num_hint = 2131821685;

    public static final int friend_profile = 2131821686;

    public static final int full_signature = 2131821687;

    public static final int full_stop = 2131821688;

    public static final int general_msg_mode = 2131821690;

    public static final int get = 2131821691;

    public static final int get_a_burn_message = 2131821692;

    public static final int get_a_card = 2131821693;

    public static final int get_a_file = 2131821694;

    public static final int get_a_new_message = 2131821695;

    public static final int get_a_new_unstablemessage = 2131821696;

    public static final int get_a_picture = 2131821697;

    public static final int get_a_video = 2131821698;

    public static final int get_a_voice = 2131821699;

    public static final int get_binding_code = 2131821700;

    public static final int get_latest_channel_news = 2131821701;

    public static final int get_picture_from_album = 2131821702;

    public static final int get_sms_again = 2131821703;

    public static final int get_smscode_for_securityPhone = 2131821704;

    public static final int get_verify_code = 2131821705;

    public static final int github = 2131821706;

    public static final int go_apply = 2131821707;

    public static final int go_setting = 2131821708;

    public static final int go_to_login = 2131821709;

    public static final int go_to_play_failed_hint = 2131821710;

    public static final int gov_group = 2131821715;

    public static final int grade_warn = 2131821716;

    public static final int grade_warn2 = 2131821717;

    public static final int group_akey_id = 2131821718;

    public static final int group_akey_id_colon = 2131821719;

    public static final int group_akey_id_modify_success = 2131821720;

    public static final int group_akey_id_modify_success_and_send = 2131821721;

    public static final int group_alias_limit_hint = 2131821722;

    public static final int group_audio_mode = 2131821723;

    public static final int group_audio_select_mode = 2131821724;

    public static final int group_audio_select_mode_resend = 2131821725;

    public static final int group_banned_mode = 2131821726;

    public static final int group_banned_select_mode = 2131821727;

    public static final int group_black_board = 2131821728;

    public static final int group_capacity = 2131821729;

    public static final int group_card = 2131821730;

    public static final int group_chat_btn = 2131821731;

    public static final int group_data = 2131821732;

    public static final int group_dead_line = 2131821733;

    public static final int group_desc_too_long = 2131821734;

    public static final int group_description = 2131821735;

    public static final int group_destroyed_you = 2131821736;

    public static final int group_exit = 2131821737;

    public static final int group_expired = 2131821738;

    public static final int group_file = 2131821739;

    public static final int group_id_modify_hint = 2131821740;

    public static final int group_info = 2131821741;

    public static final int group_info_prohibited = 2131821742;

    public static final int group_invite_you = 2131821743;

    public static final int group_kicked_you = 2131821744;

    public static final int group_manager = 2131821745;

    public static final int group_manager_cancel = 2131821746;

    public static final int group_manager_set = 2131821747;

    public static final int group_member = 2131821748;

    public static final int group_member_list = 2131821749;

    public static final int group_msg_detail = 2131821750;

    public static final int group_muc_btn = 2131821751;

    public static final int group_muc_hint = 2131821752;

    public static final int group_nick = 2131821753;

    public static final int group_nick_invalid = 2131821754;

    public static final int group_nickname_prohibited = 2131821755;

    public static final int group_no_black_board = 2131821756;

    public static final int group_not_exist_transfer_failed = 2131821757;

    public static final int group_notify = 2131821758;

    public static final int group_notify_message = 2131821759;

    public static final int group_notify_prefix = 2131821760;

    public static final int group_owner = 2131821761;

    public static final int group_owner_kickout = 2131821762;

    public static final int group_owner_manager = 2131821763;

    public static final int group_permission_manager = 2131821764;

    public static final int group_public_group = 2131821765;

    public static final int group_review = 2131821766;

    public static final int group_sign = 2131821767;

    public static final int group_sign_close = 2131821768;

    public static final int group_sign_continua = 2131821769;

    public static final int group_sign_cumula = 2131821770;

    public static final int group_sign_current = 2131821771;

    public static final int group_sign_in = 2131821772;

    public static final int group_sign_in_default = 2131821773;

    public static final int group_sign_in_failed = 2131821774;

    public static final int group_sign_in_success = 2131821775;

    public static final int group_sign_in_time = 2131821776;

    public static final int group_sign_in_today = 2131821777;

    public static final int group_sign_open = 2131821778;

    public static final int group_sign_title = 2131821779;

    public static final int group_speak_five = 2131821780;

    public static final int group_speak_hint = 2131821781;

    public static final int group_speak_lines_hint = 2131821782;

    public static final int group_speak_master = 2131821783;

    public static final int group_speak_no = 2131821784;

    public static final int group_speak_size_hint = 2131821785;

    public static final int group_speak_ten = 2131821786;

    public static final int group_vote = 2131821787;

    public static final int group_was_banned = 2131821788;

    public static final int groupchat = 2131821789;

    public static final int had_accept = 2131821790;

    public static final int had_added = 2131821791;

    public static final int had_bind_phone = 2131821792;

    public static final int had_cancel = 2131821793;

    public static final int had_delete = 2131821794;

    public static final int had_deleted = 2131821795;

    public static final int had_do_x = 2131821796;

    public static final int had_in_root_dir = 2131821797;

    public static final int had_join_conf = 2131821798;

    public static final int had_limit = 2131821799;

    public static final int had_post_check_result = 2131821800;

    public static final int had_reject = 2131821801;

    public static final int had_removed = 2131821802;

    public static final int had_review_x_x = 2131821803;

    public static final int had_send_invite = 2131821804;

    public static final int had_vote_check_result = 2131821805;

    public static final int had_vote_x_x = 2131821806;

    public static final int handling_picture_hint = 2131821807;

    public static final int hangup = 2131821808;

    public static final int has_another_call = 2131821809;

    public static final int has_been_added = 2131821810;

    public static final int has_offline = 2131821811;

    public static final int has_outtime = 2131821812;

    public static final int has_request_added = 2131821813;

    public static final int have_added = 2131821814;

    public static final int have_approval = 2131821815;

    public static final int have_at_x_guy = 2131821816;

    public static final int have_not_accessiable_network = 2131821817;

    public static final int have_not_accessiable_sdcard = 2131821818;

    public static final int he = 2131821819;

    public static final int headset_mode = 2131821820;

    public static final int hello = 2131821821;

    public static final int her = 2131821822;

    public static final int hide = 2131821823;

    public static final int hide_bottom_view_on_scroll_behavior = 2131821824;

    public static final int hide_phone = 2131821825;

    public static final int hidephonenumber = 2131821826;

    public static final int hint_copy_success = 2131821827;

    public static final int hint_et_information_content = 2131821828;

    public static final int hint_failed_code = 2131821829;

    public static final int hint_item_notification_receiver = 2131821830;

    public static final int hint_item_notification_requester = 2131821831;

    public static final int hint_nick = 2131821832;

    public static final int hint_number = 2131821833;

    public static final int hint_this_option_cannot_be_empty = 2131821834;

    public static final int history_msg = 2131821835;

    public static final int history_msg_hint = 2131821836;

    public static final int history_record = 2131821837;

    public static final int hwpush_ability_value = 2131821838;

    public static final int icon_content_description = 2131821839;

    public static final int id_back = 2131821840;

    public static final int id_code_empty_hint = 2131821841;

    public static final int id_code_error_hint = 2131821842;

    public static final int id_front = 2131821843;

    public static final int id_input_hint = 2131821844;

    public static final int id_no = 2131821845;

    public static final int identity_verifying = 2131821846;

    public static final int ignore = 2131821847;

    public static final int illegal_app_id = 2131821848;

    public static final int illegal_id_hint = 2131821849;

    public static final int illegal_id_no = 2131821850;

    public static final int illegal_id_no_len = 2131821851;

    public static final int illegal_phone_number = 2131821852;

    public static final int illegal_server_warnning = 2131821853;

    public static final int illegal_warning = 2131821854;

    public static final int image_has_saved_as = 2131821855;

    public static final int image_path_can_not_read = 2131821856;

    public static final int image_save_hint = 2131821857;

    public static final int image_save_success = 2131821858;

    public static final int image_select_cursor = 2131821859;

    public static final int image_undownload = 2131821860;

    public static final int img_msg_x = 2131821861;

    public static final int in_a_call_with_x = 2131821862;

    public static final int in_a_voice_call_new_unstablemessage_with_you = 2131821863;

    public static final int in_a_voice_call_with_you = 2131821864;

    public static final int in_call_not_get = 2131821865;

    public static final int in_modify_pwd = 2131821866;

    public static final int in_refresh = 2131821867;

    public static final int include_mem = 2131821868;

    public static final int income = 2131821869;

    public static final int incoming_call = 2131821870;

    public static final int index_average_score_x = 2131821871;

    public static final int infinity = 2131821872;

    public static final int information_content = 2131821873;

    public static final int information_other = 2131821874;

    public static final int information_self = 2131821875;

    public static final int initializing_pls_wait = 2131821876;

    public static final int initiative_cancel = 2131821877;

    public static final int initiative_refuse = 2131821878;

    public static final int input_a_visible_char_at_least = 2131821879;

    public static final int input_binding_code = 2131821880;

    public static final int input_binding_phone = 2131821881;

    public static final int input_enterprise_ip_hint = 2131821882;

    public static final int input_group_alias_hint = 2131821883;

    public static final int input_login_password_again = 2131821884;

    public static final int input_new_pwd = 2131821885;

    public static final int input_new_pwd_again = 2131821886;

    public static final int input_new_pwd_again_axt = 2131821887;

    public static final int input_new_pwd_axt = 2131821888;

    public static final int input_newpwd = 2131821889;

    public static final int input_old_pwd = 2131821890;

    public static final int input_old_pwd_axt = 2131821891;

    public static final int input_pwd = 2131821892;

    public static final int input_review_index_name = 2131821893;

    public static final int input_score = 2131821894;

    public static final int input_username = 2131821895;

    public static final int installing_ca = 2131821896;

    public static final int internal_server_error = 2131821897;

    public static final int internet_bad = 2131821898;

    public static final int introduce_sign_open = 2131821899;

    public static final int inv = 2131821900;

    public static final int invalid_expired_time = 2131821901;

    public static final int invalid_ip_org = 2131821902;

    public static final int invalid_review = 2131821903;

    public static final int invalid_vote = 2131821904;

    public static final int invitation = 2131821905;

    public static final int invite_call = 2131821906;

    public static final int invite_call_timeout = 2131821907;

    public static final int invite_code_expired = 2131821908;

    public static final int invite_code_expired_time = 2131821909;

    public static final int invite_code_expired_time_day = 2131821910;

    public static final int invite_code_expired_time_edit = 2131821911;

    public static final int invite_code_expired_time_forever = 2131821912;

    public static final int invite_code_expired_time_hour = 2131821913;

    public static final int invite_code_expired_time_minute = 2131821914;

    public static final int invite_code_suggest = 2131821915;

    public static final int invite_code_suggest_with_add_friend = 2131821916;

    public static final int invite_member = 2131821917;

    public static final int invite_voip_float = 2131821918;

    public static final int invite_you_in_conf = 2131821919;

    public static final int inviteing_group = 2131821920;

    public static final int is_bind = 2131821921;

    public static final int is_in_download_list = 2131821922;

    public static final int is_latest_version = 2131821923;

    public static final int isusing_mediarecode = 2131821924;

    public static final int item_info_not_set = 2131821925;

    public static final int item_notification_friend_deleted_receiver = 2131821926;

    public static final int item_notification_friend_request_accepted_requester = 2131821927;

    public static final int item_notification_friend_request_rejected_requester = 2131821928;

    public static final int item_notification_mucroom_destroyed_receiver = 2131821929;

    public static final int item_notification_mucroom_quit_receiver = 2131821930;

    public static final int item_notification_mucroom_request_accepted_receiver = 2131821931;

    public static final int item_notification_mucroom_request_accepted_requester = 2131821932;

    public static final int item_notification_mucroom_request_receiver = 2131821933;

    public static final int item_notification_mucroom_request_rejected_receiver = 2131821934;

    public static final int item_notification_mucroom_request_rejected_requester = 2131821935;

    public static final int item_notification_mucroom_request_requester = 2131821936;

    public static final int item_view_role_description = 2131821937;

    public static final int jct_duty_hint = 2131821938;

    public static final int jct_org_hint = 2131821939;

    public static final int join_conf_agian = 2131821940;

    public static final int join_direct = 2131821941;

    public static final int join_failed = 2131821942;

    public static final int join_group_req = 2131821943;

    public static final int join_group_req_suc = 2131821944;

    public static final int join_group_request_not_exist = 2131821945;

    public static final int jwmt_navigation_time_line = 2131821946;

    public static final int jwmx_home = 2131821947;

    public static final int jwmx_logout = 2131821948;

    public static final int jwmx_navigation_me = 2131821949;

    public static final int jwmx_not_installed = 2131821950;

    public static final int keep_background_connection = 2131821951;

    public static final int kick_failed = 2131821952;

    public static final int kick_member = 2131821953;

    public static final int kick_member_confirm = 2131821954;

    public static final int kiking_member = 2131821955;

    public static final int know = 2131821956;

    public static final int know_detail = 2131821957;

    public static final int known_name = 2131821958;

    public static final int known_notice = 2131821959;

    public static final int label = 2131821960;

    public static final int label_char_limit_hint = 2131821961;

    public static final int label_count_limit = 2131821962;

    public static final int label_count_over_limit = 2131821963;

    public static final int labels_et_dd = 2131821964;

    public static final int last_update = 2131821965;

    public static final int later = 2131821966;

    public static final int launch_group_review = 2131821967;

    public static final int launch_group_vote = 2131821968;

    public static final int launch_pdf = 2131821969;

    public static final int launched_by_me = 2131821970;

    public static final int leave_group_remind = 2131821971;

    public static final int left_bracket = 2131821972;

    public static final int left_bracket_number_right_bracket = 2131821973;

    public static final int left_bracket_x_people_right_bracket = 2131821974;

    public static final int left_rect_quote = 2131821975;

    public static final int limit_download_hint = 2131821976;

    public static final int limite_length_for_msg = 2131821977;

    public static final int limite_size_for_msg = 2131821978;

    public static final int lng_account_block_action = 2131821979;

    public static final int lng_account_block_action_tip = 2131821980;

    public static final int lng_account_block_alert_1 = 2131821981;

    public static final int lng_account_block_alert_2 = 2131821982;

    public static final int lng_account_block_alert_3 = 2131821983;

    public static final int lng_account_block_alert_4 = 2131821984;

    public static final int lng_account_block_alert_5 = 2131821985;

    public static final int lng_account_block_ask_cancel = 2131821986;

    public static final int lng_account_block_ask_confirm = 2131821987;

    public static final int lng_account_block_ask_subtitle = 2131821988;

    public static final int lng_account_block_ask_title = 2131821989;

    public static final int lng_account_block_checkbox_title = 2131821990;

    public static final int lng_account_block_profile = 2131821991;

    public static final int lng_account_blocked_access = 2131821992;

    public static final int lng_account_blocked_access_title = 2131821993;

    public static final int lng_account_blocked_tip = 2131821994;

    public static final int lng_account_cancel_block_action = 2131821995;

    public static final int lng_account_cancel_block_action2 = 2131821996;

    public static final int lng_account_register_new = 2131821997;

    public static final int lng_aitranslate_manul_retry_alert = 2131821998;

    public static final int lng_aitranslate_manul_retry_alert2 = 2131821999;

    public static final int lng_aitranslate_manul_retry_btn = 2131822000;

    public static final int lng_aitranslate_manul_retry_selectlang = 2131822001;

    public static final int lng_aitranslate_manul_retry_title = 2131822002;

    public static final int lng_aitranslate_send_message_over_limit = 2131822003;

    public static final int lng_aitranslate_state_fail_1 = 2131822004;

    public static final int lng_aitranslate_state_fail_2 = 2131822005;

    public static final int lng_aitranslate_state_fail_3 = 2131822006;

    public static final int lng_aitranslate_state_fail_4 = 2131822007;

    public static final int lng_aitranslate_state_hud_group_recvmessage = 2131822008;

    public static final int lng_aitranslate_state_translating = 2131822009;

    public static final int lng_complain_checkbox_action1 = 2131822010;

    public static final int lng_complain_checkbox_action2 = 2131822011;

    public static final int lng_complain_checkbox_description = 2131822012;

    public static final int lng_complain_info_add = 2131822013;

    public static final int lng_complain_info_add_time = 2131822014;

    public static final int lng_complain_info_ee = 2131822015;

    public static final int lng_complain_info_main = 2131822016;

    public static final int lng_complain_info_photo = 2131822017;

    public static final int lng_complain_info_text = 2131822018;

    public static final int lng_complain_info_time = 2131822019;

    public static final int lng_complain_info_type = 2131822020;

    public static final int lng_complain_item = 2131822021;

    public static final int lng_complain_item_add_complain = 2131822022;

    public static final int lng_complain_item_add_new = 2131822023;

    public static final int lng_complain_item_already_withdraw = 2131822024;

    public static final int lng_complain_item_show_detail = 2131822025;

    public static final int lng_complain_item_title = 2131822026;

    public static final int lng_complain_item_type = 2131822027;

    public static final int lng_complain_item_withdraw = 2131822028;

    public static final int lng_complain_withdraw_confirm = 2131822029;

    public static final int lng_complain_withdraw_result = 2131822030;

    public static final int lng_customer_nick = 2131822031;

    public static final int lng_desktop_openanother = 2131822032;

    public static final int lng_download_desktop = 2131822033;

    public static final int lng_email_invalid = 2131822034;

    /**
     * Names are sorted character by character, not by the number in the suffix. So
     * lng_error_10000001 comes before lng_error_1000001, and lng_error_2 comes after lng_error_19.
     * A new entry must go in that same order, because its value is given by its position.
     */
    // The digits after lng_error_ are part of the name only. They have no arithmetic link to
    // the field's value. lng_error_1 is 2131822035, and lng_error_10000001 follows at
    // 2131822036 because the names sort by character. A lookup from a numeric code to one of
    // these fields needs an explicit mapping. Building the field name from the number works
    // only through reflection on these exact names.
    public static final int lng_error_1 = 2131822035;

    public static final int lng_error_10000001 = 2131822036;

    public static final int lng_error_10000002 = 2131822037;

    public static final int lng_error_10000003 = 2131822038;

    public static final int lng_error_1000001 = 2131822039;

    public static final int lng_error_10001 = 2131822040;

    public static final int lng_error_10002 = 2131822041;

    public static final int lng_error_100025 = 2131822042;

    public static final int lng_error_100026 = 2131822043;

    public static final int lng_error_100027 = 2131822044;

    public static final int lng_error_100028 = 2131822045;

    public static final int lng_error_10003 = 2131822046;

    public static final int lng_error_10004 = 2131822047;

    public static final int lng_error_10005 = 2131822048;

    public static final int lng_error_10006 = 2131822049;

    public static final int lng_error_10008 = 2131822050;

    public static final int lng_error_100100 = 2131822051;

    public static final int lng_error_100101 = 2131822052;

    public static final int lng_error_100102 = 2131822053;

    public static final int lng_error_100104 = 2131822054;

    public static final int lng_error_100105 = 2131822055;

    public static final int lng_error_100106 = 2131822056;

    public static final int lng_error_100107 = 2131822057;

    public static final int lng_error_100108 = 2131822058;

    public static final int lng_error_100109 = 2131822059;

    public static final int lng_error_10011 = 2131822060;

    public static final int lng_error_100110 = 2131822061;

    public static final int lng_error_100111 = 2131822062;

    public static final int lng_error_100112 = 2131822063;

    public static final int lng_error_10012 = 2131822064;

    public static final int lng_error_10013 = 2131822065;

    public static final int lng_error_10015 = 2131822066;

    public static final int lng_error_10016 = 2131822067;

    public static final int lng_error_10017 = 2131822068;

    public static final int lng_error_10018 = 2131822069;

    public static final int lng_error_10020 = 2131822070;

    public static final int lng_error_10021 = 2131822071;

    public static final int lng_error_10022 = 2131822072;

    public static final int lng_error_10023 = 2131822073;

    public static final int lng_error_10024 = 2131822074;

    public static final int lng_error_10103 = 2131822075;

    public static final int lng_error_10104 = 2131822076;

    public static final int lng_error_10105 = 2131822077;

    public static final int lng_error_10106 = 2131822078;

    public static final int lng_error_10201 = 2131822079;

    public static final int lng_error_10202 = 2131822080;

    public static final int lng_error_1065400 = 2131822081;

    public static final int lng_error_1065535 = 2131822082;

    public static final int lng_error_1065536 = 2131822083;

    public static final int lng_error_1065537 = 2131822084;

    public static final int lng_error_1065538 = 2131822085;

    public static final int lng_error_1065539 = 2131822086;

    public static final int lng_error_1065540 = 2131822087;

    public static final int lng_error_1065541 = 2131822088;

    public static final int lng_error_1065542 = 2131822089;

    public static final int lng_error_1065543 = 2131822090;

    public static final int lng_error_1065544 = 2131822091;

    public static final int lng_error_1065545 = 2131822092;

    public static final int lng_error_1065546 = 2131822093;

    public static final int lng_error_1065547 = 2131822094;

    public static final int lng_error_1065548 = 2131822095;

    public static final int lng_error_12 = 2131822096;

    public static final int lng_error_131072 = 2131822097;

    public static final int lng_error_16 = 2131822098;

    public static final int lng_error_17 = 2131822099;

    public static final int lng_error_18 = 2131822100;

    public static final int lng_error_19 = 2131822101;

    public static final int lng_error_2 = 2131822102;

    public static final int lng_error_20 = 2131822103;

    public static final int lng_error_200000 = 2131822104;

    public static final int lng_error_200000001 = 2131822105;

    public static final int lng_error_200000003 = 2131822106;

    public static final int lng_error_200000004 = 2131822107;

    public static final int lng_error_200000005 = 2131822108;

    public static final int lng_error_200000006 = 2131822109;

    public static final int lng_error_200000007 = 2131822110;

    public static final int lng_error_200000008 = 2131822111;

    public static final int lng_error_200000010 = 2131822112;

    public static final int lng_error_200000076 = 2131822113;

    public static final int lng_error_200000115 = 2131822114;

    public static final int lng_error_200100 = 2131822115;

    public static final int lng_error_200101 = 2131822116;

    public static final int lng_error_200102 = 2131822117;

    public static final int lng_error_201000115 = 2131822118;

    public static final int lng_error_20101 = 2131822119;

    public static final int lng_error_20102 = 2131822120;

    public static final int lng_error_20103 = 2131822121;

    public static final int lng_error_20104 = 2131822122;

    public static final int lng_error_20105 = 2131822123;

    public static final int lng_error_20106 = 2131822124;

    public static final int lng_error_20107 = 2131822125;

    public static final int lng_error_20108 = 2131822126;

    public static final int lng_error_20109 = 2131822127;

    public static final int lng_error_20110 = 2131822128;

    public static final int lng_error_20111 = 2131822129;

    public static final int lng_error_20112 = 2131822130;

    public static final int lng_error_20113 = 2131822131;

    public static final int lng_error_20201 = 2131822132;

    public static final int lng_error_20202 = 2131822133;

    public static final int lng_error_20203 = 2131822134;

    public static final int lng_error_20300 = 2131822135;

    public static final int lng_error_20301 = 2131822136;

    public static final int lng_error_20302 = 2131822137;

    public static final int lng_error_20303 = 2131822138;

    public static final int lng_error_20401 = 2131822139;

    public static final int lng_error_20402 = 2131822140;

    public static final int lng_error_20403 = 2131822141;

    public static final int lng_error_20404 = 2131822142;

    public static final int lng_error_20405 = 2131822143;

    public static final int lng_error_20406 = 2131822144;

    public static final int lng_error_20408 = 2131822145;

    public static final int lng_error_20500 = 2131822146;

    public static final int lng_error_20501 = 2131822147;

    public static final int lng_error_20502 = 2131822148;

    public static final int lng_error_20503 = 2131822149;

    public static final int lng_error_20504 = 2131822150;

    public static final int lng_error_20505 = 2131822151;

    public static final int lng_error_20506 = 2131822152;

    public static final int lng_error_20507 = 2131822153;

    public static final int lng_error_20508 = 2131822154;

    public static final int lng_error_21 = 2131822155;

    public static final int lng_error_22 = 2131822156;

    public static final int lng_error_23 = 2131822157;

    public static final int lng_error_24 = 2131822158;

    public static final int lng_error_28 = 2131822159;

    public static final int lng_error_3 = 2131822160;

    public static final int lng_error_30 = 2131822161;

    public static final int lng_error_300000001 = 2131822162;

    public static final int lng_error_300000002 = 2131822163;

    public static final int lng_error_300000003 = 2131822164;

    public static final int lng_error_300000004 = 2131822165;

    public static final int lng_error_300000005 = 2131822166;

    public static final int lng_error_300000006 = 2131822167;

    public static final int lng_error_300000007 = 2131822168;

    public static final int lng_error_300000008 = 2131822169;

    public static final int lng_error_300000010 = 2131822170;

    public static final int lng_error_300000115 = 2131822171;

    public static final int lng_error_300001001 = 2131822172;

    public static final int lng_error_300001002 = 2131822173;

    public static final int lng_error_300001003 = 2131822174;

    public static final int lng_error_300001004 = 2131822175;

    public static final int lng_error_300001005 = 2131822176;

    public static final int lng_error_30001 = 2131822177;

    public static final int lng_error_30002 = 2131822178;

    public static final int lng_error_30003 = 2131822179;

    public static final int lng_error_30004 = 2131822180;

    public static final int lng_error_30005 = 2131822181;

    public static final int lng_error_30006 = 2131822182;

    public static final int lng_error_30007 = 2131822183;

    public static final int lng_error_30008 = 2131822184;

    public static final int lng_error_30009 = 2131822185;

    public static final int lng_error_30010 = 2131822186;

    public static final int lng_error_30011 = 2131822187;

    public static final int lng_error_30012 = 2131822188;

    public static final int lng_error_30013 = 2131822189;

    public static final int lng_error_30014 = 2131822190;

    public static final int lng_error_30015 = 2131822191;

    public static final int lng_error_301000001 = 2131822192;

    public static final int lng_error_301000002 = 2131822193;

    public static final int lng_error_301000003 = 2131822194;

    public static final int lng_error_301000004 = 2131822195;

    public static final int lng_error_301000005 = 2131822196;

    public static final int lng_error_301000006 = 2131822197;

    public static final int lng_error_301000007 = 2131822198;

    public static final int lng_error_301000008 = 2131822199;

    public static final int lng_error_301000009 = 2131822200;

    public static final int lng_error_301000010 = 2131822201;

    public static final int lng_error_301000011 = 2131822202;

    public static final int lng_error_301000012 = 2131822203;

    public static final int lng_error_301000013 = 2131822204;

    public static final int lng_error_301000014 = 2131822205;

    public static final int lng_error_301000015 = 2131822206;

    public static final int lng_error_301000016 = 2131822207;

    public static final int lng_error_301000017 = 2131822208;

    public static final int lng_error_301000018 = 2131822209;

    public static final int lng_error_301000019 = 2131822210;

    public static final int lng_error_301000020 = 2131822211;

    public static final int lng_error_301000021 = 2131822212;

    public static final int lng_error_301000022 = 2131822213;

    public static final int lng_error_301000023 = 2131822214;

    public static final int lng_error_301000024 = 2131822215;

    public static final int lng_error_301000025 = 2131822216;

    public static final int lng_error_301000026 = 2131822217;

    public static final int lng_error_301000027 = 2131822218;

    public static final int lng_error_301000028 = 2131822219;

    public static final int lng_error_301000029 = 2131822220;

    public static final int lng_error_301000030 = 2131822221;

    public static final int lng_error_301000031 = 2131822222;

    public static final int lng_error_301000032 = 2131822223;

    public static final int lng_error_301000033 = 2131822224;

    public static final int lng_error_301000034 = 2131822225;

    public static final int lng_error_301000035 = 2131822226;

    public static final int lng_error_302000001 = 2131822227;

    public static final int lng_error_302000002 = 2131822228;

    public static final int lng_error_302000003 = 2131822229;

    public static final int lng_error_302000004 = 2131822230;

    public static final int lng_error_302000005 = 2131822231;

    public static final int lng_error_302000006 = 2131822232;

    public static final int lng_error_302000007 = 2131822233;

    public static final int lng_error_302000008 = 2131822234;

    public static final int lng_error_302000009 = 2131822235;

    public static final int lng_error_302000010 = 2131822236;

    public static final int lng_error_302000011 = 2131822237;

    public static final int lng_error_302000012 = 2131822238;

    public static final int lng_error_302000013 = 2131822239;

    public static final int lng_error_302000014 = 2131822240;

    public static final int lng_error_302000015 = 2131822241;

    public static final int lng_error_302000016 = 2131822242;

    public static final int lng_error_302000017 = 2131822243;

    public static final int lng_error_302000018 = 2131822244;

    public static final int lng_error_302000019 = 2131822245;

    public static final int lng_error_302000020 = 2131822246;

    public static final int lng_error_303000010 = 2131822247;

    public static final int lng_error_303000115 = 2131822248;

    public static final int lng_error_303000116 = 2131822249;

    public static final int lng_error_303000117 = 2131822250;

    public static final int lng_error_303000118 = 2131822251;

    public static final int lng_error_303000119 = 2131822252;

    public static final int lng_error_303000120 = 2131822253;

    public static final int lng_error_303000121 = 2131822254;

    public static final int lng_error_303000122 = 2131822255;

    public static final int lng_error_31 = 2131822256;

    public static final int lng_error_32 = 2131822257;

    public static final int lng_error_35 = 2131822258;

    public static final int lng_error_36 = 2131822259;

    public static final int lng_error_37 = 2131822260;

    public static final int lng_error_38 = 2131822261;

    public static final int lng_error_39 = 2131822262;

    public static final int lng_error_4 = 2131822263;

    public static final int lng_error_40 = 2131822264;

    public static final int lng_error_41 = 2131822265;

    public static final int lng_error_42 = 2131822266;

    public static final int lng_error_43 = 2131822267;

    public static final int lng_error_44 = 2131822268;

    public static final int lng_error_45 = 2131822269;

    public static final int lng_error_46 = 2131822270;

    public static final int lng_error_48 = 2131822271;

    public static final int lng_error_49 = 2131822272;

    public static final int lng_error_50 = 2131822273;

    public static final int lng_error_50004 = 2131822274;

    public static final int lng_error_51 = 2131822275;

    public static final int lng_error_52 = 2131822276;

    public static final int lng_error_53 = 2131822277;

    public static final int lng_error_54 = 2131822278;

    public static final int lng_error_55 = 2131822279;

    public static final int lng_error_56 = 2131822280;

    public static final int lng_error_57 = 2131822281;

    public static final int lng_error_58 = 2131822282;

    public static final int lng_error_59 = 2131822283;

    public static final int lng_error_6 = 2131822284;

    public static final int lng_error_60 = 2131822285;

    public static final int lng_error_60001 = 2131822286;

    public static final int lng_error_60002 = 2131822287;

    public static final int lng_error_60003 = 2131822288;

    public static final int lng_error_60004 = 2131822289;

    public static final int lng_error_60005 = 2131822290;

    public static final int lng_error_61 = 2131822291;

    public static final int lng_error_62 = 2131822292;

    public static final int lng_error_63 = 2131822293;

    public static final int lng_error_64 = 2131822294;

    public static final int lng_error_65 = 2131822295;

    public static final int lng_error_66 = 2131822296;

    public static final int lng_error_67 = 2131822297;

    public static final int lng_error_68 = 2131822298;

    public static final int lng_error_69 = 2131822299;

    public static final int lng_error_7 = 2131822300;

    public static final int lng_error_70 = 2131822301;

    public static final int lng_error_71 = 2131822302;

    public static final int lng_error_72 = 2131822303;

    public static final int lng_error_73 = 2131822304;

    public static final int lng_error_74 = 2131822305;

    public static final int lng_error_75 = 2131822306;

    public static final int lng_error_76 = 2131822307;

    public static final int lng_error_77 = 2131822308;

    public static final int lng_error_78 = 2131822309;

    public static final int lng_error_79 = 2131822310;

    public static final int lng_error_80 = 2131822311;

    public static final int lng_error_81 = 2131822312;

    public static final int lng_error_82 = 2131822313;

    public static final int lng_error_83 = 2131822314;

    public static final int lng_error_84 = 2131822315;

    public static final int lng_error_85 = 2131822316;

    public static final int lng_error_86 = 2131822317;

    public static final int lng_error_87 = 2131822318;

    public static final int lng_error_88 = 2131822319;

    public static final int lng_error_89 = 2131822320;

    public static final int lng_error_9 = 2131822321;

    public static final int lng_error_90 = 2131822322;

    public static final int lng_error_91 = 2131822323;

    public static final int lng_error_92 = 2131822324;

    public static final int lng_error_93 = 2131822325;

    public static final int lng_error_99000100 = 2131822326;

    public static final int lng_error_99000101 = 2131822327;

    public static final int lng_error_99000102 = 2131822328;

    public static final int lng_error_99000103 = 2131822329;

    public static final int lng_error_99000104 = 2131822330;

    public static final int lng_error_99000105 = 2131822331;

    public static final int lng_error_9901 = 2131822332;

    public static final int lng_error_9902 = 2131822333;

    public static final int lng_error_9903 = 2131822334;

    public static final int lng_error_9904 = 2131822335;

    public static final int lng_error_9905 = 2131822336;

    public static final int lng_error_9906 = 2131822337;

    public static final int lng_error_9907 = 2131822338;

    public static final int lng_error_9908 = 2131822339;

    public static final int lng_error_9909 = 2131822340;

    public static final int lng_error_9910 = 2131822341;

    public static final int lng_error_99100000 = 2131822342;

    public static final int lng_error_99100001 = 2131822343;

    public static final int lng_error_99100002 = 2131822344;

    public static final int lng_error_99100003 = 2131822345;

    public static final int lng_error_99100004 = 2131822346;

    public static final int lng_error_99100005 = 2131822347;

    public static final int lng_error_99100006 = 2131822348;

    public static final int lng_error_99100007 = 2131822349;

    public static final int lng_error_99100008 = 2131822350;

    public static final int lng_error_99100009 = 2131822351;

    public static final int lng_error_99100010 = 2131822352;

    public static final int lng_error_99100011 = 2131822353;

    public static final int lng_error_99100012 = 2131822354;

    public static final int lng_error_99100013 = 2131822355;

    public static final int lng_error_99100014 = 2131822356;

    public static final int lng_error_99100015 = 2131822357;

    public static final int lng_error_99100016 = 2131822358;

    public static final int lng_error_99100017 = 2131822359;

    public static final int lng_error_99100018 = 2131822360;

    public static final int lng_error_99100019 = 2131822361;

    public static final int lng_error_99100020 = 2131822362;

    public static final int lng_error_99100021 = 2131822363;

    public static final int lng_error_99100100 = 2131822364;

    public static final int lng_error_99100101 = 2131822365;

    public static final int lng_error_99100102 = 2131822366;

    public static final int lng_error_99100200 = 2131822367;

    public static final int lng_error_99100201 = 2131822368;

    public static final int lng_error_99100300 = 2131822369;

    public static final int lng_error_99100400 = 2131822370;

    public static final int lng_error_99100401 = 2131822371;

    public static final int lng_error_99100402 = 2131822372;

    public static final int lng_error_99100500 = 2131822373;

    public static final int lng_error_99100501 = 2131822374;

    public static final int lng_error_99100502 = 2131822375;

    public static final int lng_error_99100503 = 2131822376;

    public static final int lng_error_99100504 = 2131822377;

    public static final int lng_error_99100505 = 2131822378;

    public static final int lng_error_99100506 = 2131822379;

    public static final int lng_error_99100507 = 2131822380;

    public static final int lng_error_99100508 = 2131822381;

    public static final int lng_error_99100600 = 2131822382;

    public static final int lng_error_99100601 = 2131822383;

    public static final int lng_error_99100602 = 2131822384;

    public static final int lng_error_99100603 = 2131822385;

    public static final int lng_error_99100604 = 2131822386;

    public static final int lng_error_99100605 = 2131822387;

    public static final int lng_error_99100606 = 2131822388;

    public static final int lng_error_99100607 = 2131822389;

    public static final int lng_error_99100608 = 2131822390;

    public static final int lng_error_99100609 = 2131822391;

    public static final int lng_error_99100610 = 2131822392;

    public static final int lng_error_99100611 = 2131822393;

    public static final int lng_error_99100612 = 2131822394;

    public static final int lng_error_99100613 = 2131822395;

    public static final int lng_error_99100614 = 2131822396;

    public static final int lng_error_99100615 = 2131822397;

    public static final int lng_error_99100616 = 2131822398;

    public static final int lng_error_99100617 = 2131822399;

    public static final int lng_error_99100618 = 2131822400;

    public static final int lng_error_99100619 = 2131822401;

    public static final int lng_error_99100620 = 2131822402;

    public static final int lng_error_99100621 = 2131822403;

    public static final int lng_error_99100622 = 2131822404;

    public static final int lng_error_99100623 = 2131822405;

    public static final int lng_error_99100624 = 2131822406;

    public static final int lng_error_99100625 = 2131822407;

    public static final int lng_error_99100626 = 2131822408;

    public static final int lng_error_99100627 = 2131822409;

    public static final int lng_error_99100628 = 2131822410;

    public static final int lng_error_99100629 = 2131822411;

    public static final int lng_error_99100630 = 2131822412;

    public static final int lng_error_99100631 = 2131822413;

    public static final int lng_error_99100632 = 2131822414;

    public static final int lng_error_99100633 = 2131822415;

    public static final int lng_error_99100634 = 2131822416;

    public static final int lng_error_99100700 = 2131822417;

    public static final int lng_error_99100701 = 2131822418;

    public static final int lng_error_99100702 = 2131822419;

    public static final int lng_error_99100703 = 2131822420;

    public static final int lng_error_99100704 = 2131822421;

    public static final int lng_error_99100705 = 2131822422;

    public static final int lng_error_99100706 = 2131822423;

    public static final int lng_error_99100707 = 2131822424;

    public static final int lng_error_99100708 = 2131822425;

    public static final int lng_error_99100709 = 2131822426;

    public static final int lng_error_99100710 = 2131822427;

    public static final int lng_error_99100711 = 2131822428;

    public static final int lng_error_99100712 = 2131822429;

    public static final int lng_error_99100713 = 2131822430;

    public static final int lng_error_99100714 = 2131822431;

    public static final int lng_error_99100715 = 2131822432;

    public static final int lng_error_99100716 = 2131822433;

    public static final int lng_error_99100717 = 2131822434;

    public static final int lng_error_99100718 = 2131822435;

    public static final int lng_error_99100719 = 2131822436;

    public static final int lng_error_99100720 = 2131822437;

    public static final int lng_error_99100721 = 2131822438;

    public static final int lng_error_99100722 = 2131822439;

    public static final int lng_error_99100723 = 2131822440;

    public static final int lng_error_99100724 = 2131822441;

    public static final int lng_error_99100725 = 2131822442;

    public static final int lng_error_99100726 = 2131822443;

    public static final int lng_error_99100727 = 2131822444;

    public static final int lng_error_99100728 = 2131822445;

    public static final int lng_error_99100729 = 2131822446;

    public static final int lng_error_99100800 = 2131822447;

    public static final int lng_error_99100801 = 2131822448;

    public static final int lng_error_99100802 = 2131822449;

    public static final int lng_error_99100803 = 2131822450;

    public static final int lng_error_99100804 = 2131822451;

    public static final int lng_error_99100805 = 2131822452;

    public static final int lng_error_99100900 = 2131822453;

    public static final int lng_error_99100901 = 2131822454;

    public static final int lng_error_99100902 = 2131822455;

    public static final int lng_error_99100903 = 2131822456;

    public static final int lng_error_99100904 = 2131822457;

    public static final int lng_error_99100905 = 2131822458;

    public static final int lng_error_99100907 = 2131822459;

    public static final int lng_error_99100908 = 2131822460;

    public static final int lng_error_99100909 = 2131822461;

    public static final int lng_error_99100910 = 2131822462;

    public static final int lng_error_99100911 = 2131822463;

    public static final int lng_error_99100912 = 2131822464;

    public static final int lng_error_99100913 = 2131822465;

    public static final int lng_error_99100914 = 2131822466;

    public static final int lng_error_99100915 = 2131822467;

    public static final int lng_error_99100916 = 2131822468;

    public static final int lng_error_99100917 = 2131822469;

    public static final int lng_error_99100918 = 2131822470;

    public static final int lng_error_99100919 = 2131822471;

    public static final int lng_error_99100920 = 2131822472;

    public static final int lng_error_99100921 = 2131822473;

    public static final int lng_error_99100922 = 2131822474;

    public static final int lng_error_99100923 = 2131822475;

    public static final int lng_error_99100924 = 2131822476;

    public static final int lng_error_99100925 = 2131822477;

    public static final int lng_error_9911 = 2131822478;

    public static final int lng_error_99200000 = 2131822479;

    public static final int lng_error_99200001 = 2131822480;

    public static final int lng_error_99200002 = 2131822481;

    public static final int lng_error_99300000 = 2131822482;

    public static final int lng_feedbacksession_display_name_format = 2131822483;

    public static final int lng_group_message_storage_days = 2131822484;

    public static final int lng_group_message_storage_days_edit = 2131822485;

    public static final int lng_group_message_storage_days_edit_confirm = 2131822486;

    public static final int lng_group_message_storage_days_edit_invalid = 2131822487;

    public static final int lng_group_message_storage_days_edit_tip1 = 2131822488;

    public static final int lng_group_message_storage_days_edit_tip2 = 2131822489;

    public static final int lng_group_message_storage_days_edit_unit = 2131822490;

    public static final int lng_group_message_storage_days_format = 2131822491;

    public static final int lng_group_message_storage_days_serverset = 2131822492;

    public static final int lng_group_message_visable_days = 2131822493;

    public static final int lng_group_message_visable_days_format = 2131822494;

    public static final int lng_group_profile_receipt_access_off = 2131822495;

    public static final int lng_group_profile_receipt_access_on = 2131822496;

    public static final int lng_group_profile_receipt_subtitle = 2131822497;

    public static final int lng_group_profile_receipt_subtitle2 = 2131822498;

    public static final int lng_group_profile_receipt_title = 2131822499;

    public static final int lng_langname_af_ZA = 2131822500;

    public static final int lng_langname_ar_AE = 2131822501;

    public static final int lng_langname_az_AZ = 2131822502;

    public static final int lng_langname_be_BY = 2131822503;

    public static final int lng_langname_bg_BG = 2131822504;

    public static final int lng_langname_bs_BA = 2131822505;

    public static final int lng_langname_ca_ES = 2131822506;

    public static final int lng_langname_cs_CZ = 2131822507;

    public static final int lng_langname_cy_GB = 2131822508;

    public static final int lng_langname_da_DK = 2131822509;

    public static final int lng_langname_de_DE = 2131822510;

    public static final int lng_langname_dv_MV = 2131822511;

    public static final int lng_langname_el_GR = 2131822512;

    public static final int lng_langname_en_US = 2131822513;

    public static final int lng_langname_es_ES = 2131822514;

    public static final int lng_langname_et_EE = 2131822515;

    public static final int lng_langname_eu_ES = 2131822516;

    public static final int lng_langname_fa_IR = 2131822517;

    public static final int lng_langname_fi_FI = 2131822518;

    public static final int lng_langname_fo_FO = 2131822519;

    public static final int lng_langname_fr_FR = 2131822520;

    public static final int lng_langname_gl_ES = 2131822521;

    public static final int lng_langname_gu_IN = 2131822522;

    public static final int lng_langname_he_IL = 2131822523;

    public static final int lng_langname_hi_IN = 2131822524;

    public static final int lng_langname_hr_HR = 2131822525;

    public static final int lng_langname_hu_HU = 2131822526;

    public static final int lng_langname_hy_AM = 2131822527;

    public static final int lng_langname_id_ID = 2131822528;

    public static final int lng_langname_is_IS = 2131822529;

    public static final int lng_langname_it_IT = 2131822530;

    public static final int lng_langname_ja_JP = 2131822531;

    public static final int lng_langname_ka_GE = 2131822532;

    public static final int lng_langname_kk_KZ = 2131822533;

    public static final int lng_langname_kn_IN = 2131822534;

    public static final int lng_langname_ko_KR = 2131822535;

    public static final int lng_langname_kok_IN = 2131822536;

    public static final int lng_langname_ky_KG = 2131822537;

    public static final int lng_langname_lt_LT = 2131822538;

    public static final int lng_langname_lv_LV = 2131822539;

    public static final int lng_langname_mi_NZ = 2131822540;

    public static final int lng_langname_mk_MK = 2131822541;

    public static final int lng_langname_mn_MN = 2131822542;

    public static final int lng_langname_mr_IN = 2131822543;

    public static final int lng_langname_ms_MY = 2131822544;

    public static final int lng_langname_mt_MT = 2131822545;

    public static final int lng_langname_nb_NO = 2131822546;

    public static final int lng_langname_nl_NL = 2131822547;

    public static final int lng_langname_nn_NO = 2131822548;

    public static final int lng_langname_ns_ZA = 2131822549;

    public static final int lng_langname_pa_IN = 2131822550;

    public static final int lng_langname_pl_PL = 2131822551;

    public static final int lng_langname_pt_BR = 2131822552;

    public static final int lng_langname_qu_BO = 2131822553;

    public static final int lng_langname_qu_EC = 2131822554;

    public static final int lng_langname_qu_PE = 2131822555;

    public static final int lng_langname_ro_RO = 2131822556;

    public static final int lng_langname_ru_RU = 2131822557;

    public static final int lng_langname_sa_IN = 2131822558;

    public static final int lng_langname_sk_SK = 2131822559;

    public static final int lng_langname_sl_SI = 2131822560;

    public static final int lng_langname_sq_AL = 2131822561;

    public static final int lng_langname_sr_SP = 2131822562;

    public static final int lng_langname_sv_SE = 2131822563;

    public static final int lng_langname_sw_KE = 2131822564;

    public static final int lng_langname_symbol = 2131822565;

    public static final int lng_langname_syr_SY = 2131822566;

    public static final int lng_langname_ta_IN = 2131822567;

    public static final int lng_langname_te_IN = 2131822568;

    public static final int lng_langname_th_TH = 2131822569;

    public static final int lng_langname_tl_PH = 2131822570;

    public static final int lng_langname_tn_ZA = 2131822571;

    public static final int lng_langname_tr_TR = 2131822572;

    public static final int lng_langname_tt_RU = 2131822573;

    public static final int lng_langname_uk_UA = 2131822574;

    public static final int lng_langname_unknown = 2131822575;

    public static final int lng_langname_ur_PK = 2131822576;

    public static final int lng_langname_uz_UZ = 2131822577;

    public static final int lng_langname_vi_VN = 2131822578;

    public static final int lng_langname_xh_ZA = 2131822579;

    public static final int lng_langname_zh_CN = 2131822580;

    public static final int lng_langname_zh_HK = 2131822581;

    public static final int lng_langname_zh_TW = 2131822582;

    public static final int lng_langname_zu_ZA = 2131822583;

    public static final int lng_login_login_button = 2131822584;

    public static final int lng_login_loginaccountinput_placeholder = 2131822585;

    public static final int lng_login_loginpwdinput_placeholder = 2131822586;

    public static final int lng_login_need_maindevicecode_feedback = 2131822587;

    public static final int lng_login_subtitle_with_appname_login_label = 2131822588;

    public static final int lng_login_subtitle_with_appname_signup_label = 2131822589;

    public static final int lng_login_title_label = 2131822590;

    public static final int lng_message_delete = 2131822591;

    public static final int lng_message_delete_for_everyone = 2131822592;

    public static final int lng_message_delete_for_me = 2131822593;

    public static final int lng_message_menu_aitranslate = 2131822594;

    public static final int lng_message_unread_banner_title = 2131822595;

    public static final int lng_nickname_contain_sensitive = 2131822596;

    public static final int lng_notification_complain = 2131822597;

    public static final int lng_notification_complain_have_result = 2131822598;

    public static final int lng_notification_complain_request = 2131822599;

    public static final int lng_qrcode_info = 2131822600;

    public static final int lng_replay_quoted_audio = 2131822601;

    public static final int lng_replay_quoted_recalled = 2131822602;

    public static final int lng_report = 2131822603;

    public static final int lng_report_added = 2131822604;

    public static final int lng_report_alert_confirm = 2131822605;

    public static final int lng_report_alert_subtitle = 2131822606;

    public static final int lng_report_alert_title = 2131822607;

    public static final int lng_report_canceled = 2131822608;

    public static final int lng_report_close = 2131822609;

    public static final int lng_report_handled = 2131822610;

    public static final int lng_report_pending = 2131822611;

    public static final int lng_report_platform_handled = 2131822612;

    public static final int lng_report_platform_pending = 2131822613;

    public static final int lng_report_platform_processing = 2131822614;

    public static final int lng_report_type_2 = 2131822615;

    public static final int lng_report_type_21 = 2131822616;

    public static final int lng_report_type_22 = 2131822617;

    public static final int lng_report_type_23 = 2131822618;

    public static final int lng_report_type_24 = 2131822619;

    public static final int lng_report_type_25 = 2131822620;

    public static final int lng_report_type_26 = 2131822621;

    public static final int lng_report_type_27 = 2131822622;

    public static final int lng_report_type_3 = 2131822623;

    public static final int lng_report_type_4 = 2131822624;

    public static final int lng_report_type_5 = 2131822625;

    public static final int lng_report_type_8 = 2131822626;

    public static final int lng_report_unkown_error = 2131822627;

    public static final int lng_searchserver_join_button = 2131822628;

    public static final int lng_searchserver_scanjoin_button = 2131822629;

    public static final int lng_searchserver_serverinput_placeholder = 2131822630;

    public static final int lng_searchserver_subtitle_with_appname_label = 2131822631;

    public static final int lng_sensitive_file_fobid_send_info = 2131822632;

    public static final int lng_sensitive_signin_fobid_send_info = 2131822633;

    public static final int lng_sensitive_text_fobid_send_info = 2131822634;

    public static final int lng_sensitive_text_some_fobid_send_info = 2131822635;

    public static final int lng_sensitive_topic_fobid_send_info = 2131822636;

    public static final int lng_server_blacklist_license_invalid = 2131822637;

    public static final int lng_setting_aitranslate_usealert_cancel = 2131822638;

    public static final int lng_setting_aitranslate_usealert_confirm = 2131822639;

    public static final int lng_setting_aitranslate_usealert_subtitle = 2131822640;

    public static final int lng_setting_aitranslate_usealert_title = 2131822641;

    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch = 2131822642;

    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch_tip = 2131822643;

    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch_toast_off = 2131822644;

    public static final int lng_setting_general_aitranslate_recvmsg_autoswitch_toast_on = 2131822645;

    public static final int lng_setting_general_aitranslate_recvmsg_destlang_tip = 2131822646;

    public static final int lng_setting_general_aitranslate_retry = 2131822647;

    public static final int lng_setting_general_aitranslate_sendmsg_autoswitch = 2131822648;

    public static final int lng_setting_general_aitranslate_sendmsg_autoswitch_off = 2131822649;

    public static final int lng_setting_general_aitranslate_sendmsg_autoswitch_on = 2131822650;

    public static final int lng_setting_general_aitranslate_sendmsg_changetitle = 2131822651;

    public static final int lng_setting_general_aitranslate_start = 2131822652;

    public static final int lng_setting_general_aitranslate_stop = 2131822653;

    public static final int lng_setting_general_app_current_lang = 2131822654;

    public static final int lng_setting_general_lang = 2131822655;

    public static final int lng_sipmcu_created = 2131822656;

    public static final int lng_sipmcu_ended = 2131822657;

    public static final int lng_sipmcu_noanswer = 2131822658;

    public static final int lng_sipmcu_outgoning = 2131822659;

    public static final int lng_sipmcu_peerbusy = 2131822660;

    public static final int lng_sms_send_alert_subtitle = 2131822661;

    public static final int lng_sms_send_alert_title = 2131822662;

    public static final int lng_sms_unuseable = 2131822663;

    public static final int lng_test = 2131822664;

    public static final int lng_verify_alert = 2131822665;

    public static final int lng_verify_email_code_input_placeholder = 2131822666;

    public static final int lng_verify_switch_email = 2131822667;

    public static final int lng_verify_switch_email_placeholder = 2131822668;

    public static final int lng_verify_switch_email_subtitle = 2131822669;

    public static final int lng_verify_switch_subtitle = 2131822670;

    public static final int lng_verify_switch_subtitle2 = 2131822671;

    public static final int lng_vote_review_status_closed = 2131822672;

    public static final int lng_vote_review_status_running = 2131822673;

    public static final int load_after_click = 2131822674;

    public static final int load_again = 2131822675;

    public static final int load_complete = 2131822676;

    public static final int load_err_try_later = 2131822677;

    public static final int load_failed = 2131822678;

    public static final int load_group_ing = 2131822679;

    public static final int loading = 2131822680;

    public static final int loading_broadcast_message = 2131822681;

    public static final int loading_cert = 2131822682;

    public static final int loading_image = 2131822683;

    public static final int loading_no_shot_effect = 2131822684;

    public static final int local_area_code = 2131822685;

    public static final int local_certificate = 2131822686;

    public static final int local_certificate_Expiry = 2131822687;

    public static final int local_certificate_failed = 2131822688;

    public static final int location = 2131822689;

    public static final int location_hint = 2131822690;

    public static final int location_invalid = 2131822691;

    public static final int location_not_set = 2131822692;

    public static final int lock_mode_now = 2131822693;

    public static final int logarithm = 2131822694;

    public static final int logarithmInv = 2131822695;

    public static final int logged_in = 2131822696;

    public static final int logged_off = 2131822697;

    public static final int login = 2131822698;

    public static final int login_by_account = 2131822699;

    public static final int login_by_akey = 2131822700;

    public static final int login_by_phone = 2131822701;

    public static final int login_error_hint_1 = 2131822702;

    public static final int login_error_hint_2 = 2131822703;

    public static final int login_failed_hint_1 = 2131822704;

    public static final int login_failed_hint_10 = 2131822705;

    public static final int login_failed_hint_11 = 2131822706;

    public static final int login_failed_hint_12 = 2131822707;

    public static final int login_failed_hint_13 = 2131822708;

    public static final int login_failed_hint_14 = 2131822709;

    public static final int login_failed_hint_15 = 2131822710;

    public static final int login_failed_hint_16 = 2131822711;

    public static final int login_failed_hint_17 = 2131822712;

    public static final int login_failed_hint_18 = 2131822713;

    public static final int login_failed_hint_19 = 2131822714;

    public static final int login_failed_hint_2 = 2131822715;

    public static final int login_failed_hint_20 = 2131822716;

    public static final int login_failed_hint_21 = 2131822717;

    public static final int login_failed_hint_22 = 2131822718;

    public static final int login_failed_hint_3 = 2131822719;

    public static final int login_failed_hint_4 = 2131822720;

    public static final int login_failed_hint_5 = 2131822721;

    public static final int login_failed_hint_6 = 2131822722;

    public static final int login_failed_hint_7 = 2131822723;

    public static final int login_failed_hint_8 = 2131822724;

    public static final int login_failed_hint_9 = 2131822725;

    public static final int login_or_sign = 2131822726;

    public static final int login_pwd_empty_hint = 2131822727;

    public static final int login_selected_hint = 2131822728;

    public static final int login_server_id = 2131822729;

    public static final int login_title = 2131822730;

    public static final int login_type_1 = 2131822731;

    public static final int login_type_2 = 2131822732;

    public static final int login_type_4 = 2131822733;

    public static final int login_with_id = 2131822734;

    public static final int login_with_phone = 2131822735;

    public static final int login_x = 2131822736;

    public static final int logo_text = 2131822737;

    public static final int loudspeaker_mode = 2131822738;

    public static final int m3_ref_typeface_brand_medium = 2131822739;

    public static final int m3_ref_typeface_brand_regular = 2131822740;

    public static final int m3_ref_typeface_plain_medium = 2131822741;

    public static final int m3_ref_typeface_plain_regular = 2131822742;

    public static final int m3_sys_motion_easing_emphasized = 2131822743;

    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131822744;

    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131822745;

    public static final int m3_sys_motion_easing_emphasized_path_data = 2131822746;

    public static final int m3_sys_motion_easing_legacy = 2131822747;

    public static final int m3_sys_motion_easing_legacy_accelerate = 2131822748;

    public static final int m3_sys_motion_easing_legacy_decelerate = 2131822749;

    public static final int m3_sys_motion_easing_linear = 2131822750;

    public static final int m3_sys_motion_easing_standard = 2131822751;

    public static final int m3_sys_motion_easing_standard_accelerate = 2131822752;

    public static final int m3_sys_motion_easing_standard_decelerate = 2131822753;

    public static final int mac_address = 2131822754;

    public static final int male = 2131822755;

    public static final int mall = 2131822756;

    public static final int manage_online_sessions = 2131822757;

    public static final int manager_choose_img_1 = 2131822758;

    public static final int manager_choose_img_2 = 2131822759;

    public static final int manager_choose_img_3 = 2131822760;

    public static final int manager_choose_img_4 = 2131822761;

    public static final int mark_area = 2131822762;

    public static final int mark_as_read = 2131822763;

    public static final int master_device = 2131822764;

    public static final int material_clock_display_divider = 2131822765;

    public static final int material_clock_toggle_content_description = 2131822766;

    public static final int material_hour_selection = 2131822767;

    public static final int material_hour_suffix = 2131822768;

    public static final int material_minute_selection = 2131822769;

    public static final int material_minute_suffix = 2131822770;

    public static final int material_motion_easing_accelerated = 2131822771;

    public static final int material_motion_easing_decelerated = 2131822772;

    public static final int material_motion_easing_emphasized = 2131822773;

    public static final int material_motion_easing_linear = 2131822774;

    public static final int material_motion_easing_standard = 2131822775;

    public static final int material_slider_range_end = 2131822776;

    public static final int material_slider_range_start = 2131822777;

    public static final int material_timepicker_am = 2131822778;

    public static final int material_timepicker_clock_mode_description = 2131822779;

    public static final int material_timepicker_hour = 2131822780;

    public static final int material_timepicker_minute = 2131822781;

    public static final int material_timepicker_pm = 2131822782;

    public static final int material_timepicker_select_time = 2131822783;

    public static final int material_timepicker_text_input_mode_description = 2131822784;

    /**
     * Order is by character code and is case-sensitive. Upper-case C sorts before underscore, so
     * maxCount_image precedes max_capacity and max_value. A new name with capitals must be placed
     * by that rule to keep the sequence in order.
     */
    // The capital C keeps this name after master_device, because the names first differ at 'x'
    // against 's'. The case of later letters does not affect the order here.
    public static final int maxCount_image = 2131822785;

    public static final int max_capacity = 2131822786;

    public static final int max_value = 2131822787;

    public static final int mcu_invite_call_timeout = 2131822788;

    public static final int me = 2131822789;

    public static final int media_file_does_not = 2131822790;

    public static final int media_file_does_not_decodefile = 2131822791;

    public static final int media_file_does_not_exist = 2131822792;

    public static final int media_file_error = 2131822793;

    public static final int media_file_gone = 2131822794;

    public static final int media_record_busy = 2131822795;

    public static final int media_record_err_unknow = 2131822796;

    public static final int media_record_no_right = 2131822797;

    public static final int mem_not_in_group_transfer_forbiden = 2131822798;

    public static final int member_center = 2131822799;

    public static final int member_hide = 2131822800;

    public static final int member_is_not_in_group_auto_into_group_message_view = 2131822801;

    public static final int member_list_1 = 2131822802;

    public static final int member_list_2 = 2131822803;

    public static final int member_renew = 2131822804;

    public static final int message_existed_username = 2131822805;

    public static final int message_had_destoried = 2131822806;

    public static final int message_notice_voice = 2131822807;

    public static final int message_server_unavailable = 2131822808;

    public static final int message_setting_1 = 2131822809;

    public static final int message_setting_2 = 2131822810;

    public static final int message_setting_3 = 2131822811;

    public static final int message_setting_4 = 2131822812;

    public static final int mi_yun_capacity = 2131822813;

    public static final int mi_yun_capacity_temp = 2131822814;

    public static final int mimo_check_my_position = 2131822815;

    public static final int mimo_send_to = 2131822816;

    public static final int min_value = 2131822817;

    public static final int miyun_capacity = 2131822818;

    public static final int miyun_classify_can_not_delete = 2131822819;

    public static final int miyun_classify_collection = 2131822820;

    public static final int miyun_classify_create_fail = 2131822821;

    public static final int miyun_classify_default = 2131822822;

    public static final int miyun_classify_delete = 2131822823;

    public static final int miyun_classify_delete_fail = 2131822824;

    public static final int miyun_classify_modify = 2131822825;

    public static final int miyun_classify_move = 2131822826;

    public static final int miyun_classify_move_fail = 2131822827;

    public static final int miyun_classify_move_success = 2131822828;

    public static final int miyun_classify_name_illegal = 2131822829;

    public static final int miyun_classify_name_not_null = 2131822830;

    public static final int miyun_classify_name_too_long = 2131822831;

    public static final int miyun_classify_name_used = 2131822832;

    public static final int mm_dd = 2131822833;

    public static final int mobile_no = 2131822834;

    public static final int mobile_number = 2131822835;

    public static final int mod_avatar = 2131822836;

    public static final int mode_of_burn_message = 2131822837;

    public static final int mode_of_chat_normal = 2131822838;

    public static final int mode_of_no_shot = 2131822839;

    public static final int modify_asim_id_hint = 2131822840;

    public static final int modify_asim_id_invaild = 2131822841;

    public static final int modify_failed = 2131822842;

    public static final int modify_feedback = 2131822843;

    public static final int modify_group_akey_id_hint = 2131822844;

    public static final int modify_group_akey_id_invaild = 2131822845;

    public static final int modify_password_axt_calculator = 2131822846;

    public static final int modify_password_tips = 2131822847;

    public static final int modify_phone = 2131822848;

    public static final int modify_phone_hint = 2131822849;

    public static final int modify_phonenumber_tips = 2131822850;

    public static final int modify_phonenumber_tips_back = 2131822851;

    public static final int modify_success = 2131822852;

    public static final int modify_user_number = 2131822853;

    public static final int modifying_feedback = 2131822854;

    public static final int mon = 2131822855;

    public static final int month_format = 2131822856;

    public static final int more = 2131822857;

    public static final int more_contacts = 2131822858;

    public static final int more_review = 2131822859;

    public static final int move_picture_cant_load = 2131822860;

    public static final int msg_already_in_miyun = 2131822861;

    public static final int msg_camera_framework_bug = 2131822862;

    public static final int msg_default_status = 2131822863;

    public static final int msg_is_deleted_or_remote_destroied = 2131822864;

    public static final int msg_loading_tip = 2131822865;

    public static final int msg_status_error = 2131822866;

    public static final int msg_txt = 2131822867;

    public static final int mtls_expire_hint = 2131822868;

    public static final int mtrl_badge_numberless_content_description = 2131822869;

    public static final int mtrl_chip_close_icon_content_description = 2131822870;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131822871;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131822872;

    public static final int mtrl_picker_a11y_next_month = 2131822873;

    public static final int mtrl_picker_a11y_prev_month = 2131822874;

    public static final int mtrl_picker_announce_current_selection = 2131822875;

    public static final int mtrl_picker_cancel = 2131822876;

    public static final int mtrl_picker_confirm = 2131822877;

    public static final int mtrl_picker_date_header_selected = 2131822878;

    public static final int mtrl_picker_date_header_title = 2131822879;

    public static final int mtrl_picker_date_header_unselected = 2131822880;

    public static final int mtrl_picker_day_of_week_column_header = 2131822881;

    public static final int mtrl_picker_invalid_format = 2131822882;

    public static final int mtrl_picker_invalid_format_example = 2131822883;

    public static final int mtrl_picker_invalid_format_use = 2131822884;

    public static final int mtrl_picker_invalid_range = 2131822885;

    public static final int mtrl_picker_navigate_to_year_description = 2131822886;

    public static final int mtrl_picker_out_of_range = 2131822887;

    public static final int mtrl_picker_range_header_only_end_selected = 2131822888;

    public static final int mtrl_picker_range_header_only_start_selected = 2131822889;

    public static final int mtrl_picker_range_header_selected = 2131822890;

    public static final int mtrl_picker_range_header_title = 2131822891;

    public static final int mtrl_picker_range_header_unselected = 2131822892;

    public static final int mtrl_picker_save = 2131822893;

    public static final int mtrl_picker_text_input_date_hint = 2131822894;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131822895;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131822896;

    public static final int mtrl_picker_text_input_day_abbr = 2131822897;

    public static final int mtrl_picker_text_input_month_abbr = 2131822898;

    public static final int mtrl_picker_text_input_year_abbr = 2131822899;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131822900;

    public static final int mtrl_picker_toggle_to_day_selection = 2131822901;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131822902;

    public static final int mtrl_picker_toggle_to_year_selection = 2131822903;

    public static final int mtrl_timepicker_confirm = 2131822904;

    public static final int multi_select = 2131822905;

    public static final int multilingual_ar = 2131822906;

    public static final int multilingual_cn = 2131822907;

    public static final int multilingual_en = 2131822908;

    public static final int multilingual_es = 2131822909;

    public static final int multilingual_fr = 2131822910;

    public static final int multilingual_id = 2131822911;

    public static final int multilingual_ja = 2131822912;

    public static final int multilingual_pt = 2131822913;

    public static final int multilingual_ru = 2131822914;

    public static final int multilingual_scn = 2131822915;

    public static final int multilingual_sys = 2131822916;

    public static final int multilingual_title = 2131822917;

    public static final int multilingual_vi = 2131822918;

    public static final int multiple_forward_exclude_xiaomi = 2131822919;

    public static final int multiply = 2131822920;

    public static final int must_be_integer_and_greate_than_0 = 2131822921;

    public static final int must_be_pdf = 2131822922;

    public static final int mute_all_member = 2131822923;

    public static final int mute_all_members = 2131822924;

    public static final int my_akey_id = 2131822925;

    public static final int my_ca = 2131822926;

    public static final int my_fortune = 2131822927;

    public static final int my_group_nickname = 2131822928;

    public static final int my_info_title_nick = 2131822929;

    public static final int my_info_title_remark = 2131822930;

    public static final int my_invite_code = 2131822931;

    public static final int my_order = 2131822932;

    public static final int my_qr_code = 2131822933;

    public static final int my_satellite = 2131822934;

    public static final int n_group_destroyed_you = 2131822935;

    public static final int n_group_invite_you = 2131822936;

    public static final int n_group_kicked_you = 2131822937;

    public static final int name_2 = 2131822938;

    public static final int name_code_empty_hint = 2131822939;

    public static final int name_len_overflow = 2131822940;

    public static final int name_should_be_chinese_word = 2131822941;

    public static final int naturalLogarithm = 2131822942;

    public static final int naturalLogarithmInv = 2131822943;

    public static final int navi_contacts = 2131822944;

    public static final int navi_message = 2131822945;

    public static final int need_download_before_forward = 2131822946;

    public static final int net_check_title = 2131822947;

    public static final int net_con_unstable = 2131822948;

    public static final int net_err_op_failed = 2131822949;

    public static final int net_err_while_lateradd = 2131822950;

    public static final int net_error_hint = 2131822951;

    public static final int network_bind_abkey_failure = 2131822952;

    public static final int network_mobile_tips = 2131822953;

    public static final int network_unavailable_check_your_network_settings = 2131822954;

    public static final int network_unreachable_call_disconnect_auto = 2131822955;

    public static final int network_wifi_tips = 2131822956;

    public static final int never_save = 2131822957;

    public static final int new_boxtalk_request_store = 2131822958;

    public static final int new_broadcast = 2131822959;

    public static final int new_change_login_type_akey = 2131822960;

    public static final int new_choose_enterprise_hint = 2131822961;

    public static final int new_choose_enterprise_title = 2131822962;

    public static final int new_complaint_recalled = 2131822963;

    public static final int new_complaint_reply = 2131822964;

    public static final int new_complaint_title = 2131822965;

    public static final int new_input_self_information_1 = 2131822966;

    public static final int new_input_self_information_2 = 2131822967;

    public static final int new_input_self_information_3 = 2131822968;

    public static final int new_only_read_4 = 2131822969;

    public static final int new_only_read_5 = 2131822970;

    public static final int new_password_comfirm_tips = 2131822971;

    public static final int new_password_set = 2131822972;

    public static final int new_password_tips = 2131822973;

    public static final int new_privacy_guide = 2131822974;

    public static final int new_pwd = 2131822975;

    public static final int new_pwd_mismatch = 2131822976;

    public static final int new_pwd_old_same = 2131822977;

    public static final int new_reply = 2131822978;

    public static final int new_report = 2131822979;

    public static final int new_screenshot_hint = 2131822980;

    public static final int new_transform_1 = 2131822981;

    public static final int new_transform_10 = 2131822982;

    public static final int new_transform_2 = 2131822983;

    public static final int new_transform_3 = 2131822984;

    public static final int new_transform_4 = 2131822985;

    public static final int new_transform_5 = 2131822986;

    public static final int new_transform_6 = 2131822987;

    public static final int new_transform_7 = 2131822988;

    public static final int new_transform_8 = 2131822989;

    public static final int new_transform_9 = 2131822990;

    public static final int new_user_name_string = 2131822991;

    public static final int new_user_server_id_title = 2131822992;

    public static final int new_user_sign_up = 2131822993;

    public static final int news = 2131822994;

    public static final int next_step = 2131822995;

    public static final int nickname = 2131822996;

    public static final int nickname_invalid = 2131822997;

    public static final int nickname_not_null = 2131822998;

    public static final int nickname_remark_update = 2131822999;

    public static final int nickname_remark_update_err = 2131823000;

    public static final int nine = 2131823001;

    public static final int no = 2131823002;

    public static final int no_akey_password_retset_hint = 2131823003;

    public static final int no_annotation_content = 2131823004;

    public static final int no_binding_for_passcode = 2131823005;

    public static final int no_binding_id_but_akey_binded = 2131823006;

    public static final int no_camera_access_permission_feature_limit = 2131823007;

    public static final int no_chat_message_tips = 2131823008;

    public static final int no_contacts_tips = 2131823009;

    public static final int no_dissove = 2131823010;

    public static final int no_find_storge = 2131823011;

    public static final int no_further_occurrences_found = 2131823012;

    public static final int no_group_tips = 2131823013;

    public static final int no_history_for_choose = 2131823014;

    public static final int no_history_for_request = 2131823015;

    public static final int no_history_for_request_audio = 2131823016;

    public static final int no_install_wx = 2131823017;

    public static final int no_limit = 2131823018;

    public static final int no_location_permission_feature_limit = 2131823019;

    public static final int no_mediao_record_access_permission_feature_limit = 2131823020;

    public static final int no_members_to_be_muted = 2131823021;

    public static final int no_notice = 2131823022;

    public static final int no_notice_content_tips = 2131823023;

    public static final int no_notice_group_tips = 2131823024;

    public static final int no_office_bind_abkey_failure = 2131823025;

    public static final int no_online_for_passcode = 2131823026;

    public static final int no_other_contacters_tips = 2131823027;

    public static final int no_phone_access_permission_feature_limit = 2131823028;

    public static final int no_picture = 2131823029;

    public static final int no_registered_users = 2131823030;

    public static final int no_response = 2131823031;

    public static final int no_result = 2131823032;

    public static final int no_search_result_tips = 2131823033;

    public static final int no_search_result_tips_bonchat = 2131823034;

    public static final int no_search_result_tips_new = 2131823035;

    public static final int no_sec_mode_forbidden_check_attach = 2131823036;

    public static final int no_sec_mode_forbidden_send_msg = 2131823037;

    public static final int no_shot_mode = 2131823038;

    public static final int no_shot_msg_title = 2131823039;

    public static final int no_signature2 = 2131823040;

    public static final int no_special_atten_mem = 2131823041;

    public static final int no_storage_access_permission_feature_limit = 2131823042;

    public static final int no_warning = 2131823043;

    public static final int no_wifi_download_hint = 2131823044;

    public static final int none_of_your_akey_for_passcode = 2131823045;

    public static final int normal_capacity_limit_hint = 2131823046;

    public static final int noshot_flash = 2131823047;

    public static final int noshot_limit4image = 2131823048;

    public static final int noshot_limit4words = 2131823049;

    public static final int noshot_preview = 2131823050;

    public static final int noshot_send = 2131823051;

    public static final int noshot_touch = 2131823052;

    public static final int not_all_open = 2131823053;

    public static final int not_bind = 2131823054;

    public static final int not_config_sig_area = 2131823055;

    public static final int not_config_signature_area_for_x = 2131823056;

    public static final int not_find_group = 2131823057;

    public static final int not_find_specified_nickname_s_group = 2131823058;

    public static final int not_find_user = 2131823059;

    public static final int not_friend_ship_snd_card_msg_failed = 2131823060;

    public static final int not_in_group = 2131823061;

    public static final int not_in_this_chat = 2131823062;

    public static final int not_join_conf_click_invite = 2131823063;

    public static final int not_join_conf_op_invalid = 2131823064;

    public static final int not_satellite_device_hint = 2131823065;

    public static final int not_set = 2131823066;

    public static final int not_set_akey_id = 2131823067;

    public static final int not_set_avatar = 2131823068;

    public static final int not_set_channel_id = 2131823069;

    public static final int not_support_server = 2131823070;

    public static final int not_supported = 2131823071;

    public static final int not_supported_share_content = 2131823072;

    public static final int nothing_article = 2131823073;

    public static final int nothing_attach = 2131823074;

    public static final int nothing_bot = 2131823075;

    public static final int nothing_broadcast_hint = 2131823076;

    public static final int nothing_channel = 2131823077;

    public static final int nothing_data = 2131823078;

    public static final int nothing_download_file = 2131823079;

    public static final int nothing_downloaded_content = 2131823080;

    public static final int nothing_downloading_content = 2131823081;

    public static final int nothing_feedback = 2131823082;

    public static final int nothing_files1 = 2131823083;

    public static final int nothing_files2 = 2131823084;

    public static final int nothing_group1 = 2131823085;

    public static final int nothing_group2 = 2131823086;

    public static final int nothing_labels = 2131823087;

    public static final int nothing_news = 2131823088;

    public static final int nothing_notice = 2131823089;

    public static final int nothing_red_packet_record = 2131823090;

    public static final int nothing_topic_can_exported = 2131823091;

    public static final int nothing_user1 = 2131823092;

    public static final int nothing_user2 = 2131823093;

    public static final int nothing_veri_info = 2131823094;

    public static final int nothing_vote_hint = 2131823095;

    public static final int notice_all = 2131823096;

    public static final int notice_channel = 2131823097;

    public static final int notice_content_accept_request = 2131823098;

    public static final int notice_content_accept_xxx_request = 2131823099;

    public static final int notice_content_add_request = 2131823100;

    public static final int notice_content_add_xxx_request = 2131823101;

    public static final int notice_content_create_group = 2131823102;

    public static final int notice_content_create_xxx_group = 2131823103;

    public static final int notice_content_destroy_group = 2131823104;

    public static final int notice_content_destroy_xxx_group = 2131823105;

    public static final int notice_content_group_destroyed = 2131823106;

    public static final int notice_content_group_invited = 2131823107;

    public static final int notice_content_group_kicked = 2131823108;

    public static final int notice_content_group_kicked_rv_fr = 2131823109;

    public static final int notice_content_group_kicked_rv_fr_2 = 2131823110;

    public static final int notice_content_group_quit_destroyed = 2131823111;

    public static final int notice_content_group_requested = 2131823112;

    public static final int notice_content_quit_group = 2131823113;

    public static final int notice_content_quit_xxx_group = 2131823114;

    public static final int notice_content_xxx_group_destroyed = 2131823115;

    public static final int notice_content_xxx_group_invited = 2131823116;

    public static final int notice_content_xxx_group_kicked = 2131823117;

    public static final int notice_content_xxx_group_kicked_rv_fr = 2131823118;

    public static final int notice_content_xxx_group_kicked_rv_fr_2 = 2131823119;

    public static final int notice_content_xxx_group_quit_destroyed = 2131823120;

    public static final int notice_content_xxx_group_requested = 2131823121;

    public static final int notice_friend = 2131823122;

    public static final int notice_group = 2131823123;

    public static final int notice_security_session = 2131823124;

    public static final int notice_video_call = 2131823125;

    public static final int notice_view_hint = 2131823126;

    public static final int notice_view_hint_sip = 2131823127;

    public static final int notice_voice_call = 2131823128;

    public static final int notification_complaint_title = 2131823129;

    public static final int notification_default_hint = 2131823130;

    public static final int notification_default_reason = 2131823131;

    public static final int notification_friend_deleted_receiver = 2131823132;

    public static final int notification_friend_request_accepted_receiver = 2131823133;

    public static final int notification_friend_request_accepted_requester = 2131823134;

    public static final int notification_friend_request_rejected_receiver = 2131823135;

    public static final int notification_friend_request_rejected_requester = 2131823136;

    public static final int notification_hint_friend_before = 2131823137;

    public static final int notification_hint_friend_request_receiver = 2131823138;

    public static final int notification_hint_friend_request_requester = 2131823139;

    public static final int notification_mucroom_destroyed_receiver = 2131823140;

    public static final int notification_mucroom_quit_receiver = 2131823141;

    public static final int notification_mucroom_request_accepted_receiver_me = 2131823142;

    public static final int notification_mucroom_request_accepted_receiver_other = 2131823143;

    public static final int notification_mucroom_request_accepted_rejected_me = 2131823144;

    public static final int notification_mucroom_request_accepted_rejected_other = 2131823145;

    public static final int notification_mucroom_request_accepted_requester = 2131823146;

    public static final int notification_mucroom_request_receiver = 2131823147;

    public static final int notification_mucroom_request_rejected_requester = 2131823148;

    public static final int notification_mucroom_request_requester = 2131823149;

    public static final int notify_group_members = 2131823150;

    public static final int notify_successed = 2131823151;

    public static final int number = 2131823152;

    public static final int number_digits = 2131823153;

    public static final int offline = 2131823154;

    public static final int offline_pls_try_later = 2131823155;

    public static final int ok = 2131823156;

    public static final int okay = 2131823157;

    public static final int old_password_tips = 2131823158;

    public static final int old_pwd = 2131823159;

    public static final int old_pwd_mismatch = 2131823160;

    public static final int on_remote_destroy = 2131823161;

    public static final int on_speakerphone = 2131823162;

    public static final int one = 2131823163;

    public static final int one_key_login_btn = 2131823164;

    public static final int one_key_login_quite = 2131823165;

    public static final int one_key_login_title = 2131823166;

    public static final int online = 2131823167;

    public static final int online_session = 2131823168;

    public static final int only_a_qr_img_for_scan = 2131823169;

    public static final int only_audio_can_be_sent = 2131823170;

    public static final int only_check_x_her = 2131823171;

    public static final int only_check_x_his = 2131823172;

    public static final int only_check_x_mine = 2131823173;

    public static final int only_check_x_msg = 2131823174;

    public static final int only_launcher = 2131823175;

    public static final int only_myself = 2131823176;

    public static final int only_once = 2131823177;

    public static final int only_one_security_session = 2131823178;

    public static final int only_read = 2131823179;

    public static final int only_read_1 = 2131823180;

    public static final int only_read_2 = 2131823181;

    public static final int only_read_3 = 2131823182;

    public static final int only_read_4 = 2131823183;

    public static final int only_read_5 = 2131823184;

    public static final int only_read_mode = 2131823185;

    public static final int only_read_send_five = 2131823186;

    public static final int only_read_send_four = 2131823187;

    public static final int only_read_send_one = 2131823188;

    public static final int only_read_send_six = 2131823189;

    public static final int only_read_send_three = 2131823190;

    public static final int only_read_send_two = 2131823191;

    public static final int only_watch_his_msg = 2131823192;

    public static final int only_watch_x = 2131823193;

    public static final int op_timeout = 2131823194;

    public static final int opeate_undo = 2131823195;

    public static final int open = 2131823196;

    public static final int open_other_web = 2131823197;

    public static final int open_passcode_fail = 2131823198;

    public static final int open_passcode_fail_failedconnection = 2131823199;

    public static final int open_passcode_succ = 2131823200;

    public static final int open_red_packet = 2131823201;

    public static final int open_sign_continua = 2131823202;

    public static final int open_sign_cumula = 2131823203;

    public static final int open_with_browser = 2131823204;

    public static final int open_with_follow_way = 2131823205;

    public static final int operate_agree = 2131823206;

    public static final int operate_had_sign = 2131823207;

    public static final int operate_me = 2131823208;

    public static final int operate_reject = 2131823209;

    public static final int operate_title = 2131823210;

    public static final int opt_dlp_setting = 2131823211;

    public static final int option_preview = 2131823212;

    public static final int order_detail = 2131823213;

    public static final int org_info_nothing = 2131823214;

    public static final int org_intro = 2131823215;

    public static final int org_name = 2131823216;

    public static final int org_name_should_not_be_empty = 2131823217;

    public static final int org_simple_intro = 2131823218;

    public static final int org_txt_size_nothing = 2131823219;

    public static final int org_un_set = 2131823220;

    public static final int organization = 2131823221;

    public static final int organization_hint = 2131823222;

    public static final int original_group_owner = 2131823223;

    public static final int original_image = 2131823224;

    public static final int original_image_size = 2131823225;

    public static final int original_sdcard_not_found_and_find_other = 2131823226;

    public static final int other_app_accept = 2131823227;

    public static final int other_server_invite_code = 2131823228;

    public static final int otherx_approval = 2131823229;

    public static final int owner_or_manager = 2131823230;

    public static final int package_not_same = 2131823231;

    public static final int parentheses = 2131823232;

    public static final int participate_video_conf_member = 2131823233;

    public static final int passcode_too_short = 2131823234;

    public static final int passitive_cancel = 2131823235;

    public static final int passitive_refuse = 2131823236;

    public static final int passwd_not_null = 2131823237;

    public static final int password = 2131823238;

    public static final int password_alter_success = 2131823239;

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

    public static final int password_numclear = 2131823250;

    public static final int password_ok = 2131823251;

    public static final int password_reset_success = 2131823252;

    public static final int password_toggle_content_description = 2131823253;

    public static final int path_password_eye = 2131823254;

    public static final int path_password_eye_mask_strike_through = 2131823255;

    public static final int path_password_eye_mask_visible = 2131823256;

    public static final int path_password_strike_through = 2131823257;

    public static final int pen = 2131823258;

    public static final int pen_style_setting = 2131823259;

    public static final int pencil = 2131823260;

    public static final int people = 2131823261;

    public static final int permission_audio = 2131823262;

    public static final int permission_camera = 2131823263;

    public static final int permission_denied_in_media_record = 2131823264;

    public static final int permission_denied_in_media_record2 = 2131823265;

    public static final int permission_deny_camera = 2131823266;

    public static final int permission_deny_camera_open_it = 2131823267;

    public static final int permission_deny_float_window = 2131823268;

    public static final int permission_deny_location = 2131823269;

    public static final int permission_deny_notification = 2131823270;

    public static final int permission_deny_read_storage = 2131823271;

    public static final int permission_deny_read_storage_open_it = 2131823272;

    public static final int permission_deny_rw_storage_attach_hint = 2131823273;

    public static final int permission_storage = 2131823274;

    public static final int permission_storage_audio = 2131823275;

    public static final int permission_storage_audio_m = 2131823276;

    public static final int person_num = 2131823277;

    public static final int personal_info = 2131823278;

    public static final int personal_info_nickname = 2131823279;

    public static final int phone_code_empty_hint = 2131823280;

    public static final int phone_input_alert = 2131823281;

    public static final int phone_num_not_same = 2131823282;

    public static final int phone_number = 2131823283;

    public static final int phone_number_form_error = 2131823284;

    public static final int phone_number_not_me = 2131823285;

    public static final int phone_online = 2131823286;

    public static final int phone_should_not_be_null = 2131823287;

    public static final int pi = 2131823288;

    public static final int pick_area_for_xx = 2131823289;

    public static final int pick_day_format = 2131823290;

    public static final int pick_display_format = 2131823291;

    public static final int pick_month_format = 2131823292;

    public static final int pick_time = 2131823293;

    public static final int picture = 2131823294;

    public static final int picture_preview = 2131823295;

    public static final int picture_preview_select = 2131823296;

    public static final int picture_recently = 2131823297;

    public static final int pin_code_empty_hint = 2131823298;

    public static final int pin_code_short_hint = 2131823299;

    public static final int pl_cancel = 2131823300;

    public static final int pl_confirm_error = 2131823301;

    public static final int pl_confirm_pattern = 2131823302;

    public static final int pl_draw_pattern = 2131823303;

    public static final int pl_hint_new = 2131823304;

    public static final int pl_unlock_error = 2131823305;

    public static final int plain_call = 2131823306;

    public static final int platform_Mac = 2131823307;

    public static final int platform_PC = 2131823308;

    public static final int play = 2131823309;

    public static final int please_add_xx = 2131823310;

    public static final int please_check_your_network_configure = 2131823311;

    public static final int please_choose = 2131823312;

    public static final int please_choose_server = 2131823313;

    public static final int please_choose_xx = 2131823314;

    public static final int please_input = 2131823315;

    public static final int please_input_email = 2131823316;

    public static final int please_input_login_pwd = 2131823317;

    public static final int please_input_new_pin = 2131823318;

    public static final int please_input_optional = 2131823319;

    public static final int please_input_passcode = 2131823320;

    public static final int please_input_passcode_2 = 2131823321;

    public static final int please_input_passcode_double = 2131823322;

    public static final int please_input_passcode_error = 2131823323;

    public static final int please_input_signature = 2131823324;

    public static final int please_input_sms = 2131823325;

    public static final int please_security_sms = 2131823326;

    public static final int please_select_charge_director = 2131823327;

    public static final int please_select_chief_staff = 2131823328;

    public static final int please_select_institute_director = 2131823329;

    public static final int please_select_room_director = 2131823330;

    public static final int please_signature_first = 2131823331;

    public static final int please_wait = 2131823332;

    public static final int pls_check_video_first = 2131823333;

    public static final int pls_check_your_username = 2131823334;

    public static final int pls_choose_a_server = 2131823335;

    public static final int pls_choose_gander = 2131823336;

    public static final int pls_choose_id_back = 2131823337;

    public static final int pls_choose_id_front = 2131823338;

    public static final int pls_choose_moving_file = 2131823339;

    public static final int pls_choose_org_certify = 2131823340;

    public static final int pls_edit_your_label = 2131823341;

    public static final int pls_get_sms_ver_code = 2131823342;

    public static final int pls_grade = 2131823343;

    public static final int pls_input = 2131823344;

    public static final int pls_input_id = 2131823345;

    public static final int pls_input_index = 2131823346;

    public static final int pls_input_nickname = 2131823347;

    public static final int pls_input_phone = 2131823348;

    public static final int pls_input_pwd = 2131823349;

    public static final int pls_input_pwd_again = 2131823350;

    public static final int pls_input_review_range = 2131823351;

    public static final int pls_input_sms_code = 2131823352;

    public static final int pls_repeat_choose_server = 2131823353;

    public static final int point = 2131823354;

    public static final int points = 2131823355;

    public static final int points_details = 2131823356;

    public static final int points_mall = 2131823357;

    public static final int pop_add_friends = 2131823358;

    public static final int pop_ctrate_group_chat = 2131823359;

    public static final int pop_introduce = 2131823360;

    public static final int pop_scan = 2131823361;

    public static final int postil = 2131823362;

    public static final int preference_copied = 2131823363;

    public static final int preparing_for_the_first_start_after_an_update = 2131823364;

    public static final int privacy_cancel_btn = 2131823365;

    public static final int privacy_content = 2131823366;

    public static final int privacy_guide = 2131823367;

    public static final int privacy_hint = 2131823368;

    public static final int privacy_ok_btn = 2131823369;

    public static final int privacy_privacy = 2131823370;

    public static final int privacy_reject = 2131823371;

    public static final int privacy_setting = 2131823372;

    public static final int privacy_title = 2131823373;

    public static final int privacy_title1 = 2131823374;

    public static final int privacy_user_agreement = 2131823375;

    public static final int profile_head_title = 2131823376;

    public static final int profile_name_title = 2131823377;

    public static final int prohibit_collect = 2131823378;

    public static final int prohibit_forward = 2131823379;

    public static final int prohibit_unfollow = 2131823380;

    public static final int public_group = 2131823382;

    public static final int public_group_ismember = 2131823383;

    public static final int public_info_switch = 2131823384;

    public static final int publish = 2131823385;

    public static final int pull_down_for_refresh = 2131823386;

    public static final int pulling = 2131823387;

    public static final int pwd_complexity_tips = 2131823388;

    public static final int pwd_contains_illegal_chars = 2131823389;

    public static final int pwd_error_hint_1 = 2131823390;

    public static final int pwd_error_hint_2 = 2131823391;

    public static final int pwd_invalid = 2131823392;

    public static final int pwd_length_less = 2131823393;

    public static final int pwd_must_include_number_and_letter = 2131823394;

    public static final int pwd_save_time = 2131823395;

    public static final int qq_str = 2131823396;

    public static final int qq_zone = 2131823397;

    public static final int qr_code = 2131823398;

    public static final int qr_code_camera_hint = 2131823399;

    public static final int qr_code_save_fail = 2131823400;

    public static final int qr_code_saved_in_x = 2131823401;

    public static final int qr_scan_hint_for_b = 2131823402;

    public static final int qr_scan_hint_for_c = 2131823403;

    public static final int qr_scan_hint_for_g = 2131823404;

    public static final int qr_scan_hint_for_u = 2131823405;

    public static final int query = 2131823406;

    public static final int query_device_info = 2131823407;

    public static final int query_device_signal_strength = 2131823408;

    public static final int querying_pls_wait = 2131823409;

    public static final int querying_review_info = 2131823410;

    public static final int querying_vote_info = 2131823411;

    public static final int quit_group_failed = 2131823412;

    public static final int quit_hint = 2131823413;

    public static final int quiting_group = 2131823414;

    public static final int rank_list_sign_continu = 2131823415;

    public static final int rank_list_sign_cumulative = 2131823416;

    public static final int read_burn_time_last_day_format = 2131823417;

    public static final int read_burn_time_today_format = 2131823418;

    public static final int read_burned_msg_recepits = 2131823419;

    public static final int read_ios_penalty = 2131823420;

    public static final int read_more = 2131823421;

    public static final int read_preson_counts = 2131823422;

    public static final int read_receipts = 2131823423;

    public static final int read_time_x = 2131823424;

    public static final int recalled_num = 2131823425;

    public static final int recalled_success = 2131823426;

    public static final int receive = 2131823427;

    public static final int receive_person_num = 2131823428;

    public static final int recent_chat = 2131823429;

    public static final int recognise_qr_code_in_picture = 2131823430;

    public static final int recognising_qr__code = 2131823431;

    public static final int recognize_qr_code = 2131823432;

    public static final int recommend_to_friends = 2131823433;

    public static final int record_a_scene_video = 2131823434;

    public static final int record_camera_exit_dialog_message = 2131823435;

    public static final int record_hint = 2131823436;

    public static final int records = 2131823437;

    public static final int recover_account = 2131823438;

    public static final int recovery_transform_hint = 2131823439;

    public static final int recv_bot_push = 2131823440;

    public static final int recv_channel_push = 2131823441;

    public static final int recv_receipts = 2131823442;

    public static final int recv_x_msg = 2131823443;

    public static final int red_packet_msg_x = 2131823444;

    public static final int ref_get_a_card = 2131823445;

    public static final int ref_get_a_picture = 2131823446;

    public static final int ref_get_a_video = 2131823447;

    public static final int ref_get_a_voice = 2131823448;

    public static final int ref_get_a_vote = 2131823449;

    public static final int ref_get_red_packet = 2131823450;

    public static final int refresh = 2131823451;

    public static final int region = 2131823452;

    public static final int register_count = 2131823453;

    public static final int register_success = 2131823454;

    public static final int reject = 2131823455;

    public static final int reject_call = 2131823456;

    public static final int reject_et_hint = 2131823457;

    public static final int release_refresh = 2131823458;

    public static final int relieve = 2131823459;

    public static final int remake = 2131823460;

    public static final int remark = 2131823461;

    public static final int remark_hint = 2131823462;

    public static final int remark_not_set = 2131823463;

    public static final int remarknickname_invalid = 2131823464;

    public static final int reminder = 2131823465;

    public static final int remote_destory = 2131823466;

    public static final int remote_destory_group_all_message = 2131823467;

    public static final int remote_destory_my_message = 2131823468;

    public static final int remote_destroy_failed = 2131823469;

    public static final int remote_destroy_include_not_supported_msg = 2131823470;

    public static final int remote_destroy_status = 2131823471;

    public static final int removed_as_box_owner = 2131823472;

    public static final int removed_as_owner = 2131823473;

    public static final int repeat_choose = 2131823474;

    public static final int repeat_choose_server = 2131823475;

    public static final int repeat_pin_pwd = 2131823476;

    public static final int repeated_review_index = 2131823477;

    public static final int reply = 2131823478;

    public static final int reply_fromat = 2131823479;

    public static final int report = 2131823480;

    public static final int report_hint = 2131823481;

    public static final int report_message_fail = 2131823482;

    public static final int report_message_success = 2131823483;

    public static final int report_msg_confim = 2131823484;

    public static final int report_notice = 2131823485;

    public static final int request_a_security_session = 2131823486;

    public static final int request_audio_permission_main = 2131823487;

    public static final int request_failed = 2131823488;

    public static final int request_join = 2131823489;

    public static final int request_join_group = 2131823490;

    public static final int request_remark_message_invalid = 2131823491;

    public static final int request_to_be_your_friend = 2131823492;

    public static final int request_video_call = 2131823493;

    public static final int research = 2131823494;

    public static final int resend_btn = 2131823495;

    public static final int resend_msg_confim = 2131823496;

    public static final int reset_abkey_no_con_hint = 2131823497;

    public static final int reset_akey = 2131823498;

    public static final int reset_akey_and_password_title = 2131823499;

    public static final int reset_akey_failure = 2131823500;

    public static final int reset_akey_hint = 2131823501;

    public static final int reset_akey_password = 2131823502;

    public static final int reset_akey_password_err = 2131823503;

    public static final int reset_akey_password_failure = 2131823504;

    public static final int reset_akey_password_hint = 2131823505;

    public static final int reset_akey_password_succ = 2131823506;

    public static final int reset_akey_passwording = 2131823507;

    public static final int reset_akey_succ = 2131823508;

    public static final int reset_akeying = 2131823509;

    public static final int reset_cipher = 2131823510;

    public static final int reset_operation_hint = 2131823511;

    public static final int reset_password = 2131823512;

    public static final int reset_pin_success = 2131823513;

    public static final int reset_sign_dialog = 2131823514;

    public static final int reset_sign_failed = 2131823515;

    public static final int reset_sign_success = 2131823516;

    public static final int resource_Linux = 2131823517;

    public static final int resource_OSX = 2131823518;

    public static final int resource_windows = 2131823519;

    public static final int restore_dialog_btn = 2131823520;

    public static final int restore_dialog_title = 2131823521;

    public static final int restore_login_info_hint = 2131823522;

    public static final int retry = 2131823523;

    public static final int retry_certificate_failed = 2131823524;

    public static final int return_red_packet = 2131823525;

    public static final int review_average = 2131823526;

    public static final int review_collection_total = 2131823527;

    public static final int review_detail = 2131823528;

    public static final int review_expert_name = 2131823529;

    public static final int review_feedback = 2131823530;

    public static final int review_feedback_hint = 2131823531;

    public static final int review_feedback_hint_all = 2131823532;

    public static final int review_feedback_hint_manager = 2131823533;

    public static final int review_feedback_hint_only_launcher = 2131823534;

    public static final int review_index = 2131823535;

    public static final int review_index_add_too_much_x = 2131823536;

    public static final int review_index_name_x = 2131823537;

    public static final int review_index_score_limit_hint = 2131823538;

    public static final int review_index_score_limit_hint2 = 2131823539;

    public static final int review_index_score_limit_hint3 = 2131823540;

    public static final int review_index_x = 2131823541;

    public static final int review_index_x_sub = 2131823542;

    public static final int review_info_error = 2131823543;

    public static final int review_not_allow_tips = 2131823544;

    public static final int review_publish_failed = 2131823545;

    public static final int review_publish_success = 2131823546;

    public static final int review_publishing = 2131823547;

    public static final int review_range_quato = 2131823548;

    public static final int review_range_x = 2131823549;

    public static final int review_right_now = 2131823550;

    public static final int review_share_to = 2131823551;

    public static final int review_sub_input_hint = 2131823552;

    public static final int review_subject = 2131823553;

    public static final int review_success = 2131823554;

    public static final int review_total_count_x = 2131823555;

    public static final int review_total_x = 2131823556;

    public static final int review_visible_all = 2131823557;

    public static final int review_visible_manager = 2131823558;

    public static final int review_visible_only_myself = 2131823559;

    public static final int reviewer = 2131823560;

    public static final int reviewer_detail = 2131823561;

    public static final int revoking_ca = 2131823562;

    public static final int right_bracket = 2131823563;

    public static final int right_rect_quote = 2131823564;

    public static final int root_hint = 2131823565;

    public static final int runbackground_abkey_auto_lock = 2131823566;

    public static final int sat = 2131823567;

    public static final int satellite_connected = 2131823568;

    public static final int satellite_device_connected_x = 2131823569;

    public static final int satellite_device_not_connect = 2131823570;

    public static final int satellite_not_connect_hint = 2131823571;

    public static final int satellite_not_connected = 2131823572;

    public static final int satellite_tip = 2131823573;

    public static final int save = 2131823574;

    public static final int save_30 = 2131823575;

    public static final int save_7 = 2131823576;

    public static final int save_as = 2131823577;

    public static final int save_picture = 2131823578;

    public static final int save_signature = 2131823579;

    public static final int scan_suggest = 2131823580;

    public static final int scan_suggest_auto = 2131823581;

    public static final int scan_x = 2131823582;

    public static final int screenshot = 2131823583;

    public static final int screenshot_burn = 2131823584;

    public static final int sdcard_full_app_cant_use_normal = 2131823585;

    public static final int sdcard_full_your_msg_can_not_display = 2131823586;

    public static final int sdcard_no_enough_space = 2131823587;

    public static final int sdcard_not_mount = 2131823588;

    public static final int sdcard_swtich_to_mass_storage = 2131823589;

    public static final int search = 2131823590;

    public static final int search_address_book_hint = 2131823591;

    public static final int search_again = 2131823592;

    public static final int search_all = 2131823593;

    public static final int search_asim_me = 2131823594;

    public static final int search_asimid_exist = 2131823595;

    public static final int search_bot = 2131823596;

    public static final int search_bot_hint = 2131823597;

    public static final int search_btn_ing = 2131823598;

    public static final int search_calllog = 2131823599;

    public static final int search_channel = 2131823600;

    public static final int search_channel_hint = 2131823601;

    public static final int search_country = 2131823602;

    public static final int search_failed = 2131823603;

    public static final int search_files_hint = 2131823604;

    public static final int search_friend = 2131823605;

    public static final int search_global_hint = 2131823606;

    public static final int search_group = 2131823607;

    public static final int search_group_akey_id_exist = 2131823608;

    public static final int search_group_msg = 2131823609;

    public static final int search_group_switch = 2131823610;

    public static final int search_groups = 2131823611;

    public static final int search_hint = 2131823612;

    public static final int search_menu_title = 2131823613;

    public static final int search_more_after_click = 2131823614;

    public static final int search_more_after_click_l = 2131823615;

    public static final int search_more_after_click_n = 2131823616;

    public static final int search_msg = 2131823617;

    public static final int search_msg_record = 2131823618;

    public static final int search_msg_simple = 2131823619;

    public static final int search_phone_me = 2131823620;

    public static final int search_public_group_hint = 2131823621;

    public static final int search_result = 2131823622;

    public static final int search_result_title_calllog = 2131823623;

    public static final int search_result_title_channel_msg = 2131823624;

    public static final int search_result_title_followed_bot = 2131823625;

    public static final int search_result_title_followed_channel = 2131823626;

    public static final int search_result_title_group_msg = 2131823627;

    public static final int search_result_title_joined_group = 2131823628;

    public static final int search_result_title_single_msg = 2131823629;

    public static final int search_result_title_stranger = 2131823630;

    public static final int search_result_title_unfollowed_bot = 2131823631;

    public static final int search_result_title_unfollowed_channel = 2131823632;

    public static final int search_result_title_unjoin_group = 2131823633;

    public static final int search_result_title_user = 2131823634;

    public static final int search_single_msg = 2131823635;

    public static final int search_specified_content = 2131823636;

    public static final int search_user = 2131823637;

    public static final int search_user_and_group = 2131823638;

    public static final int search_user_title = 2131823639;

    public static final int search_x = 2131823640;

    public static final int searched_nothing = 2131823641;

    public static final int searching = 2131823642;

    public static final int searching_ = 2131823643;

    public static final int searching_akey_id_is_x = 2131823644;

    public static final int searching_contacts = 2131823645;

    public static final int searching_pls_wait = 2131823646;

    public static final int sec_mode_auto_close = 2131823647;

    public static final int sec_mode_open_timeout = 2131823648;

    public static final int sec_mode_passcode_tips = 2131823649;

    public static final int sec_mode_running = 2131823650;

    public static final int sec_mode_stop = 2131823651;

    public static final int sec_mode_stop_failed = 2131823652;

    public static final int sec_mode_switch_hide = 2131823653;

    public static final int security_area = 2131823654;

    public static final int security_client = 2131823655;

    public static final int security_department = 2131823656;

    public static final int security_group = 2131823657;

    public static final int security_level = 2131823658;

    public static final int security_password_error_time_limit = 2131823659;

    public static final int security_password_error_too_much = 2131823660;

    public static final int security_people = 2131823661;

    public static final int security_setting = 2131823662;

    public static final int security_switch_fail_for_net_err = 2131823663;

    public static final int select_a_group = 2131823664;

    public static final int select_a_user_or_group = 2131823665;

    public static final int select_all = 2131823666;

    public static final int select_charge_director = 2131823667;

    public static final int select_chief_staff = 2131823668;

    public static final int select_files = 2131823669;

    public static final int select_from_address = 2131823670;

    public static final int select_institute_director = 2131823671;

    public static final int select_nothing = 2131823672;

    public static final int select_room_director = 2131823673;

    public static final int select_send_target = 2131823674;

    public static final int select_theme_title = 2131823675;

    public static final int select_user = 2131823676;

    public static final int send = 2131823677;

    public static final int send_a_attention_msg = 2131823678;

    public static final int send_by_asim = 2131823679;

    public static final int send_card = 2131823680;

    public static final int send_complete = 2131823681;

    public static final int send_dialog_hint_content1 = 2131823682;

    public static final int send_dialog_hint_content2 = 2131823683;

    public static final int send_file = 2131823684;

    public static final int send_file_failure = 2131823685;

    public static final int send_hint_content1 = 2131823686;

    public static final int send_message = 2131823687;

    public static final int send_message_customerservice = 2131823688;

    public static final int send_message_failure = 2131823689;

    public static final int send_pic = 2131823690;

    public static final int send_red_packet = 2131823691;

    public static final int send_sms = 2131823692;

    public static final int send_to_friends = 2131823693;

    public static final int send_verification_code = 2131823694;

    public static final int send_verification_code_error_default = 2131823695;

    public static final int send_word_picture = 2131823696;

    public static final int send_x = 2131823697;

    public static final int sender_had_destoried_pic = 2131823698;

    public static final int sender_had_destoried_video = 2131823699;

    public static final int sending_join_request = 2131823700;

    public static final int sent_receipts = 2131823701;

    public static final int serial_number = 2131823702;

    public static final int server_cant_access = 2131823703;

    public static final int server_close = 2131823704;

    public static final int server_error_try_later = 2131823705;

    public static final int server_excp_sms_send_fail_retry_later = 2131823706;

    public static final int server_internal_error = 2131823707;

    public static final int server_model_1 = 2131823708;

    public static final int server_model_2 = 2131823709;

    public static final int server_model_3 = 2131823710;

    public static final int server_model_4 = 2131823711;

    public static final int server_node = 2131823712;

    public static final int server_open = 2131823713;

    public static final int server_qr_code = 2131823714;

    public static final int service_frequency = 2131823715;

    public static final int session_approval_agree = 2131823716;

    public static final int session_approval_rejected = 2131823717;

    public static final int session_last_time = 2131823718;

    public static final int session_mcu_txt = 2131823719;

    public static final int session_share_web_hint = 2131823720;

    public static final int session_stick = 2131823721;

    public static final int session_title = 2131823722;

    public static final int sesstion_date_format_for_calc = 2131823723;

    public static final int set = 2131823724;

    public static final int set_area_x_x = 2131823725;

    public static final int set_as_owner = 2131823726;

    public static final int set_asimId_tips = 2131823727;

    public static final int set_asim_id = 2131823728;

    public static final int set_asimid_ok = 2131823729;

    public static final int set_enterprise_ip = 2131823730;

    public static final int set_group_akey_id = 2131823731;

    public static final int set_group_akey_id_tips = 2131823732;

    public static final int set_group_nickname = 2131823733;

    public static final int set_manager = 2131823734;

    public static final int set_manager_tips = 2131823735;

    public static final int set_securityPhone_by_smsCode = 2131823736;

    public static final int set_security_phone_failed = 2131823737;

    public static final int set_security_phone_success = 2131823738;

    public static final int set_test_oss_center_success = 2131823739;

    public static final int set_unbind_security_phone_failed = 2131823740;

    public static final int set_unbind_security_phone_success = 2131823741;

    public static final int set_unbind_security_phone_tips = 2131823742;

    public static final int settime_unstablechat = 2131823743;

    public static final int settime_unstablechat_10seconds = 2131823744;

    public static final int settime_unstablechat_15seconds = 2131823745;

    public static final int settime_unstablechat_1seconds = 2131823746;

    public static final int settime_unstablechat_2seconds = 2131823747;

    public static final int settime_unstablechat_30seconds = 2131823748;

    public static final int settime_unstablechat_5seconds = 2131823749;

    public static final int settime_unstablechat_60seconds = 2131823750;

    public static final int settime_unstablechat_off = 2131823751;

    public static final int settime_unstablechat_off_t = 2131823752;

    public static final int settime_unstablechat_setflag = 2131823753;

    public static final int settimer = 2131823754;

    public static final int setting_account = 2131823755;

    public static final int setting_akey_id = 2131823756;

    public static final int setting_and_help = 2131823757;

    public static final int setting_dialog = 2131823758;

    public static final int setting_general = 2131823759;

    public static final int setting_group_akey_id = 2131823760;

    public static final int setting_group_alias = 2131823761;

    public static final int setting_group_black_board = 2131823762;

    public static final int setting_lock_phone_dialog = 2131823763;

    public static final int setting_lock_phone_dialog_cancel = 2131823764;

    public static final int setting_lock_phone_dialog_ok = 2131823765;

    public static final int setting_notification = 2131823766;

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

    public static final int setting_screenshot_punish = 2131823781;

    public static final int setting_sign = 2131823782;

    public static final int setting_sign_five = 2131823783;

    public static final int setting_sign_four = 2131823784;

    public static final int setting_sign_one = 2131823785;

    public static final int setting_sign_seven = 2131823786;

    public static final int setting_sign_six = 2131823787;

    public static final int setting_sign_success = 2131823788;

    public static final int setting_sign_three = 2131823789;

    public static final int setting_sign_two = 2131823790;

    public static final int settings = 2131823791;

    public static final int settings_asim_new_version = 2131823792;

    public static final int settings_asim_version = 2131823793;

    public static final int settings_change_account = 2131823794;

    public static final int settings_chat = 2131823795;

    public static final int settings_clean_cache = 2131823796;

    public static final int settings_exit_btn = 2131823797;

    public static final int settings_feedback = 2131823798;

    public static final int settings_logout_btn = 2131823799;

    public static final int settings_privacy = 2131823800;

    public static final int settings_security = 2131823801;

    public static final int setup_passcode_failed = 2131823802;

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

    public static final int share_invite_code = 2131823815;

    public static final int share_success = 2131823816;

    public static final int share_web = 2131823817;

    public static final int share_web_info_error = 2131823818;

    public static final int shoot_time_error = 2131823819;

    public static final int shooting = 2131823820;

    public static final int show_msg_recepits = 2131823821;

    public static final int show_phone_switch = 2131823822;

    public static final int sig_will_be_clear = 2131823823;

    public static final int sign_and_authorize = 2131823824;

    public static final int sign_detail_btn = 2131823825;

    public static final int sign_detail_date = 2131823826;

    public static final int sign_detail_time = 2131823827;

    public static final int sign_setting_message = 2131823828;

    public static final int sign_up_hint = 2131823829;

    public static final int sign_up_success = 2131823830;

    public static final int signature = 2131823831;

    public static final int signature_invalid = 2131823832;

    public static final int signup_btn = 2131823833;

    public static final int signup_is_forbidden_login_derectly = 2131823834;

    public static final int single_capacity = 2131823835;

    public static final int sinus = 2131823836;

    public static final int sinusInv = 2131823837;

    public static final int sip_channel_name = 2131823838;

    public static final int sip_is_init = 2131823839;

    public static final int sip_is_not_init = 2131823840;

    public static final int six = 2131823841;

    public static final int sms_code = 2131823842;

    public static final int sms_code_empty_hint = 2131823843;

    public static final int sms_code_had_sent_hint = 2131823844;

    public static final int sms_code_had_sent_hint_new = 2131823845;

    public static final int sms_ver_code_is_illegal = 2131823846;

    public static final int sms_ver_code_not_null = 2131823847;

    public static final int sms_verification_code_had_send_to_security_phone = 2131823848;

    public static final int sms_verification_code_send_success = 2131823849;

    public static final int sms_verify_code_innormal = 2131823850;

    public static final int snd_card_msg_failed = 2131823851;

    public static final int snd_card_msg_to_customer_failed = 2131823852;

    public static final int some_new_ver_downloading = 2131823853;

    public static final int somebody = 2131823854;

    public static final int someone_burn = 2131823855;

    public static final int someone_destroy = 2131823856;

    public static final int someone_read = 2131823857;

    public static final int sorry_device_cannot_support = 2131823858;

    public static final int sort_by_size = 2131823859;

    public static final int sort_by_time = 2131823860;

    public static final int speak_after_long_press = 2131823861;

    public static final int speaking_too_short = 2131823862;

    public static final int specail_attention = 2131823863;

    public static final int splitflag = 2131823864;

    public static final int square = 2131823865;

    public static final int squareInv = 2131823866;

    public static final int src_file_loss_hint = 2131823867;

    public static final int ssl_handshake_failed = 2131823868;

    public static final int stamp = 2131823869;

    public static final int stamp_file_not_exits = 2131823870;

    public static final int standard = 2131823871;

    public static final int start_download_file_x = 2131823872;

    public static final int start_right_now = 2131823873;

    public static final int state_area = 2131823874;

    public static final int status_bar_notification_info_overflow = 2131823875;

    public static final int stick_bot = 2131823876;

    public static final int stick_channel = 2131823877;

    public static final int stop = 2131823878;

    public static final int stop_ai = 2131823879;

    public static final int storage_permission_required = 2131823880;

    public static final int str_left_bracket_number_right_bracket = 2131823881;

    public static final int str_user_policy = 2131823882;

    public static final int str_user_policy_and = 2131823883;

    public static final int str_user_privacy = 2131823884;

    public static final int str_user_privacy_policy = 2131823885;

    public static final int str_user_privacy_policy_login = 2131823886;

    public static final int str_user_privacy_policy_login_new = 2131823887;

    public static final int string_address_confirm = 2131823888;

    public static final int stroke_colon = 2131823889;

    public static final int submit = 2131823890;

    public static final int submit_approval = 2131823891;

    public static final int submit_failed = 2131823892;

    public static final int submit_review = 2131823893;

    public static final int submit_success = 2131823894;

    public static final int subscribe_video_hint = 2131823895;

    public static final int substract = 2131823896;

    public static final int success = 2131823897;

    public static final int summary_collapsed_preference_list = 2131823898;

    public static final int sun = 2131823899;

    public static final int switch_account = 2131823900;

    public static final int switch_account_to_login = 2131823901;

    public static final int switch_security_mode_after_no_office = 2131823902;

    public static final int switch_set_push = 2131823903;

    public static final int switch_to_atten_msg = 2131823904;

    public static final int switch_window = 2131823905;

    public static final int sync_account_data = 2131823906;

    public static final int sync_account_data_reminder = 2131823907;

    public static final int sys_setting = 2131823908;

    public static final int sys_tip = 2131823909;

    public static final int system_hint_1 = 2131823910;

    public static final int system_hint_2 = 2131823911;

    public static final int system_hint_3 = 2131823912;

    public static final int system_reply = 2131823913;

    public static final int tab_had_download = 2131823914;

    public static final int tab_is_download = 2131823915;

    public static final int tangent = 2131823916;

    public static final int tangentInv = 2131823917;

    public static final int target_user = 2131823918;

    public static final int telephone = 2131823919;

    public static final int telephone_receiver_mode = 2131823920;

    public static final int temp_file_saving_disabled = 2131823921;

    public static final int text_not_found = 2131823922;

    public static final int text_over_flow = 2131823923;

    public static final int text_save_title = 2131823924;

    public static final int text_slide_menu_my = 2131823925;

    public static final int text_verify_error_code = 2131823926;

    public static final int the = 2131823927;

    public static final int the_account_was_logout = 2131823928;

    public static final int theme_amoled = 2131823929;

    public static final int theme_dark = 2131823930;

    public static final int theme_light = 2131823931;

    public static final int theme_material_you = 2131823932;

    public static final int theme_system = 2131823933;

    public static final int there_is = 2131823934;

    public static final int this_group_has_been_muted = 2131823935;

    public static final int this_is_should_burn_msg = 2131823936;

    public static final int this_is_should_encrypt_msg = 2131823937;

    public static final int three = 2131823938;

    public static final int thu = 2131823939;

    public static final int time_remain_x_second = 2131823940;

    public static final int time_select_time_set_x = 2131823941;

    public static final int time_too_short = 2131823942;

    public static final int tips_clear_1 = 2131823943;

    public static final int tips_clear_2 = 2131823944;

    public static final int tips_clear_3 = 2131823945;

    public static final int tips_content = 2131823946;

    public static final int tips_fcm_one = 2131823947;

    public static final int tips_fcm_title = 2131823948;

    public static final int tips_fcm_two = 2131823949;

    public static final int tips_for_auto = 2131823950;

    public static final int tips_for_fcm = 2131823951;

    public static final int tips_for_googlepush = 2131823952;

    public static final int tips_for_off_duty = 2131823953;

    public static final int tips_group_speak_limite = 2131823954;

    public static final int tips_msg = 2131823955;

    public static final int tips_title = 2131823956;

    public static final int title_approval_notice = 2131823957;

    public static final int title_bds = 2131823958;

    public static final int title_email = 2131823959;

    public static final int title_select_communication_mode = 2131823960;

    public static final int title_select_time = 2131823961;

    public static final int title_thuraya = 2131823962;

    public static final int title_wechat_nick = 2131823963;

    public static final int title_whatsapp = 2131823964;

    public static final int tmp_conf = 2131823965;

    public static final int to_download = 2131823966;

    public static final int to_rate = 2131823967;

    public static final int to_rate_bad = 2131823968;

    public static final int to_rate_cancel = 2131823969;

    public static final int to_rate_good = 2131823970;

    public static final int to_rate_tips = 2131823971;

    public static final int toast_et_email = 2131823972;

    public static final int toast_et_limit = 2131823973;

    public static final int toast_min_money = 2131823974;

    public static final int toast_red_packet_number_limit = 2131823975;

    public static final int toast_red_packet_title_limit = 2131823976;

    public static final int today = 2131823977;

    public static final int tool_email = 2131823978;

    public static final int tool_sms_msg = 2131823979;

    public static final int tool_wechat = 2131823980;

    public static final int topic_export_format = 2131823981;

    public static final int topic_export_sender_time = 2131823982;

    public static final int topic_export_time_foramt = 2131823983;

    public static final int tos = 2131823984;

    public static final int tos_prefix = 2131823985;

    public static final int total_capacity_x_used_x = 2131823986;

    public static final int total_x_all_open = 2131823987;

    public static final int total_x_groups = 2131823988;

    public static final int total_x_not_all_open = 2131823989;

    public static final int transForm_dialog_hint_content1 = 2131823990;

    public static final int transForm_dialog_hint_content2 = 2131823991;

    public static final int transForm_dialog_hint_title = 2131823992;

    public static final int transfer = 2131823993;

    public static final int transfer_group_owner = 2131823994;

    public static final int transfer_success = 2131823995;

    public static final int transfer_target_too_much = 2131823996;

    public static final int transfering_group_owner = 2131823997;

    public static final int transform_download = 2131823998;

    public static final int transform_failed = 2131823999;

    public static final int transition_four_bottom = 2131824000;

    public static final int transition_four_top = 2131824001;

    public static final int transition_hint = 2131824002;

    public static final int transition_one_bottom = 2131824003;

    public static final int transition_one_top = 2131824004;

    public static final int transition_three_bottom = 2131824005;

    public static final int transition_three_top = 2131824006;

    public static final int transition_two_bottom = 2131824007;

    public static final int transition_two_top = 2131824008;

    public static final int transmit = 2131824009;

    public static final int transmit_feedback = 2131824010;

    public static final int transmit_include_audio_msg = 2131824011;

    public static final int transmit_include_not_supported_msg = 2131824012;

    public static final int tue = 2131824013;

    public static final int turn_over_approval = 2131824014;

    public static final int tv_approval_expedite = 2131824015;

    public static final int tv_approval_undo = 2131824016;

    public static final int tv_buy_enterprise = 2131824017;

    public static final int tv_click_here = 2131824018;

    public static final int tv_dlp_send = 2131824019;

    public static final int tv_dlp_setting = 2131824020;

    public static final int tv_feedback = 2131824021;

    public static final int tv_found_ptn = 2131824022;

    public static final int tv_notification_list_empty_hint = 2131824023;

    public static final int tv_trial_server = 2131824024;

    public static final int tv_validation_messages = 2131824025;

    public static final int twice_password_is_different = 2131824026;

    public static final int two = 2131824027;

    public static final int type_colon = 2131824028;

    public static final int ucrop_crop = 2131824029;

    public static final int ucrop_error_input_data_is_absent = 2131824030;

    public static final int ucrop_label_edit_photo = 2131824031;

    public static final int ucrop_label_original = 2131824032;

    public static final int ucrop_menu_crop = 2131824033;

    public static final int ucrop_mutate_exception_hint = 2131824034;

    public static final int ucrop_rotate = 2131824035;

    public static final int ucrop_scale = 2131824036;

    public static final int un_customer_service_sendfile = 2131824037;

    public static final int un_support_unstable = 2131824038;

    public static final int unban_time = 2131824039;

    public static final int unbind_btn = 2131824040;

    public static final int unbind_phonenumber_tips_back = 2131824041;

    public static final int unbind_security_phone = 2131824042;

    public static final int unbinding_passcode_fail = 2131824043;

    public static final int unburn_more = 2131824044;

    public static final int unburn_preson_counts = 2131824045;

    public static final int unchoose = 2131824046;

    public static final int under_approval = 2131824047;

    public static final int undestroy_person_counts = 2131824048;

    public static final int undownload = 2131824049;

    public static final int unfollow = 2131824050;

    public static final int unfollow_bot_success = 2131824051;

    public static final int unfollow_channel_success = 2131824052;

    public static final int unfollowing = 2131824053;

    public static final int unknow_err_transfer_failed = 2131824054;

    public static final int unknow_error = 2131824055;

    public static final int unknow_error_asim_will_exit = 2131824056;

    public static final int unknow_error_open_failed = 2131824057;

    public static final int unknown_msg_hint = 2131824058;

    public static final int unknown_msg_type = 2131824059;

    public static final int unknown_size = 2131824060;

    public static final int unknown_source = 2131824061;

    public static final int unkown_error = 2131824062;

    public static final int unkown_excp = 2131824063;

    public static final int unread_more = 2131824064;

    public static final int unread_preson_counts = 2131824065;

    public static final int unrecoverable_error = 2131824066;

    public static final int unreview_total_count_x = 2131824067;

    public static final int unreview_x_x = 2131824068;

    public static final int unset = 2131824069;

    public static final int unset_nickname_remark = 2131824070;

    public static final int unstable_chat = 2131824071;

    public static final int unstablechatcall_state_connecting = 2131824072;

    public static final int unstablechatcall_state_disconnected = 2131824073;

    public static final int unstablechatcall_state_incall = 2131824074;

    public static final int unstablechatcall_state_incoming = 2131824075;

    public static final int unstablechatcall_state_incoming1 = 2131824076;

    public static final int unstablechatcall_state_null = 2131824077;

    public static final int unstablechatcall_state_refuse = 2131824078;

    public static final int unstablechatcall_state_unstablechatcalling = 2131824079;

    public static final int unstablechatcall_state_unstablechatcalling1 = 2131824080;

    public static final int unstablechatcall_state_wait_for_accept = 2131824081;

    public static final int unstablechatcall_state_wait_for_accept1 = 2131824082;

    public static final int unsupport_burn_msg = 2131824083;

    public static final int unsupport_send_card_to_akey_assistant = 2131824084;

    public static final int unsupported_feature = 2131824085;

    public static final int unsupported_menu_type = 2131824086;

    public static final int unsupportsendfile_group = 2131824087;

    public static final int unvote_detail = 2131824088;

    public static final int unvote_total_count_x = 2131824089;

    public static final int unvote_x_x = 2131824090;

    public static final int up_log_failed = 2131824091;

    public static final int up_log_success = 2131824092;

    public static final int up_log_to_qiniu = 2131824093;

    public static final int update_avatar_fail = 2131824094;

    public static final int update_blackboard = 2131824095;

    public static final int update_blackboard_fromat = 2131824096;

    public static final int update_user_me_fail = 2131824097;

    public static final int updateing_group = 2131824098;

    public static final int updateing_group_description = 2131824099;

    public static final int updating_ca = 2131824100;

    public static final int updating_org_info = 2131824101;

    public static final int upload_bug = 2131824102;

    public static final int upload_complete = 2131824103;

    public static final int upload_failed = 2131824104;

    public static final int upload_finish_wait_send = 2131824105;

    public static final int upload_id_material = 2131824106;

    public static final int upload_log_auto = 2131824107;

    public static final int uploading = 2131824108;

    public static final int uploading_avatar_pls_wait = 2131824109;

    public static final int uri_for_sms = 2131824110;

    public static final int use_new_sdcard = 2131824111;

    public static final int use_other_type = 2131824112;

    public static final int user_card = 2131824113;

    public static final int user_characteristic = 2131824114;

    public static final int user_do_not_register = 2131824115;

    public static final int user_group = 2131824116;

    public static final int user_info_address = 2131824117;

    public static final int user_info_asimid = 2131824118;

    public static final int user_info_bds_id = 2131824119;

    public static final int user_info_card_share = 2131824120;

    public static final int user_info_department = 2131824121;

    public static final int user_info_email_address = 2131824122;

    public static final int user_info_group_akey_id = 2131824123;

    public static final int user_info_group_owner = 2131824124;

    public static final int user_info_label = 2131824125;

    public static final int user_info_remark = 2131824126;

    public static final int user_info_telephone = 2131824127;

    public static final int user_info_thuraya = 2131824128;

    public static final int user_info_wechat = 2131824129;

    public static final int user_info_whatsapp_id = 2131824130;

    public static final int user_notify = 2131824131;

    public static final int user_phone_same_with_security_phone = 2131824132;

    public static final int user_total = 2131824133;

    public static final int username_different_del = 2131824134;

    public static final int username_different_edit = 2131824135;

    public static final int users_info = 2131824136;

    public static final int v7_preference_off = 2131824137;

    public static final int v7_preference_on = 2131824138;

    public static final int validation_password_tips = 2131824139;

    public static final int value_copied = 2131824140;

    public static final int varified_passcode_fail_failedconnection = 2131824141;

    public static final int varified_verf_code_fail = 2131824142;

    public static final int verification_code = 2131824143;

    public static final int verification_code_err_1 = 2131824144;

    public static final int verification_code_hint = 2131824145;

    public static final int verification_code_no_network = 2131824146;

    public static final int verification_code_no_ok = 2131824147;

    public static final int verify_1 = 2131824148;

    public static final int verify_2 = 2131824149;

    public static final int verify_3 = 2131824150;

    public static final int verify_code = 2131824151;

    public static final int verifying = 2131824152;

    public static final int verifying_password = 2131824153;

    public static final int version_update = 2131824154;

    public static final int version_update_btn_hint_1 = 2131824155;

    public static final int version_update_btn_hint_2 = 2131824156;

    public static final int version_update_btn_hint_3 = 2131824157;

    public static final int version_update_btn_hint_4 = 2131824158;

    public static final int version_update_cancel_hint = 2131824159;

    public static final int version_update_client_error = 2131824160;

    public static final int version_update_description_1 = 2131824161;

    public static final int version_update_description_2 = 2131824162;

    public static final int version_update_downloading_hint = 2131824163;

    public static final int version_update_get_role_error = 2131824164;

    public static final int version_update_package_size_hint = 2131824165;

    public static final int version_update_server_error = 2131824166;

    public static final int version_update_time_hint = 2131824167;

    public static final int version_update_title = 2131824168;

    public static final int version_update_version_hint = 2131824169;

    public static final int veryficate_info = 2131824170;

    public static final int video_call = 2131824171;

    public static final int video_call_brit = 2131824172;

    public static final int video_call_not_accept = 2131824173;

    public static final int video_call_not_response = 2131824174;

    public static final int video_conf = 2131824175;

    public static final int video_conf_launcher = 2131824176;

    public static final int video_conf_people_count_limit_hint = 2131824177;

    public static final int video_conf_sub = 2131824178;

    public static final int video_had_destoried = 2131824179;

    public static final int video_has_saved_as = 2131824180;

    public static final int video_member_manage = 2131824181;

    public static final int video_msg_x = 2131824182;

    public static final int video_preview = 2131824183;

    public static final int video_save_success = 2131824184;

    public static final int video_time_format = 2131824185;

    public static final int video_undownload = 2131824186;

    public static final int view_all = 2131824187;

    public static final int view_more = 2131824188;

    public static final int vip_capacity_limit_hint = 2131824189;

    public static final int virtual_number_hint = 2131824190;

    public static final int voice_call = 2131824191;

    public static final int void_cancle = 2131824192;

    public static final int voip_camera = 2131824193;

    public static final int voip_cancel_mute = 2131824194;

    public static final int voip_colapso = 2131824195;

    public static final int voip_conf_gone = 2131824196;

    public static final int voip_handsfree = 2131824197;

    public static final int voip_hungup = 2131824198;

    public static final int voip_invite_member = 2131824199;

    public static final int voip_invite_notify_mute = 2131824200;

    public static final int voip_invite_notify_single = 2131824201;

    public static final int voip_mute = 2131824202;

    public static final int voip_state_busyhere = 2131824203;

    public static final int voip_state_decline = 2131824204;

    public static final int voip_state_forbidden = 2131824205;

    public static final int voip_state_internal_server_error = 2131824206;

    public static final int voip_state_not_found = 2131824207;

    public static final int voip_state_ringing = 2131824208;

    public static final int voip_state_trying = 2131824209;

    public static final int vote = 2131824210;

    public static final int vote_add = 2131824211;

    public static final int vote_deleting = 2131824212;

    public static final int vote_detail = 2131824213;

    public static final int vote_feedback_hint_all = 2131824214;

    public static final int vote_feedback_hint_manager = 2131824215;

    public static final int vote_feedback_hint_only_launcher = 2131824216;

    public static final int vote_feedback_input_hint = 2131824217;

    public static final int vote_info_error = 2131824218;

    public static final int vote_len_overflow_hint = 2131824219;

    public static final int vote_not_allow_tips = 2131824220;

    public static final int vote_op_add_too_much_x = 2131824221;

    public static final int vote_op_changed = 2131824222;

    public static final int vote_op_count_limit_hint = 2131824223;

    public static final int vote_op_str_x = 2131824224;

    public static final int vote_op_too_much_x = 2131824225;

    public static final int vote_op_x = 2131824226;

    public static final int vote_option = 2131824227;

    public static final int vote_option_empty_hint = 2131824228;

    public static final int vote_option_repeat_hint = 2131824229;

    public static final int vote_publish_failed = 2131824230;

    public static final int vote_publish_success = 2131824231;

    public static final int vote_publishing = 2131824232;

    public static final int vote_right_now = 2131824233;

    public static final int vote_share_to = 2131824234;

    public static final int vote_sub_empty_hint = 2131824235;

    public static final int vote_sub_input_hint = 2131824236;

    public static final int vote_sub_size_limit_hint = 2131824237;

    public static final int vote_success = 2131824238;

    public static final int vote_this_x_x = 2131824239;

    public static final int vote_total_count_x = 2131824240;

    public static final int vote_total_x = 2131824241;

    public static final int vote_type = 2131824242;

    public static final int vote_type_multi_no_limit = 2131824243;

    public static final int vote_type_multi_x = 2131824244;

    public static final int vote_type_single = 2131824245;

    public static final int vote_visible_all = 2131824246;

    public static final int vote_visible_manager = 2131824247;

    public static final int vote_visible_only_myself = 2131824248;

    public static final int voter_detail = 2131824249;

    public static final int wait_binding = 2131824250;

    public static final int wait_unbinding = 2131824251;

    public static final int wait_verification = 2131824252;

    public static final int wait_x_start_send = 2131824253;

    public static final int waiting = 2131824254;

    public static final int waiting_answer = 2131824255;

    public static final int waiting_close_passcode = 2131824256;

    public static final int waiting_close_secmode = 2131824257;

    public static final int waiting_download = 2131824258;

    public static final int waiting_for_accept = 2131824259;

    public static final int waiting_open_passcode = 2131824260;

    public static final int waiting_open_secmode = 2131824261;

    public static final int waiting_pls = 2131824262;

    public static final int waiting_upload = 2131824263;

    public static final int waiting_verify_passcode = 2131824264;

    public static final int warning = 2131824265;

    public static final int water_pen = 2131824266;

    public static final int way_to_add_me = 2131824267;

    public static final int web_open_service_warning = 2131824268;

    public static final int wechat_str = 2131824269;

    public static final int wed = 2131824270;

    public static final int weixin = 2131824271;

    public static final int wheel_im = 2131824272;

    public static final int whether_delete_desktop_session = 2131824273;

    public static final int whether_or_not_delete_selected_file = 2131824274;

    public static final int whether_to_abandon_the_review = 2131824275;

    public static final int whether_to_abandon_the_vote = 2131824276;

    public static final int whether_to_send_record = 2131824277;

    public static final int window_subscribe = 2131824278;

    public static final int with = 2131824279;

    public static final int withdraw_alart_content = 2131824280;

    public static final int withdraw_and_edit = 2131824281;

    public static final int workflow_list_accepted = 2131824282;

    public static final int workflow_list_reject = 2131824283;

    public static final int workflow_list_title = 2131824284;

    public static final int workflow_list_wait_for_approval = 2131824285;

    public static final int workflow_list_wait_my_approval = 2131824286;

    public static final int workflow_list_withdraw = 2131824287;

    public static final int working_certify = 2131824288;

    public static final int workspace = 2131824289;

    public static final int write_name = 2131824290;

    public static final int write_password = 2131824291;

    public static final int write_phone_no = 2131824292;

    public static final int write_sms_code = 2131824293;

    public static final int write_sms_code_new = 2131824294;

    public static final int write_your_enterprise = 2131824295;

    public static final int x_agree_x_join_group = 2131824296;

    public static final int x_as_your_friend = 2131824297;

    public static final int x_at_ref_you = 2131824298;

    public static final int x_at_you = 2131824299;

    public static final int x_call_log = 2131824300;

    public static final int x_caller = 2131824301;

    public static final int x_change_screenshot_publish_state = 2131824302;

    public static final int x_contact_wait_for_add = 2131824303;

    public static final int x_counts = 2131824304;

    public static final int x_enjoin_group = 2131824305;

    public static final int x_enter_conf = 2131824306;

    public static final int x_exclude_group_member = 2131824307;

    public static final int x_exit_conf = 2131824308;

    public static final int x_hope_to_be_your_friend = 2131824309;

    public static final int x_inlcude_x = 2131824310;

    public static final int x_invite_you_into_group = 2131824311;

    public static final int x_join_group = 2131824312;

    public static final int x_member = 2131824313;

    public static final int x_msg = 2131824314;

    public static final int x_must_bigger_than_x = 2131824315;

    public static final int x_must_bigger_than_x2 = 2131824316;

    public static final int x_new_message = 2131824317;

    public static final int x_new_unstablemessage = 2131824318;

    public static final int x_p = 2131824319;

    public static final int x_project_mode_x = 2131824320;

    public static final int x_quit_group = 2131824321;

    public static final int x_quit_group_by_system = 2131824322;

    public static final int x_recipient = 2131824323;

    public static final int x_relate_chat_record = 2131824324;

    public static final int x_removed_group = 2131824325;

    public static final int x_result = 2131824326;

    public static final int x_s_resend = 2131824327;

    public static final int x_score = 2131824328;

    public static final int x_seconds_send_again = 2131824329;

    public static final int x_seconds_send_again_resetpassed = 2131824330;

    public static final int x_selected = 2131824331;

    public static final int x_slash_x = 2131824332;

    public static final int x_special_attention = 2131824333;

    public static final int x_switch_off = 2131824334;

    public static final int x_switch_on = 2131824335;

    public static final int x_ticket = 2131824336;

    public static final int x_ticket_x = 2131824337;

    public static final int x_transfer_group_to_x = 2131824338;

    public static final int x_voip_audio_ctrl_hint = 2131824339;

    public static final int x_voip_audio_resume_ctrl_hint = 2131824340;

    public static final int x_voip_conf_stop_hint = 2131824341;

    public static final int x_voip_kick_hint = 2131824342;

    public static final int x_voip_video_ctrl_hint = 2131824343;

    public static final int x_voip_video_resume_ctrl_hint = 2131824344;

    public static final int x_yuan = 2131824345;

    public static final int xinlang = 2131824346;

    public static final int xmpp_certificate_verify_failed = 2131824347;

    public static final int xmpp_disconnect_retry_hint = 2131824348;

    public static final int xx_agree_join_group = 2131824349;

    public static final int xx_agree_your_join_request = 2131824350;

    public static final int xx_over_max_count = 2131824351;

    public static final int xx_reject_join_group = 2131824352;

    public static final int xx_reject_your_join_request = 2131824353;

    public static final int xx_req_join_group = 2131824354;

    public static final int xx_should_not_be_empty = 2131824355;

    public static final int yes = 2131824356;

    public static final int ylt_account_balance = 2131824357;

    public static final int ylt_account_pwd = 2131824358;

    public static final int ylt_confirm_transform_pwd = 2131824359;

    public static final int ylt_current_mode_identical = 2131824360;

    public static final int ylt_current_mode_random = 2131824361;

    public static final int ylt_hint_input_account_pwd = 2131824362;

    public static final int ylt_identical_red_packet = 2131824363;

    public static final int ylt_input_transform_pwd = 2131824364;

    public static final int ylt_insufficient_account_balance = 2131824365;

    public static final int ylt_open_red_packet_from_send = 2131824366;

    public static final int ylt_pay = 2131824367;

    public static final int ylt_random_red_packet = 2131824368;

    public static final int ylt_red_package = 2131824369;

    public static final int ylt_red_packet_expired = 2131824370;

    public static final int ylt_red_packet_group_number = 2131824371;

    public static final int ylt_red_packet_group_sum = 2131824372;

    public static final int ylt_red_packet_group_time = 2131824373;

    public static final int ylt_red_packet_not_open = 2131824374;

    public static final int ylt_red_packet_number = 2131824375;

    public static final int ylt_red_packet_of_somebody = 2131824376;

    public static final int ylt_red_packet_of_somebody_mode = 2131824377;

    public static final int ylt_red_packet_opened = 2131824378;

    public static final int ylt_red_packet_over = 2131824379;

    public static final int ylt_red_packet_records = 2131824380;

    public static final int ylt_red_packet_theme = 2131824381;

    public static final int ylt_set_transform_pwd_success = 2131824382;

    public static final int ylt_setting_pwd = 2131824383;

    public static final int ylt_some_open_red_packet_from_some = 2131824384;

    public static final int ylt_some_opened_your_red_packet = 2131824385;

    public static final int ylt_sum = 2131824386;

    public static final int ylt_time_hours = 2131824387;

    public static final int ylt_time_minutes = 2131824388;

    public static final int ylt_time_seconds = 2131824389;

    public static final int ylt_view_my_fortune = 2131824390;

    public static final int ylt_you_open_red_packet_from = 2131824391;

    public static final int you = 2131824392;

    public static final int you_agreed_this_invite = 2131824393;

    public static final int you_allow_x = 2131824394;

    public static final int you_be_canceled_friend_relationship = 2131824395;

    public static final int you_cancel_friend_relationship = 2131824396;

    public static final int you_create_group = 2131824397;

    public static final int you_had_add_x = 2131824398;

    public static final int you_had_ban = 2131824399;

    public static final int you_had_join_group = 2131824400;

    public static final int you_have_accepted_the_request = 2131824401;

    public static final int you_have_been_muted = 2131824402;

    public static final int you_have_rejected_the_request = 2131824403;

    public static final int you_may_want_send = 2131824404;

    public static final int you_not_in_group = 2131824405;

    public static final int you_recv_a_call = 2131824406;

    public static final int you_recv_a_card_msg = 2131824407;

    public static final int you_recv_a_review_msg = 2131824408;

    public static final int you_recv_a_screenshot_burn = 2131824409;

    public static final int you_recv_a_screenshot_group = 2131824410;

    public static final int you_recv_a_screenshot_single = 2131824411;

    public static final int you_recv_a_screenshot_unstable = 2131824412;

    public static final int you_recv_a_video_call = 2131824413;

    public static final int you_recv_a_vote_msg = 2131824414;

    public static final int you_send_a_burn = 2131824415;

    public static final int you_send_a_call = 2131824416;

    public static final int you_send_a_file = 2131824417;

    public static final int you_send_a_picture = 2131824418;

    public static final int you_send_a_screenshot = 2131824419;

    public static final int you_send_a_video = 2131824420;

    public static final int you_send_a_video_call = 2131824421;

    public static final int you_send_a_voice = 2131824422;

    public static final int you_snd_a_card_msg = 2131824423;

    public static final int you_snd_a_review_msg = 2131824424;

    public static final int you_snd_a_vote_msg = 2131824425;

    public static final int your_account_is_logged_in_other_device = 2131824426;

    public static final int your_card_do_not_need_watch = 2131824427;

    public static final int your_request_has_been_accepted = 2131824428;

    public static final int your_request_has_been_rejected = 2131824429;

    public static final int your_verifycode = 2131824430;

    public static final int yu = 2131824431;

    public static final int yyyy_mm_dd = 2131824432;

    public static final int yyyy_mm_dd_c = 2131824433;

    public static final int yyyy_mm_dd_hh_mm = 2131824434;

    public static final int yyyy_mm_dd_hh_mm2 = 2131824435;

    public static final int zero = 2131824436;

    public static final int zm_log = 2131824437;

    public static final int zm_new_report = 2131824438;
}
