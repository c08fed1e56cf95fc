package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ak.im.module.User;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/**
 * Alice starts a broadcast from her broadcast list, picks two friends and sends a text: each gets it
 * from her, and her list shows it. An empty text first is refused, as the presenter checks.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    @Test
    public void aBroadcastReachesBothFriendsAndIsListed() throws Exception {
        StandInServer server = Online.alice("bob", "carol");
        BlockingQueue<Message> bobGot = got(Online.peer("bob")), carolGot = got(Online.peer("carol"));
        GroupsServerTest.befriend(server, "bob", "carol");
        ActivityController<BroadcastMessageActivity> list = Robolectric.buildActivity(BroadcastMessageActivity.class).setup();
        list.get().findViewById(ViewIds.btn_new_broadcast).performClick();
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ListView contacts = picker.findViewById(ViewIds.contacts_list);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            if (item instanceof User && List.of("bob", "carol").contains(((User) item).getName())) {
                contacts.performItemClick(contacts.getAdapter().getView(i, null, contacts), i, i);
            }
        }
        picker.findViewById(ViewIds.confirm_btn).performClick();
        list.get().onActivityResult(6, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        NewBroadcastActivity broadcast = Robolectric.buildActivity(NewBroadcastActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        broadcast.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        assertEquals(broadcast.getString(StringIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) broadcast.findViewById(ViewIds.chat_content)).setText("hello both");
        broadcast.findViewById(ViewIds.chat_normal_sendbtn).performClick();

        for (BlockingQueue<Message> got : List.of(bobGot, carolGot)) {
            Message m = got.poll(60, TimeUnit.SECONDS);
            assertEquals("hello both", m.getBody());
            assertEquals("alice@" + server.domain, m.getFrom().asBareJid().toString());
        }
        list.pause().resume();
        TwoAccounts.waitFor(() -> TwoAccounts.shows(list.get().getWindow().getDecorView(), "hello both"));
    }

    /** The texts a plain client gets. */
    private static BlockingQueue<Message> got(XMPPTCPConnection peer) {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        peer.addAsyncStanzaListener(s -> {
            if (((Message) s).getBody() != null) got.add((Message) s);
        }, StanzaTypeFilter.MESSAGE);
        return got;
    }
}
