// Stands in for Google's flexbox FlexWrap (com.google.android.flexbox:flexbox), whose aar can't load over
// the RecyclerView stand-in: the wrap modes of a flex container.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;
    public static final int WRAP_REVERSE = 2;

    private FlexWrap() {
    }
}
