/*
 * Drives the red packet screens under Robolectric against an in-process HTTP server that plays the
 * wallet service. setUp points the saved server's red packet base URL at that server's free port,
 * and each stubbed path records the request URI it was asked for in asked. Tests act on views,
 * poll with waitFor while running the tasks queued on the main looper, and then assert on three
 * things: the recorded requests, the MessageHolder events caught from the default EventBus in
 * handedOn, and the activities started.
 */
package redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ak.im.module.Server;
import ak.im.modules.redpacket.RedPackageDetailActivity;
import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.BaseActivity;
import app.res.AppContextHolder;
import app.res.ViewIds;

/**
 * Sending a red packet (theme, check, password, send, then the chat message handed on) and
 * opening one, against a local wallet service named by the server's red packet URL.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketFlowTest {
    private HttpServer wallet;
    /**
     * Request URIs as path plus query, for example /redpocket/check?total=1.50&num=1, in arrival
     * order. It is a copy-on-write list because the server's dispatcher thread adds to it while
     * the test thread reads it.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Filled by onMessage on whatever thread posted the event.
     */
    private final List<MessageHolder> handedOn = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        MMKV.initialize(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("alice");
        // Port 0 lets the system pick a free port, which is read back from getAddress() when the
        // base URL is built below. A backlog of 0 takes the system default.
        wallet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // These are the values the tests assert on: theme id 5 and title "Best wishes", transid
        // t-1 from check, wallet id w-9 from send, and money 1.5 from detail.
        answer("/redpocket/theme", "{\"return_code\":0,\"data\":[{\"id\":5,\"title\":\"Best wishes\"}]}");
        answer("/redpocket/check", "{\"return_code\":0,\"data\":{\"transid\":\"t-1\",\"dcnAmount\":\"20\"}}");
        answer("/redpocket/send", "{\"return_code\":0,\"data\":\"w-9\"}");
        answer("/redpocket/receive", "{\"return_code\":0}");
        answer("/redpocket/detail", "{\"return_code\":0,\"data\":{\"title\":\"Best wishes\",\"from\":\"bob\",\"money\":1.5,\"span_time\":3}}");
        wallet.start();
        Server server = new Server();
        server.setXmppDomain("im.example");
        // Every wallet request the app makes reaches the local server through this base URL.
        server.setRedPacketBaseUrl("http://127.0.0.1:" + wallet.getAddress().getPort() + "/");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        // Registered last, so only events posted once setup is complete are collected. Without the
        // unregister in tearDown, earlier test instances would keep receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // A delay of 0 stops at once without waiting for exchanges in progress.
        wallet.stop(0);
    }

    @Subscribe
    public void onMessage(MessageHolder holder) {
        // EventBus's default posting mode runs this on the poster's thread, hence the
        // copy-on-write list.
        handedOn.add(holder);
    }

    /**
     * createContext matches by prefix, so every request under path gets this fixed JSON with
     * status 200, whatever the method or query. The URI is recorded before replying, so a test
     * that sees the reply's effect also finds the URI in asked.
     */
    private void answer(String path, String json) {
        wallet.createContext(path, exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact byte length is sent as Content-Length, and closing the body stream ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Each round checks done, fails with "timed out" once 5000 ms have passed, runs the tasks
     * queued on the main looper, then sleeps 20 ms. If done already holds, nothing is run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendingChecksPaysAndHandsTheMessageToTheChat() throws Exception {
        // The "single" session type comes back as "single_redpocket" in the message asserted
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendRedPackageActivity.class)
                .putExtra("name_extra", "bob").putExtra("sessionType_extra", "single");
        Activity screen = Robolectric.buildActivity(SendRedPackageActivity.class, intent).setup().get();
        EditText title = screen.findViewById(ViewIds.mETTitle);
        // The title is filled from the theme reply, and the send request below is expected to
        // carry that theme's id, 5.
        waitFor(() -> "Best wishes".contentEquals(title.getText()));

        ((EditText) screen.findViewById(ViewIds.mETSum)).setText("1.50");
        // Confirm is expected to ask /redpocket/check with the amount exactly as typed and a count
        // of one, then show the password popup.
        screen.findViewById(ViewIds.mBtnConfirm).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // If the request is missing, the failure message lists every recorded URI. The match is on
        // the exact query string, so the parameter order, total then num, matters.
        assertTrue(asked.toString(), asked.contains("/redpocket/check?total=1.50&num=1"));

        ((EditText) pay.getContentView().findViewById(ViewIds.mETPWD)).setText("123456");
        waitFor(() -> !handedOn.isEmpty());

        // get() throws NoSuchElementException if no send request was recorded.
        String sent = asked.stream().filter(a -> a.startsWith("/redpocket/send")).findFirst().get();
        assertTrue(sent, sent.contains("transid=t-1") && sent.contains("pwd=123456") && sent.contains("theme=5"));
        // The message content is RedPacketMessageBody as JSON, and its walletid is the send
        // reply's data, w-9.
        RedPacketMessageBody body = new com.google.gson.Gson().fromJson(handedOn.get(0).getMsg().getContent(), RedPacketMessageBody.class);
        assertEquals("w-9", body.getWalletid());
        assertEquals("single_redpocket", body.getMRedPacketSessionType());
        assertEquals("redpocket", handedOn.get(0).getMsg().getType());
        assertFalse(pay.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openingClaimsThePacketThenShowsItsDetails() throws Exception {
        // SendRedPackageActivity serves only as the host activity for the dialog; its own theme
        // request is answered as well.
        BaseActivity host = Robolectric.buildActivity(SendRedPackageActivity.class,
                new Intent().putExtra("name_extra", "bob").putExtra("sessionType_extra", "single")).setup().get();
        RedPacketMessageBody body = new RedPacketMessageBody();
        body.setWalletid("w-9");
        body.setCreater("bob");
        body.setTitle("Best wishes");

        // The callback is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        ReceiveRedPacketDialog.newInstance(host.getIBaseActivity(), null, body, () -> kotlin.Unit.INSTANCE);
        // The popup is read straight after newInstance without waiting, so newInstance is expected
        // to show it at once.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(ViewIds.mIVOpen).performClick();

        // Peeking leaves the intent queued, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(RedPackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(asked.contains("/redpocket/receive?walletid=w-9"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void openingWithoutWalletServiceClosesThePopupOnly() throws Exception {
        BaseActivity host = Robolectric.buildActivity(SendRedPackageActivity.class,
                new Intent().putExtra("name_extra", "bob").putExtra("sessionType_extra", "single")).setup().get();
        EditText title = host.findViewById(ViewIds.mETTitle);
        // This wait makes sure the host's own startup request was answered before the server
        // stops, so only the open click meets a dead server.
        waitFor(() -> "Best wishes".contentEquals(title.getText()));
        wallet.stop(0);
        RedPacketMessageBody body = new RedPacketMessageBody();
        body.setWalletid("w-9");

        ReceiveRedPacketDialog.newInstance(host.getIBaseActivity(), null, body, () -> kotlin.Unit.INSTANCE);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(ViewIds.mIVOpen).performClick();

        // The failed claim must still dismiss the popup. getNextStartedActivity gives null when
        // nothing was started.
        waitFor(() -> !popup.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void detailScreenShowsTheOpenedPacket() throws Exception {
        RedPacketMessageBody body = new RedPacketMessageBody();
        body.setWalletid("w-9");
        android.os.Bundle extras = new android.os.Bundle();
        // The body travels as a Parcelable inside a Bundle, which is itself an intent extra, under
        // the two keys the detail screen reads.
        extras.putParcelable("red_package_body_extra", body);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPackageDetailActivity.class)
                .putExtra("red_package_bundle_extra", extras);

        Activity screen = Robolectric.buildActivity(RedPackageDetailActivity.class, intent).setup().get();
        android.widget.TextView title = screen.findViewById(ViewIds.mTVRedPackageTitle);
        waitFor(() -> "Best wishes".contentEquals(title.getText()));

        assertTrue(asked.contains("/redpocket/detail?walletid=w-9"));
        // The detail reply's money of 1.5 is expected to show as "1.5 yuan".
        assertEquals("1.5 yuan", ((android.widget.TextView) screen.findViewById(ViewIds.mTVRedPackageStatus)).getText().toString());
    }

    /**
     * Depth-first search for the first TextView whose text equals text; buttons count, since
     * Button extends TextView. Children are tried in index order, and the result is null when
     * nothing matches.
     */
    private static android.view.View withText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sendingAsksForAPaymentPasswordFirst() {
        BaseActivity host = Robolectric.buildActivity(RedPackageDetailActivity.class).setup().get();
        // SendRedPackageActivity.start is expected to read this flag: 0 leads to the set-password
        // dialog, 1 straight to the send screen.
        RedPacketThemes.newInstance().setSetPWd(0);

        SendRedPackageActivity.start(host.getIBaseActivity(), "bob", "single");
        // The dialog is read right after start with no looper idling, so start is expected to show
        // it without posting.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // If no view carries the dialog_set_now label, withText gives null and the click throws
        // NullPointerException.
        withText(ask.getWindow().getDecorView(), host.getString(app.res.StringIds.dialog_set_now)).performClick();
        assertEquals(ak.im.modules.redpacket.WealedgerSettingPWDActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        RedPacketThemes.newInstance().setSetPWd(1);
        SendRedPackageActivity.start(host.getIBaseActivity(), "bob", "single");
        // With the flag at 1 there is no dialog, and the send screen is started with the same name
        // extra.
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(SendRedPackageActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("bob", send.getStringExtra("name_extra"));
    }
}
