package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ak.im.module.ChatMessage;
import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.modules.redpacket.WealedgerSettingPWDActivity;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * alice sends bob a red packet from their chat, opened from his session row: the send screen asks
 * no count or type of a one-to-one packet; her row of it shows as sending while the network is slow, her chat stays
 * open and bob's client gets the packet.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketSendTest {
    static final String PAY = "123456";

    @Test
    public void aSentPacketShowsAndReachesBob() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // a red packet goes to a contact: they are friends
        server.SignIn.friends(two.server.account("alice")).add("bob");
        server.SignIn.friends(two.server.account("bob")).add("alice");
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        // the chat's tools are offered in the security mode
        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");
        two.bob.sendStanza(TwoAccounts.text("alice", "hi from bob"));
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "single", "bob") != null);
        SendCardTest.shown(RecentChatListTest.row(main, "single", "bob")).performClick();
        ChatActivity chat = StandInSignInTest.next(main, ChatActivity.class);

        SendRedPackageActivity send = sendScreen(chat);
        assertFalse(send.findViewById(ViewIds.mETNum).isShown());
        assertFalse(send.findViewById(ViewIds.mTVRedPackageType).isShown());
        // a slow network: the app's sender is still busy when the packet's row shows
        CountDownLatch network = new CountDownLatch(1);
        MessageManager.addHandlerIntoSender((Runnable) () -> {
            try {
                network.await();
            } catch (InterruptedException ignored) {
            }
        });
        pay(send, "5.20");
        View[] row = new View[1];
        TwoAccounts.waitFor(() -> send.isFinishing() && (row[0] = sentPacket(chat.findViewById(ViewIds.chat_list))) != null);
        assertTrue(TwoAccounts.shows(row[0], "Best wishes"));
        assertTrue(row[0].findViewById(ViewIds.sending_progress_img).isShown());
        network.countDown();
        assertEquals("single_redpocket", JSON.parseObject(packet(two.bobGot).getBody()).getString("type"));
        assertFalse(chat.isFinishing());
        two.bob.disconnect();
        two.server.stop();
    }

    /**
     * Taps the chat's red packet tool: the first time the chat has her set a payment password (her account password
     * checked); then the send screen opens, with the first theme's title.
     */
    static SendRedPackageActivity sendScreen(BaseChatActivity chat) throws Exception {
        StandInSession.tapTool(chat, chat.getString(StringIds.send_red_packet));
        View[] setNow = new View[1];
        TwoAccounts.waitFor(() -> (setNow[0] = StandInSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(StringIds.dialog_set_now))).getWidth() > 0);
        SendCardTest.shown(setNow[0]).performClick();
        WealedgerSettingPWDActivity setPwd = StandInSignInTest.next(chat, WealedgerSettingPWDActivity.class);
        ((EditText) setPwd.findViewById(ViewIds.mETAccountPWD)).setText("alice-pw");
        ((EditText) setPwd.findViewById(ViewIds.mETDealPWD)).setText(PAY);
        ((EditText) setPwd.findViewById(ViewIds.mETConfirmDealPWD)).setText(PAY);
        SendCardTest.shown(setPwd.findViewById(ViewIds.mBtnConfirm)).performClick();
        TwoAccounts.waitFor(setPwd::isFinishing);
        StandInSession.tapTool(chat, chat.getString(StringIds.send_red_packet));
        SendRedPackageActivity send = StandInSignInTest.next(chat, SendRedPackageActivity.class);
        TwoAccounts.waitFor(() -> "Best wishes".equals(((TextView) send.findViewById(ViewIds.mETTitle)).getText().toString()));
        return send;
    }

    /** Fills the sum, confirms and types the payment password in the pay popup. */
    static void pay(SendRedPackageActivity send, String sum) throws Exception {
        ((EditText) send.findViewById(ViewIds.mETSum)).setText(sum);
        TwoAccounts.waitFor(() -> send.findViewById(ViewIds.mBtnConfirm).isEnabled());
        SendCardTest.shown(send.findViewById(ViewIds.mBtnConfirm)).performClick();
        EditText[] pwd = new EditText[1];
        TwoAccounts.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && (pwd[0] = popup.getContentView().findViewById(ViewIds.mETPWD)) != null && pwd[0].isShown();
        });
        SendCardTest.shown(pwd[0]);
        pwd[0].setText(PAY);
    }

    /** The row of a red packet alice sent. */
    private static View sentPacket(View v) {
        Object tag = v.getTag();
        if (tag instanceof ChatMessage && "redpocket".equals(((ChatMessage) tag).getType()) && "send_message".equals(((ChatMessage) tag).getDir())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = sentPacket(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** The next red packet message a client gets (other messages passed over). */
    static Message packet(BlockingQueue<Message> got) throws InterruptedException {
        Message m;
        do m = got.poll(60, TimeUnit.SECONDS);
        while (m != null && !"redpocket".equals(MessageManager.getStringProperty(m, "message.prop.ctrl.msgtype")));
        assertNotNull("no red packet within 60 s", m);
        return m;
    }
}
