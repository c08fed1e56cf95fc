/*
 * Draws a pattern by touch for the lock tests. draw turns each cell index into the centre of its
 * ninth of the view, then sends one DOWN, a MOVE for each further cell and an UP through
 * dispatchTouchEvent, all sharing one down time.
 */
package ak.im.ui.activity.lock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Draws a pattern on a laid-out 3x3 pattern view with a finger: down, through each dot, up. */
final class PatternDrawing {
    private PatternDrawing() {
    }

    /** cells: row * 3 + column of each dot, in order. */
    static void draw(View view, int... cells) {
        // Runs pending main-looper work first, so the view has its size before the check.
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new IllegalStateException("pattern view not laid out");
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // For cell 5, the column is 5 % 3 = 2 and the row is 5 / 3 = 1. On a 400 by 400 view
            // that gives x = 400 * 5 / 6 ≈ 333.3 and y = 400 * 3 / 6 = 200.
            float x = view.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            send(view, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        send(view, t, MotionEvent.ACTION_UP, 0, 0);
    }

    private static void send(View view, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
