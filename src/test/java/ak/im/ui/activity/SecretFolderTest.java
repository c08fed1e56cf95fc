/*
 * Covers the secret folders against a StandInServer: the first test fills, makes, moves and
 * deletes through the folder screens, and the second collects a received text into the collection
 * folder. No screen is launched by Robolectric; each AttachManageActivity is built from the intent
 * that a folder row's click left on MiYunClassifyActivity, and every check that depends on loading
 * waits through TwoAccounts.waitFor. The private helpers find a folder row by its exact title,
 * read its bracketed count, count the messages an AttachManageActivity list holds, and click views
 * by their text.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.ActivityUtils;
import im.ui.view.AttachFileManageAdapter;
import server.StandInServer;

/**
 * alice sends a text to herself (her secret folders' chat), sees the room her folders take in the
 * secret folders screen's title, makes a folder there (an emptied name is refused first), moves the
 * text from the default folder into it, finds it when she opens that folder, deletes it there and
 * no longer finds it when she opens the folder again.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretFolderTest {
    @Test
    public void aMessageMovedIntoANewFolderIsFoundThere() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:alice-pw");
        String me = "alice@" + StandInSession.DOMAIN;
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("aim_user", me)).setup().get();
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("keep this safe");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        // Waits until the newest message in alice's chat with herself has a sequence number above
        // zero, so the folder screen built below sees the sent text.
        TwoAccounts.waitFor(() -> {
            List<ChatMessage> sent = MessageManager.getInstance().querySingleMessageList(me, "0", -5, "single");
            return !sent.isEmpty() && sent.get(sent.size() - 1).getmSeqNO() > 0;
        });
        // the secret folders are shown in the security mode
        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");
        MiYunClassifyActivity folders = Robolectric.buildActivity(MiYunClassifyActivity.class).setup().get();
        ListView list = folders.findViewById(ViewIds.mi_yun_classify_list);
        // Two folders exist before any is made: the default one and the collection, which the
        // second test opens from a list of the same size.
        TwoAccounts.waitFor(() -> list.getAdapter().getCount() == 2);
        // a folder's count reads in brackets: the default folder holds the text
        TwoAccounts.waitFor(() -> "(1)".equals(count(list, folders.getString(StringIds.miyun_classify_default))));
        // the title: the room the folders take of the stand-in's 1 GB
        String room = ActivityUtils.getShowCapacity("keep this safe".length()) + " / " + ActivityUtils.getShowCapacity(1L << 30);
        // The expected title uses the same formatter on both numbers: 14 used, the length of the
        // sent text, out of 1L << 30 = 1073741824.
        TwoAccounts.waitFor(() -> room.equals(((TextView) folders.findViewById(ViewIds.tv_right)).getText().toString()));

        folders.findViewById(ViewIds.add_miyun_classify).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText name = add.findViewById(ViewIds.miyun_add_name_et);
        name.setText("x");
        // Typing and then clearing takes the name through an edit to empty, the case whose tip and
        // disabled button are checked next.
        name.setText("");
        assertEquals(folders.getString(StringIds.miyun_classify_name_not_null), ((TextView) add.findViewById(ViewIds.miyun_add_name_check_tip)).getText().toString());
        assertFalse(add.findViewById(ViewIds.miyun_add_name_btn).isEnabled());
        name.setText("Receipts");
        add.findViewById(ViewIds.miyun_add_name_btn).performClick();
        TwoAccounts.waitFor(() -> list.getAdapter().getCount() == 3);

        AttachManageActivity inDefault = open(folders, list, folders.getString(StringIds.miyun_classify_default));
        ListView files = inDefault.findViewById(ViewIds.file_listview);
        TwoAccounts.waitFor(() -> shown(files) == 1);
        // Enters the selection mode; the row clicked next is built by the adapter with no recycled
        // view and still carries its click handling, so the first message is selected without the
        // list being laid out.
        inDefault.findViewById(ViewIds.select_or_cancel_tv).performClick();
        files.getAdapter().getView(0, null, files).findViewById(ViewIds.file_view).performClick();
        inDefault.findViewById(ViewIds.move_to_classify).performClick();
        // row() reads the move dialog's list too, so its rows must use the same title and item
        // view ids as the folder list.
        ListView targets = ShadowDialog.getLatestDialog().findViewById(ViewIds.alert_dialog_with_title_listview);
        row(targets, "Receipts").performClick();
        // The default folder's list, the same one still shown, empties once the move is done.
        TwoAccounts.waitFor(() -> shown(files) == 0);

        AttachManageActivity inReceipts = open(folders, list, "Receipts");
        ListView found = inReceipts.findViewById(ViewIds.file_listview);
        TwoAccounts.waitFor(() -> shown(found) == 1);
        assertTrue(TwoAccounts.shows(found.getAdapter().getView(0, null, found), "keep this safe"));

        // deleted there, it is gone when she opens the folder again
        inReceipts.findViewById(ViewIds.select_or_cancel_tv).performClick();
        found.getAdapter().getView(0, null, found).findViewById(ViewIds.file_view).performClick();
        inReceipts.findViewById(ViewIds.tv_clear).performClick();
        // Confirms the deletion by clicking the dialog's view that reads the clear string.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inReceipts.getString(StringIds.clear));
        TwoAccounts.waitFor(() -> shown(found) == 0);
        // A new AttachManageActivity, so the emptiness comes from a fresh load of the folder
        // rather than from the list the deletion just changed.
        ListView reopened = open(folders, list, "Receipts").findViewById(ViewIds.file_listview);
        TwoAccounts.waitFor(() -> shown(reopened) == 0);
        server.stop();
    }

    /** alice collects bob's text from her chat with him (its menu): it is found in her collection folder. */
    @Test
    public void aTextCollectedFromAChatIsFoundInTheCollection() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        two.bob.sendStanza(TwoAccounts.text("alice", "worth keeping"));
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "worth keeping"));
        // The long click goes to the first view with this id under the chat list; bob's text is
        // the only message shown, and the popup it opens is waited for next.
        chat.findViewById(ViewIds.chat_list).findViewById(ViewIds.btn_left_text_long_click_id).performLongClick();
        TwoAccounts.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), chat.getString(StringIds.collect_to_miyun));
        // The success toast shows that the collect finished before the folder screen is built.
        TwoAccounts.waitFor(() -> chat.getString(StringIds.collect_success).equals(ShadowToast.getTextOfLatestToast()));

        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");
        MiYunClassifyActivity folders = Robolectric.buildActivity(MiYunClassifyActivity.class).setup().get();
        ListView list = folders.findViewById(ViewIds.mi_yun_classify_list);
        TwoAccounts.waitFor(() -> list.getAdapter().getCount() == 2);
        AttachManageActivity collection = open(folders, list, folders.getString(StringIds.miyun_classify_collection));
        ListView found = collection.findViewById(ViewIds.file_listview);
        TwoAccounts.waitFor(() -> shown(found) == 1);
        assertTrue(TwoAccounts.shows(found.getAdapter().getView(0, null, found), "worth keeping"));
        two.server.stop();
    }

    /** Clicks the view under root that reads text. */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) root.performClick();
        // Goes depth first through every child, so every view reading the text is clicked, not
        // only the first; with no match nothing happens, and only a later check notices.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
    }

    private static int shown(ListView files) {
        ListAdapter adapter = files.getAdapter();
        // Reads the adapter's own list rather than the ListView's count, which a
        // HeaderViewListAdapter would raise by its headers and footers.
        if (adapter instanceof android.widget.HeaderViewListAdapter) adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<ChatMessage> list = ((AttachFileManageAdapter) adapter).getList();
        // Returns -1 while the adapter has no list yet, so a wait for 0 does not pass before the
        // folder has loaded.
        return list == null ? -1 : list.size();
    }

    /** The folder row of that title, clicked, opens the folder's messages. */
    private static AttachManageActivity open(MiYunClassifyActivity folders, ListView list, String title) {
        row(list, title).performClick();
        // The row's click records the next intent on the folder screen; popping it here means each
        // open starts from the latest click.
        Intent next = shadowOf(folders).getNextStartedActivity();
        return Robolectric.buildActivity(AttachManageActivity.class, next).setup().get();
    }

    private static String count(ListView list, String title) {
        // Reads the folder's count as shown, such as "(1)".
        return ((TextView) row(list, title).findViewById(ViewIds.miyun_classify_item_count)).getText().toString();
    }

    private static View row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh by the adapter, not taken from the laid-out list, so rows
            // scrolled out of view are searched too.
            View row = adapter.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(ViewIds.miyun_classify_item_title)).getText().toString())) {
                // The click handling sits on the row's item view, so that view, not the row, is
                // returned.
                return row.findViewById(ViewIds.miyun_classify_item_view);
            }
        }
        // A missing row of that exact title fails the test at once.
        throw new AssertionError("no folder " + title);
    }
}
