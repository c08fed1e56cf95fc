/*
 * Checks that the home screen, built after SignedIn.start(), opens with the message tab selected
 * and its session page as the only visible page, then taps the other four tabs in order and checks
 * each time that the tab's label is selected, the message label is not, and exactly one named page
 * shows. shownPages reduces the fragment manager's list to the simple class names of fragments
 * that have a view and are not hidden.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The home screen opens on the message tab; each tab tapped shows its page alone. */
    @Test
    public void eachTabShowsItsPageAlone() throws Exception {
        // Runs before the activity is built, as in the other screen tests here, so the home screen
        // is created for a signed-in account.
        SignedIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(ViewIds.tab_message).isSelected());
        assertEquals(List.of("SessionFragment"), shownPages(main));

        // The three arrays are parallel: index i pairs the layout tapped, the label expected to be
        // selected and the page expected alone; for example i = 2 taps tab_app_layout and expects
        // only WorkspaceAppsFragment.
        int[] tabs = {ViewIds.tab_contacts_layout, ViewIds.tab_fortune_layout, ViewIds.tab_app_layout, ViewIds.tab_mine_layout};
        int[] labels = {ViewIds.tab_contacts, ViewIds.tab_fortune, ViewIds.tab_app, ViewIds.tab_mine};
        String[] pages = {"NewContactFragment", "FortuneFragment", "WorkspaceAppsFragment", "MineFragment"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper runs the fragment transactions the click posted, so the
            // checks below see the switched page.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(labels[i]).isSelected());
            assertFalse(main.findViewById(ViewIds.tab_message).isSelected());
            // Comparing whole lists also proves the previous page was hidden, since a second
            // visible fragment would give a two-name list.
            assertEquals(List.of(pages[i]), shownPages(main));
        }
    }

    /**
     * Keeps the order of getFragments(), so with more than one visible page the list shows which
     * came first.
     */
    private static List<String> shownPages(MainActivity main) {
        List<String> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Glide's own fragment (no view) keeps its image requests.
            if (f.getView() != null && !f.isHidden()) shown.add(f.getClass().getSimpleName());
        }
        return shown;
    }
}
