/*
 * Opens add user for a signed-in app and taps the view showing the search hint. It checks that the
 * resulting intent targets SearchActivity and asks for a user search.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class AddUserActivityTest {

    /** Tapping the search entry of "add user" opens the search for users. */
    @Test
    public void searchEntryOpensUserSearch() throws Exception {
        StartedApp.signedIn();
        AddUserActivity screen = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        find(screen.getWindow().getDecorView(), screen.getString(StringIds.search_hint)).performClick();
        // The tap only records the intent; getNextStartedActivity returns it without launching, so
        // its target and search_type extra can be read.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user_search", next.getStringExtra("search_type"));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string, or null when none matches. contentEquals compares against the CharSequence, so
     * styled text with the same characters also matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
