package app.res;

// Integer string resource identifiers for complaint, error, group message and language name entries.
public final class StringIds {
    /**
     * Values follow declaration order and go up by one for each declaration, including those
     * written without a value. For example, lng_complain_info_ee is 0x7f1105bf and
     * lng_complain_info_photo is 0x7f1105c1, so the sequence leaves 0x7f1105c0 for
     * lng_complain_info_main. Adding, removing or moving any line shifts every value below it.
     */
    public static final int lng_complain_info_add_time                                        =   0x7f1105be;
    public static final int lng_complain_info_ee                                              =   0x7f1105bf;
    public static final int lng_complain_info_main;
    public static final int lng_complain_info_photo                                           =   0x7f1105c1;
    public static final int lng_complain_info_text                                            =   0x7f1105c2;
    public static final int lng_complain_info_time                                            =   0x7f1105c3;
    public static final int lng_complain_info_type                                            =   0x7f1105c4;
    public static final int lng_complain_item;
    public static final int lng_complain_item_add_complain;
    public static final int lng_complain_item_add_new                                         =   0x7f1105c7;
    public static final int lng_complain_item_already_withdraw;
    public static final int lng_complain_item_show_detail;
    public static final int lng_complain_item_title;
    public static final int lng_complain_item_type;
    public static final int lng_complain_item_withdraw;
    public static final int lng_complain_withdraw_confirm                                     =   0x7f1105cd;
    public static final int lng_complain_withdraw_result                                      =   0x7f1105ce;
    public static final int lng_customer_nick;
    public static final int lng_desktop_openanother                                           =   0x7f1105d0;
    public static final int lng_download_desktop                                              =   0x7f1105d1;
    public static final int lng_email_invalid;
    /**
     * Names are sorted character by character, not by the number in the suffix. So
     * lng_error_10000001 comes before lng_error_1000001, and lng_error_2 comes after lng_error_19.
     * A new entry must go in that same order, because its value is given by its position.
     */
    public static final int lng_error_1;
    public static final int lng_error_10000001;
    public static final int lng_error_10000002;
    public static final int lng_error_10000003;
    /**
     * The number in a name is not the constant's value: lng_error_1000001 holds 0x7f1105d7.
     * Forty-two declarations later, lng_error_1065400 holds 0x7f110601 (0x5d7 + 0x2a). If the
     * count of lines between two assigned values does not match the difference, a line was added
     * or dropped.
     */
    public static final int lng_error_1000001                                                 =   0x7f1105d7;
    public static final int lng_error_10001;
    public static final int lng_error_10002;
    public static final int lng_error_100025;
    public static final int lng_error_100026;
    public static final int lng_error_100027;
    public static final int lng_error_100028;
    public static final int lng_error_10003;
    public static final int lng_error_10004;
    public static final int lng_error_10005;
    public static final int lng_error_10006;
    /**
     * The suffixes skip codes that have no entry here, such as 10007, 10009 and 10010. The values
     * do not skip: the next declaration always takes the next number.
     */
    public static final int lng_error_10008;
    public static final int lng_error_100100;
    public static final int lng_error_100101;
    public static final int lng_error_100102;
    public static final int lng_error_100104;
    public static final int lng_error_100105;
    public static final int lng_error_100106;
    public static final int lng_error_100107;
    public static final int lng_error_100108;
    public static final int lng_error_100109;
    public static final int lng_error_10011;
    public static final int lng_error_100110;
    public static final int lng_error_100111;
    public static final int lng_error_100112;
    public static final int lng_error_10012;
    public static final int lng_error_10013;
    public static final int lng_error_10015;
    public static final int lng_error_10016;
    public static final int lng_error_10017;
    public static final int lng_error_10018;
    public static final int lng_error_10020;
    public static final int lng_error_10021;
    public static final int lng_error_10022;
    public static final int lng_error_10023;
    public static final int lng_error_10024;
    public static final int lng_error_10103;
    public static final int lng_error_10104;
    public static final int lng_error_10105;
    public static final int lng_error_10106;
    public static final int lng_error_10201;
    public static final int lng_error_10202;
    /**
     * lng_error_1065535 through lng_error_1065548 are fourteen consecutive declarations. Their
     * values run from 0x7f110602 to 0x7f11060f without a gap, just as their suffixes do.
     */
    public static final int lng_error_1065400                                                 =   0x7f110601;
    public static final int lng_error_1065535                                                 =   0x7f110602;
    public static final int lng_error_1065536                                                 =   0x7f110603;
    public static final int lng_error_1065537                                                 =   0x7f110604;
    public static final int lng_error_1065538                                                 =   0x7f110605;
    public static final int lng_error_1065539                                                 =   0x7f110606;
    public static final int lng_error_1065540                                                 =   0x7f110607;
    public static final int lng_error_1065541                                                 =   0x7f110608;
    public static final int lng_error_1065542                                                 =   0x7f110609;
    public static final int lng_error_1065543                                                 =   0x7f11060a;
    public static final int lng_error_1065544                                                 =   0x7f11060b;
    public static final int lng_error_1065545                                                 =   0x7f11060c;
    public static final int lng_error_1065546                                                 =   0x7f11060d;
    public static final int lng_error_1065547                                                 =   0x7f11060e;
    public static final int lng_error_1065548                                                 =   0x7f11060f;
    public static final int lng_error_12;
    public static final int lng_error_131072;
    public static final int lng_error_16;
    public static final int lng_error_17;
    public static final int lng_error_18;
    public static final int lng_error_19;
    public static final int lng_error_2;
    public static final int lng_error_20;
    public static final int lng_error_200000;
    /**
     * There is no lng_error_200000002 or lng_error_200000009, yet the values stay consecutive.
     * lng_error_200000001 is 0x7f110619, lng_error_200000003 is 0x7f11061a, and
     * lng_error_200000010 is 0x7f110620.
     */
    public static final int lng_error_200000001                                               =   0x7f110619;
    public static final int lng_error_200000003                                               =   0x7f11061a;
    public static final int lng_error_200000004                                               =   0x7f11061b;
    public static final int lng_error_200000005                                               =   0x7f11061c;
    public static final int lng_error_200000006                                               =   0x7f11061d;
    public static final int lng_error_200000007                                               =   0x7f11061e;
    public static final int lng_error_200000008                                               =   0x7f11061f;
    public static final int lng_error_200000010                                               =   0x7f110620;
    public static final int lng_error_200000076                                               =   0x7f110621;
    public static final int lng_error_200000115                                               =   0x7f110622;
    public static final int lng_error_200100;
    public static final int lng_error_200101;
    public static final int lng_error_200102;
    /**
     * lng_error_201000115 is 0x7f110626, three declarations after lng_error_200000115 at
     * 0x7f110622. The three lng_error_2001xx names in between take 0x7f110623 to 0x7f110625.
     */
    public static final int lng_error_201000115                                               =   0x7f110626;
    public static final int lng_error_20101;
    public static final int lng_error_20102;
    public static final int lng_error_20103;
    public static final int lng_error_20104;
    public static final int lng_error_20105;
    public static final int lng_error_20106;
    public static final int lng_error_20107;
    public static final int lng_error_20108;
    public static final int lng_error_20109;
    public static final int lng_error_20110;
    public static final int lng_error_20111;
    public static final int lng_error_20112;
    public static final int lng_error_20113;
    public static final int lng_error_20201;
    public static final int lng_error_20202;
    public static final int lng_error_20203;
    public static final int lng_error_20300;
    public static final int lng_error_20301;
    public static final int lng_error_20302;
    public static final int lng_error_20303;
    public static final int lng_error_20401;
    public static final int lng_error_20402;
    public static final int lng_error_20403;
    public static final int lng_error_20404;
    public static final int lng_error_20405;
    public static final int lng_error_20406;
    public static final int lng_error_20408;
    public static final int lng_error_20500;
    public static final int lng_error_20501;
    public static final int lng_error_20502;
    public static final int lng_error_20503;
    public static final int lng_error_20504;
    public static final int lng_error_20505;
    public static final int lng_error_20506;
    public static final int lng_error_20507;
    public static final int lng_error_20508;
    public static final int lng_error_21;
    public static final int lng_error_22;
    public static final int lng_error_23;
    public static final int lng_error_24;
    public static final int lng_error_28;
    public static final int lng_error_3;
    public static final int lng_error_30;
    public static final int lng_error_300000001;
    public static final int lng_error_300000002;
    public static final int lng_error_300000003;
    public static final int lng_error_300000004;
    public static final int lng_error_300000005;
    public static final int lng_error_300000006;
    public static final int lng_error_300000007;
    /**
     * lng_error_300000008 is 0x7f110659. Counting back by one per line puts lng_error_300000001 at
     * 0x7f110652.
     */
    public static final int lng_error_300000008                                               =   0x7f110659;
    public static final int lng_error_300000010                                               =   0x7f11065a;
    public static final int lng_error_300000115                                               =   0x7f11065b;
    public static final int lng_error_300001001                                               =   0x7f11065c;
    public static final int lng_error_300001002                                               =   0x7f11065d;
    public static final int lng_error_300001003                                               =   0x7f11065e;
    public static final int lng_error_300001004                                               =   0x7f11065f;
    public static final int lng_error_300001005                                               =   0x7f110660;
    public static final int lng_error_30001;
    public static final int lng_error_30002;
    public static final int lng_error_30003;
    public static final int lng_error_30004;
    public static final int lng_error_30005;
    public static final int lng_error_30006;
    public static final int lng_error_30007;
    public static final int lng_error_30008;
    public static final int lng_error_30009;
    public static final int lng_error_30010;
    public static final int lng_error_30011;
    public static final int lng_error_30012;
    public static final int lng_error_30013;
    public static final int lng_error_30014;
    public static final int lng_error_30015;
    public static final int lng_error_301000001;
    public static final int lng_error_301000002;
    public static final int lng_error_301000003;
    public static final int lng_error_301000004;
    public static final int lng_error_301000005;
    public static final int lng_error_301000006;
    public static final int lng_error_301000007;
    public static final int lng_error_301000008;
    public static final int lng_error_301000009;
    public static final int lng_error_301000010;
    public static final int lng_error_301000011;
    public static final int lng_error_301000012;
    public static final int lng_error_301000013;
    public static final int lng_error_301000014;
    public static final int lng_error_301000015;
    public static final int lng_error_301000016;
    public static final int lng_error_301000017;
    public static final int lng_error_301000018;
    public static final int lng_error_301000019;
    public static final int lng_error_301000020;
    public static final int lng_error_301000021;
    public static final int lng_error_301000022;
    public static final int lng_error_301000023;
    public static final int lng_error_301000024;
    public static final int lng_error_301000025;
    public static final int lng_error_301000026;
    public static final int lng_error_301000027;
    public static final int lng_error_301000028;
    public static final int lng_error_301000029;
    public static final int lng_error_301000030;
    public static final int lng_error_301000031;
    public static final int lng_error_301000032;
    public static final int lng_error_301000033;
    public static final int lng_error_301000034;
    public static final int lng_error_301000035;
    public static final int lng_error_302000001;
    public static final int lng_error_302000002;
    public static final int lng_error_302000003;
    public static final int lng_error_302000004;
    public static final int lng_error_302000005;
    public static final int lng_error_302000006;
    public static final int lng_error_302000007;
    public static final int lng_error_302000008;
    public static final int lng_error_302000009;
    public static final int lng_error_302000010;
    public static final int lng_error_302000011;
    public static final int lng_error_302000012;
    public static final int lng_error_302000013;
    public static final int lng_error_302000014;
    /**
     * lng_error_302000015 through lng_error_303000122 take 0x7f1106a1 to 0x7f1106af, one per line
     * in order. The jump from the 302 group to the 303 group in the suffix leaves no gap in the
     * values.
     */
    public static final int lng_error_302000015                                               =   0x7f1106a1;
    public static final int lng_error_302000016                                               =   0x7f1106a2;
    public static final int lng_error_302000017                                               =   0x7f1106a3;
    public static final int lng_error_302000018                                               =   0x7f1106a4;
    public static final int lng_error_302000019                                               =   0x7f1106a5;
    public static final int lng_error_302000020                                               =   0x7f1106a6;
    public static final int lng_error_303000010                                               =   0x7f1106a7;
    public static final int lng_error_303000115                                               =   0x7f1106a8;
    public static final int lng_error_303000116                                               =   0x7f1106a9;
    public static final int lng_error_303000117                                               =   0x7f1106aa;
    public static final int lng_error_303000118                                               =   0x7f1106ab;
    public static final int lng_error_303000119                                               =   0x7f1106ac;
    public static final int lng_error_303000120                                               =   0x7f1106ad;
    public static final int lng_error_303000121                                               =   0x7f1106ae;
    public static final int lng_error_303000122                                               =   0x7f1106af;
    public static final int lng_error_31;
    public static final int lng_error_32;
    public static final int lng_error_35;
    public static final int lng_error_36;
    public static final int lng_error_37;
    public static final int lng_error_38;
    public static final int lng_error_39;
    public static final int lng_error_4;
    public static final int lng_error_40;
    public static final int lng_error_41;
    public static final int lng_error_42;
    public static final int lng_error_43;
    public static final int lng_error_44;
    public static final int lng_error_45;
    public static final int lng_error_46;
    public static final int lng_error_48;
    public static final int lng_error_49;
    public static final int lng_error_50;
    public static final int lng_error_50004;
    public static final int lng_error_51;
    public static final int lng_error_52;
    public static final int lng_error_53;
    public static final int lng_error_54;
    public static final int lng_error_55;
    public static final int lng_error_56;
    public static final int lng_error_57;
    public static final int lng_error_58;
    public static final int lng_error_59;
    public static final int lng_error_6;
    public static final int lng_error_60;
    public static final int lng_error_60001;
    public static final int lng_error_60002;
    public static final int lng_error_60003;
    public static final int lng_error_60004;
    public static final int lng_error_60005;
    public static final int lng_error_61;
    public static final int lng_error_62;
    public static final int lng_error_63;
    public static final int lng_error_64;
    public static final int lng_error_65;
    public static final int lng_error_66;
    public static final int lng_error_67;
    public static final int lng_error_68;
    public static final int lng_error_69;
    public static final int lng_error_7;
    public static final int lng_error_70;
    public static final int lng_error_71;
    public static final int lng_error_72;
    public static final int lng_error_73;
    public static final int lng_error_74;
    public static final int lng_error_75;
    public static final int lng_error_76;
    public static final int lng_error_77;
    public static final int lng_error_78;
    public static final int lng_error_79;
    public static final int lng_error_80;
    public static final int lng_error_81;
    public static final int lng_error_82;
    public static final int lng_error_83;
    public static final int lng_error_84;
    public static final int lng_error_85;
    public static final int lng_error_86;
    public static final int lng_error_87;
    public static final int lng_error_88;
    public static final int lng_error_89;
    public static final int lng_error_9;
    /**
     * lng_error_90 is 0x7f1106f2, which is 67 declarations after lng_error_303000122 at 0x7f1106af
     * (0x6af + 0x43). Every name in between, from lng_error_31 to lng_error_9, fills those numbers
     * in the order shown.
     */
    public static final int lng_error_90                                                      =   0x7f1106f2;
    public static final int lng_error_91;
    public static final int lng_error_92;
    public static final int lng_error_93;
    public static final int lng_error_99000100;
    public static final int lng_error_99000101;
    public static final int lng_error_99000102;
    public static final int lng_error_99000103;
    public static final int lng_error_99000104;
    public static final int lng_error_99000105;
    public static final int lng_error_9901;
    public static final int lng_error_9902;
    public static final int lng_error_9903;
    public static final int lng_error_9904;
    public static final int lng_error_9905;
    public static final int lng_error_9906;
    public static final int lng_error_9907;
    public static final int lng_error_9908;
    public static final int lng_error_9909;
    public static final int lng_error_9910;
    public static final int lng_error_99100000;
    public static final int lng_error_99100001;
    public static final int lng_error_99100002;
    public static final int lng_error_99100003;
    public static final int lng_error_99100004;
    public static final int lng_error_99100005;
    public static final int lng_error_99100006;
    public static final int lng_error_99100007;
    public static final int lng_error_99100008;
    public static final int lng_error_99100009;
    public static final int lng_error_99100010;
    public static final int lng_error_99100011;
    public static final int lng_error_99100012;
    public static final int lng_error_99100013;
    public static final int lng_error_99100014;
    public static final int lng_error_99100015;
    public static final int lng_error_99100016;
    public static final int lng_error_99100017;
    public static final int lng_error_99100018;
    public static final int lng_error_99100019;
    public static final int lng_error_99100020;
    public static final int lng_error_99100021;
    public static final int lng_error_99100100;
    public static final int lng_error_99100101;
    public static final int lng_error_99100102;
    public static final int lng_error_99100200;
    public static final int lng_error_99100201;
    public static final int lng_error_99100300;
    public static final int lng_error_99100400;
    public static final int lng_error_99100401;
    public static final int lng_error_99100402;
    public static final int lng_error_99100500;
    public static final int lng_error_99100501;
    public static final int lng_error_99100502;
    public static final int lng_error_99100503;
    public static final int lng_error_99100504;
    public static final int lng_error_99100505;
    public static final int lng_error_99100506;
    public static final int lng_error_99100507;
    public static final int lng_error_99100508;
    public static final int lng_error_99100600;
    public static final int lng_error_99100601;
    public static final int lng_error_99100602;
    public static final int lng_error_99100603;
    public static final int lng_error_99100604;
    public static final int lng_error_99100605;
    public static final int lng_error_99100606;
    public static final int lng_error_99100607;
    public static final int lng_error_99100608;
    public static final int lng_error_99100609;
    public static final int lng_error_99100610;
    public static final int lng_error_99100611;
    public static final int lng_error_99100612;
    public static final int lng_error_99100613;
    public static final int lng_error_99100614;
    public static final int lng_error_99100615;
    public static final int lng_error_99100616;
    public static final int lng_error_99100617;
    public static final int lng_error_99100618;
    public static final int lng_error_99100619;
    public static final int lng_error_99100620;
    public static final int lng_error_99100621;
    public static final int lng_error_99100622;
    public static final int lng_error_99100623;
    public static final int lng_error_99100624;
    public static final int lng_error_99100625;
    public static final int lng_error_99100626;
    public static final int lng_error_99100627;
    public static final int lng_error_99100628;
    public static final int lng_error_99100629;
    public static final int lng_error_99100630;
    public static final int lng_error_99100631;
    public static final int lng_error_99100632;
    public static final int lng_error_99100633;
    public static final int lng_error_99100634;
    public static final int lng_error_99100700;
    public static final int lng_error_99100701;
    public static final int lng_error_99100702;
    public static final int lng_error_99100703;
    public static final int lng_error_99100704;
    public static final int lng_error_99100705;
    public static final int lng_error_99100706;
    public static final int lng_error_99100707;
    public static final int lng_error_99100708;
    public static final int lng_error_99100709;
    public static final int lng_error_99100710;
    public static final int lng_error_99100711;
    public static final int lng_error_99100712;
    public static final int lng_error_99100713;
    public static final int lng_error_99100714;
    public static final int lng_error_99100715;
    public static final int lng_error_99100716;
    public static final int lng_error_99100717;
    public static final int lng_error_99100718;
    public static final int lng_error_99100719;
    public static final int lng_error_99100720;
    public static final int lng_error_99100721;
    public static final int lng_error_99100722;
    public static final int lng_error_99100723;
    public static final int lng_error_99100724;
    public static final int lng_error_99100725;
    public static final int lng_error_99100726;
    public static final int lng_error_99100727;
    public static final int lng_error_99100728;
    public static final int lng_error_99100729;
    public static final int lng_error_99100800;
    public static final int lng_error_99100801;
    public static final int lng_error_99100802;
    public static final int lng_error_99100803;
    public static final int lng_error_99100804;
    public static final int lng_error_99100805;
    public static final int lng_error_99100900;
    public static final int lng_error_99100901;
    public static final int lng_error_99100902;
    public static final int lng_error_99100903;
    public static final int lng_error_99100904;
    public static final int lng_error_99100905;
    public static final int lng_error_99100907;
    public static final int lng_error_99100908;
    public static final int lng_error_99100909;
    public static final int lng_error_99100910;
    public static final int lng_error_99100911;
    public static final int lng_error_99100912;
    public static final int lng_error_99100913;
    public static final int lng_error_99100914;
    public static final int lng_error_99100915;
    public static final int lng_error_99100916;
    public static final int lng_error_99100917;
    public static final int lng_error_99100918;
    public static final int lng_error_99100919;
    public static final int lng_error_99100920;
    public static final int lng_error_99100921;
    public static final int lng_error_99100922;
    public static final int lng_error_99100923;
    public static final int lng_error_99100924;
    public static final int lng_error_99100925;
    public static final int lng_error_9911;
    public static final int lng_error_99200000;
    public static final int lng_error_99200001;
    public static final int lng_error_99200002;
    public static final int lng_error_99300000;
    public static final int lng_feedbacksession_display_name_format;
    /**
     * The group message block starts at 0x7f110794. That is 162 declarations after lng_error_90
     * (0x6f2 + 0xa2), so all the lng_error_99… names and lng_feedbacksession_display_name_format
     * sit inside that range.
     */
    public static final int lng_group_message_storage_days                                    =   0x7f110794;
    public static final int lng_group_message_storage_days_edit                               =   0x7f110795;
    public static final int lng_group_message_storage_days_edit_confirm                       =   0x7f110796;
    public static final int lng_group_message_storage_days_edit_invalid;
    public static final int lng_group_message_storage_days_edit_tip1                          =   0x7f110798;
    public static final int lng_group_message_storage_days_edit_tip2                          =   0x7f110799;
    public static final int lng_group_message_storage_days_edit_unit                          =   0x7f11079a;
    public static final int lng_group_message_storage_days_format;
    public static final int lng_group_message_storage_days_serverset;
    public static final int lng_group_message_visable_days                                    =   0x7f11079d;
    public static final int lng_group_message_visable_days_format                             =   0x7f11079e;
    public static final int lng_group_profile_receipt_access_off;
    public static final int lng_group_profile_receipt_access_on;
    public static final int lng_group_profile_receipt_subtitle;
    public static final int lng_group_profile_receipt_subtitle2;
    /**
     * lng_group_profile_receipt_title is 0x7f1107a3, directly before lng_langname_af_ZA at
     * 0x7f1107a4. The four unassigned receipt names above it take 0x7f11079f to 0x7f1107a2.
     */
    public static final int lng_group_profile_receipt_title                                   =   0x7f1107a3;
    /**
     * Each language name ends in two lowercase letters, an underscore and two uppercase letters.
     * Entries are sorted by that suffix. lng_langname_af_ZA is 0x7f1107a4 and lng_langname_ka_GE,
     * 32 declarations later, is 0x7f1107c4 (0x7a4 + 0x20).
     */
    public static final int lng_langname_af_ZA                                                =   0x7f1107a4;
    public static final int lng_langname_ar_AE;
    public static final int lng_langname_az_AZ                                                =   0x7f1107a6;
    public static final int lng_langname_be_BY                                                =   0x7f1107a7;
    public static final int lng_langname_bg_BG                                                =   0x7f1107a8;
    public static final int lng_langname_bs_BA                                                =   0x7f1107a9;
    public static final int lng_langname_ca_ES                                                =   0x7f1107aa;
    public static final int lng_langname_cs_CZ                                                =   0x7f1107ab;
    public static final int lng_langname_cy_GB                                                =   0x7f1107ac;
    public static final int lng_langname_da_DK                                                =   0x7f1107ad;
    public static final int lng_langname_de_DE;
    public static final int lng_langname_dv_MV                                                =   0x7f1107af;
    public static final int lng_langname_el_GR                                                =   0x7f1107b0;
    /**
     * lng_langname_en_US and lng_langname_es_ES sit between el_GR at 0x7f1107b0 and et_EE at
     * 0x7f1107b3. They take 0x7f1107b1 and 0x7f1107b2 in that order.
     */
    public static final int lng_langname_en_US;
    public static final int lng_langname_es_ES;
    public static final int lng_langname_et_EE                                                =   0x7f1107b3;
    public static final int lng_langname_eu_ES                                                =   0x7f1107b4;
    public static final int lng_langname_fa_IR                                                =   0x7f1107b5;
    public static final int lng_langname_fi_FI                                                =   0x7f1107b6;
    public static final int lng_langname_fo_FO                                                =   0x7f1107b7;
    public static final int lng_langname_fr_FR;
    public static final int lng_langname_gl_ES                                                =   0x7f1107b9;
    public static final int lng_langname_gu_IN                                                =   0x7f1107ba;
    public static final int lng_langname_he_IL                                                =   0x7f1107bb;
    public static final int lng_langname_hi_IN                                                =   0x7f1107bc;
    public static final int lng_langname_hr_HR                                                =   0x7f1107bd;
    public static final int lng_langname_hu_HU                                                =   0x7f1107be;
    public static final int lng_langname_hy_AM                                                =   0x7f1107bf;
    public static final int lng_langname_id_ID;
    public static final int lng_langname_is_IS                                                =   0x7f1107c1;
    public static final int lng_langname_it_IT;
    public static final int lng_langname_ja_JP;
    public static final int lng_langname_ka_GE                                                =   0x7f1107c4;
    public static final int lng_langname_kk_KZ;
}
