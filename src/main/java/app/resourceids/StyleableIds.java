package app.resourceids;

public final class StyleableIds {

    /**
     * Indexes must follow array order: imageAspectRatio = 1 selects the second entry, 2130969334.
     */
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] LoadingImageView = {2130968945, 2130969334, 2130969335};

    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {2130968871, 2130969014, 2130969797};

}
