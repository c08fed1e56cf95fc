package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import ak.im.DiscoverActivity;
import ak.im.sdk.manager.AppConfigManager;
import app.res.ViewIds;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BoxDiscoverServerTest {

    /** The box screen shows the box's id and its accounts; discover takes the box's address (one where nothing answers is told). */
    @Test
    public void boxInfoShownAndBoxDiscovered() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123", "bob:Secret456", "carol:Secret789");
        BoxTalkManageActivity box = Robolectric.buildActivity(BoxTalkManageActivity.class).setup().get();
        TextView id = box.findViewById(ViewIds.box_id);
        // The id arrives with a server reply, so the test waits up to 10 seconds for it to have
        // text.
        StandInSession.idleUntil(() -> id.length() > 0, 10000);
        assertEquals(server.typedAddress(), id.getText().toString());
        // This is the count text for the three accounts the server was started with.
        assertEquals("3人", ((TextView) box.findViewById(ViewIds.manage_count)).getText().toString());

        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        TextView address = discover.findViewById(ViewIds.discover_ip);
        int nobody;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the first discover attempt cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            nobody = free.getLocalPort();
        }
        address.setText(StandInServer.HOST + ":" + nobody);
        discover.findViewById(ViewIds.sure).performClick();
        // Up to 15 seconds are allowed for the failed connection to be reported.
        StandInSession.idleUntil(() -> discover.findViewById(ViewIds.error_info).getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.VISIBLE, discover.findViewById(ViewIds.error_info).getVisibility());
        assertFalse(discover.isFinishing());

        address.setText(server.typedAddress());
        discover.findViewById(ViewIds.sure).performClick();
        StandInSession.idleUntil(discover::isFinishing, 15000);
        assertTrue(discover.isFinishing());
        // The stored box root is exactly the address typed into the field.
        assertEquals(server.typedAddress(), AppConfigManager.getInstance().getBoxRoot());
        server.stop();
    }
}
