/*
 * The pinned header is not a child of the list: it is measured and laid out by hand and drawn over
 * the rows in dispatchDraw. Each scroll and layout calls refreshHeader, which finds the group at
 * the top. It asks the listener to fill the header when that group changes, and shifts the header
 * up when the next group's row would overlap it. Touches inside the header are taken before the
 * rows see them.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the first visible group pinned at its top. The
 * listener gives the header view and fills it for a group; when the next group's row reaches the
 * header it pushes the header up, and a tap on the pinned header expands or collapses its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private View headerView;
    private int headerWidth;
    private int headerHeight;
    /**
     * The group whose data the header shows. -1 means nothing is pinned, and it also forces the
     * next refresh to call updatePinnedHeader.
     */
    private int headerGroup = -1;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        headerView = listener == null ? null : listener.getPinnedHeader();
        headerGroup = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView == null) return;
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        headerWidth = headerView.getMeasuredWidth();
        headerHeight = headerView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView == null) return;
        int top = headerView.getTop();
        // Keeps the header's current top, so a push offset set by refreshHeader survives a
        // relayout.
        headerView.layout(0, top, headerWidth, top + headerHeight);
        refreshHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && headerGroup >= 0) {
            canvas.save();
            // View.draw paints at the canvas origin, so the canvas is moved to the header's top
            // first. Drawing after super puts the header over the rows.
            canvas.translate(0, headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    /** Fills the header for the first visible group and moves it up as the next group arrives. */
    protected void refreshHeader() {
        if (headerView == null || headerUpdateListener == null) return;
        int firstVisible = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(firstVisible));
        if (group < 0 || getChildCount() == 0) {
            headerGroup = -1;
            return;
        }
        if (group != headerGroup) {
            headerUpdateListener.updatePinnedHeader(headerView, group);
            headerGroup = group;
            // Measures the header at exactly the list's width with an unspecified height, so it
            // takes its natural height for the new content. This happens only when the group
            // changes.
            measureChild(headerView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
        int offset = 0;
        int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1));
        int index = nextGroupPos - firstVisible;
        // The push applies only when a next group exists and its row is among the children on
        // screen; otherwise the header sits at 0.
        if (group + 1 < getExpandableListAdapter().getGroupCount() && index >= 0 && index < getChildCount()) {
            int nextTop = getChildAt(index).getTop();
            // With a 60 px header and the next group's row at top 40, the offset is -20, so the
            // header spans -20 to 40 and meets that row.
            if (nextTop < headerHeight) offset = nextTop - headerHeight;
        }
        headerView.layout(0, offset, headerWidth, offset + headerHeight);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every action inside the header band is consumed, so rows under it never get the gesture.
        if (headerView != null && headerGroup >= 0 && ev.getY() >= headerView.getTop()
                && ev.getY() <= headerView.getBottom()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (isGroupExpanded(headerGroup)) collapseGroup(headerGroup);
                else expandGroup(headerGroup);
                int group = headerGroup;
                // Clearing headerGroup makes the next refresh fill the header again for the new
                // expanded state; setSelectedGroup then scrolls that group to the top.
                headerGroup = -1;
                setSelectedGroup(group);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while the list is empty, where no group can be found.
        if (totalItemCount > 0) refreshHeader();
    }
}
