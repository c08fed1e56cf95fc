/*
 * Helper an activity drives from its own lifecycle. onActivityCreate clears the window background,
 * inflates the SwipeBackLayout and registers a listener; onPostCreate then attaches the layout, so
 * it must be called after onActivityCreate. findViewById searches only that layout and returns
 * null before it exists.
 */
package ak.im.ui.activity;

import im.ui.view.ActivityUtils;
import im.ui.view.SwipeBackLayout;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import app.res.LayoutRes2;

/**
 * Gives an activity its swipe-back layout: made in onActivityCreate, wrapped around the content in
 * onPostCreate.
 */
public class SwipeBackHelper {
    private final Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        mActivity = activity;
    }

    public void onActivityCreate() {
        // Both the window and decor backgrounds are cleared so that what lies under the activity
        // can show through while it is dragged.
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mActivity.getWindow().getDecorView().setBackground(null);
        mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(mActivity).inflate(LayoutRes2.base, null);
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                // The activity is turned translucent only when a touch on the edge starts, not
                // when it is created.
                ActivityUtils.convertActivityToTranslucent(mActivity);
            }

            @Override
            public void onScrollOverThreshold() {
            }
        });
    }

    public void onPostCreate() {
        mSwipeBackLayout.attachToActivity(mActivity);
    }

    public View findViewById(int id) {
        if (mSwipeBackLayout != null) {
            return mSwipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
