/*
 * Sends a group's card from alice's chat with bob and follows it both ways. bob, a plain client,
 * must receive a group card naming the group, and tapping the card in alice's chat must open that
 * group. The chat is reached as in SendCardInChatTest. The card tool then runs the chooser, the
 * contacts screen and, through its select-a-group control, the group list. Each is started for a
 * result and built from its recorded intent, and the three results are handed back innermost
 * first.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;

import ak.im.module.Group;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** A group's card, picked from the card chooser's group list (its own class: the app signs in once a process). */
@RunWith(RobolectricTestRunner.class)
public class SendGroupCardTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** In her chat with bob alice sends her group's card through the chooser's "Select a group": bob gets it, and tapping its row opens the group. */
    @Test
    public void groupCardFromTheGroupListReachesBobAndOpensTheGroup() throws Exception {
        Activity main = StandInSignInTest.signIn(server = SendCardTest.standIn(), "alice", SendCardTest.PW);
        BlockingQueue<Message> bobGot = SendCardTest.cards(server.client("bob", SendCardTest.PW));
        // bob is made alice's friend, so he shows in her friend list; carol is needed as the
        // group's member.
        GroupsServerTest.befriend(server, "bob");
        Group group = GroupsServerTest.ownGroup(server, "card_group", "carol");
        SendCardTest.shown(main.findViewById(ViewIds.tab_contacts_layout)).performClick();
        TwoAccounts.waitFor(() -> main.findViewById(ViewIds.contact_btn) != null && main.findViewById(ViewIds.contact_btn).isShown());
        SendCardTest.shown(main.findViewById(ViewIds.contact_btn)).performClick();
        View friends = main.findViewById(ViewIds.userList);
        TwoAccounts.waitFor(() -> StandInSession.find(friends, "bob") != null);
        View friend = StandInSession.find(friends, "bob");
        while (!friend.hasOnClickListeners()) friend = (View) friend.getParent();
        // The loop above climbs to the nearest ancestor with a click listener, the row that opens
        // bob's profile.
        SendCardTest.shown(friend).performClick();
        NewUserInfoActivity profile = StandInSignInTest.next(main, NewUserInfoActivity.class);
        SendCardTest.shown(profile.findViewById(ViewIds.chat_btn)).performClick();
        ChatActivity chat = StandInSignInTest.next(profile, ChatActivity.class);

        StandInSession.tapTool(chat, chat.getString(StringIds.send_card));
        // each screen gets a copy of the intent that starts it, as on a device: the chooser and the contacts re-aim theirs at the next screen
        Intent toChooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        RecentChatListActivity chooser = Robolectric.buildActivity(RecentChatListActivity.class, new Intent(toChooser)).setup().get();
        SendCardTest.shown(StandInSession.find(chooser.getWindow().getDecorView(), chooser.getString(StringIds.select_a_user_or_group))).performClick();
        Intent toContacts = shadowOf(chooser).getNextStartedActivityForResult().intent;
        UserListActivity contacts = Robolectric.buildActivity(UserListActivity.class, new Intent(toContacts)).setup().get();
        View toGroups = contacts.findViewById(ViewIds.go_to_other);
        // The contacts screen's control leading to the group list is waited for until it shows.
        TwoAccounts.waitFor(toGroups::isShown);
        // Its texts, trimmed, must read as the select-a-group string.
        assertEquals(contacts.getString(StringIds.select_a_group), StandInSignInTest.texts(toGroups).trim());
        SendCardTest.shown(toGroups).performClick();
        Intent toGroupList = shadowOf(contacts).getNextStartedActivityForResult().intent;
        // The group list is built from the recorded intent itself, unlike the two screens before
        // it.
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, toGroupList).setup().get();
        ListView list = groups.findViewById(ViewIds.groups_list);
        TwoAccounts.waitFor(() -> StandInSession.find(list, group.getNickName()) != null);
        View row = StandInSession.find(list, group.getNickName());
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        SendCardTest.shown(row).performClick();
        // Results go back innermost first, each read from the screen just answered, so the chat
        // gets the chooser's result only after the chooser has the contacts' result.
        shadowOf(contacts).receiveResult(toGroupList, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        shadowOf(chooser).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        shadowOf(chat).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // Waits until bob's queue holds a card, so the poll right after cannot come back empty.
        TwoAccounts.waitFor(() -> !bobGot.isEmpty());
        JSONObject card = JSON.parseObject(bobGot.poll().getBody());
        assertEquals("group", card.getString("card_type"));
        // The card's name is compared only up to its first '@', against the group's simple name.
        assertEquals(group.getSimpleName(), card.getString("name").split("@")[0]);
        View messages = chat.findViewById(ViewIds.chat_list);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(messages, chat.getString(StringIds.group_card)) && TwoAccounts.shows(messages, group.getNickName()));
        // Finds the card in alice's chat by its group card label; the loop below climbs to the
        // ancestor that handles the click.
        View cardRow = StandInSession.find(messages, chat.getString(StringIds.group_card));
        while (!cardRow.hasOnClickListeners()) cardRow = (View) cardRow.getParent();
        SendCardTest.shown(cardRow).performClick();
        GroupChatActivity opened = StandInSignInTest.next(chat, GroupChatActivity.class);
        // The group screen that opens must show the group's nickname.
        TwoAccounts.waitFor(() -> TwoAccounts.shows(opened.getWindow().getDecorView(), group.getNickName()));
    }
}
