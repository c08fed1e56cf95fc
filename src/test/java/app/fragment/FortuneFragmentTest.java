/*
 * Runs two checks on FortuneFragment hosted in a bare FragmentActivity. The first adds the page
 * marked not visible and routes RxJava's undeliverable errors into a list. It runs the main looper
 * for up to 5 seconds and expects no error. The second sets the German locale and waits for the
 * total text to be filled, then expects "0,00". The @After hook clears the custom RxJava error
 * handler so it does not reach other tests.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class FortuneFragmentTest {

    @After
    public void resetErrorHandler() {
        // Passing null puts RxJava's default error handling back.
        RxJavaPlugins.setErrorHandler(null);
    }

    /** A fortune page resumed before it is shown (its content not yet inflated) takes its load's result quietly. */
    @Test
    public void pageNotYetShownTakesItsLoadQuietly() throws Exception {
        SignedIn.start();
        List<Throwable> errors = new ArrayList<>();
        // RxJava sends errors that no subscriber can take to this handler, so a failure on the
        // hidden page becomes a list entry rather than a thrown error.
        RxJavaPlugins.setErrorHandler(errors::add);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FortuneFragment page = new FortuneFragment();
        // Set before the commit, so the page is hidden from its first lifecycle step.
        page.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Each pass runs 50 ms of looper time and then sleeps 50 ms. The loop stops at the first
        // recorded error or after 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && errors.isEmpty(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(List.of(), errors);
    }

    /** Where the currency symbol follows the amount, the page shows the whole amount without it. */
    @Test
    public void amountsLoseATrailingCurrencySymbolOnly() throws Exception {
        SignedIn.start();
        // The German format puts the currency symbol after the amount with a comma as the decimal
        // mark, so a zero total of "0,00" plus a symbol must show as "0,00".
        Locale.setDefault(Locale.GERMANY);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FortuneFragment page = new FortuneFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView total = page.getView().findViewById(ViewIds.totalTV);

        // Waits until the total is no longer empty, which means the load's result has been shown.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && total.getText().length() == 0; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("0,00", total.getText().toString());
    }
}
