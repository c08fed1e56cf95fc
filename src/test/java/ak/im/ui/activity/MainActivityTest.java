package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The home screen opens on the message tab; tapping the contacts tab shows the contacts. */
    @Test
    public void contactsTabShowsContactsAndHidesSessions() throws Exception {
        SignedIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(ViewIds.tab_message).isSelected());

        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(ViewIds.tab_contacts).isSelected());
        assertFalse(main.findViewById(ViewIds.tab_message).isSelected());
        List<String> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) shown.add(f.getClass().getSimpleName());
        }
        assertEquals(List.of("NewContactFragment"), shown);
    }
}
