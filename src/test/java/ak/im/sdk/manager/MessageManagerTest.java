package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.ChatMessage;
import app.db.DataBaseHelper;
import app.res.AppContextHolder;

/** Messages stored in the account's database through MessageManager and read back. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @After
    public void tearDown() {
        DataBaseHelper.destroy();
    }

    @Test
    public void savedMessageReadsBackAndIsReplacedByUniqueId() {
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("alice");
        DataBaseHelper.initDBHelper(RuntimeEnvironment.getApplication(), null, "alice", 105);
        MessageManager mm = MessageManager.getInstance();
        mm.init(RuntimeEnvironment.getApplication(), DataBaseHelper.getDataBaseHelper());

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
        long id = mm.saveIMMessage(m);

        ChatMessage read = mm.getOneMessageByUniqueId("u-1");
        assertEquals(String.valueOf(id), read.getId());
        assertEquals("hello", read.getContent());
        assertEquals("bob@server", read.getWith());
        assertEquals(7, read.getmSeqNO());

        m.setContent("edited");
        mm.saveIMMessage(m);
        assertEquals("edited", mm.getOneMessageByUniqueId("u-1").getContent());
        assertEquals(1, mm.delMessageByUniqueId("u-1"));
        assertNull(mm.getOneMessageByUniqueId("u-1"));
    }
}
