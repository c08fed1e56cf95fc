/*
 * Declares what a screen offers for swipe-back: toggling it, exposing its SwipeBackLayout, and
 * scrolling to finish.
 */
package ak.im.ui.activity;

import im.ui.view.SwipeBackLayout;

public interface SwipeBackCallback {


    void setSwipeBackEnable(boolean enable);

    SwipeBackLayout getSwipeBackLayout();

    void scrollToFinishActivity();
}
