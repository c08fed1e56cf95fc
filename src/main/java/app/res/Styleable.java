package app.res;

/** Attribute arrays of the app's custom views, with the index of each attribute in its array. */
public final class Styleable {
    public static final int[] AutoNewLineLayout = {0x7f0401bf, 0x7f0404c8};
    public static final int AutoNewLineLayout_horizontalSpace = 0;
    public static final int AutoNewLineLayout_vertivalSpace = 1;
    public static final int[] CustomTextView = {0x7f0401b9, 0x7f0404c6};
    public static final int CustomTextView_customHint = 0;
    public static final int CustomTextView_text = 1;
    public static final int[] Emojicon = {0x7f0401bb, 0x7f0401bc, 0x7f0401bd, 0x7f0401be};
    public static final int Emojicon_emojiconAlignment = 0;
    public static final int Emojicon_emojiconSize = 1;
    public static final int Emojicon_emojiconUseSystemDefault = 2;
    public static final int Emojicon_hint = 3;
    public static final int[] FloatingActionButton = {0x7f0401ba};
    public static final int FloatingActionButton_drawable = 0;
    public static final int[] RecordingAudioAnimView = {0x7f040000, 0x7f040001, 0x7f0402f8, 0x7f0402f9, 0x7f0402fa, 0x7f0402fb};
    public static final int RecordingAudioAnimView_audioLineColor = 0;
    public static final int RecordingAudioAnimView_audioLineWidth = 1;
    public static final int RecordingAudioAnimView_level = 2;
    public static final int RecordingAudioAnimView_lineInterval = 3;
    public static final int RecordingAudioAnimView_maxLineHeight = 4;
    public static final int RecordingAudioAnimView_minLineHeight = 5;
    public static final int[] RoundImageView = {0x7f0401b7, 0x7f0401b8, 0x7f0402fd, 0x7f0402fe, 0x7f0402ff, 0x7f040300};
    public static final int RoundImageView_content_alpha = 0;
    public static final int RoundImageView_cornerType = 1;
    public static final int RoundImageView_round_border_color = 2;
    public static final int RoundImageView_round_border_exist = 3;
    public static final int RoundImageView_round_border_width = 4;
    public static final int RoundImageView_round_radius = 5;
    public static final int[] SideBar = {0x7f040128, 0x7f0402fc, 0x7f0404c7};
    public static final int SideBar_choose_color = 0;
    public static final int SideBar_normal_color = 1;
    public static final int SideBar_text_size = 2;
}
