/*
 * Checks UnstableChatManager's in-memory store: messages come back in the order they were saved,
 * past ten of them, and marking an unread one as read lowers the unread count. The store lives in
 * static fields that all instances share, so each test clears them first.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ak.im.module.ChatMessage;
import app.res.AppContextHolder;

/** Messages of an unstable (self-destroying) chat, kept in memory by UnstableChatManager. */
@RunWith(RobolectricTestRunner.class)
public class UnstableChatManagerTest {

    @Before
    public void noMessages() {
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        // Nulling both static collections discards what an earlier test stored, so a new manager
        // starts with no messages.
        UnstableChatManager.messageMap = null;
        UnstableChatManager.recvTimes = null;
    }

    private static ChatMessage received(String uniqueId) {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(uniqueId);
        m.setDir("recv_message");
        // Received and unread, so each saved message counts toward getUnreadCount.
        m.setReadStatus("unread");
        return m;
    }

    @Test
    public void moreThanTenMessagesListInTheOrderStored() {
        UnstableChatManager manager = new UnstableChatManager();
        // Eleven messages, one more than ten, so an ordering that changes once the store holds
        // more than ten would show up in the check below.
        for (int i = 0; i < 11; i++) manager.saveUnstableMessage(received("u" + i));

        List<ChatMessage> list = manager.getUnStableMessageList();
        for (int i = 0; i < 11; i++) assertEquals("u" + i, list.get(i).getUniqueId());
    }

    @Test
    public void readingAnUnreadMessageLowersTheUnreadCount() {
        UnstableChatManager manager = new UnstableChatManager();
        manager.saveUnstableMessage(received("u1"));
        assertEquals(1, manager.getUnreadCount());

        manager.updateReadStatusByUniqueID("u1", "read");

        assertEquals(0, manager.getUnreadCount());
    }
}
