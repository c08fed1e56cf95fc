/*
 * Pairs each group of integer attribute identifiers, held in an int array, with index constants
 * that point into that array. Each group has one constant per entry, and the constant's value is
 * that entry's position, so GroupName[GroupName_attr] gives the identifier for that attribute. For
 * example, SignInButton[SignInButton_colorScheme] is SignInButton[1], which is 2130969014. Every
 * array lists its values in ascending order, and the index constants follow the same order.
 */
package app.resourceids;

public final class StyleableIds {

    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    /**
     * Indexes 0 to 2 match the three array slots; inserting a value shifts the slot of each later
     * entry, so the index constants after it have to shift as well.
     */
    public static final int[] LoadingImageView = {2130968945, 2130969334, 2130969335};

    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {2130968871, 2130969014, 2130969797};

    public static final int AutoNewLineLayout_horizontalSpace = 0;
    public static final int AutoNewLineLayout_vertivalSpace = 1;
    public static final int[] AutoNewLineLayout = {2130969023, 2130969800};

    public static final int CustomTextView_customHint = 0;
    public static final int CustomTextView_text = 1;
    public static final int[] CustomTextView = {2130969017, 2130969798};

    public static final int Emojicon_emojiconAlignment = 0;
    public static final int Emojicon_emojiconSize = 1;
    public static final int Emojicon_emojiconUseSystemDefault = 2;
    public static final int Emojicon_hint = 3;
    public static final int[] Emojicon = {2130969019, 2130969020, 2130969021, 2130969022};

    public static final int FloatingActionButton_drawable = 0;
    /**
     * This group has a single entry, so 0 is its only valid index.
     */
    public static final int[] FloatingActionButton = {2130969018};

    public static final int RecordingAudioAnimView_audioLineColor = 0;
    public static final int RecordingAudioAnimView_audioLineWidth = 1;
    public static final int RecordingAudioAnimView_level = 2;
    public static final int RecordingAudioAnimView_lineInterval = 3;
    public static final int RecordingAudioAnimView_maxLineHeight = 4;
    public static final int RecordingAudioAnimView_minLineHeight = 5;
    /**
     * Six values, read through indexes 0 to 5 above.
     */
    public static final int[] RecordingAudioAnimView = {2130968576, 2130968577, 2130969336, 2130969337, 2130969338, 2130969339};

    public static final int RoundImageView_content_alpha = 0;
    public static final int RoundImageView_cornerType = 1;
    public static final int RoundImageView_round_border_color = 2;
    public static final int RoundImageView_round_border_exist = 3;
    public static final int RoundImageView_round_border_width = 4;
    public static final int RoundImageView_round_radius = 5;
    public static final int[] RoundImageView = {2130969015, 2130969016, 2130969341, 2130969342, 2130969343, 2130969344};

    public static final int SideBar_choose_color = 0;
    public static final int SideBar_normal_color = 1;
    public static final int SideBar_text_size = 2;
    public static final int[] SideBar = {2130968872, 2130969340, 2130969799};

}
