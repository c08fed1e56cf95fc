/*
 * Two tests of the folder contents adapter. The first lays out one entry of a one-to-one chat's
 * folder and checks that clicking the entry's file_view hands the FolderPreviewItem to the
 * listener set with setMClickListener. The second skips layout: it registers a group with
 * GroupManager, creates one view holder, and binds it to entry 0 and then entry 1, as recycling
 * would. It then checks the sender label left after the second bind. Both tests call
 * SignedIn.start() first.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FolderPreviewAdapterTest {

    /** A received folder's contents: each entry shows its name, and tapping it hands that entry to
     *  the screen, which reads it from the tapped view's tag. */
    @Test
    public void tapHandsTheEntry() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatMessage folder = new ChatMessage();
        folder.setTimestamp("1000");
        // The partner address is on SignedIn.DOMAIN, and the chat type "single" marks a one-to-one
        // chat.
        folder.setWith("bob@" + SignedIn.DOMAIN);
        folder.setChatType("single");
        // Only the path and the name "report.pdf" matter to the checks; the name is what the row
        // shows.
        FolderPreviewItem report = new FolderPreviewItem("/docs/report.pdf", "report.pdf", false, 100, "file", "bob", 1000L);
        FolderPreviewAdapter adapter = new FolderPreviewAdapter(activity, new ArrayList<>(Arrays.asList(report)), folder);
        List<Object> taps = new ArrayList<>();
        adapter.setMClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        View row = list.getChildAt(0);
        assertEquals("report.pdf", ((TextView) row.findViewById(ViewIds.file_name)).getText().toString());
        // The click goes on the file_view inside the row, not the row itself, so the tag the
        // listener reads is the one set on that inner view.
        row.findViewById(ViewIds.file_view).performClick();
        assertEquals(report, taps.get(0));
    }

    /** A group folder's entries: a row reused for an entry from someone not in the group drops the
     *  "from me" label of the entry it showed before. */
    @Test
    public void reusedGroupRowDropsTheOldSender() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The group is registered but given no members, so both senders used below, alice and
        // carol, are outside it.
        GroupManager.getInstance().addGroupIntoRamAndDB(new Group("g7@conference." + SignedIn.DOMAIN));
        ChatMessage folder = new ChatMessage();
        folder.setWith("g7@conference." + SignedIn.DOMAIN);
        // Chat type "group" sends binding down the group path, where the sender label is filled
        // in.
        folder.setChatType("group");
        List<FolderPreviewItem> items = Arrays.asList(
                new FolderPreviewItem("/docs/a.pdf", "a.pdf", false, 100, "file", "alice", 1000L),
                new FolderPreviewItem("/docs/b.pdf", "b.pdf", false, 100, "file", "carol", 1000L));
        FolderPreviewAdapter adapter = new FolderPreviewAdapter(activity, new ArrayList<>(items), folder);
        // Creating and binding the holder by hand stands in for one recycled row. The same holder
        // gets position 0 and then position 1, and the RecyclerView passed in is only a parent for
        // inflation and is never laid out.
        FolderPreviewAdapter.ViewHolder row = adapter.onCreateViewHolder(new RecyclerView(activity), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // After the second bind the label must be empty; text left from the first bind would fail
        // here.
        assertEquals("", row.getFileFrom().getText().toString());
    }
}
