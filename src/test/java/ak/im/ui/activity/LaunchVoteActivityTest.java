/*
 * Checks that LaunchVoteActivity, opened by a signed-in member of group g4, refuses a launch
 * without a subject by showing a toast.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LaunchVoteActivityTest {

    /** The group owner's vote without a subject is refused before anything is sent. */
    @Test
    public void voteWithoutSubjectIsRefused() throws Exception {
        StartedApp.signedIn();
        // The group is joined before the activity is built, and the intent's aim_group names it as
        // a room address on example.com.
        StartedApp.joinedGroup("g4", "Team Four");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchVoteActivity.class)
                .putExtra("aim_group", "g4@conference.example.com");
        LaunchVoteActivity screen = Robolectric.buildActivity(LaunchVoteActivity.class, intent).setup().get();
        // Confirms the screen stayed open after setup, so the toast read later comes from the
        // click and not from a refused start.
        assertFalse(screen.isFinishing());
        screen.findViewById(ViewIds.tv_launch_vote).performClick();
        // Runs the queued main-looper work, so a toast posted by the click is in place before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(StringIds.vote_sub_empty_hint), ShadowToast.getTextOfLatestToast());
    }
}
