package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.asim.protobuf.Akeychat;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import server.Contacts;
import server.Handlers;
import server.IqCall;
import server.SignIn;
import server.StandInServer;

/** The group jobs, from their screens, against the in-process stand-in server; the other members are Smack clients. */
@RunWith(RobolectricTestRunner.class)
public class GroupsServerTest {

    /** Alice makes a group of two friends: it is in her group list, and both are members and are told. */
    @Test
    public void createdGroupReachesAllThree() throws Exception {
        StandInServer server = Online.alice("gina", "hank");
        Set<String> toldGina = told(Online.peer("gina")), toldHank = told(Online.peer("hank"));
        befriend(server, "gina", "hank");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ArrayList<String> picked = new ArrayList<>(List.of("gina@" + server.domain, "hank@" + server.domain));
        groups.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("aim_user_list", picked));
        Online.until(() -> mine(server, "gina") != null && GroupManager.getInstance().getGroupBySimpleName(mine(server, "gina")) != null);
        String name = mine(server, "gina");
        assertEquals(List.of("alice", "gina", "hank"), sorted(Contacts.members(server, name)));
        Online.until(() -> toldGina.contains(name) && toldHank.contains(name));
    }

    /** The owner invites a third friend from the member picker: the server and her member list have him. */
    @Test
    public void invitedFriendJoins() throws Exception {
        StandInServer server = Online.alice("ivan");
        befriend(server, "ivan");
        Group group = ownGroup(server, "invite_room");
        UserManager.getInstance().addSelectedUserIntoList(UserManager.getInstance().getUserIncontacters("ivan@" + server.domain));
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("purpose", "add_group_member").putExtra("aim_group", group.getSimpleName())).setup().get();
        picker.findViewById(ViewIds.confirm_btn).performClick();
        Online.until(() -> Contacts.members(server, "invite_room").contains("ivan") && group.getMemberByJID("ivan@" + server.domain) != null);
    }

    /** The owner invites a friend from the address book and the server fails the invite: she is told, and the picker is not told it worked. */
    @Test
    public void failedInviteFromTheAddressBookIsShown() throws Exception {
        StandInServer server = Online.alice("olga");
        Group group = ownGroup(server, "book_room");
        befriend(server, "olga");
        UserManager.getInstance().addSelectedUserIntoList(UserManager.getInstance().getUserIncontacters("olga@" + server.domain));
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, new Intent()
                .putExtra("purpose", "add_group_member").putExtra("group_simplename", group.getSimpleName())).setup().get();
        String failed = LocalizedStringUtil.getString(book, StringIds.net_err_op_failed);
        refusing("invitemember http://akey.im/protocol/xmpp/iq/mucroom#invitemember", () -> {
            book.findViewById(ViewIds.confirm_btn).performClick();
            Online.until(() -> dialogShows(failed));
        });
        assertEquals(Activity.RESULT_CANCELED, shadowOf(book).getResultCode());
    }

    /** The owner invites a friend from the group's member picker and the server fails the invite: she is told, and the picker stays. */
    @Test
    public void failedInviteFromThePickerIsShown() throws Exception {
        StandInServer server = Online.alice("olga");
        Group group = ownGroup(server, "pick_room");
        befriend(server, "olga");
        UserManager.getInstance().addSelectedUserIntoList(UserManager.getInstance().getUserIncontacters("olga@" + server.domain));
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("purpose", "add_group_member").putExtra("aim_group", group.getSimpleName())).setup().get();
        String failed = LocalizedStringUtil.getString(picker, StringIds.net_err_op_failed);
        refusing("invitemember http://akey.im/protocol/xmpp/iq/mucroom#invitemember", () -> {
            picker.findViewById(ViewIds.confirm_btn).performClick();
            Online.until(() -> dialogShows(failed));
        });
        assertFalse(picker.isFinishing());
    }

    /** The owner removes a member: he loses the group (and is told), her member list drops him at once, and his text to it is refused. */
    @Test
    public void kickedMemberLosesTheGroup() throws Exception {
        StandInServer server = Online.alice("kate");
        XMPPTCPConnection kate = Online.peer("kate");
        Set<String> toldKate = told(kate);
        Group group = ownGroup(server, "kick_room", "kate");
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("aim_group", group.getName())).setup().get();
        AkeyChatUtils.showKickMemberDialog(group.getMemberMap().get("kate"), group, info.getIBaseActivity());
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(info, StringIds.ensure));
        Online.until(() -> !Contacts.members(server, "kick_room").contains("kate") && group.getMemberMap().get("kate") == null);
        Online.until(() -> toldKate.contains("kick_room"));
        BlockingQueue<Stanza> kateGot = new LinkedBlockingQueue<>();
        kate.addAsyncStanzaListener(kateGot::add, StanzaTypeFilter.MESSAGE);
        Message text = new Message(JidCreate.entityBareFrom("kick_room@conference." + server.domain), "still here?");
        text.setType(Message.Type.groupchat);
        kate.sendStanza(text);
        assertEquals(Message.Type.error, ((Message) kateGot.poll(10, TimeUnit.SECONDS)).getType());
    }

    /** The owner removes a member from the open member list (his row's "more", then the kick): he leaves that list at once. */
    @Test
    public void kickedMemberLeavesTheOpenMemberList() throws Exception {
        StandInServer server = Online.alice("nina");
        Group group = ownGroup(server, "list_room", "nina");
        // the group's info screen opened by class, as the tests above open it
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("aim_group", group.getName())).setup().get();
        info.findViewById(ViewIds.group_member_layout).performClick();
        NewGroupMemberListActivity members = StandInSignInTest.next(info, NewGroupMemberListActivity.class);
        RecyclerView list = members.findViewById(ViewIds.recycle_view);
        Online.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        int nina = members.getListData().indexOf(group.getMemberMap().get("nina"));
        ContactsServerTest.bound(list, nina).findViewById(ViewIds.more_btn).performClick();
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(members, StringIds.kick_member));
        Online.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("alice", members.getListData().get(0).getName());
    }

    /** A member leaves from the group's info screen: the group leaves her list and the server's members. */
    @Test
    public void leftGroupIsGone() throws Exception {
        StandInServer server = Online.alice("leo");
        Group group = joinedGroup(server, "leave_room", "leo");
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("aim_group", group.getName())).setup().get();
        info.findViewById(ViewIds.more_btn).performClick();
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(info, StringIds.exit_group_btn));
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(info, StringIds.yes));
        Online.until(() -> GroupManager.getInstance().getGroupBySimpleName("leave_room") == null);
        assertEquals(List.of("leo"), Contacts.members(server, "leave_room"));
    }

    /** The owner dissolves the group: it is gone from the server and her list, and the members are told. */
    @Test
    public void destroyedGroupIsGoneForAll() throws Exception {
        StandInServer server = Online.alice("mia");
        Set<String> toldMia = told(Online.peer("mia"));
        Group group = ownGroup(server, "end_room", "mia");
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("aim_group", group.getName())).setup().get();
        info.findViewById(ViewIds.more_btn).performClick();
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(info, StringIds.dissolution_group_btn));
        ContactsServerTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(info, StringIds.know));
        Online.until(() -> GroupManager.getInstance().getGroupBySimpleName("end_room") == null);
        assertNull(SignIn.rooms(server).get("end_room"));
        Online.until(() -> toldMia.contains("end_room"));
    }

    /** The owner turns screenshot punishment on and the server fails the change: the switch goes back off and the wait closes. */
    @Test
    public void failedScreenshotChangeGoesBack() throws Exception {
        Group group = ownGroup(Online.alice(), "shot_room");
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("aim_group", group.getName())).setup().get();
        CompoundButton shot = info.findViewById(ViewIds.ios_screen_btn);
        refusing("mucroom http://messenger.example/protocol/xmpp/iq/mucroom#updatenew", () -> {
            shot.performClick();
            Online.until(() -> !shot.isChecked());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A member mutes the group and the server fails the change: the switch and the group stay unmuted. */
    @Test
    public void failedMuteGoesBack() throws Exception {
        Group group = ownGroup(Online.alice(), "mute_room");
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("aim_group", group.getName())).setup().get();
        CompoundButton mute = info.findViewById(ViewIds.mute_btn);
        boolean muted = group.getPushStatus();
        refusing("pushstatus http://akey.im/protocol/xmpp/iq/userprop#pushstatus", () -> {
            mute.performClick();
            Online.until(() -> mute.isChecked() == muted);
        });
        assertEquals(muted, group.getPushStatus());
    }

    /** The group's info opens while the server fails the cloud capacity query: no error is left unhandled. */
    @Test
    public void failedCapacityQueryIsHandled() throws Exception {
        Group group = ownGroup(Online.alice(), "capacity_room");
        Consumer<? super Throwable> kept = RxJavaPlugins.getErrorHandler();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            refusing("seaweedfscapacity http://akey.im/protocol/xmpp/iq/seaweedfscapacity", () -> {
                Robolectric.buildActivity(NewGroupInfoActivity.class, new Intent().putExtra("aim_group", group.getName())).setup();
                for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && errors.isEmpty(); Thread.sleep(50)) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
            });
        } finally {
            RxJavaPlugins.setErrorHandler(kept);
        }
        assertEquals(List.of(), errors);
    }

    interface Step { void run() throws Exception; }

    /** Runs the step while the server answers the IQs of this key with a bare error; the step must see one asked. */
    /** Whether the latest dialog shows the text. */
    static boolean dialogShows(String text) {
        List<String> texts = new ArrayList<>();
        if (ShadowDialog.getLatestDialog() != null) ContactsServerTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.contains(text);
    }

    static void refusing(String key, Step step) throws Exception {
        AtomicBoolean asked = new AtomicBoolean();
        Handlers.Iq kept = Handlers.IQ.put(key, c -> {
            asked.set(true);
            throw new IqCall.Failure("internal-server-error", "");
        });
        try {
            step.run();
        } finally {
            Handlers.IQ.put(key, kept);
        }
        if (!asked.get()) throw new AssertionError("not asked: " + key);
    }

    /** Alice befriends each account (as after an accepted request) and has them among her contacts. */
    static void befriend(StandInServer server, String... names) throws Exception {
        for (String name : names) {
            Contacts.befriend(server, server.account("alice"), server.account(name));
            Online.until(() -> UserManager.getInstance().contactersContainsKey(name + "@" + server.domain));
        }
    }

    /** A group alice owns with these friends, made through her app. */
    static Group ownGroup(StandInServer server, String name, String... friends) throws Exception {
        befriend(server, friends);
        return joinedGroup(server, name, friends);
    }

    /** A group already on the server with alice and these members (owned by alice unless she is not first); alice's app learns it. */
    static Group joinedGroup(StandInServer server, String name, String... members) throws Exception {
        Akeychat.MucRoomInfo.Builder room = Akeychat.MucRoomInfo.newBuilder().setMucroommname(name).setSubject(name).setVersioncode(1)
                .setOwner(members.length > 0 && name.startsWith("leave") ? members[0] : "alice")
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("alice"));
        for (String m : members) room.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(m));
        SignIn.rooms(server).put(name, room.setMemberCount(members.length + 1).build());
        SignIn.changed(server, server.account("alice"), SignIn.GROUPS_LIST);
        // the server's word that a group changed: the app syncs its group list
        server.send("alice", "<presence from='" + name + "@conference." + server.domain + "/server' to='alice@" + server.domain + "'/>");
        Online.until(() -> GroupManager.getInstance().getGroupBySimpleName(name) != null);
        return GroupManager.getInstance().getGroupBySimpleName(name);
    }

    /** The groups a Smack client is told of (by a presence from the group). */
    static Set<String> told(XMPPTCPConnection peer) {
        Set<String> groups = ConcurrentHashMap.newKeySet();
        peer.addAsyncStanzaListener(p -> {
            if (p.getFrom() != null && p.getFrom().getDomain().toString().startsWith("conference.")) {
                groups.add(p.getFrom().getLocalpartOrNull().toString());
            }
        }, StanzaTypeFilter.PRESENCE);
        return groups;
    }

    /** The simple name of a group the account is in, or null. */
    static String mine(StandInServer server, String account) {
        for (String name : SignIn.rooms(server).keySet()) {
            if (Contacts.members(server, name).contains(account)) return name;
        }
        return null;
    }

    static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        copy.sort(null);
        return copy;
    }
}
