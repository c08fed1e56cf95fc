package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.Settings;
import server.StandInServer;

/** Switching between the accounts signed in on this device, from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Settings -> Change account lists the accounts signed in on this device (bob, then alice, once
     * both signed in); picking alice signs in as her: her session list has her private cloud row, the
     * Me tab shows her name and account id, and Change account puts its check mark on her.
     */
    @Test
    public void changeAccountListsTheSignedInAccountsAndSignsInAsThePickedOne() throws Exception {
        server = StandInServer.start("standin.local", "alice:alice-pw", "bob:bob-pw");
        // AKEYID is set on the server before sign-in, so alice_id01 is what her Me tab must show.
        server.account("alice").data.put(Settings.AKEYID, "alice_id01");
        // This reads inside out: alice signs in, that main screen is signed out, then bob signs
        // in, leaving bob as the current account.
        Activity main = StandInSignInTest.signIn(StandInSignOutTest.signOut(StandInSignInTest.signIn(server, "alice", "alice-pw")), "bob", "bob-pw");
        ChangeAccountActivity accounts = changeAccount(main);
        RecyclerView list = accounts.findViewById(ViewIds.list);
        // Both remembered accounts are listed: bob, the current one, first and alice second.
        TwoAccounts.waitFor(() -> list.getChildCount() == 2);
        assertTrue(TwoAccounts.shows(list.getChildAt(0), "bob"));
        assertTrue(TwoAccounts.shows(list.getChildAt(1), "alice"));

        list.getChildAt(1).findViewById(ViewIds.item).performClick();
        // The confirmation dialog's button is found by its localized text.
        StandInSignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(accounts, StringIds.ensure));
        // Switching restarts the app; next takes the MainActivity started after the restart.
        Activity alice = StandInSignInTest.next(StandInSignOutTest.restarted(), MainActivity.class);
        assertEquals("alice", AppConfigManager.getInstance().getUsername());
        TwoAccounts.waitFor(() -> RecentChatListTest.row(alice, "single", "alice") != null);
        // alice's own single-chat row is labelled with the private cloud string.
        assertTrue(TwoAccounts.shows(RecentChatListTest.row(alice, "single", "alice"), alice.getString(StringIds.ak_cloud)));
        RecyclerView again = changeAccount(alice).findViewById(ViewIds.list);
        TwoAccounts.waitFor(() -> again.getChildCount() == 2);
        // The order is not asserted here, so the test uses whichever row shows alice.
        View picked = TwoAccounts.shows(again.getChildAt(0), "alice") ? again.getChildAt(0) : again.getChildAt(1);
        // The choose view is the check mark, and it must be on alice's row.
        assertEquals(View.VISIBLE, picked.findViewById(ViewIds.choose).getVisibility());
        assertEquals("alice", ((TextView) alice.findViewById(ViewIds.tv_my_nick)).getText().toString());
        assertEquals("alice_id01", ((TextView) alice.findViewById(ViewIds.tv_asimid)).getText().toString());
    }

    /** Settings -> Change account, from the main screen's Me tab (left open). */
    static ChangeAccountActivity changeAccount(Activity main) throws Exception {
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        // The settings entry exists only once the Me tab's content has been created, so the test
        // waits for it.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.ll_start_settings) != null);
        main.findViewById(ViewIds.ll_start_settings).performClick();
        SettingsActivity settings = StandInSignInTest.next(main, SettingsActivity.class);
        settings.findViewById(ViewIds.changeAccount).performClick();
        return StandInSignInTest.next(settings, ChangeAccountActivity.class);
    }
}
