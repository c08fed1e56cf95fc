/*
 * Checks that the group list screen shows a group the signed-in user has joined. The app state is
 * prepared first, then the screen is built, then its whole window is searched for a TextView with
 * the group's name.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    /** The group list shows the groups the user is in. */
    @Test
    public void listsJoinedGroup() throws Exception {
        StartedApp.signedIn();
        StartedApp.joinedGroup("g2", "Team Two");
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        assertTrue(shows(list.getWindow().getDecorView(), "Team Two"));
    }

    /**
     * Depth-first search of the view tree. It returns true as soon as any TextView's text matches
     * exactly; contentEquals compares characters, so a styled CharSequence matches too. A view
     * that neither matches nor has children ends its branch with false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
