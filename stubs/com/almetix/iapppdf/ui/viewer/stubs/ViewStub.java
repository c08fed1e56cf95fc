package com.almetix.iapppdf.ui.viewer.stubs;

import android.graphics.Rect;
import android.view.View;
import com.almetix.iapppdf.ui.viewer.IView;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The view used before the page view exists: it shows nothing and ignores every call. */
public class ViewStub implements IView {

    public static final ViewStub STUB = new ViewStub();

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getScrollX() {
        return 0;
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Override
    public void redrawView() {
    }

    @Override
    public void startFling(float vX, float vY, Rect limits) {
    }

    @Override
    public void startPageScroll(int dx, int dy) {
    }

    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    public void forceFinishScroll() {
    }

    @Override
    public void unLockView() {
    }

    @Override
    public void onDestroy() {
    }
}
