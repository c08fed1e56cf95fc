/*
 * Alice signs in through the app and bob sends her a subscribe presence. Before that, the server's
 * allinfosync IQ handler is wrapped to count friends syncs that start from version code 0. The
 * test checks the notification session's name and text, and confirms bob's absence from the
 * contacts list. It then pauses the main screen, opens the notification list's friend tab, and
 * agrees to the request. On resume, bob must be listed and exactly one such sync must have run.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;
import app.fragment.NotificationListFragment;
import app.res.StringIds;
import app.res.ViewIds;
import server.Handlers;
import server.SignIn;

/**
 * bob asks alice to be friends: the notification session, named and worded as the app names it, opens the notification list,
 * whose friend tab shows the request; she accepts there. Back on the contacts tab (the main screen paused under the list), bob
 * is listed, from the one friends sync the acceptance ran.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestNoticeTest {
    @Test
    public void requestAcceptedFromTheNotificationList() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        AtomicInteger friendsSyncs = new AtomicInteger();
        // computeIfPresent swaps the registered handler for a wrapper. The wrapper parses the
        // request, counts it only when it carries a friends sync request with version code 0, and
        // still answers through the original handler. If no handler is registered under that key,
        // nothing is wrapped and the final count stays 0.
        Handlers.IQ.computeIfPresent("allinfosync http://akey.im/protocol/xmpp/iq/allinfosync", (key, sync) -> c -> {
            Akeychat.AllSyncRequest req = Akeychat.AllSyncRequest.parseFrom(c.req());
            if (req.hasFriendsSyncRequest() && req.getFriendsSyncRequest().getVersioncode() == 0) friendsSyncs.incrementAndGet();
            return sync.answer(c);
        });
        // the main screen again, by class as ContactsServerTest does, to pause and resume it as the system does
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A subscribe presence is the friend request. Its status text is the note that the list
        // row must show, checked further down.
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo(JidCreate.bareFrom("alice@" + TwoAccounts.DOMAIN));
        request.setStatus("Bob from accounting");
        two.bob.sendStanza(request);

        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "session_type_notification") != null);
        View session = RecentChatListTest.row(main, "session_type_notification");
        assertEquals(LocalizedStringUtil.getString(main, StringIds.user_notify), ((TextView) session.findViewById(ViewIds.contact_name_txt)).getText().toString());
        assertEquals(LocalizedStringUtil.getString(main, StringIds.friend_notify_message), ((TextView) session.findViewById(ViewIds.last_msg_txt)).getText().toString());
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        TwoAccounts.waitFor(() -> main.findViewById(ViewIds.contact_btn) != null);
        main.findViewById(ViewIds.contact_btn).performClick();
        ListView friendsList = main.findViewById(ViewIds.userList);
        // Waiting for an empty adapter establishes that bob is not listed before the acceptance.
        TwoAccounts.waitFor(() -> friendsList.getAdapter() != null && friendsList.getAdapter().isEmpty());
        // Pausing now lets controller.resume() further down drive the main screen through a real
        // resume, which is where the list must pick up bob.
        controller.pause();
        NotificationListActivity notices = RecentChatListTest.tap(main, "session_type_notification", NotificationListActivity.class);
        StandInSignInTest.clickText(notices.getWindow().getDecorView(), LocalizedStringUtil.getString(notices, StringIds.notice_friend));
        RecyclerView list = null;
        // Only the fragment whose list type is the friend type is used. If none matches, list
        // stays null and the wait below fails with a NullPointerException.
        for (Fragment f : notices.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && "type_notification_fragment_friend".equals(((NotificationListFragment) f).getNotificationListType())) {
                list = f.getView().findViewById(ViewIds.mRVNotification);
            }
        }
        RecyclerView friends = list;
        TwoAccounts.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() > 0);
        // Row 0 is created and bound straight through the adapter. The test can read the first
        // item whether or not the RecyclerView has laid it out.
        RecyclerView.ViewHolder row = friends.getAdapter().createViewHolder(friends, 0);
        friends.getAdapter().bindViewHolder(row, 0);
        assertEquals("Bob from accounting", ((TextView) row.itemView.findViewById(ViewIds.tvNotificationHint)).getText().toString());
        row.itemView.findViewById(ViewIds.btnAgree).performClick();
        // Both sides must record the friendship: the app's contacts hold bob, and the server's
        // friend list for bob holds alice.
        TwoAccounts.waitFor(() -> UserManager.getInstance().contactersContainsKey("bob@" + TwoAccounts.DOMAIN)
                && SignIn.friends(two.server.account("bob")).contains("alice"));
        notices.finish();
        controller.resume();
        TwoAccounts.waitFor(() -> friendsList.getAdapter().getCount() == 1 && "bob".equals(((User) friendsList.getAdapter().getItem(0)).getName()));
        // The counter was installed after alice signed in. The count therefore covers only
        // version-0 friends syncs from that point on, and exactly one is expected.
        assertEquals(1, friendsSyncs.get());
    }
}
