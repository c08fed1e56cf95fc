/*
 * Feeds an incoming chat stanza through RecvTextMsgHandler against a real per-account database. It
 * then checks the delivered message, the session's unread count and the recent-chat list. The same
 * stanza is handled a second time to check that it is neither delivered nor counted again. Setup
 * opens the account's database and hands it to MessageManager and SessionManager.
 */
package app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import app.db.DataBaseHelper;
import app.res.AppContextHolder;

/** A chat stanza arriving: stored, counted in its session, shown in the session list. */
@RunWith(RobolectricTestRunner.class)
public class RecvTextMsgHandlerTest {

    @Before
    public void openAccountDatabase() {
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("alice");
        // The account's database is opened after the username is set.
        DataBaseHelper.initDBHelper(RuntimeEnvironment.getApplication(), null, "alice", 105);
        DataBaseHelper db = DataBaseHelper.getDataBaseHelper();
        MessageManager.getInstance().init(RuntimeEnvironment.getApplication(), db);
        SessionManager.getInstance().init(db);
    }

    @After
    public void tearDown() {
        // Releases the database helper opened in setup.
        DataBaseHelper.destroy();
    }

    @Test
    public void arrivingMessageUpdatesSessionListAndRedeliveryIsDropped() throws Exception {
        // Addressed to the account, from a sender whose full JID includes a resource.
        Message stanza = new Message(JidCreate.from("alice@server"), "hi alice");
        stanza.setFrom(JidCreate.from("bob@server/phone"));
        // The same id is carried by both handlings below.
        MessageManager.addProperty(stanza, "message.prop.id", "m-1");
        MessageManager.addProperty(stanza, "message.prop.timestamp", "1700000000000");
        List<ChatMessage> received = new ArrayList<>();

        // Delivered messages reach the test through this callback.
        new RecvTextMsgHandler(stanza, received::add).execute();

        assertEquals(1, received.size());
        // The session partner is the bare JID, without the resource.
        assertEquals("bob@server", received.get(0).getWith());
        assertEquals(1, SessionManager.getInstance().getUnread("bob@server"));
        List<ChatHisBean> sessions = MessageManager.getInstance().getRecentChat();
        assertEquals(1, sessions.size());
        assertEquals("hi alice", sessions.get(0).getContent());
        // The list entry carries the same unread count as the session.
        assertEquals(1, sessions.get(0).getUnreadCount());

        // The same stanza again, with the same id.
        new RecvTextMsgHandler(stanza, received::add).execute();
        assertEquals(1, received.size());
        // The repeat is neither delivered nor counted.
        assertEquals(1, SessionManager.getInstance().getUnread("bob@server"));
        // The count is in the session table: it survives a reload.
        SessionManager.getInstance().init(DataBaseHelper.getDataBaseHelper());
        assertEquals(1, SessionManager.getInstance().getUnread("bob@server"));
    }
}
