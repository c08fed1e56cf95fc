/*
 * Runs group flows across two sides against StandInServer: alice's app driven through its screens,
 * and the other member as a Smack client. The flows cover joining a public group, answering join
 * requests, handing a group to a new owner, top messages, attention marks and mentions. Each test
 * gets its server and peer from Online, seeds rooms through SignIn, GroupsServerTest or
 * PublicGroups, and then polls with Online.until, because both sides answer asynchronously.
 * Screens the app starts are built by hand from their intents, and results are fed back through
 * onActivityResult. row looks up list positions by name, and it is shared with other tests.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ak.im.module.AKStrException;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.JoinGroupRequestModel;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.sdk.manager.AKCUnConfirmedTopMessageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NotificationManger;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.LocalizedStringUtil;
import app.fragment.NotificationListFragment;
import app.res.AppConstants;
import app.res.StringIds;
import app.res.ViewIds;
import app.smack.GroupAttentionMessageIQ;
import app.smack.MucRoomReplyIQ;
import app.smack.MucRoomSubIq;
import app.smack.QueryJoinGroupRequestIQ;
import app.ui.adapter.NotificationListAdapter;
import server.Contacts;
import server.PublicGroups;
import server.SignIn;
import server.StandInServer;

/** Public groups, join requests and the owner's change, from their screens against the stand-in; the other side is a Smack client. */
@RunWith(RobolectricTestRunner.class)
public class PublicGroupsServerTest {

