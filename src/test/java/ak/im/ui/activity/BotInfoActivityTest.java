package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.BotManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.Channels;
import server.SignIn;
import server.StandInServer;

/** A bot's page, signed in against the stand-in server: follow the bot, write to it, get its answer. */
@RunWith(RobolectricTestRunner.class)
public class BotInfoActivityTest {

    private static BotInfoActivity open(String bot) {
        // The bot's name is passed under the extra key the page reads; setup runs the full create,
        // start and resume cycle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BotInfoActivity.class).putExtra("40AD75F28615AD86", bot);
        return Robolectric.buildActivity(BotInfoActivity.class, intent).setup().get();
    }

    @Test
    public void followTheBotWriteToItAndGetItsAnswer() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret");
        Channels.addBot(s, "helper", "Helper", "Answers what you write");

        BotInfoActivity page = open("helper");
        OnStandIn.waitFor(() -> ChannelInfoActivityTest.shows(page.findViewById(ViewIds.tv_bot_name), "Helper"));
        page.findViewById(ViewIds.btn_x).performClick();
        // The toast is the first sign the follow went through; the server-side map is checked
        // right after.
        OnStandIn.waitFor(() -> page.getString(StringIds.follow_bot_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps alice's followed bots in a map under SignIn.BOTS, keyed by bot name.
        assertTrue(((java.util.Map<?, ?>) s.account("alice").data.get(SignIn.BOTS)).containsKey("helper"));

        // followed: the same button opens the chat with the bot
        OnStandIn.waitFor(() -> BotManager.getSingleton().isFollowBot("helper"));
        // A second tap opens the chat instead of following, which works only after BotManager
        // records the follow; hence the wait above.
        page.findViewById(ViewIds.btn_x).performClick();
        Intent chatIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("hello");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        // The bot's reply quotes the text and its length, and "hello" is 5 characters.
        OnStandIn.waitFor(() -> ChannelInfoActivityTest.shows(chat.findViewById(ViewIds.chat_list), "Helper got \"hello\" (5 characters)"));
    }

    /** A tap on follow before the bot's page has loaded (the server has no such bot) does nothing: no crash, no chat. */
    @Test
    public void followTappedBeforeTheBotLoadedDoesNothing() throws Exception {
        OnStandIn.signIn("alice:secret");
        // "nobot" was never added to the server, so the page never receives a bot to show.
        BotInfoActivity page = open("nobot");
        page.findViewById(ViewIds.btn_x).performClick();
        // The tap started no activity, so it fell through without opening a chat.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Leaving a bot the server no longer has: the app drops it all the same and closes the page. */
    @Test
    public void leavingABotTheServerDroppedClosesThePage() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret");
        Channels.addBot(s, "oldbot", "Old Bot", "Gone soon");
        BotInfoActivity page = open("oldbot");
        OnStandIn.waitFor(() -> ChannelInfoActivityTest.shows(page.findViewById(ViewIds.tv_bot_name), "Old Bot"));
        page.findViewById(ViewIds.btn_x).performClick();
        OnStandIn.waitFor(() -> BotManager.getSingleton().isFollowBot("oldbot"));
        // The bot is removed from the server only after the follow is confirmed, so the unfollow
        // below concerns a bot the server no longer has.
        Channels.bots(s).remove("oldbot");

        page.findViewById(ViewIds.iv_other_op).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_unfollow).performClick();
        // The page closes anyway, and BotManager no longer lists the bot as followed.
        OnStandIn.waitFor(page::isFinishing);
        assertFalse(BotManager.getSingleton().isFollowBot("oldbot"));
    }
}
