/*
 * Checks the update dialog on the about screen once the update manager's live data holds an
 * offered version. The test builds an UpdateBean, writes it into the shared live data by casting
 * it to MutableLiveData, creates the dialog over the activity's base-activity wrapper and calls
 * init. The dialog appears asynchronously, so the test polls until it shows. Only then does it
 * read the dialog's views and tap cancel.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.module.UpdateBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.ui.activity.SignedIn;
import ak.im.ui.activity.settings.AboutAPPActivity;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /** The about screen's update prompt for an offered version: it shows the release and its
     *  version; skipping closes it and remembers the version as skipped. */
    @Test
    public void showsTheOfferAndSkipRemembersTheVersion() throws Exception {
        SignedIn.start();
        AboutAPPActivity activity = Robolectric.buildActivity(AboutAPPActivity.class).setup().get();
        UpdateBean bean = new UpdateBean();
        bean.setUpgrade(1);
        bean.setProductType("android");
        bean.setTargetVersion("5.2.1");
        bean.setReleaseTitle("New version");
        bean.setPackageSize("20M");
        bean.setUpdateTime("1700000000");
        ((MutableLiveData<UpdateBean>) UpdateManager.Companion.getInstance().getUpdateBeanLiveData()).setValue(bean);

        UpdateDialog update = new UpdateDialog(activity.getIBaseActivity());
        update.init(true, true);
        // At most about a second: 50 rounds of a 20 ms sleep followed by draining the main looper,
        // stopping early once the dialog shows.
        for (int i = 0; i < 50 && !update.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(update.isShowing());
        // The latest dialog is taken to be this one, so no other dialog may be shown in between.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("New version", ((TextView) root.findViewById(ViewIds.tv_update_title)).getText().toString());
        // contains is used instead of equals, so the version may sit inside surrounding label
        // text.
        assertTrue(((TextView) root.findViewById(ViewIds.tv_update_version)).getText().toString().contains("5.2.1"));

        root.findViewById(ViewIds.tv_update_cancel).performClick();
        assertFalse(update.isShowing());
        // The skipped version is stored under skip_version in the app config's MMKV store; the
        // empty default makes a missing write fail.
        assertEquals("5.2.1", AppConfigManager.getInstance().getMMKV().getString("skip_version", ""));
    }
}