    /** alice finds olga's public group on the public groups tab and asks to join; olga sees the request and accepts: alice has the group. */
    @Test
    public void joinRequestAcceptedByOwner() throws Exception {
        StandInServer server = Online.alice("olga");
        // olga's room is seeded directly into the server's room table with olga as owner and only
        // member, and it is flagged public so alice's public groups tab can list it.
        SignIn.rooms(server).put("open_room", Akeychat.MucRoomInfo.newBuilder().setMucroommname("open_room").setSubject("Open room")
                .setOwner("olga").setIsPublic(true).setVersioncode(1).setMemberCount(1)
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("olga")).build());
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        book.findViewById(ViewIds.ll_tab_address_group).performClick();
        // The list is found by scanning the fragments for PublicGroupFragment. It is copied into
        // the effectively final groups so the polling lambda can capture it.
        ListView list = null;
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicGroupFragment) list = f.getView().findViewById(ViewIds.address_book_listview);
        }
        ListView groups = list;
        // row returns -1 until the adapter holds a Group with this simple name, so the wait covers
        // the asynchronous fetch.
        Online.until(() -> row(groups, "open_room") >= 0);
        int at = row(groups, "open_room");
        // performItemClick needs a row view, so one is made from the adapter, and the position
        // doubles as the item id.
        groups.performItemClick(groups.getAdapter().getView(at, null, groups), at, at);
        GroupPreviewActivity preview = Robolectric.buildActivity(GroupPreviewActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        preview.findViewById(ViewIds.request_join_group_btn).performClick();
        // The join button starts a screen for the reason. Instead of building that screen, the
        // test hands its own intent back, with ver_tips_key set to hello, by calling
        // onActivityResult directly.
        preview.onActivityResult(53, Activity.RESULT_OK, shadowOf(preview).getNextStartedActivity().putExtra("ver_tips_key", "hello"));
        // getOrDefault with an empty map keeps the poll from failing before the room has any
        // waiting entry.
        Online.until(() -> PublicGroups.waiting(server).getOrDefault("open_room", Map.of()).containsKey("alice"));

        XMPPTCPConnection olga = Online.peer("olga");
        QueryJoinGroupRequestIQ seen = olga.createStanzaCollectorAndSend(new QueryJoinGroupRequestIQ()).nextResultOrThrow();
        // valueAt(0) takes the first pending request, and requester plus reason must read "alice
        // hello".
        JoinGroupRequestModel request = seen.getmRequests().valueAt(0);
        assertEquals("alice hello", request.getmRequester() + " " + request.getmReason());
        MucRoomReplyIQ allow = new MucRoomReplyIQ(new String[]{"open_room"}, new String[]{"alice"}, new String[]{"allow"});
        olga.createStanzaCollectorAndSend(allow).nextResultOrThrow();
        // Acceptance is checked on both sides: alice's GroupManager now knows the group, and the
        // server's member list holds alice.
        Online.until(() -> GroupManager.getInstance().getGroupBySimpleName("open_room") != null);
        assertEquals(true, Contacts.members(server, "open_room").contains("alice"));
        // the same answer again finds no request
        MucRoomReplyIQ again = new MucRoomReplyIQ(new String[]{"open_room"}, new String[]{"alice"}, new String[]{"allow"});
        // nextResult is used rather than nextResultOrThrow, so the error IQ comes back for
        // inspection instead of being thrown.
        assertNotNull(((IQ) olga.createStanzaCollectorAndSend(again).nextResult()).getError());
    }

    /** nina asks to join alice's group: alice's notification list shows the request with its reason, she accepts there and nina is a member. */
    @Test
    public void ownerAcceptsFromNotificationList() throws Exception {
        StandInServer server = Online.alice("nina");
        GroupsServerTest.joinedGroup(server, "asked_room");
        // Refresh broadcasts are counted before nina asks, so the wait below can tell when a new
        // one has been sent.
        int refreshes = refreshes();
        // nina's subscribe IQ for asked_room carries the reason "let me in".
        Online.peer("nina").createStanzaCollectorAndSend(new MucRoomSubIq("asked_room", "let me in")).nextResultOrThrow();
        // stored, and its arrival told (after which an open list would add it a second time)
        Online.until(() -> !NotificationManger.Companion.getInstance().queryNotificationListWithRx(0, 1, "type_notification_fragment_group")
                .blockingFirst().isEmpty() && refreshes() > refreshes);
        // The screen is built only now, so it loads the already stored request once, at creation.
        NotificationListActivity screen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView list = null;
        // Of the screen's notification fragments, only the one of type all is used. Its list is
        // copied to a final local for the lambdas.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && "type_notification_fragment_all".equals(((NotificationListFragment) f).getNotificationListType())) {
                list = f.getView().findViewById(ViewIds.mRVNotification);
            }
        }
        RecyclerView requests = list;
        Online.until(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() > 0);
        // A holder of view type 0 is created and bound to position 0 by hand. This gives direct
        // access to the row's name, remark and agree views.
        RecyclerView.ViewHolder row = requests.getAdapter().createViewHolder(requests, 0);
        requests.getAdapter().bindViewHolder(row, 0);
        assertEquals("nina let me in", ((TextView) row.itemView.findViewById(ViewIds.tvName)).getText() + " "
                + ((TextView) row.itemView.findViewById(ViewIds.tvRemark4Group)).getText());
        row.itemView.findViewById(ViewIds.btnAgree).performClick();
        // the answered request's row leaves the list (other notifications may come and go meanwhile)
        ChatMessage request = (ChatMessage) row.itemView.findViewById(ViewIds.btnAgree).getTag();
        Online.until(() -> Contacts.members(server, "asked_room").contains("nina"));
        // getChatMessageIndex below zero means the adapter no longer holds that message.
        Online.until(() -> ((NotificationListAdapter) requests.getAdapter()).getChatMessageIndex(request) < 0);
        // The app's own group must list nina by full JID, nina@ plus the server's domain.
        Online.until(() -> GroupManager.getInstance().getGroupBySimpleName("asked_room").getMemberByJID("nina@" + server.domain) != null);
        // the answered request's row tapped again: the server's refusal is the text shown
        row.itemView.findViewById(ViewIds.btnAgree).performClick();
        Online.until(() -> "no such request".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int refreshes() {
        // The stream runs over a copy of the application's sent broadcasts, so broadcasts sent
        // meanwhile do not change the list under it. Only refreshMsgAction intents are counted.
        return (int) new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
                .filter(i -> AppConstants.refreshMsgAction.equals(i.getAction())).count();
    }

    /** alice hands her group to nina from the group's member picker: the server and her app record nina as the owner, and nina is told. */
    @Test
    public void ownerHandsTheGroupOn() throws Exception {
        StandInServer server = Online.alice("nina");
        // Recording of the room names nina is told about starts before the handover, so no notice
        // can be missed.
        Set<String> toldNina = GroupsServerTest.told(Online.peer("nina"));
        Group group = GroupsServerTest.ownGroup(server, "handover_room", "nina");
        // In transfer mode the picker lists the group's members. Tapping nina opens a dialog whose
        // yes button, found by its localized text, sends the transfer.
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("purpose", "select_a_user_transfer").putExtra("aim_group", group.getSimpleName())).setup().get();
        ListView members = picker.findViewById(ViewIds.contacts_list);
        Online.until(() -> row(members, "nina") >= 0);
        int at = row(members, "nina");
        members.performItemClick(members.getAdapter().getView(at, null, members), at, at);
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(picker, StringIds.yes));
        // Both the server's room record and the app's Group object must name nina as owner before
        // the wait ends.
        Online.until(() -> "nina".equals(SignIn.rooms(server).get("handover_room").getOwner()) && "nina".equals(group.getOwner()));
        Online.until(() -> toldNina.contains("handover_room"));
        // alice, no longer the owner, cannot hand it on again: the server's refusal is the text the app shows
        assertEquals("only the owner hands the group on", GroupManager.getInstance().transferGroupOwner("handover_room", "alice"));
    }

    /**
     * pia writes to the group naming alice: it is alice's top message (shown over her chat) until she closes it there; alice
     * marks it for attention from its menu, and pia's pull of the group's attention messages gets it marked.
     */
    @Test
    public void topAndAttentionMessages() throws Exception {
        StandInServer server = Online.alice("pia");
        GroupsServerTest.joinedGroup(server, "pin_room", "pia");
        // The group's full conference JID is used both in the chat's aim_group extra and as the
        // address of pia's message.
        String room = "pin_room@conference." + server.domain;
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("aim_group", room)).setup().get();
        XMPPTCPConnection pia = Online.peer("pia");
        BlockingQueue<Message> piaGot = new LinkedBlockingQueue<>();
        // The listener queues only messages with a body, so polling with a timeout skips other
        // stanzas.
        pia.addAsyncStanzaListener(m -> piaGot.add((Message) m), m -> m instanceof Message && ((Message) m).getBody() != null);
        // A fresh id with the hyphens removed lets the test find this exact message in the app
        // later.
        String id = UUID.randomUUID().toString().replace("-", "");
        // The at property lists alice as a JSON array.
        Message text = TwoAccounts.groupText(room, id, "alice, look", new String[]{"at", "[\"alice\"]"});
        pia.sendStanza(text);
        View close = chat.findViewById(ViewIds.iv_close_blackboard);
        // The close button's tag carries the ChatMessage shown as the top message. Polling until
        // its unique id matches shows that pia's message reached the banner.
        Online.until(() -> close.getTag() instanceof ChatMessage && id.equals(((ChatMessage) close.getTag()).getUniqueId()));
        long seq = ((ChatMessage) close.getTag()).getmSeqNO();
        // The banner's message must be the last unconfirmed top message the manager holds for the
        // room, compared by sequence number.
        assertEquals(seq, AKCUnConfirmedTopMessageManager.INSTANCE.last(room, true).blockingFirst().getmSeqNO());
        close.performClick();
        // After closing, last either errors or completes empty. onErrorResumeNext turns an error
        // into empty, so isEmpty is true in both cases.
        Online.until(() -> AKCUnConfirmedTopMessageManager.INSTANCE.last(room, true).onErrorResumeNext(Observable.empty()).isEmpty().blockingGet());

        ChatMessage message = MessageManager.getInstance().getOneMessageByUniqueId(id);
        View row = new View(chat);
        row.setTag(message);
        // The long-click menu is driven directly: an OP_ATT_MSG item and a bare View tagged with
        // the message stand for the tapped row.
        chat.handleLongClickMenuItem(message, new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_ATT_MSG, "attention"), row);
        // The mark is complete once the server's attention set for pin_room holds seq and the
        // stored message reads attention.
        Online.until(() -> PublicGroups.attention(server).getOrDefault("pin_room", Set.of()).contains(seq)
                && "attention".equals(MessageManager.getInstance().getOneMessageByUniqueId(id).getmAttention()));
        pia.createStanzaCollectorAndSend(new GroupAttentionMessageIQ("pia_pin_room", seq, 5)).nextResultOrThrow();
        // The marked message reaches pia through her listener, and it must carry the attention
        // property.
        Message marked = piaGot.poll(10, TimeUnit.SECONDS);
        assertEquals("attention", JivePropertiesManager.getProperty(marked, "message.prop.attention"));
        // a message the group does not have cannot be marked: the app shows its own text for the server's refusal
        ChatMessage none = new ChatMessage();
        none.setChatType("group");
        none.setWith(room);
        // A sequence number 100 past the real one names a message the room does not have.
        none.setmSeqNO(seq + 100);
        GroupManager.getInstance().modifyAttentionMsg(none, false).test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> AkeyChatUtils.getLocalErrorByReturnCode(1, "no such message").equals(((AKStrException) e).des));
    }

    /** alice names pia in the group's chat, picked with "@" from the members: pia gets the message with her name in its at list. */
    @Test
    public void mentionPickedInTheChat() throws Exception {
        StandInServer server = Online.alice("pia");
        GroupsServerTest.joinedGroup(server, "at_room", "pia");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupChatActivity.class).putExtra("aim_group", "at_room@conference." + server.domain)).setup().get();
        BlockingQueue<Message> piaGot = new LinkedBlockingQueue<>();
        Online.peer("pia").addAsyncStanzaListener(m -> piaGot.add((Message) m), m -> m instanceof Message && ((Message) m).getBody() != null);
        EditText input = chat.findViewById(ViewIds.chat_content);
        input.setText("@");
        // Typing @ with the cursor after it makes the chat start the member picker, which is built
        // from the started intent.
        input.setSelection(1);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView members = picker.findViewById(ViewIds.contacts_list);
        Online.until(() -> row(members, "pia") >= 0);
        int at = row(members, "pia");
        members.performItemClick(members.getAdapter().getView(at, null, members), at, at);
        picker.findViewById(ViewIds.confirm_btn).performClick();
        // Confirming sets the picker's result, which is handed back to the chat by calling
        // onActivityResult directly.
        chat.onActivityResult(23, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // append keeps the inserted mention ahead of "look" in the input.
        input.append("look");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        Message got = piaGot.poll(30, TimeUnit.SECONDS);
        // The at property must list pia alone, as a JSON array.
        assertEquals("[\"pia\"]", JivePropertiesManager.getProperty(got, "message.prop.at"));
    }

    /** The position of a group (by simple name) or a member (by user name) in a list, or -1. */
    static int row(ListView list, String name) {
        // Scans linearly, matching a Group by simple name or a GroupUser by name, and skips other
        // items. A null adapter gives -1 rather than an exception, so polling waits can call this
        // before the list is filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Group && name.equals(((Group) item).getSimpleName())) return i;
            if (item instanceof GroupUser && name.equals(((GroupUser) item).getName())) return i;
        }
        return -1;
    }
}
