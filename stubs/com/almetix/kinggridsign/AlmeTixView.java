/*
 * Stand-in for the handwriting view of the signature-pad SDK (an Android-only engine, under this
 * name in the app). A plain View: it takes pen strokes once the SDK licence text has been given
 * through setAuthorization (an empty licence keeps the pad from taking ink), draws them in the
 * pen colour and width, supports eraser mode (a touched stroke is removed), undo/redo/clear,
 * locking, export of an area as a bitmap, and the strokes as vector text: one line per stroke,
 * "color,width;x,y;x,y;...", with the points mapped to page units.
 */
package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AlmeTixView extends View {
    private static class Stroke {
        final int color;
        final float width;
        final List<float[]> points = new ArrayList<float[]>();

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private final List<Stroke> undone = new ArrayList<Stroke>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke current;
    private int penColor = 0xff000000;
    private float penSize = 10;
    private int penType = 0;
    private boolean erasing;
    private boolean locked;
    private boolean supportEbenT7Mode;
    private String licence;
    private List<Rect> handwriteBounds;

    public AlmeTixView(Context context) {
        super(context);
        init();
    }

    public AlmeTixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Gives the SDK licence text; the pad takes ink only once a non-empty licence is set. */
    public void setAuthorization(Activity activity, Context context, String copyRight, String type,
                                 String extra, String userInfo) {
        this.licence = copyRight;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public void setErasureMode(boolean erasing) {
        this.erasing = erasing;
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void lockView() {
        locked = true;
    }

    public void unLockView() {
        locked = false;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    public void setPenSize(float size) {
        this.penSize = size;
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int type) {
        this.penType = type;
    }

    public void setSupportEbenT7Mode(boolean support) {
        this.supportEbenT7Mode = support;
    }

    /** The page areas on screen ink may go into; a stroke starting outside them is ignored. */
    public void setHandwriteBounds(List<Rect> bounds) {
        this.handwriteBounds = bounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || TextUtils.isEmpty(licence)) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (erasing) {
                    eraseAt(x, y);
                    return true;
                }
                if (!insideBounds(x, y)) {
                    return false;
                }
                current = new Stroke(penColor, penSize);
                current.points.add(new float[]{x, y});
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (erasing) {
                    eraseAt(x, y);
                } else if (current != null) {
                    current.points.add(new float[]{x, y});
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean insideBounds(float x, float y) {
        if (handwriteBounds == null || handwriteBounds.isEmpty()) {
            return true;
        }
        for (Rect r : handwriteBounds) {
            if (r.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    private void eraseAt(float x, float y) {
        for (int i = strokes.size() - 1; i >= 0; i--) {
            Stroke s = strokes.get(i);
            for (float[] p : s.points) {
                float d = Math.max(s.width, 10);
                if (Math.abs(p[0] - x) <= d && Math.abs(p[1] - y) <= d) {
                    strokes.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas, 0, 0);
    }

    private void drawStrokes(Canvas canvas, float dx, float dy) {
        for (Stroke s : strokes) {
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width);
            Path path = new Path();
            for (int i = 0; i < s.points.size(); i++) {
                float[] p = s.points.get(i);
                if (i == 0) {
                    path.moveTo(p[0] - dx, p[1] - dy);
                } else {
                    path.lineTo(p[0] - dx, p[1] - dy);
                }
            }
            if (s.points.size() == 1) {
                path.lineTo(s.points.get(0)[0] - dx + 0.1f, s.points.get(0)[1] - dy);
            }
            canvas.drawPath(path, paint);
        }
    }

    /** The box around all ink, grown by half the pen width times scale on each side; empty without ink. */
    public RectF getAdjustiveCoordinatesRect(float scale) {
        RectF box = null;
        for (Stroke s : strokes) {
            float half = s.width * scale / 2;
            for (float[] p : s.points) {
                RectF r = new RectF(p[0] - half, p[1] - half, p[0] + half, p[1] + half);
                if (box == null) {
                    box = r;
                } else {
                    box.union(r);
                }
            }
        }
        return box == null ? new RectF() : box;
    }

    /** The ink inside area (view coordinates) on a transparent bitmap of the area's size. */
    public Bitmap exportToBitmapArea(RectF area) {
        int w = Math.max(1, (int) Math.ceil(area.width()));
        int h = Math.max(1, (int) Math.ceil(area.height()));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap), area.left, area.top);
        return bitmap;
    }

    /**
     * The strokes as vector text in page units: a point at view x goes to
     * (x - left) * actWidth / viewWidth / zoom * scale, and y is measured up from bottom the same
     * way; widths scale alike. rotate is the page rotation in degrees (0, 90, 180, 270), applied
     * around the area given by left, bottom, right and top.
     */
    public String getVertorInfo(int viewWidth, float density, float zoom, float actWidth, float left,
                                float bottom, float right, float top, float scale, int rotate) {
        float unit = viewWidth == 0 || zoom == 0 ? 1f : actWidth / viewWidth / zoom * scale;
        float areaW = (right - left) * unit;
        float areaH = (bottom - top) * unit;
        StringBuilder sb = new StringBuilder();
        for (Stroke s : strokes) {
            sb.append(String.format("%08x", s.color)).append(',').append(s.width * unit);
            for (float[] p : s.points) {
                float x = (p[0] - left) * unit;
                float y = (bottom - p[1]) * unit;
                float rx = x;
                float ry = y;
                if (rotate == 90) {
                    rx = areaH - y;
                    ry = x;
                } else if (rotate == 180) {
                    rx = areaW - x;
                    ry = areaH - y;
                } else if (rotate == 270) {
                    rx = y;
                    ry = areaW - x;
                }
                sb.append(';').append(rx).append(',').append(ry);
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
