package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.modules.redpacket.WealedgerSettingPWDActivity;
import ak.im.sdk.manager.AKeyManager;
import app.api.WealedgerApiFactory;
import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.ChatUtilGridView;
import redpacket.PocketDetailData;
import redpacket.RedPackagePayDialog;

/**
 * alice sends her friend bob a red packet from their chat: the chat first has her set a payment password (her
 * account password checked), then she fills the packet and pays with that password, a wrong one
 * first, which is refused while the pay dialog stays. bob opens the packet; alice's detail of it
 * shows bob's share.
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
        ChatUtilGridView grid = chat.findViewById(ViewIds.ll_add_operation);
        grid.setVisibility(View.VISIBLE);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 800);

        opItem(grid, 115).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(StringIds.dialog_set_now)).performClick();
        WealedgerSettingPWDActivity setPwd = Robolectric.buildActivity(WealedgerSettingPWDActivity.class, next()).setup().get();
        ((EditText) setPwd.findViewById(ViewIds.mETAccountPWD)).setText("alice-pw");
        ((EditText) setPwd.findViewById(ViewIds.mETDealPWD)).setText("123456");
        ((EditText) setPwd.findViewById(ViewIds.mETConfirmDealPWD)).setText("123456");
        setPwd.findViewById(ViewIds.mBtnConfirm).performClick();
        TwoAccounts.waitFor(setPwd::isFinishing);

        opItem(grid, 115).performClick();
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

        // the red packet message goes out encrypted, which fails here (no working key): the
        // packet's id is the newest of alice's own packets
        String walletId = WealedgerApiFactory.getWealedgerAPI().getPocketList(1).blockingFirst().getData().getList().get(0).getTransId();
        two.server.account("bob").data.put("access_token", "bob-token");
        String opened = post("/redpocket/receive?walletid=" + walletId, two);
        assertEquals(0, com.alibaba.fastjson.JSON.parseObject(opened).getIntValue("return_code"));

        PocketDetailData detail = WealedgerApiFactory.getWealedgerAPI().getPocketDetail(walletId).blockingFirst().getData();
        assertEquals("bob", detail.getList().get(0).getUserName());
        assertEquals(5.20, detail.getList().get(0).getMoney(), 0.001);
        chat.finish();
        two.bob.disconnect();
        two.server.stop();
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

    private static View opItem(ViewGroup grid, int key) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof ChatUtilGridView.OpItem && ((ChatUtilGridView.OpItem) tag).key == key) return grid.getChildAt(i);
        }
        throw new AssertionError("no op " + key);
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
