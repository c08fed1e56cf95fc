/*
 * Runs MessageManager against a per-account database opened in setUp and destroyed after each
 * test. Messages are saved, read back and replaced by unique id, and encrypted ones are hidden by
 * a cutoff time. A text sent with no reachable server ends up stored as failed. setUp sets the
 * account name and server info, then opens the database and binds the manager to it. The test also
 * subscribes to the default EventBus, so it sees the MessageHolder posts the manager makes while
 * sending.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ak.im.event.MessageHolder;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.Server;
import app.db.DataBaseHelper;
import app.res.AppContextHolder;

/** Messages stored in the account's database through MessageManager and read back. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /**
     * A post may be delivered on a thread other than the test's, so posts go into a thread-safe
     * list that the send test polls.
     */
    private final List<ChatMessage> posted = new CopyOnWriteArrayList<>();

    @Before
    public void openAccountDatabase() {
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("alice");
        Server server = new Server();
        server.setXmppDomain("im.example");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        DataBaseHelper.initDBHelper(RuntimeEnvironment.getApplication(), null, "alice", 105);
        MessageManager.getInstance().init(RuntimeEnvironment.getApplication(), DataBaseHelper.getDataBaseHelper());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus is shared across tests, so unregistering keeps this instance from collecting
        // posts made during a later test.
        EventBus.getDefault().unregister(this);
        DataBaseHelper.destroy();
    }

    @Subscribe
    public void onMessage(MessageHolder holder) {
        posted.add(holder.getMsg());
    }

    @Test
    public void savedMessageReadsBackAndIsReplacedByUniqueId() {
        MessageManager mm = MessageManager.getInstance();

        ChatMessage m = new ChatMessage();
        m.setUniqueId("u-1");
        m.setWith("bob@server");
        m.setFrom("alice@server");
        m.setDir("send_message");
        m.setChatType("single");
        m.setType(ChatMessage.CHAT_TEXT);
        m.setContent("hello");
        m.setTimestamp("1700000000000");
        m.setmSeqNO(7);
        // saveIMMessage returns the row id, compared below with the id read back as a string.
        long id = mm.saveIMMessage(m);

        ChatMessage read = mm.getOneMessageByUniqueId("u-1");
        assertEquals(String.valueOf(id), read.getId());
        assertEquals("hello", read.getContent());
        assertEquals("bob@server", read.getWith());
        assertEquals(7, read.getmSeqNO());

        m.setContent("edited");
        // Saving the same unique id again updates the existing row instead of adding one, which is
        // why the delete below removes exactly 1 row.
        mm.saveIMMessage(m);
        assertEquals("edited", mm.getOneMessageByUniqueId("u-1").getContent());
        assertEquals(1, mm.delMessageByUniqueId("u-1"));
        assertNull(mm.getOneMessageByUniqueId("u-1"));
    }

    @Test
    public void cipherMessagesHiddenOnlyBeforeAFormattedDate() {
        MessageManager mm = MessageManager.getInstance();
        // Two received encrypted messages that differ only in unique id and timestamp; the cutoff
        // below falls between their two timestamps.
        for (String[] row : new String[][]{{"old", "1700000000000"}, {"new", "1720000000000"}}) {
            ChatMessage m = new ChatMessage();
            m.setUniqueId(row[0]);
            m.setWith("bob@server");
            m.setFrom("bob@server");
            m.setDir("recv_message");
            m.setChatType("single");
            m.setType(ChatMessage.CHAT_TEXT);
            m.setSecurity("encryption");
            m.setStatus("success");
            m.setTimestamp(row[1]);
            mm.saveIMMessage(m);
        }

        // The cutoff is a formatted date-time string while stored timestamps are milliseconds; the
        // asserts show they are compared correctly, since only the row with the smaller timestamp
        // becomes hide.
        mm.hideAllCipherMessages("2024-01-01 00:00:00");

        assertEquals("hide", mm.getOneMessageByUniqueId("old").getStatus());
        assertEquals("success", mm.getOneMessageByUniqueId("new").getStatus());
    }

    @Test
    public void textSentWithoutServerIsStoredAsFailed() throws Exception {
        ChatMessage m = MessageManager.generateOneTextMessage(
                MessageManager.generateDefaultTextMessageBuilder("hi").setWith("bob@im.example").setChatType("single"), "hi");
        ArrayList<IMMessage> batch = new ArrayList<>();
        batch.add(m);

        // blockingFirst yields true once the batch is stored; the send itself finishes later and
        // is reported through EventBus.
        assertTrue(MessageManager.saveAndSendMessages(batch).blockingFirst());

        // Posted once when queued, then again with the send result.
        for (long end = System.currentTimeMillis() + 5000; posted.size() < 2; Thread.sleep(20)) {
            // The loop polls every 20 ms for up to 5 seconds, and this assertion fails the test if
            // the second post never arrives.
            assertTrue("no send result", System.currentTimeMillis() < end);
        }
        // Only a domain is configured, so the send fails; the second post and the stored row both
        // carry status error.
        assertEquals("error", posted.get(1).getStatus());
        assertEquals("error", MessageManager.getInstance().getOneMessageByUniqueId(m.getUniqueId()).getStatus());
    }
}
