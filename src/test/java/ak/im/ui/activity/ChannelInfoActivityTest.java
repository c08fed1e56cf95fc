package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.ChannelManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.Channels;
import server.StandInServer;

/** A channel's page, signed in against the stand-in server: follow it, read its articles, leave it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelInfoActivityTest {

    private static ChannelInfoActivity open(String channel) {
        // The channel name is passed under the extra key the page reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelInfoActivity.class).putExtra("12CFF710F2357181", channel);
        return Robolectric.buildActivity(ChannelInfoActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search over the whole subtree; contentEquals requires the full text to match, so
     * a partial match does not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void followReadTheArticlesAndLeave() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret");
        Channels.addChannel(s, "news", "Daily News", "What happened today");
        // Two articles are published, so the history must list both of them.
        Channels.publish(s, "news", "Rain", "Rain all day");
        Channels.publish(s, "news", "Sun", "Sun tomorrow");

        ChannelInfoActivity page = open("news");
        OnStandIn.waitFor(() -> shows(page.findViewById(ViewIds.tv_channel_name), "Daily News"));
        page.findViewById(ViewIds.btn_x).performClick();
        OnStandIn.waitFor(() -> page.getString(StringIds.follow_channel_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server records alice's follow in her subscription list under "channel".
        assertTrue(Channels.subscribed(s.account("alice"), "channel").contains("news"));
        // the server's word that it was followed redraws the page: its button now opens the channel
        OnStandIn.waitFor(() -> shows(page.findViewById(ViewIds.btn_x), page.getString(StringIds.enter_channel)));

        page.findViewById(ViewIds.tv_check_history).performClick();
        // visible() attaches the activity's window, so the article list can be measured and shown.
        ArticleListActivity history = Robolectric.buildActivity(ArticleListActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().visible().get();
        View articles = history.findViewById(ViewIds.rv_approval_list);
        // Measuring and laying out on every round turns rows that arrive after the request into
        // children that shows can find.
        OnStandIn.waitFor(() -> {
            articles.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            articles.layout(0, 0, 400, 800);
            return shows(articles, "Sun") && shows(articles, "Rain");
        });

        page.findViewById(ViewIds.iv_other_op).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_unfollow).performClick();
        // the server's word that it was left closes the page
        OnStandIn.waitFor(page::isFinishing);
        // Both the server's subscription list and ChannelManager must have dropped the channel.
        assertFalse(Channels.subscribed(s.account("alice"), "channel").contains("news"));
        assertFalse(ChannelManager.getSingleton().isFollowChannel("news"));
    }

    /** Leaving a channel the server no longer has: the app drops it all the same and closes the page. */
    @Test
    public void leavingAChannelTheServerDroppedClosesThePage() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret");
        Channels.addChannel(s, "old", "Old News", "Gone soon");
        ChannelInfoActivity page = open("old");
        OnStandIn.waitFor(() -> shows(page.findViewById(ViewIds.tv_channel_name), "Old News"));
        page.findViewById(ViewIds.btn_x).performClick();
        // The first wait covers the local follow state.
        OnStandIn.waitFor(() -> ChannelManager.getSingleton().isFollowChannel("old"));
        // the server's word that it was followed (which puts the channel in again) has come: the page is redrawn
        OnStandIn.waitFor(() -> shows(page.findViewById(ViewIds.btn_x), page.getString(StringIds.enter_channel)));
        // The channel is removed from the server after the follow is confirmed, so the unfollow
        // below targets a channel the server no longer has.
        Channels.channels(s).remove("old");

        page.findViewById(ViewIds.iv_other_op).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_unfollow).performClick();
        // The page still finishes, and the app forgets the channel locally.
        OnStandIn.waitFor(page::isFinishing);
        assertFalse(ChannelManager.getSingleton().isFollowChannel("old"));
    }
}
