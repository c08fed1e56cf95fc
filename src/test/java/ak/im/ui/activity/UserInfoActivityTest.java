/*
 * Checks that the chat button on a contact's user-info screen starts ChatActivity for that
 * contact. The test signs in through SignedIn and adds a User to the contact list through
 * UserManager. It then opens UserInfoActivity with the user's JID under the "aim_user" extra,
 * clicks the button and reads the intent that the click started.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** A friend's card opens the single chat with that friend. */
    @Test
    public void chatButtonOpensChatWithTheFriend() throws Exception {
        SignedIn.start();
        User bob = new User();
        bob.setName("bob");
        bob.setNickName("Bobby");
        bob.setRemarkNickName("");
        bob.setJID("bob@" + SignedIn.DOMAIN);
        UserManager.getInstance().addOneUserIntoContacters(bob);

        Intent card = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("aim_user", bob.getJID());
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, card).setup().get();
        activity.findViewById(ViewIds.btn_chat).performClick();

        // getNextStartedActivity takes the intent off the shadow's queue and gives null if the
        // click started nothing. The asserts then check the target class and that the same JID is
        // passed on under the same extra key.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getJID(), chat.getStringExtra("aim_user"));
    }
}
