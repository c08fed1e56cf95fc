/*
 * Stand-in for PatternView of the PatternView library (com.eftimoff:patternview, not served): a 3x3
 * grid of dots joined by dragging a finger; lifting the finger ends the pattern and tells the
 * detected listener, which reads it with getPattern().
 */
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;
import java.util.List;

public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    public interface OnPatternClearedListener {
        void onPatternCleared();
    }

    private static final int SIZE = 3;
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener detectedListener;
    private OnPatternClearedListener clearedListener;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(8f);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        detectedListener = listener;
    }

    public void setOnPatternClearedListener(OnPatternClearedListener listener) {
        clearedListener = listener;
    }

    /** The cells joined so far, in the order they were reached. */
    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
        if (clearedListener != null) clearedListener.onPatternCleared();
    }

    private float centerX(int column) {
        return getWidth() * (column * 2 + 1) / (2f * SIZE);
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / (2f * SIZE);
    }

    /** The cell whose dot (a third of the cell's size across) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) return null;
        int column = (int) (x * SIZE / getWidth());
        int row = (int) (y * SIZE / getHeight());
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) return null;
        float radius = Math.min(getWidth(), getHeight()) / (SIZE * 3f);
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) return null;
        for (Cell c : pattern) {
            if (c.getRow() == row && c.getColumn() == column) return null;
        }
        return new Cell(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                // fall through: the first touch may already hit a dot
            case MotionEvent.ACTION_MOVE:
                Cell cell = cellAt(event.getX(), event.getY());
                if (cell != null) {
                    pattern.add(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty() && detectedListener != null) detectedListener.onPatternDetected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / (SIZE * 6f);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), linePaint);
        }
    }
}
