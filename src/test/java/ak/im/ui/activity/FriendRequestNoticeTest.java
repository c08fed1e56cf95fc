package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;
import app.fragment.NotificationListFragment;
import app.res.StringIds;
import app.res.ViewIds;
import server.SignIn;

/** bob asks alice to be friends: the notification session, named and worded as the app names it, opens the notification list, whose friend tab shows the request; she accepts there. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestNoticeTest {
    @Test
    public void requestAcceptedFromTheNotificationList() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo(JidCreate.bareFrom("alice@" + TwoAccounts.DOMAIN));
        request.setStatus("Bob from accounting");
        two.bob.sendStanza(request);

        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "session_type_notification") != null);
        View session = RecentChatListTest.row(main, "session_type_notification");
        assertEquals(LocalizedStringUtil.getString(main, StringIds.user_notify), ((TextView) session.findViewById(ViewIds.contact_name_txt)).getText().toString());
        assertEquals(LocalizedStringUtil.getString(main, StringIds.friend_notify_message), ((TextView) session.findViewById(ViewIds.last_msg_txt)).getText().toString());
        NotificationListActivity notices = RecentChatListTest.tap(main, "session_type_notification", NotificationListActivity.class);
        StandInSignInTest.clickText(notices.getWindow().getDecorView(), LocalizedStringUtil.getString(notices, StringIds.notice_friend));
        RecyclerView list = null;
        for (Fragment f : notices.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && "type_notification_fragment_friend".equals(((NotificationListFragment) f).getNotificationListType())) {
                list = f.getView().findViewById(ViewIds.mRVNotification);
            }
        }
        RecyclerView friends = list;
        TwoAccounts.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = friends.getAdapter().createViewHolder(friends, 0);
        friends.getAdapter().bindViewHolder(row, 0);
        assertEquals("Bob from accounting", ((TextView) row.itemView.findViewById(ViewIds.tvNotificationHint)).getText().toString());
        row.itemView.findViewById(ViewIds.btnAgree).performClick();
        TwoAccounts.waitFor(() -> UserManager.getInstance().contactersContainsKey("bob@" + TwoAccounts.DOMAIN)
                && SignIn.friends(two.server.account("bob")).contains("alice"));
    }
}
