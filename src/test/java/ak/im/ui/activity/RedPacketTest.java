package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import ak.im.module.ChatMessage;
import ak.im.modules.redpacket.RedPackageDetailActivity;
import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.modules.redpacket.WealedgerSettingPWDActivity;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import app.api.WealedgerApiFactory;
import com.alibaba.fastjson.JSON;
import app.res.StringIds;
import app.res.ViewIds;
import redpacket.PocketDetailData;
import redpacket.RedPackagePayDialog;

/**
 * alice sends her friend bob a red packet from their chat: the chat first has her set a payment password (her
 * account password checked), then she fills the packet and pays with that password, a wrong one
 * first, which is refused while the pay dialog stays. The packet's message reaches bob, who opens it;
 * alice's detail of it shows bob's share, and his tip marks her packet taken. bob sends her one back: it shows in her chat, she opens it
 * there with the dialog's open control (its picture from the packet's theme), its detail shows the amount, her balance rose by it and bob is told.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    @Test
    public void aliceSendsARedPacketThatBobOpens() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // a red packet goes to a contact: they are friends
        server.SignIn.friends(two.server.account("alice")).add("bob");
        server.SignIn.friends(two.server.account("bob")).add("alice");
        two.bob();
        two.aliceSignsIn();
        // the chat's tools are offered in the security mode
        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");
        ChatActivity chat = two.aliceOpensChatWith("bob");
        StandInSession.tapTool(chat, chat.getString(StringIds.send_red_packet));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(StringIds.dialog_set_now)).performClick();
        WealedgerSettingPWDActivity setPwd = Robolectric.buildActivity(WealedgerSettingPWDActivity.class, next()).setup().get();
        ((EditText) setPwd.findViewById(ViewIds.mETAccountPWD)).setText("alice-pw");
        ((EditText) setPwd.findViewById(ViewIds.mETDealPWD)).setText("123456");
        ((EditText) setPwd.findViewById(ViewIds.mETConfirmDealPWD)).setText("123456");
        setPwd.findViewById(ViewIds.mBtnConfirm).performClick();
        TwoAccounts.waitFor(setPwd::isFinishing);

        StandInSession.tapTool(chat, chat.getString(StringIds.send_red_packet));
        SendRedPackageActivity send = Robolectric.buildActivity(SendRedPackageActivity.class, next()).setup().get();
        TwoAccounts.waitFor(() -> "Best wishes".equals(((TextView) send.findViewById(ViewIds.mETTitle)).getText().toString()));
        ((EditText) send.findViewById(ViewIds.mETSum)).setText("5.20");
        send.findViewById(ViewIds.mBtnConfirm).performClick();
        java.lang.reflect.Field handler = SendRedPackageActivity.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        TwoAccounts.waitFor(() -> get(handler, send) != null);
        EditText pwd = ((RedPackagePayDialog) get(handler, send)).getContainerView().findViewById(ViewIds.mETPWD);
        pwd.setText("654321");
        TwoAccounts.waitFor(() -> "wrong payment password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!send.isFinishing());
        pwd.setText("123456");
        TwoAccounts.waitFor(send::isFinishing);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "Best wishes")); // her chat's row of it

        // the red packet message reaches bob as the chat's texts do, naming the packet; he opens it
        org.jivesoftware.smack.packet.Message got = two.bobGot.poll(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("redpocket", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
        String walletId = JSON.parseObject(got.getBody()).getString("walletid");
        two.server.account("bob").data.put("access_token", "bob-token");
        String opened = post("/redpocket/receive?walletid=" + walletId, two);
        assertEquals(0, JSON.parseObject(opened).getIntValue("return_code"));

        PocketDetailData detail = WealedgerApiFactory.getWealedgerAPI().getPocketDetail(walletId).blockingFirst().getData();
        assertEquals("bob", detail.getList().get(0).getUserName());
        assertEquals(5.20, detail.getList().get(0).getMoney(), 0.001);
        // bob's tip that he took it (as the app sends one): alice's packet shows as taken
        String sentId = MessageManager.getStringProperty(got, "message.prop.id");
        two.bob.sendStanza(ctrl(TwoAccounts.text("alice", "{\"creater\":\"alice\",\"receiver\":\"bob\",\"messageId\":\"" + sentId
                + "\",\"walletid\":\"" + walletId + "\"}"), "tips_redpocket"));
        TwoAccounts.waitFor(() -> "aparted".equals(MessageManager.getInstance().getOneMessageByUniqueId(sentId).getRedPacketMessageBody().getStatus()));

        // bob sends one back the same way: alice's chat shows it, she opens it there, and bob is told
        post("/user/set_trans_pwd?transpwd=1&confirm_transpwd=1", two);
        String transId = JSON.parseObject(post("/redpocket/check?total=1.50&num=1", two)).getJSONObject("data").getString("transid");
        String back = JSON.parseObject(post("/redpocket/send?pwd=1&title=Thanks&type=random&theme=1&transid=" + transId, two)).getString("data");
        org.jivesoftware.smack.packet.Message packet = TwoAccounts.text("alice", "{\"creater\":\"bob\",\"reciver\":\"alice\",\"status\":\"canopen\","
                + "\"themeid\":\"1\",\"title\":\"Thanks\",\"type\":\"single_redpocket\",\"number\":1,\"walletid\":\"" + back + "\"}");
        two.bob.sendStanza(ctrl(packet, "redpocket"));
        View[] row = new View[1];
        TwoAccounts.waitFor(() -> (row[0] = receivedPacket(chat.findViewById(ViewIds.chat_list))) != null);
        // the themes (loaded by the send screen, or by the row when its theme is unknown) give the dialog its pictures
        TwoAccounts.waitFor(() -> !redpacket.RedPacketThemes.getRedPackageThemeList().isEmpty());
        long balance = (Long) two.server.account("alice").data.get("redpackets.balance");
        View card = row[0].findViewById(ViewIds.ll_red_package);
        assertTrue(onScreen(card));
        card.performClick();
        View open = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.mIVOpen);
        StandInSignInTest.idleUntil(() -> onScreen(open));
        assertTrue(onScreen(open));
        open.performClick();
        RedPackageDetailActivity shown = Robolectric.buildActivity(RedPackageDetailActivity.class,
                StandInSignInTest.opened(chat, RedPackageDetailActivity.class)).setup().get();
        StandInSignInTest.idleUntil(() -> TwoAccounts.shows(shown.getWindow().getDecorView(), "1.5"));
        assertTrue(TwoAccounts.shows(shown.getWindow().getDecorView(), "1.5"));
        assertEquals(balance + 150, two.server.account("alice").data.get("redpackets.balance"));
        assertEquals("alice", WealedgerApiFactory.getWealedgerAPI().getPocketDetail(back).blockingFirst().getData().getList().get(0).getUserName());
        org.jivesoftware.smack.packet.Message tip; // after the server's receipt and alice's read receipt
        do tip = two.bobGot.poll(60, java.util.concurrent.TimeUnit.SECONDS);
        while (!"tips_redpocket".equals(MessageManager.getStringProperty(tip, "message.prop.ctrl.msgtype")));
        assertEquals(back, JSON.parseObject(tip.getBody()).getString("walletid"));
        chat.finish();
        two.bob.disconnect();
        two.server.stop();
    }

    /** A control the user can see and tap: it has a size and is shown. */
    private static boolean onScreen(View v) {
        return v.getWidth() > 0 && v.getHeight() > 0 && v.isShown();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Object get(java.lang.reflect.Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** bob's request to the app server, with his access token. */
    private static String post(String path, TwoAccounts two) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL("https://" + server.StandInServer.HOST + ":"
                + two.server.appServerPort + path).openConnection();
        c.setSSLSocketFactory(server.StandInServer.clientTls().getSocketFactory());
        c.setHostnameVerifier((host, session) -> true);
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", "bob-token");
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A message made a control message of that type, as the app sends red packets and their tips. */
    private static org.jivesoftware.smack.packet.Message ctrl(org.jivesoftware.smack.packet.Message m, String type) {
        JivePropertiesExtension props = m.getExtension(JivePropertiesExtension.ELEMENT, JivePropertiesExtension.NAMESPACE);
        props.deleteProperty("message.prop.im.msgtype");
        props.setProperty("message.prop.type", "message.prop.type.ctrl");
        props.setProperty("message.prop.ctrl.msgtype", type);
        return m;
    }

    /** The row of a red packet alice got. */
    private static View receivedPacket(View v) {
        Object tag = v.getTag();
        if (tag instanceof ChatMessage && "redpocket".equals(((ChatMessage) tag).getType()) && "recv_message".equals(((ChatMessage) tag).getDir())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = receivedPacket(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
