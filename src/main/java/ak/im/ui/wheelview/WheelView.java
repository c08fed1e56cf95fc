/*
 * Builds its rows as child views. rebuild drops all children and asks the adapter for each row in
 * the window around currentItem, giving each row an equal share of the height.
 * onInterceptTouchEvent takes a gesture away from the rows once it moves more than half a row.
 * onTouchEvent then turns the gathered drag into whole-row steps through setCurrentItem, and each
 * step rebuilds the rows. Taps on rows reach the listeners through each row's own click handler.
 */
package ak.im.ui.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows: the current row in the middle, visibleItems rows shown around it.
 * A vertical drag turns the wheel row by row; a tap on a row tells the clicking listeners its index.
 * A cyclic wheel wraps from the last row to the first.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * An even count shows one row more, since the window runs visibleItems / 2 rows on each side:
     * 4 gives half 2, so rows current-2 to current+2, five rows in all.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private float lastTouchY;
    /**
     * Drag in pixels not yet turned into row steps; positive means downward.
     */
    private float dragDistance;
    /**
     * Set once the gesture has moved at least one row; ACTION_UP then does not count as a click.
     */
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the given row; out of range it wraps on a cyclic wheel and is ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps negatives too: with 10 rows, -1 gives ((-1 % 10) + 10) % 10 = 9, and 12 gives
            // 2.
            index = ((index % count) + count) % count;
        }
        // Only a real change rebuilds, so steps past the end of a non-cyclic wheel do nothing.
        if (index != currentItem) {
            currentItem = index;
            rebuild();
        }
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        setForeground(getContext().getDrawable(resource));
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Lays out the rows from currentItem - visibleItems / 2 to currentItem + visibleItems / 2. */
    private void rebuild() {
        // Every row view is made again by the adapter, with no old view passed for reuse.
        removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    // Past either end of a non-cyclic wheel, a blank spacer keeps the current row
                    // in the middle.
                    View empty = new View(getContext());
                    // Height 0 with weight 1 gives every row, spacers included, the same share of
                    // the wheel's height.
                    addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            View row = viewAdapter.getItem(index, null, this);
            // The wrapped index is captured, so on a cyclic wheel a tap reports the adapter index,
            // not the row's place in the window.
            final int clicked = index;
            row.setOnClickListener(v -> notifyClickListenersAboutClick(clicked));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragDistance = 0;
                dragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves of up to half a row leave the gesture to the row under the finger, so
                // small jitters still count as a tap on that row.
                return Math.abs(event.getY() - lastTouchY) > rowHeight() / 2f;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragDistance = 0;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragDistance += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Zero before layout or when visibleItems is not positive. The loop checks for
                // that, since it could never use up the drag with a zero step.
                int rowHeight = rowHeight();
                // Dragging down shows the rows before the current one.
                while (rowHeight > 0 && Math.abs(dragDistance) >= rowHeight) {
                    // With a 500-pixel wheel showing 5 rows, a row is 100 pixels. A 250-pixel
                    // downward drag steps back twice and keeps 50 pixels for the next move.
                    int step = dragDistance > 0 ? -1 : 1;
                    dragDistance += step * rowHeight;
                    dragged = true;
                    setCurrentItem(currentItem + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A gesture taken over after more than half a row but before a whole row
                    // stepped nothing, so it ends here as a click on the wheel itself.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int rowHeight() {
        // Integer division: 333 pixels over 5 rows gives 66.
        return visibleItems <= 0 ? 0 : getHeight() / visibleItems;
    }
}
