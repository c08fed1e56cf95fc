package com.almetix.iapppdf.ui.viewer.viewers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.ui.viewer.IView;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

/**
 * Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*.
 * The page view. The SDK's drew with OpenGL; this one draws each page's rendered bitmap on a Canvas,
 * scrolls with a finger and flings.
 */
public class GLView extends View implements IView {

    private final ViewerActivityController base;
    private final Scroller scroller;
    private final Paint paint = new Paint();
    private float lastY;
    private float lastX;

    public GLView(ViewerActivityController base) {
        super(base.getActivity());
        this.base = base;
        this.scroller = new Scroller(base.getActivity());
        setBackgroundColor(Color.GRAY);
    }

    public ViewerActivityController getBase() {
        return base;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DecodeServiceBase service = base.getDecodeService();
        if (service == null) {
            return;
        }
        AbstractViewController ctrl = base.getDocumentController();
        ViewState vs = ViewState.get(ctrl);
        for (Page page : base.getDocumentModel().getPages()) {
            RectF r = vs.getBounds(page);
            if (r.bottom < getScrollY() || r.top > getScrollY() + getHeight()) {
                continue;
            }
            String key = page.index.docIndex + "/" + (int) r.width();
            Bitmap bitmap = CacheManager.get(key);
            if (bitmap == null && r.width() >= 1 && r.height() >= 1) {
                bitmap = service.document.getPage(page.index.docIndex)
                        .renderBitmap(vs, (int) r.width(), (int) r.height(), new RectF(0, 0, 1, 1)).toBitmap().getBitmap();
                CacheManager.put(key, bitmap);
            }
            paint.setColor(Color.WHITE);
            canvas.drawRect(r, paint);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, r, null);
            }
            if (page.index.docIndex == base.getSearchPage() && DecodeServiceBase.isNeedHighlight) {
                paint.setColor(AppSettings.current().getSelectTextColor());
                float scale = ctrl.getScale(page);
                for (RectF hit : base.getSearchResults()) {
                    canvas.drawRect(r.left + hit.left * scale, r.top + hit.top * scale, r.left + hit.right * scale,
                            r.top + hit.bottom * scale, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        AbstractViewController ctrl = base.getDocumentController();
        int maxY = 0;
        int maxX = 0;
        for (Page page : base.getDocumentModel().getPages()) {
            RectF r = ctrl.getBounds(page);
            maxY = Math.max(maxY, (int) r.bottom - getHeight());
            maxX = Math.max(maxX, (int) r.right - getWidth());
        }
        int sy = Math.max(0, Math.min(y, maxY));
        super.scrollTo(Math.max(0, Math.min(x, maxX)), sy);
        base.getDocumentModel().setCurrentPageIndex(ctrl.pageAt(sy + getHeight() / 2f));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void startFling(float vX, float vY, Rect limits) {
        scroller.fling(getScrollX(), getScrollY(), -(int) vX, -(int) vY, limits.left, limits.right, limits.top, limits.bottom);
        postInvalidate();
    }

    /** Scrolls by whole screens: dx and dy are counted in view widths and heights. */
    @Override
    public void startPageScroll(int dx, int dy) {
        scroller.startScroll(getScrollX(), getScrollY(), dx * getWidth(), dy * getHeight());
        postInvalidate();
    }

    @Override
    public void forceFinishScroll() {
        scroller.forceFinished(true);
    }

    @Override
    public void redrawView() {
        postInvalidate();
    }

    @Override
    public void unLockView() {
        setEnabled(true);
    }

    @Override
    public void onDestroy() {
        CacheManager.clear();
    }
}
