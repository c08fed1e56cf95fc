/*
 * An Android Animation that changes a view's layout height step by step, from the height it had at
 * construction to a target height.
 */
package ak.im.module;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ReleaseAnimimation extends Animation {
    final int mTargetHeight;
    final int mExtraHeight;
    final View mView;
    public ReleaseAnimimation(View view, int targetHeight) {
        mView = view;
        mTargetHeight = targetHeight;
        // The gap is captured once, at construction. For example, current 100 and target 300 give
        // 200, and at interpolatedTime 0.5 the height is 300 - 200 * 0.5 = 200.
        mExtraHeight = mTargetHeight
                - mView.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 根据View的高度来展开
        mView.getLayoutParams().height = (int) (mTargetHeight - mExtraHeight * (1 - interpolatedTime));
        // Without requestLayout, the changed LayoutParams height would not be applied on each
        // animation frame.
        mView.requestLayout();
    }

}
