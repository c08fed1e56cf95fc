// Stands in for AndroidX RecyclerView (androidx.recyclerview:recyclerview), which no registry here serves.
// At the layout pass after the adapter is set or its data changes, every item is created through the
// adapter's onCreateViewHolder, bound with onBindViewHolder and added as a child; the LayoutManager
// measures and places the children; scrolling moves the content.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private final AdapterDataObserver observer = new AdapterDataObserver();
    private int pendingScroll = NO_POSITION;
    private boolean layoutFrozen;
    private boolean layoutSkipped;
    private boolean pendingRebuild;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregister(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.register(observer);
        dataChanged();
    }

    /** As RecyclerView does, items are (re)created and bound at the next layout pass, not at once. */
    private void dataChanged() {
        pendingRebuild = true;
        requestLayout();
        invalidate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager != null) layoutManager.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Empty here: every data change rebuilds and lays out the whole list whatever is passed,
     * whereas the library uses the flag to skip a full relayout on item changes.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** While frozen, layout passes are skipped and scroll requests ignored; unfreezing lays out what was held. */
    public void setLayoutFrozen(boolean frozen) {
        if (frozen == layoutFrozen) return;
        layoutFrozen = frozen;
        if (!frozen && layoutSkipped) {
            layoutSkipped = false;
            requestLayout();
        }
    }

    public boolean isLayoutFrozen() {
        return layoutFrozen;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /** Creates and binds a holder for each item of the adapter, in order, replacing the old ones. */
    void rebuild() {
        pendingRebuild = false;
        removeAllViews();
        holders.clear();
        state.itemCount = adapter == null ? 0 : adapter.getItemCount();
        if (adapter == null) return;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = adapter.createViewHolder(this, adapter.getItemViewType(i));
            holders.add(holder);
            addView(holder.itemView);
            adapter.bindViewHolder(holder, i);
        }
        requestLayout();
        invalidate();
    }

    void rebind(int start, int count, Object payload) {
        if (adapter == null || pendingRebuild) return;
        for (int i = start; i < start + count && i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            if (holder.mItemViewType != adapter.getItemViewType(i)) {
                rebuild();
                return;
            }
            adapter.bindViewHolder(holder, i, payload == null ? Collections.emptyList() : Collections.singletonList(payload));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Returns null for a view not held here; the library throws for a view that is a child of
     * another parent.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) return holder;
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getLayoutPosition();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Brings the item at position to the start of the list (after the next layout if none has run). */
    public void scrollToPosition(int position) {
        if (layoutFrozen) return;
        if (position < 0 || (!pendingRebuild && position >= holders.size())) return;
        if (pendingRebuild || isLayoutRequested() || getHeight() == 0) {
            pendingScroll = position;
            return;
        }
        View child = holders.get(position).itemView;
        boolean vertical = layoutManager == null || layoutManager.orientation() == VERTICAL;
        if (vertical) scrollTo(getScrollX(), child.getTop() - getPaddingTop());
        else scrollTo(child.getLeft() - getPaddingLeft(), getScrollY());
    }

    /** Adapter position of the first (or last) child inside the visible area, wholly if complete. */
    int findVisible(boolean first, boolean complete) {
        boolean vertical = layoutManager == null || layoutManager.orientation() == VERTICAL;
        int start = vertical ? getScrollY() : getScrollX();
        int end = start + (vertical ? getHeight() : getWidth());
        int result = NO_POSITION;
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            int a = vertical ? v.getTop() : v.getLeft();
            int b = vertical ? v.getBottom() : v.getRight();
            if (b <= a || v.getVisibility() == GONE) continue;
            boolean in = complete ? a >= start && b <= end : b > start && a < end;
            if (in) {
                result = i;
                if (first) break;
            }
        }
        return result;
    }

    /** Scrolling here moves the content at once, so the list never rests dragging or settling. */
    public int getScrollState() {
        return SCROLL_STATE_IDLE;
    }

    public void smoothScrollToPosition(int position) {
        if (layoutManager != null) layoutManager.smoothScrollToPosition(this, state, position);
        else scrollToPosition(position);
        // Listeners hear only the idle state, never the settling state that the library's animated
        // scroll reports before it.
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, SCROLL_STATE_IDLE);
    }

    public void smoothScrollBy(int dx, int dy) {
        // Moves at once, with no animation or settling state.
        scrollBy(dx, dy);
    }

    /**
     * The library ignores scrollTo and keeps its own scroll offsets at zero, shifting the children
     * instead. Here the view's scroll offset moves the content, clamped from zero to content size
     * minus view size. Content 1500 high in a 1000 high view allows y from 0 to 500, and listeners
     * get the change actually made.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (layoutFrozen) return;
        int oldX = getScrollX(), oldY = getScrollY();
        int maxX = Math.max(0, contentWidth() - getWidth());
        int maxY = Math.max(0, contentHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
        int dx = getScrollX() - oldX, dy = getScrollY() - oldY;
        if (dx != 0 || dy != 0) {
            for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, dx, dy);
        }
    }

    private int contentHeight() {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) bottom = Math.max(bottom, getChildAt(i).getBottom());
        return bottom + getPaddingBottom();
    }

    private int contentWidth() {
        int right = 0;
        for (int i = 0; i < getChildCount(); i++) right = Math.max(right, getChildAt(i).getRight());
        return right + getPaddingRight();
    }

    Rect decorationInsets(View child) {
        Rect total = new Rect();
        Rect one = new Rect();
        for (ItemDecoration d : decorations) {
            one.setEmpty();
            d.getItemOffsets(one, child, this, state);
            total.left += one.left;
            total.top += one.top;
            total.right += one.right;
            total.bottom += one.bottom;
        }
        return total;
    }

    /**
     * The library leaves measuring to the layout manager; here every item is measured, in lines of
     * spans cells, each line as long as its longest child. Cells get equal integer shares of the
     * cross space. At 1000 wide with 20 padding each side, 3 spans give cells of 320, and 7 spans
     * give 137 each with 1 pixel left empty at the far end. The library spreads such remainders
     * over the cells.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (pendingRebuild && layoutManager != null) rebuild();
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        boolean vertical = layoutManager.orientation() == VERTICAL;
        int spans = Math.max(1, layoutManager.spans());
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        boolean crossKnown = MeasureSpec.getMode(crossSpec) != MeasureSpec.UNSPECIFIED;
        int cell = crossKnown ? Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / spans : 0;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, crossKnown ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int main = 0, cross = 0, line = 0, lineCross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            Rect in = decorationInsets(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int h = in.left + in.right + lp.leftMargin + lp.rightMargin;
            int v = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
            if (vertical) {
                child.measure(getChildMeasureSpec(cellSpec, h, lp.width), getChildMeasureSpec(free, v, lp.height));
                line = Math.max(line, child.getMeasuredHeight() + v);
                lineCross += child.getMeasuredWidth() + h;
            } else {
                child.measure(getChildMeasureSpec(free, h, lp.width), getChildMeasureSpec(cellSpec, v, lp.height));
                line = Math.max(line, child.getMeasuredWidth() + h);
                lineCross += child.getMeasuredHeight() + v;
            }
            if (i % spans == spans - 1 || i == getChildCount() - 1) {
                main += line;
                cross = Math.max(cross, lineCross);
                line = 0;
                lineCross = 0;
            }
        }
        if (vertical) {
            setMeasuredDimension(resolveSize(cross + crossPadding, widthSpec),
                    resolveSize(main + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(main + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(cross + crossPadding, heightSpec));
        }
    }

    /**
     * stackFromEnd only moves content shorter than the room to the end; longer content still opens
     * at its start, whereas the library opens it at its last item.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) return;
        if (layoutFrozen) {
            layoutSkipped = true;
            return;
        }
        if (pendingRebuild) {
            rebuild();
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        boolean vertical = layoutManager.orientation() == VERTICAL;
        int spans = Math.max(1, layoutManager.spans());
        int cell = vertical ? (getWidth() - getPaddingLeft() - getPaddingRight()) / spans
                : (getHeight() - getPaddingTop() - getPaddingBottom()) / spans;
        int contentMain = 0, line = 0;
        for (int i = 0; i < getChildCount(); i++) {
            line = Math.max(line, mainSize(getChildAt(i), vertical));
            if (i % spans == spans - 1 || i == getChildCount() - 1) {
                contentMain += line;
                line = 0;
            }
        }
        int pos = vertical ? getPaddingTop() : getPaddingLeft();
        int room = vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        if (layoutManager.fromEnd() && contentMain < room) pos += room - contentMain;
        line = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect in = decorationInsets(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int crossStart = (i % spans) * cell;
            int x, y;
            if (vertical) {
                x = getPaddingLeft() + crossStart + in.left + lp.leftMargin;
                y = pos + in.top + lp.topMargin;
            } else {
                x = pos + in.left + lp.leftMargin;
                y = getPaddingTop() + crossStart + in.top + lp.topMargin;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            line = Math.max(line, mainSize(child, vertical));
            if (i % spans == spans - 1 || i == getChildCount() - 1) {
                pos += line;
                line = 0;
            }
        }
        if (pendingScroll != NO_POSITION) {
            int p = pendingScroll;
            pendingScroll = NO_POSITION;
            scrollToPosition(p);
        }
    }

    private int mainSize(View child, boolean vertical) {
        if (child.getVisibility() == GONE) return 0;
        Rect in = decorationInsets(child);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return vertical ? child.getMeasuredHeight() + in.top + in.bottom + lp.topMargin + lp.bottomMargin
                : child.getMeasuredWidth() + in.left + in.right + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Decorations draw only beneath the children here; the library also calls onDrawOver after
        // the children.
        for (ItemDecoration d : decorations) d.onDraw(canvas, this, state);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Gives match_parent width and wrap_content height whatever the orientation; the library
        // asks the layout manager, and LinearLayoutManager gives wrap_content both ways.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            // No check here; the library throws IllegalStateException when this changes while
            // observers are registered.
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            bindViewHolder(holder, position, Collections.emptyList());
        }

        final void bindViewHolder(VH holder, int position, List<Object> payloads) {
            holder.mPosition = position;
            if (hasStableIds) holder.mItemId = getItemId(position);
            onBindViewHolder(holder, position, payloads);
        }

        void register(AdapterDataObserver o) {
            observers.add(o);
        }

        void unregister(AdapterDataObserver o) {
            observers.remove(o);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int start, int count) {
            notifyItemRangeChanged(start, count, null);
        }

        public final void notifyItemRangeChanged(int start, int count, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(start, count, payload);
        }

        public final void notifyItemInserted(int position) {
            // Insertions, removals and moves all become a full rebuild here, recreating every
            // holder with no item animations; the library shifts positions in place and animates.
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int start, int count) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeRemoved(int start, int count) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int from, int to) {
            notifyDataSetChanged();
        }
    }

    class AdapterDataObserver {
        void onChanged() {
            dataChanged();
        }

        void onItemRangeChanged(int start, int count, Object payload) {
            rebind(start, count, payload);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = 0;
        long mItemId = NO_ID;
        private boolean recyclable = true;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getBindingAdapterPosition() {
            return mPosition;
        }

        public final int getAbsoluteAdapterPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        /** This list keeps one holder per item and reuses none; the flag is kept for callers that read it. */
        public final void setIsRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }

        public final boolean isRecyclable() {
            return recyclable;
        }
    }

    /** Tells its RecyclerView how to place the children: direction, spans per line, from which end. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        /**
         * Stored and reported only, since measuring never reads it; in the library it decides
         * whether the RecyclerView measures by laying out its children.
         */
        private boolean autoMeasure = true;

        abstract int orientation();

        int spans() {
            return 1;
        }

        boolean fromEnd() {
            return false;
        }

        public void scrollToPosition(int position) {
            if (recyclerView != null) recyclerView.scrollToPosition(position);
        }

        /** Scrolls so that position comes into view; here at once, at the start of the list. */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            recyclerView.scrollToPosition(position);
        }

        public void setAutoMeasureEnabled(boolean enabled) {
            autoMeasure = enabled;
        }

        public boolean isAutoMeasureEnabled() {
            return autoMeasure;
        }

        public int getItemCount() {
            Adapter a = recyclerView == null ? null : recyclerView.getAdapter();
            return a == null ? 0 : a.getItemCount();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        public View findViewByPosition(int position) {
            ViewHolder h = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
