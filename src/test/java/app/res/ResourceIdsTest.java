/*
 * Resolves resources through the app's id constants using Robolectric's application context, so a
 * wrong constant fails to resolve or resolves to the wrong type. Strings are compared by value and
 * the layout is inflated, then read back by type and entry name. The animation is checked by
 * loading it and the view id by its resource type.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** The app's own ids reach its packaged resources: a string, a layout, and an anim (pinned for aapt2 only). */
    @Test
    public void pinnedIdsResolveInThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("AKeyChat", context.getString(StringIds.app_name));
        assertEquals("yyyy-MM-dd", context.getString(StringIds.yyyy_mm_dd));

        // A null parent gives a detached view; only successful inflation matters here.
        View view = LayoutInflater.from(context).inflate(LayoutRes2.akey_progress_dialog_layout, null);
        assertNotNull(view);
        assertEquals("layout/akey_progress_dialog_layout",
                context.getResources().getResourceTypeName(LayoutRes2.akey_progress_dialog_layout) + "/"
                        + context.getResources().getResourceEntryName(LayoutRes2.akey_progress_dialog_layout));

        assertNotNull(AnimationUtils.loadAnimation(context, AnimRes.right_enter_anim));
        // View ids carry the resource type "id", which shows this constant is not a layout, string
        // or anim value.
        assertEquals("id", context.getResources().getResourceTypeName(ViewIds.cancel_btn));
    }
}
