/*
 * Drives the device screens end to end against a StandInServer. StandInSession.signedIn signs this
 * app in, and server.client opens a second XMPP connection for the same account. The tests then
 * watch NewManageOnlineDeviceActivity, DeviceDetailActivity and DeskTopListActivity react to that
 * connection. Server work runs on other threads, so every step first polls with
 * StandInSession.idleUntil and then asserts the same condition. The device list is read through
 * the nested DeviceListStore rather than the screen's views. Each test stops its server at the
 * end.
 */
package ak.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.DeskTopListActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.StandInSession;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListServerTest {

    /** The devices signed in to the account are listed (this one the main one); another one signed out from its detail goes offline. */
    @Test
    public void otherDeviceListedAndSignedOut() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        XMPPTCPConnection other = server.client("alice", "Secret123");
        NewManageOnlineDeviceActivity list = Robolectric.buildActivity(NewManageOnlineDeviceActivity.class).setup().get();
        // Waits up to 10 seconds for both sessions to be listed. Index 0 must be the master
        // device, this app, and index 1 must carry the second client's device id.
        StandInSession.idleUntil(() -> NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().size() == 2, 10000);
        assertEquals(2, NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().size());
        assertTrue(NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().get(0).isMaster());
        assertEquals("standin-client", NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().get(1).getDeviceId());

        // RecyclerView only creates row holders after measure and layout, so the list is laid out
        // at a fixed 1080 by 1920 before any holder is looked up.
        RecyclerView rows = list.findViewById(ViewIds.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The row at adapter position 3 opens the other device's detail. The adapter holds rows
        // besides the two devices, since position 3 exists even though only two devices are
        // stored.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the detail screen
        // is built by hand from the captured intent.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(ViewIds.login_out).performClick();
        // Sign-out asks for confirmation in a dialog. Its confirm button is found by the localized
        // ensure text inside the dialog's decor view.
        StandInSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(detail, StringIds.ensure)).performClick();
        // Done once the second client's connection has closed and the detail screen has finished
        // itself.
        StandInSession.idleUntil(() -> !other.isConnected() && detail.isFinishing(), 10000);
        assertFalse(other.isConnected());
        assertTrue(detail.isFinishing());

        // Signed out already: a second sign-out of that device is refused.
        DeviceDetailActivity again = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        // A fresh detail screen from the same intent calls loginOut directly for the device id
        // that is already signed out. The expected outcome is a toast with the localized failed
        // text.
        again.loginOut("standin-client");
        String failed = LocalizedStringUtil.getString(again, StringIds.failed);
        StandInSession.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /** Another device whose connection has ended leaves the device list: this one is listed alone, the main one. */
    @Test
    public void closedDeviceLeavesTheList() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        // The second client disconnects at once. The wait on server.sessions makes sure the server
        // has dropped it before the list screen opens, so the list cannot catch the session while
        // it still exists.
        server.client("alice", "Secret123").disconnect();
        StandInSession.idleUntil(() -> server.sessions("alice").size() == 1, 10000);
        // The list screen is only set up. Its data is then checked through DeviceListStore, which
        // must come down to the single master entry.
        Robolectric.buildActivity(NewManageOnlineDeviceActivity.class).setup();
        StandInSession.idleUntil(() -> NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().size() == 1, 10000);
        assertEquals(1, NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().size());
        assertTrue(NewManageOnlineDeviceActivity.DeviceListStore.getArrayList().get(0).isMaster());
        server.stop();
    }

    /**
     * A desktop signing in shows on the desktop list screen (the messages tab's desktop bar opens it); this device, the
     * account's main trusted one, keeps the Me tab's device entry and the list's manage link. Signed out from the list,
     * the desktop goes offline and leaves the list.
     */
    @Test
    public void desktopListedAndSignedOut() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        XMPPTCPConnection desktop = server.client("alice", "Secret123");
        // AppConfigManager's desktop status list reaching one entry shows the app has registered
        // the second client as a desktop; this waits up to 15 seconds.
        StandInSession.idleUntil(() -> AppConfigManager.getInstance().getDesktopStatusInfos().size() == 1, 15000);
        // the main screen again, by class as ContactsServerTest does (the sign-in helper leaves it unstarted)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Me tab's device entry may appear only after the tab switch, so the test waits for
        // the view to exist before checking that it is visible.
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        StandInSession.idleUntil(() -> main.findViewById(ViewIds.user_device_layout) != null, 10000);
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.user_device_layout).getVisibility());
        // Back on the messages tab, the desktop bar click starts DeskTopListActivity, which is
        // then built from the recorded intent.
        main.findViewById(ViewIds.tab_message_layout).performClick();
        main.findViewById(ViewIds.desktop_alert).performClick();
        DeskTopListActivity list = Robolectric.buildActivity(DeskTopListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(ViewIds.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Exactly one desktop row, which shows the client's device id, and whose other_device view
        // is visible.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(StandInSession.find(rows, "standin-client") != null);
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.other_device).getVisibility());
        // Clicking the row's root view opens a dialog, and that dialog's login_out button signs
        // the desktop out.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.login_out).performClick();
        // Success means the desktop connection has closed and the list's default_show view has
        // become visible now that no desktop row remains.
        StandInSession.idleUntil(() -> !desktop.isConnected() && list.findViewById(ViewIds.default_show).getVisibility() == View.VISIBLE, 15000);
        assertFalse(desktop.isConnected());
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.default_show).getVisibility());
        server.stop();
    }
}
