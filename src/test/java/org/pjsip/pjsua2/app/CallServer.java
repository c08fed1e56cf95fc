/*
 * Shared harness for the call tests. It wraps a running StandInServer and makes every account a
 * friend of every other. It also drives the app's own screens to sign in, and opens plain Smack
 * connections whose voip messages collect in a queue. Tests sign the app in first, then open the
 * peer client, then read pushed messages with next() and send IQs built by iq(). The polling
 * helpers advance Robolectric's main looper while they wait, since the app's UI work only runs
 * when that looper is idled.
 */
package org.pjsip.pjsua2.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.protobuf.MessageLite;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ak.application.AKApplication;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.StandInSession;
import ak.im.ui.activity.StartActivity;
import app.res.ViewIds;
import im.ui.view.ChatUtilGridView;
import server.Account;
import server.SignIn;
import server.StandInServer;

/**
 * The call tests' stand-in server: ualice, ubob and ucarol (password "secret"), friends of each
 * other. The app signs in as one of them; another is a plain Smack client that sends and answers
 * the call IQs as the app does and keeps the voip messages the server pushes to it.
 */
final class CallServer {
    static final String DOMAIN = "standin.local";
    final StandInServer server;

    CallServer() throws Exception {
        // The default server has three accounts, all with the password "secret" that signInApp and
        // client use.
        this(StandInServer.start(DOMAIN, "ualice:secret", "ubob:secret", "ucarol:secret"));
    }

    /** The server given (its accounts' password "secret"), its accounts made friends of each other. */
    CallServer(StandInServer server) {
        this.server = server;
        // Each ordered pair is visited once, so with three accounts every account lists the other
        // two; an account is never added as its own friend.
        for (Account a : server.accounts.values()) {
            for (Account b : server.accounts.values()) {
                if (a != b) SignIn.friends(a).add(b.name);
            }
        }
    }

    /** The app chooses this server and signs in as name on its sign-in form; its call manager is then set up. */
    void signInApp(String name) throws Exception {
        // The start screen is driven only while the application flag is unset, so a later sign-in
        // in the same process does not start it again.
        if (!AKApplication.appCreateStartedForScheduler) {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
            start.startInstantiate();
            waitFor(() -> shadowOf(start).getNextStartedActivity() != null);
        }
        // StartActivity started the core service; Robolectric creates a started service only when asked.
        if (!AKCoreService.serviceCreated) Robolectric.buildService(AKCoreService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        ((EditText) chooser.findViewById(ViewIds.edit_enterprise_name)).setText(server.typedAddress());
        chooser.findViewById(ViewIds.sure).performClick();
        waitFor(chooser::isFinishing);
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(ViewIds.accountInput)).setText(name);
        ((EditText) launcher.findViewById(ViewIds.et_pwd)).setText("secret");
        launcher.findViewById(ViewIds.login_cfm_btn).performClick();
        Intent[] next = new Intent[1];
        // Sign-in counts as done only when the launcher starts MainActivity; any other activities
        // it starts first are read and passed over. The one-element array lets the lambda keep the
        // last Intent it read.
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        // The wait also covers VoIpManager's account, since the call tests place or take calls
        // right after signing in.
        waitFor(() -> VoIpManager.getInstance().getmAccount() != null);
    }

    /** Taps the op of that key (ChatUtilGridView key) in the chat's tools grid, opened with the input's "+" (StandInSession.tools); the op checked to have a size on screen. */
    static void tapOp(Activity chat, int key) {
        // Each op's tag carries its OpItem, whose key picks the op. The size check fails the test
        // when the op exists but is hidden or not laid out, rather than clicking a view no user
        // could see.
        ViewGroup grid = StandInSession.tools(chat);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof ChatUtilGridView.OpItem && ((ChatUtilGridView.OpItem) tag).key == key) {
                View op = grid.getChildAt(i);
                if (!(op.isShown() && op.getWidth() > 0 && op.getHeight() > 0)) throw new AssertionError("op " + key + " not on screen");
                op.performClick();
                return;
            }
        }
        throw new AssertionError("no op " + key);
    }

    /** A plain Smack client signed in as name; the voip messages it gets go to the queue. */
    XMPPTCPConnection client(String name, BlockingQueue<Message> voip) throws Exception {
        XMPPTCPConnection c = server.client(name, "secret");
        // The filter keeps only messages whose ctrl msgtype property starts with voip_.
        // String.valueOf turns a missing property into the text "null", which never matches, so
        // other stanzas never reach the queue.
        c.addAsyncStanzaListener(s -> voip.add((Message) s), s -> s instanceof Message
                && String.valueOf(JivePropertiesManager.getProperty((Message) s, "message.prop.ctrl.msgtype")).startsWith("voip_"));
        return c;
    }

    static BlockingQueue<Message> queue() { return new LinkedBlockingQueue<>(); }

    /** The next voip message of that type in the queue (others are skipped), within ten seconds. */
    static Message next(BlockingQueue<Message> voip, String type) throws InterruptedException {
        // Polls in 100 ms steps and idles the main looper for 20 ms after each, so app work set
        // off by a message can run while the test waits. Messages of other types are taken off the
        // queue and lost.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Message m = voip.poll(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (m != null && type.equals(JivePropertiesManager.getProperty(m, "message.prop.ctrl.msgtype"))) return m;
        }
        throw new AssertionError("no " + type);
    }

    /** An IQ of the app's frame (a get with the base64 protobuf in <req>), as the app's IQ classes send it. */
    static IQ iq(String element, String namespace, MessageLite req) {
        // The child element is the request's bytes, base64-encoded, inside a req element;
        // rightAngleBracket closes the IQ's opening child tag before req is written.
        IQ iq = new IQ(element, namespace) {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket();
                xml.element("req", Base64.getEncoder().encodeToString(req.toByteArray()));
                return xml;
            }
        };
        iq.setType(IQ.Type.get);
        return iq;
    }

    /** Runs the main looper until the condition holds (thirty seconds at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once
        // without idling. Otherwise each round idles the looper 20 ms and sleeps 20 ms, giving
        // background threads time too, until 30 s have passed.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
