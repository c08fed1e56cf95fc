/*
 * Holds the card sending that SendCardInChatTest and SendGroupCardTest share, besides its own
 * group test. standIn starts a server with three accounts on PW. cards collects the card messages
 * a plain Smack client receives, and shown checks that a control is really on screen. sendCard
 * drives the chat's card tool through the chooser and the contacts screen, each started for a
 * result and built from its recorded intent. The results are handed back by hand, innermost first,
 * before the peer's queue and the chat list are checked.
 */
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
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/**
 * alice, signed in from the form, opens a chat from her main screen, taps "Send card" in its "+" panel and picks a friend
 * from the chooser's contacts: the card reaches the chat's other side and shows in her chat (the one-to-one chat in
 * SendCardInChatTest: the app signs in once a process).
 */
@RunWith(RobolectricTestRunner.class)
public class SendCardTest {
    static final String PW = "secret";
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** In a group she owns, opened from its session row once bob greets the group, alice sends carol's card: bob gets it. */
    @Test
    public void carolsCardInAliceGroupReachesBob() throws Exception {
        Activity main = StandInSignInTest.signIn(server = standIn(), "alice", PW);
        XMPPTCPConnection bob = server.client("bob", PW);
        // bob's queue listens before the group exists or any text is sent, so no card sent later
        // goes unseen.
        BlockingQueue<Message> bobGot = cards(bob);
        String room = GroupsServerTest.ownGroup(server, "card_room", "bob", "carol").getName();
        // bob's group text as the app sends it: the group's session row shows
        Message hello = TwoAccounts.groupText(room, "card-room-hello", "hello");
        bob.sendStanza(hello);
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null);
        shown(RecentChatListTest.row(main, "group"));
        sendCard(RecentChatListTest.tap(main, "group", GroupChatActivity.class), "carol", bobGot);
    }

    /** A new stand-in server with alice, bob and carol. */
    static StandInServer standIn() throws Exception {
        return StandInServer.start(StandInSession.DOMAIN, "alice:" + PW, "bob:" + PW, "carol:" + PW);
    }

    /** Taps the chat's "Send card", picks the friend among the chooser's contacts; the card, naming him, reaches the peer and shows in the chat. */
    static void sendCard(BaseChatActivity chat, String friend, BlockingQueue<Message> peerGot) throws Exception {
        StandInSession.tapTool(chat, chat.getString(StringIds.send_card));
        Intent toChooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        RecentChatListActivity chooser = Robolectric.buildActivity(RecentChatListActivity.class, toChooser).setup().get();
        // The chooser's entry is found by its text anywhere in the window and checked to be on
        // screen before the click.
        shown(StandInSession.find(chooser.getWindow().getDecorView(), chooser.getString(StringIds.select_a_user_or_group))).performClick();
        Intent toContacts = shadowOf(chooser).getNextStartedActivityForResult().intent;
        UserListActivity contacts = Robolectric.buildActivity(UserListActivity.class, toContacts).setup().get();
        ListView list = contacts.findViewById(ViewIds.contacts_list);
        TwoAccounts.waitFor(() -> StandInSession.find(list, friend) != null);
        View row = StandInSession.find(list, friend);
        while (row.getParent() != list) row = (View) row.getParent();
        // The loop above climbs from the matched text to the list's direct child, the row itself,
        // whose position and id the item click is given as a tap on it would give them.
        list.performItemClick(shown(row), list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        // Results go back innermost first: the contacts screen's pick goes to the chooser, then
        // the chooser's result, read only after that, goes to the chat.
        shadowOf(chooser).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        shadowOf(chat).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        Message got = peerGot.poll(60, TimeUnit.SECONDS);
        // The card's body is JSON naming the friend under name.
        assertEquals(friend, JSON.parseObject(got.getBody()).getString("name"));
        View messages = chat.findViewById(ViewIds.chat_list);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(messages, chat.getString(StringIds.user_card)) && TwoAccounts.shows(messages, friend));
    }

    /** The control, once it is checked to have a size on screen. */
    static View shown(View control) {
        // Width and height are checked as well, since isShown alone also holds for a view laid out
        // with no size.
        assertTrue(control.getWidth() > 0 && control.getHeight() > 0 && control.isShown());
        return control;
    }

    /** The card messages a plain client gets. */
    static BlockingQueue<Message> cards(XMPPTCPConnection peer) {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        // The listener runs on Smack's own threads; the blocking queue hands each card to the
        // test, which waits for it with poll.
        peer.addAsyncStanzaListener(s -> {
            // Only messages whose msgtype property is card are kept; plain texts are dropped.
            if ("card".equals(MessageManager.getStringProperty((Message) s, "message.prop.ctrl.msgtype"))) got.add((Message) s);
        }, StanzaTypeFilter.MESSAGE);
        return got;
    }
}
