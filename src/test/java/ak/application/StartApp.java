/*
 * Runs as a Robolectric test, so the app's manifest, resources and main looper are available. The
 * single method first follows the chain of started activities, then paints the chosen activity and
 * every other visible window onto one bitmap, printing their texts along the way. Nothing is
 * asserted, so the run fails only when an exception escapes, such as a class name that cannot be
 * loaded or a missing launcher entry.
 */
package ak.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (see README): Robolectric creates the manifest's Application; this starts the
 * launcher activity (or the activity named by -Dactivity=CLASS, as a launcher would), follows the
 * activities it hands over to, then prints the texts the screen shows and saves a PNG of it to
 * target/start-screen.png. Not a test: surefire runs it only when selected with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // An empty property, which is the default, means the launcher entry the package manager
        // finds; any other value is used as a class name in the app.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, name);
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Ends up as the last activity that did not finish at once, or as the first one started if
        // every later one finished. For A (finishes), then B (stays), then C (finishes), B is the
        // one drawn.
        Activity shown = null;
        // Each activity started by the one on screen is started in turn, as Android would; the
        // main looper runs until nothing new is started for two seconds.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            // The loop allows at most ten hand-overs, so two activities that start each other
            // cannot loop forever.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + cls.getName());
            // setup takes the activity through create, start and resume until it is visible, and
            // the focus change then reaches it as it would on a device.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
            if (!activity.isFinishing() || shown == null) shown = activity;
            intent = null;
            // Polls in 50 ms steps for up to two seconds. The limit restarts for each new
            // activity, so a chain of ten can take about twenty seconds.
            for (long end = System.currentTimeMillis() + 2000; intent == null && System.currentTimeMillis() < end; ) {
                // the app's clock moves with the wait, so timers and animations run as on a device
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                intent = shadowOf(activity).getNextStartedActivity();
                // The real sleep gives background threads time to post their work before the next
                // idle.
                if (intent == null) Thread.sleep(50);
            }
            // An intent without a component names no app class to build, so it ends the chain.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                intent = null;
            }
        }
        System.out.println("screen: " + shown.getClass().getName());

        View decor = shown.getWindow().getDecorView();
        // The size is kept at least 1 by 1, because a bitmap cannot be created with a zero size
        // and a decor that has not been laid out reports 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The decor of a hardware-accelerated window draws only itself on a bitmap: its content
        // is drawn on top, where it stands in the window.
        View content = shown.findViewById(android.R.id.content);
        int[] at = new int[2];
        // The content's offset within the window decides where on the bitmap its drawing lands.
        content.getLocationInWindow(at);
        canvas.save();
        canvas.translate(at[0], at[1]);
        content.draw(canvas);
        canvas.restore();
        // The activity's texts are printed before those of other windows, in depth-first view
        // order.
        printTexts(decor);
        // Popups and dialogs are windows of their own, drawn over the activity where their
        // gravity puts them.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String root : wm.getViewRootNames()) {
            View view = wm.getRootView(root);
            // The activity's own window is skipped because it is already drawn, and hidden windows
            // are neither drawn nor printed.
            if (view == decor || !view.isShown()) continue;
            Rect frame = new Rect();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            // Places a box of the view's size inside the bitmap's bounds, shifted by lp.x and
            // lp.y. For example, a centred 200 by 100 dialog on a 1000 by 2000 bitmap gets its
            // top-left corner at 400, 950.
            Gravity.apply(lp.gravity, view.getWidth(), view.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            view.draw(canvas);
            canvas.restore();
            printTexts(view);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist, or opening the stream throws.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree, and empty texts are not
        // printed.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
