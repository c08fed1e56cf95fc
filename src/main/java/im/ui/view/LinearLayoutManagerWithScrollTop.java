/*
 * Replaces the animated smooth scroll of a LinearLayoutManager with a jump that puts the target
 * item's top at the list's top edge.
 */
package im.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll brings the target item to the top of the
 * list, not just into view.
 */
public class LinearLayoutManagerWithScrollTop extends LinearLayoutManager {
    public LinearLayoutManagerWithScrollTop(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Offset 0 sets the item flush with the top even when it was already in view, and no
        // animation runs.
        scrollToPositionWithOffset(position, 0);
    }
}
