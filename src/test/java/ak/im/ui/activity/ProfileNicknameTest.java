/*
 * Tests the nickname edit from the Me tab through the profile and edit screens to the server and
 * to a friend's sync. The class also holds the shared helpers that ProfileAvatarTest reuses.
 * signedIn drives the real sign-in form and returns the main screen's controller. profileFromMeTab
 * opens the profile and pauses main. backTo finishes a screen and resumes main. find walks a view
 * tree for the first view of a type. The helpers must be called in that order, because backTo
 * expects main to have been paused by profileFromMeTab.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.UserManager;
import app.res.StringIds;
import app.res.ViewIds;
import app.smack.AllInfoSyncIq;
import server.SignIn;
import server.StandInServer;

/**
 * Runs on Robolectric. Started activities are never launched here, so every screen after the first
 * is built by hand from its started intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileNicknameTest {

    /**
     * The nickname changed on the profile screen (opened from the Me tab) reaches the server; a friend's sync then shows it,
     * and so do the profile and the Me tab on return. An empty one is refused on the screen.
     */
    @Test
    public void nicknameChangedOnTheProfileIsWhatAFriendSees() throws Exception {
        StandInServer server = StandInServer.start(StandInSession.DOMAIN, "alice:Secret123", "bob:Secret456");
        SignIn.friends(server.account("bob")).add("alice");
        ActivityController<MainActivity> main = signedIn(server, "alice", "Secret123");
        ProfileActivity profile = profileFromMeTab(main);
        profile.findViewById(ViewIds.ll_akid).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The edit screen is built from the intent the profile started for result, so its extras
        // are exactly what the profile sent.
        ModifyUserInfoActivity modify = Robolectric.buildActivity(ModifyUserInfoActivity.class, edit.intent).setup().get();
        // find returns the first EditText and the first Button in a depth-first walk of the
        // content view. A layout that put another view of either type earlier would make these
        // lines pick that view instead.
        EditText input = find(modify.findViewById(android.R.id.content), EditText.class);
        Button save = find(modify.findViewById(android.R.id.content), Button.class);

        // Two spaces count as an empty nickname: the toast shows nickname_not_null and the screen
        // does not finish.
        input.setText("  ");
        save.performClick();
        assertEquals(modify.getString(StringIds.nickname_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        input.setText("Alice Liddell");
        save.performClick();
        assertTrue(modify.isFinishing());
        // Finishing the edit screen does not deliver its result, so its result intent is passed to
        // the profile by hand.
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        // The local user holds the new name right after the result. The server write and the
        // profile's label update follow asynchronously, which is why each is polled for up to 10
        // seconds.
        assertEquals("Alice Liddell", UserManager.getInstance().getUserMe().getNickName());
        StandInSession.idleUntil(() -> "Alice Liddell".equals(server.account("alice").data.get(SignIn.NICKNAME)), 10000);
        assertEquals("Alice Liddell", server.account("alice").data.get(SignIn.NICKNAME));
        StandInSession.idleUntil(() -> "Alice Liddell".contentEquals(((TextView) profile.findViewById(ViewIds.tv_nickname)).getText()), 10000);
        assertEquals("Alice Liddell", ((TextView) profile.findViewById(ViewIds.tv_nickname)).getText().toString());
        // The Me tab's tv_my_nick is read only after backTo has resumed main and idled the main
        // looper.
        backTo(main, profile);
        assertEquals("Alice Liddell", ((TextView) main.get().findViewById(ViewIds.tv_my_nick)).getText().toString());

        XMPPTCPConnection bob = server.client("bob", "Secret456");
        // bob's friends sync with version code 0 returns alice as his first added friend, now
        // carrying the new nickname.
        AllInfoSyncIq sync = bob.createStanzaCollectorAndSend(StandInSession.request("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync",
                Akeychat.AllSyncRequest.newBuilder().setFriendsSyncRequest(Akeychat.FriendsSyncRequest.newBuilder().setVersioncode(0)).build()))
                .nextResultOrThrow();
        assertEquals("Alice Liddell", sync.getmAllSyncResponse().getFriendsSyncResponse().getAddFriends(0).getNickname());
        bob.disconnect();
        server.stop();
    }

    /** The app signed in from its form; the main screen's controller, to pause and resume it as another screen over it does. */
    static ActivityController<MainActivity> signedIn(StandInServer server, String name, String password) throws Exception {
        // Types the credentials into the real form and presses confirm. opened returns the intent
        // that started MainActivity, and that intent is built and run through setup so the
        // controller holds a resumed main screen.
        AKeyLauncherActivity form = StandInSignInTest.signInForm(server);
        StandInSignInTest.type(form, name, password);
        form.findViewById(ViewIds.login_cfm_btn).performClick();
        return Robolectric.buildActivity(MainActivity.class, StandInSignInTest.opened(form, MainActivity.class)).setup();
    }

    /** The Me tab tapped, then its head: the profile screen opens over the paused main screen. */
    static ProfileActivity profileFromMeTab(ActivityController<MainActivity> main) throws Exception {
        // The head view may not exist right after the tab click, so it is polled for up to 10
        // seconds before being clicked.
        main.get().findViewById(ViewIds.tab_mine_layout).performClick();
        StandInSession.idleUntil(() -> main.get().findViewById(ViewIds.ll_head) != null, 10000);
        main.get().findViewById(ViewIds.ll_head).performClick();
        ProfileActivity profile = StandInSignInTest.next(main.get(), ProfileActivity.class);
        // Pausing main mirrors what the framework does when the profile covers it. backTo later
        // resumes it.
        main.pause();
        return profile;
    }

    /** Back from the screen to the main screen, which resumes. */
    static void backTo(ActivityController<MainActivity> main, Activity screen) {
        screen.finish();
        main.resume();
        // Idling the main looper runs whatever main's resume posted, so callers read views that
        // have been refreshed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search that includes the root and returns the first view that is an
     * instance of type. It returns null when nothing matches. Because the instanceof test sits in
     * the loop condition, a leaf view skips the loop without a failing cast.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
