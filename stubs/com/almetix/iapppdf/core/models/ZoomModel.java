package com.almetix.iapppdf.core.models;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The view's zoom; {@link #commit()} hands a changed zoom to the listener (the view). */
public class ZoomModel {

    public static final float MIN_ZOOM = 1.0f;
    public static final float MAX_ZOOM = 8.0f;

    private float zoom = MIN_ZOOM;
    private float committed = MIN_ZOOM;
    private Runnable listener;

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public void commit() {
        if (committed != zoom) {
            committed = zoom;
            if (listener != null) {
                listener.run();
            }
        }
    }

    public void setListener(Runnable listener) {
        this.listener = listener;
    }
}
