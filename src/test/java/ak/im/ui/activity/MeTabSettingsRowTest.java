/*
 * Signs the app in to a StandInServer, opens the Me tab and checks its settings row after layout:
 * it has a nonzero height below half the page's, shows the localized settings word, and a tap
 * starts SettingsActivity. The @After method stops the server the test started.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** The Me tab after sign-in: its settings row is laid out with a height and its word, and opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTabSettingsRowTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void settingsRowShowsItsWordAndOpensTheSettings() throws Exception {
        server = StandInServer.start("standin.local", "alice:secret");
        Activity main = StandInSignInTest.signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        // The row can exist before layout gives it a size, so the wait requires a positive height,
        // not just the view.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.ll_start_settings) != null
                && main.findViewById(ViewIds.ll_start_settings).getHeight() > 0);

        View row = main.findViewById(ViewIds.ll_start_settings);
        View page = main.findViewById(android.R.id.content);
        assertTrue("the row takes no room", row.getHeight() > 0);
        // Bounds the row's height from both sides; for a 1000 px content view it must lie between
        // 1 and 499 px.
        assertTrue("the row fills the page", row.getHeight() < page.getHeight() / 2);
        // The cast assumes the settings row is itself a TextView; the expected text comes from the
        // same localized lookup the app uses.
        assertEquals(LocalizedStringUtil.getString(main, StringIds.settings), ((TextView) row).getText().toString());

        row.performClick();
        // The returned activity is not used; the call is what checks that the tap opened the
        // settings.
        StandInSignInTest.next(main, SettingsActivity.class);
    }
}
