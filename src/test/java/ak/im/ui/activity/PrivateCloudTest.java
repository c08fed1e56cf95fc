/*
 * Checks that alice's chat with herself is ready from her first sign-in, then follows it from the
 * session list into the chat and on to the next screen. It signs alice in against a fresh
 * TwoAccounts server and waits for the session row of type "single". It checks that the row shows
 * the cloud title and the default hint. It then taps the row into a ChatActivity addressed to
 * alice's own JID and checks that the chat's more button starts MiYunClassifyActivity.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;

/**
 * alice's chat with herself (her private cloud) is in her session list from her first sign-in, with
 * its hint; its row opens that chat, whose "more" opens her secret folders.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateCloudTest {
    @Test
    public void thePrivateCloudRowOpensTheChatWithOneselfWhoseMoreOpensTheSecretFolders() throws Exception {
        TwoAccounts two = new TwoAccounts();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        // The row appears only after sign-in has synced, so the test polls until the lookup finds
        // it before asserting on its text.
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "single") != null);
        assertTrue(TwoAccounts.shows(RecentChatListTest.row(main, "single"), main.getString(StringIds.ak_cloud)));
        assertTrue(TwoAccounts.shows(RecentChatListTest.row(main, "single"), main.getString(StringIds.cloud_default_msg)));
        ChatActivity withSelf = RecentChatListTest.tap(main, "single", ChatActivity.class);
        // The aim_user extra must be alice's bare JID, "alice@" plus TwoAccounts.DOMAIN, which
        // shows the chat is with herself.
        assertEquals("alice@" + TwoAccounts.DOMAIN, withSelf.getIntent().getStringExtra("aim_user"));
        withSelf.findViewById(ViewIds.more_btn).performClick();
        // Robolectric does not launch started activities, so the started intent is read off the
        // shadow's queue and only its class name is compared.
        assertEquals(MiYunClassifyActivity.class.getName(), shadowOf(withSelf).getNextStartedActivity().getComponent().getClassName());
        two.server.stop();
    }
}
