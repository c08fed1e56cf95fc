/*
 * Stand-in for the sliding-up panel layout of com.sothree.slidinguppanel (not served). Its first
 * child is the main content, its second the panel; the panel shows over the bottom of the content
 * when EXPANDED or ANCHORED and is hidden otherwise (no drag animation). Listeners hear each state
 * change.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.slide.PanelSlideListener;

public class SlidingUpPanelLayout extends FrameLayout {
    private PanelState panelState = PanelState.COLLAPSED;
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // Null and DRAGGING are silently ignored here; the library's layout throws
        // IllegalArgumentException for them.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        if (panel != null) {
            boolean open = state == PanelState.EXPANDED || state == PanelState.ANCHORED;
            panel.setVisibility(open ? View.VISIBLE : View.GONE);
            for (PanelSlideListener listener : listeners) {
                listener.onPanelSlide(panel, open ? 1f : 0f);
                listener.onPanelStateChanged(panel, previous, state);
            }
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(View.GONE);
        }
    }
}
