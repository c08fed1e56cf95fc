/*
 * Holds only static int constants, one id per dimension name, for code that looks a dimension up
 * by its id.
 */
package app.res;

/** Dimension resource ids, in name order. */
public final class DimenRes {
    /**
     * Values start at 0x7f070000 and rise by one per name in alphabetical order, so a name
     * inserted in the middle would shift every id after it. As static final int constants they are
     * inlined into the code that reads them, so a changed value only takes effect where that code
     * is compiled again.
     */
    public static final int chat_item_timestamp_min_h = 0x7f070000;
    public static final int chat_item_timestamp_offsetX = 0x7f070001;
    public static final int divider_margin_right = 0x7f070002;
    public static final int empty_download_drawable_top_margin = 0x7f070003;
    public static final int empty_download_drawable_txt_padding = 0x7f070004;
    public static final int folder_preview_item_divider_ml = 0x7f070005;
    public static final int folder_preview_item_divider_mr = 0x7f070006;
    public static final int img_avatar_width = 0x7f070007;
    public static final int label_item_ml = 0x7f070008;
    public static final int label_item_mr = 0x7f070009;
    public static final int open_file_bottom_layout_height = 0x7f07000a;
    public static final int open_file_item_height = 0x7f07000b;
    /**
     * The select and unselect pen entries, item_wh here and type_text_size further down, are
     * separate ids, so each one can be given its own value.
     */
    public static final int pen_color_select_item_wh = 0x7f07000c;
    public static final int pen_color_unselect_item_wh = 0x7f07000d;
    /**
     * The rcv_ and send_ img_time_layout groups mirror each other suffix by suffix, but each entry
     * has its own id, so one side can change without touching the other.
     */
    public static final int rcv_img_time_layout_mb_with_bg = 0x7f07000e;
    public static final int rcv_img_time_layout_mb_without_bg = 0x7f07000f;
    public static final int rcv_img_time_layout_mr_with_bg_normal = 0x7f070010;
    public static final int rcv_img_time_layout_mr_with_bg_small = 0x7f070011;
    public static final int rcv_img_time_layout_mr_without_bg = 0x7f070012;
    public static final int recv_bubble_padding_left2 = 0x7f070013;
    public static final int recv_review_vote_body_width = 0x7f070014;
    public static final int review_index_collection_item_divider = 0x7f070015;
    public static final int select_pen_type_text_size = 0x7f070016;
    public static final int select_view_min_height = 0x7f070017;
    public static final int send_bubble_margin_top = 0x7f070018;
    /**
     * send_bubble_margin_top2 has its own id, one above send_bubble_margin_top, and is not an
     * alias of it.
     */
    public static final int send_bubble_margin_top2 = 0x7f070019;
    public static final int send_bubble_padding_right2 = 0x7f07001a;
    public static final int send_img_time_layout_mb_with_bg = 0x7f07001b;
    public static final int send_img_time_layout_mb_without_bg = 0x7f07001c;
    public static final int send_img_time_layout_mr_with_bg_normal = 0x7f07001d;
    public static final int send_img_time_layout_mr_with_bg_small = 0x7f07001e;
    public static final int send_img_time_layout_mr_without_bg = 0x7f07001f;
    public static final int send_review_vote_body_width = 0x7f070020;
    public static final int small_video_window_nick_height = 0x7f070021;
    public static final int sort_pop_layout_height = 0x7f070022;
    public static final int title_body_height = 0x7f070023;
    public static final int unselect_pen_type_text_size = 0x7f070024;
    public static final int voip_control_bar_height = 0x7f070025;
    public static final int voip_title_bar_height = 0x7f070026;
    public static final int workflow_left_txt_ml2 = 0x7f070027;
    public static final int workspace_item_divider_w = 0x7f070028;
}
