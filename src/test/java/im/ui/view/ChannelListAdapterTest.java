/*
 * Puts one channel in the channel list adapter, lays it out with the local laidOut helper, and
 * checks that the first row shows the channel's nickname. The click listener stores the clicked
 * view's tag, so the final check shows the row's tag is the AKChannel instance. SignedIn.start()
 * runs before the adapter is built.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import ak.im.module.AKChannel;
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

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ChannelListAdapterTest {

    /** The channel list: each channel shows its nickname, and a tap hands that channel to the screen. */
    @Test
    public void tapHandsTheChannel() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The id "news" and the nick "News" differ in case, so the text check shows the row reads
        // the nickname.
        AKChannel news = new AKChannel("news");
        news.nick = "News";
        ChannelListAdapter adapter = new ChannelListAdapter(activity, new ArrayList<>(Arrays.asList(news)));
        List<Object> taps = new ArrayList<>();
        // v.getTag() is stored, so the assertion compares what the adapter tagged the clicked row
        // with against the channel instance.
        adapter.setClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        assertEquals("News", text(list.getChildAt(0), ViewIds.tv_nick));
        // The click goes on the whole row, so the tag must sit on the row view itself.
        list.getChildAt(0).performClick();
        assertEquals(news, taps.get(0));
    }

    /**
     * Measuring and laying out at exactly 400 by 1600 pixels makes the RecyclerView bind its rows
     * at once, so getChildAt works right after.
     */
    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    /**
     * Expects the id to name a TextView inside the row; the cast or a missing view throws
     * otherwise.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
