/*
 * Bob, on his own connection from TwoAccounts, sends alice one direct file message and one file
 * into a group they share. The test then walks alice's screens to each file list. It waits until
 * both conversations have rows in the recent-chat list. It opens the group's info from the chat
 * avatar and bob's info from the contacts tab, and on each info screen filesShow opens the files
 * screen and waits for the file's name.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;

/**
 * bob sends alice a file, and one into their group: the group's info → File lists the group's, and bob's
 * profile → File lists his; the files screen's Select shows its word.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {
    @Test
    public void aChatsFileShowsOnItsFilesScreen() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        // main is kept after sign-in because the recent-chat rows and the contacts tab are read
        // from it later.
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        // The group's name serves as the room address of the group stanza built below.
        String room = GroupsServerTest.ownGroup(two.server, "team", "bob").getName();
        Message toAlice = TwoAccounts.text("alice", file("bob-notes.txt"));
        // This property marks the direct stanza as a file message; the body carries only the JSON
        // from file().
        JivePropertiesManager.addProperty(toAlice, "message.prop.im.msgtype", "file");
        two.bob.sendStanza(toAlice);
        // a group file as PdfFileTest sends one
        Message toGroup = new Message(JidCreate.entityBareFrom(room), file("team-plan.txt"));
        toGroup.setType(Message.Type.groupchat);
        toGroup.setStanzaId("team-file");
        // Each pair becomes a property named "message.prop." plus its key. The id repeats the
        // stanza id, and the timestamp is the current time in milliseconds.
        for (String[] p : new String[][]{{"id", "team-file"}, {"ctrl.msgtype", "file"}, {"chattype", "group"}, {"security", "plain"},
                {"timestamp", String.valueOf(System.currentTimeMillis())}}) {
            JivePropertiesManager.addProperty(toGroup, "message.prop." + p[0], p[1]);
        }
        two.bob.sendStanza(toGroup);
        // Both stanzas arrive asynchronously on alice's side, so both rows must exist before
        // anything is tapped.
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null && RecentChatListTest.row(main, "single", "bob") != null);

        SendCardTest.shown(RecentChatListTest.row(main, "group"));
        GroupChatActivity chat = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
        SendCardTest.shown(chat.findViewById(ViewIds.group_avatar_img)).performClick();
        filesShow(StandInSignInTest.next(chat, NewGroupInfoActivity.class), "team-plan.txt");

        SendCardTest.shown(main.findViewById(ViewIds.tab_contacts_layout)).performClick();
        TwoAccounts.waitFor(() -> main.findViewById(ViewIds.contact_btn) != null && main.findViewById(ViewIds.contact_btn).isShown());
        SendCardTest.shown(main.findViewById(ViewIds.contact_btn)).performClick();
        View friends = main.findViewById(ViewIds.userList);
        TwoAccounts.waitFor(() -> StandInSession.find(friends, "bob") != null);
        View row = StandInSession.find(friends, "bob");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        SendCardTest.shown(row).performClick();
        filesShow(StandInSignInTest.next(main, NewUserInfoActivity.class), "bob-notes.txt");
        two.server.stop();
    }

    /** A file's body as the app sends it. */
    private static String file(String name) {
        // Builds the key and path from the name and fixes the size at "12". For example,
        // file("team-plan.txt") gives key "f-team-plan.txt" and srcUri "/bob/team-plan.txt".
        return "{\"key\":\"f-" + name + "\",\"size\":\"12\",\"srcUri\":\"/bob/" + name + "\",\"mimeType\":\"text/plain\",\"audioLength\":0}";
    }

    /** Taps the screen's File row: the files screen shows its Select and lists the file. */
    private static void filesShow(Activity info, String name) throws Exception {
        SendCardTest.shown(info.findViewById(ViewIds.file_layout)).performClick();
        AttachManageActivity files = StandInSignInTest.next(info, AttachManageActivity.class);
        // The select/cancel toggle first reads the Select text.
        assertEquals(files.getString(StringIds.file_select), ((TextView) SendCardTest.shown(files.findViewById(ViewIds.select_or_cancel_tv))).getText().toString());
        // The file list fills asynchronously, so the test waits until its texts include the name.
        TwoAccounts.waitFor(() -> StandInSignInTest.texts(files.findViewById(ViewIds.file_listview)).contains(name));
    }
}
