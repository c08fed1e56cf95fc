package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.UserManager;
import app.res.StringIds;
import app.res.ViewIds;
import app.smack.AllInfoSyncIq;
import server.SignIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileNicknameTest {

    /** The nickname changed on the profile screen reaches the server; a friend's sync then shows it. An empty one is refused on the screen. */
    @Test
    public void nicknameChangedOnTheProfileIsWhatAFriendSees() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123", "bob:Secret456");
        SignIn.friends(server.account("bob")).add("alice");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ViewIds.ll_akid).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        ModifyUserInfoActivity modify = Robolectric.buildActivity(ModifyUserInfoActivity.class, edit.intent).setup().get();
        EditText input = find(modify.findViewById(android.R.id.content), EditText.class);
        Button save = find(modify.findViewById(android.R.id.content), Button.class);

        input.setText("  ");
        save.performClick();
        assertEquals(modify.getString(StringIds.nickname_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        input.setText("Alice Liddell");
        save.performClick();
        assertTrue(modify.isFinishing());
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("Alice Liddell", UserManager.getInstance().getUserMe().getNickName());
        StandInSession.idleUntil(() -> "Alice Liddell".equals(server.account("alice").data.get(SignIn.NICKNAME)), 10000);
        assertEquals("Alice Liddell", server.account("alice").data.get(SignIn.NICKNAME));

        XMPPTCPConnection bob = server.client("bob", "Secret456");
        AllInfoSyncIq sync = bob.createStanzaCollectorAndSend(StandInSession.request("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync",
                Akeychat.AllSyncRequest.newBuilder().setFriendsSyncRequest(Akeychat.FriendsSyncRequest.newBuilder().setVersioncode(0)).build()))
                .nextResultOrThrow();
        assertEquals("Alice Liddell", sync.getmAllSyncResponse().getFriendsSyncResponse().getAddFriends(0).getNickname());
        bob.disconnect();
        server.stop();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
