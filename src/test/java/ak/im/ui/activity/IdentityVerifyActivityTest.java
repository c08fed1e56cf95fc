/*
 * Checks that the identity check screen rejects a blank password on the device. With only spaces
 * typed and the next-step button tapped, the error hint must become visible with the
 * empty-password text, and the screen must stay open.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class IdentityVerifyActivityTest {

    /** Verifying identity with an empty password shows the app's hint and asks no server. */
    @Test
    public void emptyPasswordShowsHint() throws Exception {
        StartedApp.signedIn();
        IdentityVerifyActivity screen = Robolectric.buildActivity(IdentityVerifyActivity.class).setup().get();
        ((TextView) screen.findViewById(ViewIds.et_pwd)).setText("  ");
        // The next-step button is found by its shown text instead of by id.
        find(screen.getWindow().getDecorView(), screen.getString(StringIds.next_step)).performClick();
        TextView hint = screen.findViewById(ViewIds.tv_error_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(screen.getString(StringIds.login_pwd_empty_hint), hint.getText().toString());
        assertFalse(screen.isFinishing());
    }

    /**
     * Depth-first search that returns the first view whose text matches exactly, or null if there
     * is none. The caller clicks the result directly, so a missing button ends the test there.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
