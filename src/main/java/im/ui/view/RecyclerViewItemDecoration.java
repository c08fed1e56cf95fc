/*
 * Reserves height pixels below every item through getItemOffsets and paints a filled rectangle
 * into that gap in onDraw, trimmed by the list padding and the two margins. Colour, height and
 * margins come from a Config built by Builder; the shorter constructors build one for a colour
 * resource. includeEdges is set separately and adds the same strip above the item at adapter
 * position 0.
 */
package im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider line of a given colour and height under each item of a vertical list, indented
 * by left and right margins. With includeEdges the first item also gets one above it.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    /**
     * The margins can change after construction and are read again on every onDraw.
     */
    private int marginLeft;
    private int marginRight;
    private boolean includeEdges;

    /** A one-pixel divider of the colour resource colorRes. */
    public RecyclerViewItemDecoration(Context context, int colorRes) {
        this(context, colorRes, 1);
    }

    /** A divider of the colour resource colorRes, height pixels high. */
    public RecyclerViewItemDecoration(Context context, int colorRes, int height) {
        this(context, Builder.newBuilder().setColor(colorRes).setHeight(height).build());
    }

    public RecyclerViewItemDecoration(Context context, Config config) {
        // A nonzero colour resource wins over the raw colour. Builder only sets the resource, so
        // otherwise the raw colour is DEFAULT_COLOR.
        paint.setColor(config.colorRes != 0 ? context.getColor(config.colorRes) : config.color);
        paint.setStyle(Paint.Style.FILL);
        height = config.height;
        marginLeft = config.marginLeft;
        marginRight = config.marginRight;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public boolean getIncludeEdges() {
        return includeEdges;
    }

    public void setIncludeEdges(boolean includeEdges) {
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Without the reserved space, the strip would be painted under the next item. With height
        // 2 and includeEdges set, position 0 gets 2 px above and 2 px below. An item whose adapter
        // position is NO_POSITION gets only the bottom strip.
        outRect.set(0, includeEdges && position == 0 ? height : 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        // For example, width 1080, no padding, marginLeft 45 and marginRight 0 make the line run
        // from x 45 to 1080.
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (includeEdges && parent.getChildAdapterPosition(child) == 0) {
                // The top strip fills the gap reserved above position 0 and ends at the child's
                // top.
                c.drawRect(left, child.getTop() - height, right, child.getTop(), paint);
            }
            c.drawRect(left, child.getBottom(), right, child.getBottom() + height, paint);
        }
    }

    /** The look of a divider, made by a Builder. */
    public static class Config {
        final int colorRes;
        final int color;
        final int height;
        final int marginLeft;
        final int marginRight;

        /**
         * Copies the Builder's values, so later Builder changes do not alter a built Config.
         */
        Config(Builder b) {
            colorRes = b.colorRes;
            color = b.color;
            height = b.height;
            marginLeft = b.marginLeft;
            marginRight = b.marginRight;
        }
    }

    public static class Builder {
        /** Light grey, the list divider colour when none is set. */
        private static final int DEFAULT_COLOR = 0xFFEEEEEE;
        /** Left inset of the default divider, in dp, so that it starts past an item's icon. */
        private static final int DEFAULT_MARGIN_LEFT_DP = 15;

        private int colorRes;
        private int color = DEFAULT_COLOR;
        private int height = 1;
        private int marginLeft;
        private int marginRight;

        public static Builder newBuilder() {
            return new Builder();
        }

        /** A one-pixel light divider indented on the left. */
        public static Builder defaultBuilder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts the dp inset to pixels: at density 3 the left margin is 45 px.
            return new Builder().setMarginLeft(Math.round(DEFAULT_MARGIN_LEFT_DP * density));
        }

        /** A one-pixel light divider across the whole width. */
        public static Builder defaultZeroMarginBuilder() {
            return new Builder();
        }

        /**
         * Takes a colour resource id, not a colour value. It is resolved against the Context when
         * the decoration is built.
         */
        public Builder setColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
