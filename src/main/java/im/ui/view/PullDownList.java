/*
 * Adds ListView-style first and last visible position queries to a RecyclerView by asking its
 * layout manager.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat's message list: a RecyclerView laid out by a LinearLayoutManager that also answers the
 * list-view questions the chat screens ask, which rows are the first and last in sight.
 */
public class PullDownList extends RecyclerView {
    public PullDownList(Context context) {
        super(context);
    }

    public PullDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullDownList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adapter position of the first row in sight, or NO_POSITION before layout. */
    public int getFirstVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager can answer; any other
        // layout manager, or none, gives NO_POSITION.
        return lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findFirstVisibleItemPosition() : NO_POSITION;
    }

    /** Adapter position of the last row in sight, or NO_POSITION before layout. */
    public int getLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        // Partly visible rows count, so the row returned may be only partly on screen. The result
        // is an adapter position, usable directly with the adapter's data.
        return lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findLastVisibleItemPosition() : NO_POSITION;
    }
}
