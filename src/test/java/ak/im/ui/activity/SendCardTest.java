package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** alice taps "Send card" in a chat's "+" panel and picks a friend from the chooser's contacts: the card reaches the chat's other side and shows in her chat. */
@RunWith(RobolectricTestRunner.class)
public class SendCardTest {
    /** In a group she owns, alice sends carol's card: bob gets it. */
    @Test
    public void carolsCardInAliceGroupReachesBob() throws Exception {
        StandInServer server = Online.alice("bob", "carol");
        BlockingQueue<Message> bobGot = cards("bob");
        String room = GroupsServerTest.ownGroup(server, "card_room", "bob", "carol").getName();
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("aim_group", room)).setup().get();
        sendCard(chat, "carol", bobGot);
    }

    /** In her chat with carol, alice sends bob's card: carol gets it. */
    @Test
    public void bobsCardInAChatReachesCarol() throws Exception {
        StandInServer server = Online.alice("bob", "carol");
        BlockingQueue<Message> carolGot = cards("carol");
        GroupsServerTest.befriend(server, "bob", "carol");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("aim_user", "carol@" + server.domain)).setup().get();
        sendCard(chat, "bob", carolGot);
    }

    /** Taps the chat's "Send card", picks the friend among the chooser's contacts; the card, naming him, reaches the peer and shows in the chat. */
    private static void sendCard(BaseChatActivity chat, String friend, BlockingQueue<Message> peerGot) throws Exception {
        View grid = chat.findViewById(ViewIds.ll_add_operation);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        View op = StandInSession.find(grid, chat.getString(StringIds.send_card));
        while (!op.hasOnClickListeners()) op = (View) op.getParent();
        shown(op).performClick();
        Intent toChooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        RecentChatListActivity chooser = Robolectric.buildActivity(RecentChatListActivity.class, toChooser).setup().get();
        shown(StandInSession.find(chooser.getWindow().getDecorView(), chooser.getString(StringIds.select_a_user_or_group))).performClick();
        Intent toContacts = shadowOf(chooser).getNextStartedActivityForResult().intent;
        UserListActivity contacts = Robolectric.buildActivity(UserListActivity.class, toContacts).setup().get();
        ListView list = contacts.findViewById(ViewIds.contacts_list);
        TwoAccounts.waitFor(() -> StandInSession.find(list, friend) != null);
        View row = StandInSession.find(list, friend);
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(shown(row), list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        shadowOf(chooser).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        shadowOf(chat).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        Message got = peerGot.poll(60, TimeUnit.SECONDS);
        assertEquals(friend, JSON.parseObject(got.getBody()).getString("name"));
        View messages = chat.findViewById(ViewIds.chat_list);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(messages, chat.getString(StringIds.user_card)) && TwoAccounts.shows(messages, friend));
    }

    /** The control, once it is checked to have a size on screen. */
    private static View shown(View control) {
        assertTrue(control.getWidth() > 0 && control.getHeight() > 0 && control.isShown());
        return control;
    }

    /** The card messages a plain client of that account gets. */
    private static BlockingQueue<Message> cards(String name) throws Exception {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        Online.peer(name).addAsyncStanzaListener(s -> {
            if ("card".equals(MessageManager.getStringProperty((Message) s, "message.prop.ctrl.msgtype"))) got.add((Message) s);
        }, StanzaTypeFilter.MESSAGE);
        return got;
    }
}
