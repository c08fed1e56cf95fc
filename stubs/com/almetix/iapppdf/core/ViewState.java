package com.almetix.iapppdf.core;

import android.graphics.RectF;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The layout of the pages at one moment (zoom and page rectangles). */
public class ViewState {

    public final AbstractViewController ctrl;
    public final float zoom;

    public ViewState(AbstractViewController ctrl, float zoom) {
        this.ctrl = ctrl;
        this.zoom = zoom;
    }

    public static ViewState get(AbstractViewController ctrl) {
        return new ViewState(ctrl, ctrl.base.getZoomModel().getZoom());
    }

    public RectF getBounds(Page page) {
        return ctrl.getBounds(page);
    }
}
