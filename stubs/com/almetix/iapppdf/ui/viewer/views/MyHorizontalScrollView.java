package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for part of the PDF SDK that the first commit lacks (the thumbnail strip); written from the
 * calls in com.almetix.*. Shows the adapter's thumbnails in a row from the first page given; tells its
 * listener when an item is tapped and when the row is scrolled to its right or left end.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public interface OnCurrentItemChangeListener {
        /** isLeft: the row was scrolled to its right end (more pages wanted on the right). */
        void onCurrentItemChanged(boolean isLeft);
    }

    private final int firstIndex;
    private final int itemHeight;
    private final int itemSpacing;
    private final LinearLayout row;
    private OnItemClickListener onItemClickListener;
    private OnCurrentItemChangeListener onCurrentItemChangeListener;
    private View progressView;

    public MyHorizontalScrollView(Context context, int firstIndex, int itemHeight, int itemSpacing) {
        super(context);
        this.firstIndex = firstIndex;
        this.itemHeight = itemHeight;
        this.itemSpacing = itemSpacing;
        row = new LinearLayout(context);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnCurrentItemChangeListener(OnCurrentItemChangeListener listener) {
        this.onCurrentItemChangeListener = listener;
    }

    public void showProgressView(View progressView) {
        this.progressView = progressView;
        row.addView(progressView);
    }

    public void hideProgressView() {
        if (progressView != null) {
            row.removeView(progressView);
        }
    }

    public void initData(final HorizontalScrollViewAdapter adapter) {
        adapter.setOnChange(new Runnable() {
            @Override
            public void run() {
                fill(adapter);
            }
        });
        fill(adapter);
    }

    private void fill(HorizontalScrollViewAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getThumbnails().size(); i++) {
            final int page = adapter.getThumbnails().keyAt(i);
            if (page < firstIndex) {
                continue;
            }
            View item = adapter.getView(page, itemHeight);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, page);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = itemSpacing;
            row.addView(item, lp);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCurrentItemChangeListener == null || l == oldl) {
            return;
        }
        if (l + getWidth() >= row.getWidth()) {
            onCurrentItemChangeListener.onCurrentItemChanged(true);
        } else if (l == 0) {
            onCurrentItemChangeListener.onCurrentItemChanged(false);
        }
    }
}
