// Stands in for Google's flexbox FlexboxLayoutManager (com.google.android.flexbox:flexbox): the served
// aar extends the real AndroidX RecyclerView, which stubs/ replaces here, so it can't load. The items are
// laid out one after another (each flex line holding one item), whatever the wrap mode set.
package com.google.android.flexbox;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class FlexboxLayoutManager extends LinearLayoutManager {
    private int flexWrap = FlexWrap.WRAP;

    public FlexboxLayoutManager(Context context) {
        super(context);
    }

    public void setFlexWrap(int flexWrap) {
        // Accepts WRAP_REVERSE, which the library's manager rejects with
        // UnsupportedOperationException; the stored value never changes the layout here.
        if (flexWrap != FlexWrap.NOWRAP && flexWrap != FlexWrap.WRAP && flexWrap != FlexWrap.WRAP_REVERSE) {
            throw new IllegalArgumentException("invalid flex wrap:" + flexWrap);
        }
        this.flexWrap = flexWrap;
    }

    public int getFlexWrap() {
        return flexWrap;
    }
}
