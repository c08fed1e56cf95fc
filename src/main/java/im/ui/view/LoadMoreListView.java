/*
 * The list registers itself as its own scroll listener. When a scroll settles with the last
 * adapter row visible, it sets loading and calls onLoad once. The caller appends rows and must
 * call loadComplete, or no further load is ever requested.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnLoadListener for more rows when scrolling stops at the last row; no
 * new request starts until loadComplete is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadListener loadListener;
    /**
     * True from onLoad until loadComplete, which blocks repeated requests while idle stops at the
     * bottom keep arriving.
     */
    private boolean loading;

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setInterface(OnLoadListener listener) {
        loadListener = listener;
    }

    /** Ends the current load, so that the next stop at the bottom may load again. */
    public void loadComplete() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A last visible position equal to count minus one means the final row is on screen, for
        // example position 19 of 20 rows.
        if (scrollState == SCROLL_STATE_IDLE && !loading && loadListener != null
                && getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            loading = true;
            loadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
