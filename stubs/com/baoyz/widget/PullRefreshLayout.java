/*
 * Stand-in for the pull-to-refresh layout of com.baoyz.widget (not served). It holds one content
 * view; pulling the content down (while it cannot scroll up any more) shows the refresh drawable
 * above it, and letting go past the refresh distance starts refreshing and calls the listener.
 * setRefreshing(false) puts the content back. The indicator is the arc drawable of this package,
 * whatever style is set.
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PullRefreshLayout extends ViewGroup {

    public static final int STYLE_MATERIAL = 0;
    public static final int STYLE_CIRCLES = 1;
    public static final int STYLE_WATER_DROP = 2;
    public static final int STYLE_RING = 3;
    public static final int STYLE_SMARTISAN = 4;

    private static final float DRAG_RATE = 0.5f;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ImageView mRefreshView;
    private RefreshDrawable mRefreshDrawable;
    private View mTarget;
    private OnRefreshListener mListener;
    private final int mTouchSlop;
    private final int mSpinnerFinalOffset;
    private int mCurrentOffsetTop;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private int[] mColorSchemeColors = {Color.rgb(0xC9, 0x34, 0x37), Color.rgb(0x37, 0x5B, 0xF1),
            Color.rgb(0xF7, 0xD2, 0x3E), Color.rgb(0x34, 0xA3, 0x50)};
    private int mRefreshStyle = STYLE_SMARTISAN;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpinnerFinalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
        mRefreshView = new ImageView(context);
        setRefreshStyle(mRefreshStyle);
        mRefreshView.setVisibility(View.GONE);
        addView(mRefreshView, 0);
        setWillNotDraw(false);
    }

    public void setRefreshStyle(int type) {
        mRefreshStyle = type;
        setRefreshing(false);
        setRefreshDrawable(new ArcRefreshDrawable(getContext(), this));
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        setRefreshing(false);
        mRefreshDrawable = drawable;
        mRefreshDrawable.setColorSchemeColors(mColorSchemeColors);
        mRefreshView.setImageDrawable(mRefreshDrawable);
    }

    public void setColorSchemeColors(int... colors) {
        mColorSchemeColors = colors;
        mRefreshDrawable.setColorSchemeColors(colors);
    }

    public int getFinalOffset() {
        return mSpinnerFinalOffset;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        // Both branches move the content in a single step; the library instead animates it to the
        // refreshing offset or back to its start position.
        if (refreshing) {
            mRefreshDrawable.setPercent(1f);
            setTargetOffsetTop(mSpinnerFinalOffset - mCurrentOffsetTop);
            mRefreshView.setVisibility(View.VISIBLE);
            mRefreshDrawable.start();
        } else {
            mRefreshDrawable.stop();
            mRefreshView.setVisibility(View.GONE);
            setTargetOffsetTop(-mCurrentOffsetTop);
        }
    }

    private void ensureTarget() {
        if (mTarget != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) {
                mTarget = child;
                return;
            }
        }
    }

    private boolean canChildScrollUp() {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    private void setTargetOffsetTop(int offset) {
        ensureTarget();
        if (mTarget != null) {
            mTarget.offsetTopAndBottom(offset);
        }
        mRefreshDrawable.offsetTopAndBottom(offset);
        mCurrentOffsetTop += offset;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || canChildScrollUp() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int target = (int) Math.max(0, (ev.getY() - mInitialMotionY) * DRAG_RATE);
                float percent = Math.min(1f, target / (float) mSpinnerFinalOffset);
                mRefreshView.setVisibility(target > 0 ? View.VISIBLE : View.GONE);
                mRefreshDrawable.setPercent(percent);
                setTargetOffsetTop(Math.min(target, mSpinnerFinalOffset * 2) - mCurrentOffsetTop);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsBeingDragged = false;
                if (mCurrentOffsetTop >= mSpinnerFinalOffset) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    mRefreshView.setVisibility(View.GONE);
                    // Released short of the refresh distance, the content snaps back at once here,
                    // where the library animates it back.
                    setTargetOffsetTop(-mCurrentOffsetTop);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int w = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        if (mTarget != null) {
            mTarget.measure(w, h);
        }
        mRefreshView.measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (mTarget != null) {
            mTarget.layout(left, top + mCurrentOffsetTop, right, bottom + mCurrentOffsetTop);
        }
        mRefreshView.layout(left, top, right, bottom);
    }
}
