package com.almetix.iapppdf.ui.viewer;

import android.graphics.Rect;
import android.view.View;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The view that shows the pages. */
public interface IView {

    View getView();

    int getWidth();

    int getHeight();

    int getScrollX();

    int getScrollY();

    void redrawView();

    void startFling(float vX, float vY, Rect limits);

    void startPageScroll(int dx, int dy);

    void unLockView();

    void scrollTo(int x, int y);

    void forceFinishScroll();

    void onDestroy();
}
