package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** Settings → clear cache → confirm: the progress dialog reads what it clears, shows it cleared and closes. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {
    /**
     * Set by the test and read by stop(); it stays null if the test failed before the server
     * started.
     */
    private StandInServer server;

    @After
    public void stop() {
        // The null check covers a test that failed before start() returned.
        if (server != null) server.stop();
    }

    @Test
    public void clearCacheConfirmedShowsItsProgressAndCloses() throws Exception {
        server = StandInServer.start("standin.local", "alice:secret");
        Activity main = StandInSignInTest.signIn(server, "alice", "secret");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.ll_start_settings) != null);
        main.findViewById(ViewIds.ll_start_settings).performClick();
        SettingsActivity settings = StandInSignInTest.next(main, SettingsActivity.class);

        settings.findViewById(ViewIds.clean_cache).performClick();
        String confirm = LocalizedStringUtil.getString(settings, StringIds.confirm);
        // The confirm dialog is matched by its localized confirm text, not only by being the
        // latest dialog, so the click lands on the right one.
        StandInSignInTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && StandInSignInTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(confirm));
        StandInSignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        // Right after the confirm click, the latest dialog is the progress dialog; its texts are
        // read at once, while it still shows what it is clearing.
        Dialog progress = ShadowDialog.getLatestDialog();
        String shown = StandInSignInTest.texts(progress.getWindow().getDecorView());
        // The collected texts are passed as the failure message, so a mismatch shows what the
        // dialog read.
        assertTrue(shown, shown.contains(LocalizedStringUtil.getString(settings, StringIds.clear_cache)));
        assertTrue(shown, shown.contains(LocalizedStringUtil.getString(settings, StringIds.dialog_processbar_delete)));
        // Waits for the progress dialog to close by itself.
        StandInSignInTest.idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // it closed after showing the cleared view (an error closes it without)
        assertTrue(StandInSignInTest.texts(progress.getWindow().getDecorView())
                .contains(LocalizedStringUtil.getString(settings, StringIds.dialog_clearcache_success)));
    }
}
