/*
 * Builds the server-choice screen with the app started but not signed in, checks that the confirm
 * button shows the localized word and is visible, then types a server name and checks that the
 * button is enabled and that a tap leaves that name in AKApplication.pendingTag.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.application.AKApplication;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class NewChooseEnterpriseActivityTest {

    /** The confirm button shows its word; typing a server enables it and a tap sends that server to discovery. */
    @Test
    public void confirmShowsItsWordAndSendsTheTypedServer() throws Exception {
        // StartedApp.start is enough here: the screen runs before any sign-in.
        StartedApp.start();
        NewChooseEnterpriseActivity screen = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        TextView sure = screen.findViewById(ViewIds.sure);
        assertEquals(LocalizedStringUtil.getString(screen, StringIds.confirm), sure.getText().toString());
        assertEquals(View.VISIBLE, sure.getVisibility());

        ((EditText) screen.findViewById(ViewIds.edit_enterprise_name)).setText("chat.example.org");
        // Enabling follows the typed text directly, with no looper idle in between.
        assertTrue(sure.isEnabled());
        sure.performClick();
        // pendingTag is the field the tap fills with the typed server for discovery.
        assertEquals("chat.example.org", AKApplication.pendingTag);
    }
}
