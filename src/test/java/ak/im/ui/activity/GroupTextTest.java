/*
 * Sends a group text from alice's group chat screen and checks that bob's and carol's Smack
 * clients each receive it. Each copy must come from alice's occupant address in the room and carry
 * a time property that the app's formatter accepts. Carol's listener is attached before alice
 * signs in; bob's messages arrive in the shared bobGot queue.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.GroupManager;
import ak.im.utils.TimeUtils;
import app.res.ViewIds;

/** alice writes in the group she shares with bob and carol: each of them gets it from the group, its time in the app's form (the speaking-rate check reads it). */
@RunWith(RobolectricTestRunner.class)
public class GroupTextTest {
    @Test
    public void aGroupTextReachesEveryMember() throws Exception {
        TwoAccounts three = new TwoAccounts("carol:carol-pw");
        TwoAccounts.team(three.server, "alice", "alice", "bob", "carol");
        three.bob();
        BlockingQueue<Message> carolGot = new LinkedBlockingQueue<>();
        // Attached before alice signs in and sends, so carol's copy cannot arrive before anyone is
        // listening.
        three.server.client("carol", "carol-pw").addAsyncStanzaListener(s -> carolGot.add((Message) s), StanzaTypeFilter.MESSAGE);
        three.aliceSignsIn();
        String room = "team@conference." + TwoAccounts.DOMAIN;
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        // The chat opens on the full room address passed in the "aim_group" extra.
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("aim_group", room)).setup().get();
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("hello team");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();

        // Members are checked in turn, bob first and then carol, each with up to 30 seconds to
        // receive the text.
        for (BlockingQueue<Message> got : java.util.List.of(three.bobGot, carolGot)) {
            Message m = got.poll(30, TimeUnit.SECONDS);
            assertEquals("hello team", m.getBody());
            // The sender is the room followed by the occupant, for example
            // team@conference.<domain>/alice@<domain>, so the occupant part is alice's full bare
            // address.
            assertEquals(room + "/alice@" + TwoAccounts.DOMAIN, m.getFrom().toString());
            // The "message.prop.time" property is cast to String, and the formatter only has to
            // return non-null for it.
            assertNotNull(TimeUtils.format2ymFormat((String) JivePropertiesManager.getProperty(m, "message.prop.time")));
        }
    }
}
