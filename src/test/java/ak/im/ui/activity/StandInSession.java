/*
 * Signs the app in through its launcher against StandInServer, then helps tests reach views the
 * way a user would. The window is laid out so views have real sizes, views are found and clicked
 * by their text, and the main looper is driven until a condition holds. It also builds IQs in the
 * app's own format, a base64 protobuf inside a req element, for a separate Smack client to send.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.packet.IQ;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import app.res.ViewIds;
import server.StandInServer;

/**
 * The app signed in from its sign-in form against an in-process stand-in server, and the app's own
 * IQs as a plain Smack client of the same server (StandInServer.client) sends them.
 */
public final class StandInSession {
    public static final String DOMAIN = "standin.local";

    private StandInSession() {
    }

    /** Starts the server with the accounts ("NAME:PASSWORD") and signs the app in as the first; returns once the main screen opens. */
    public static StandInServer signedIn(String... accounts) throws Exception {
        StandInServer server = StandInServer.start(DOMAIN, accounts);
        // Only the first account signs in; splitting with a limit of 2 keeps any later colon as
        // part of the password.
        String[] first = accounts[0].split(":", 2);
        signIn(server, first[0], first[1]);
        return server;
    }

    /** Signs the app in from the sign-in form, the server typed in the chooser; true once the main screen opens. */
    public static boolean signIn(StandInServer server, String name, String password) throws Exception {
        StartedApp.start();
        // serviceCreated keeps the core service from being built twice in one process when an
        // earlier step has already built it.
        if (!AKCoreService.serviceCreated) Robolectric.buildService(AKCoreService.class).create();
        Server typed = new Server();
        typed.setEnterpriseId(server.typedAddress());
        typed.setEffective(true);
        AppConfigManager.getInstance().getmLoginCfg().setServer(typed);
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(ViewIds.accountInput)).setText(name);
        ((EditText) launcher.findViewById(ViewIds.et_pwd)).setText(password);
        launcher.findViewById(ViewIds.login_cfm_btn).performClick();
        // A one-element array because the lambda cannot assign a local variable; once set to true
        // it stays true.
        boolean[] main = {false};
        idleUntil(() -> {
            // Drains every started intent on each poll, because getNextStartedActivity removes
            // each intent it returns and other screens may start first.
            for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                if (MainActivity.class.getName().equals(next.getComponent().getClassName())) main[0] = true;
            }
            return main[0];
        }, 60000);
        return main[0];
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before each idle, with 20 ms of real sleep between polls, so
        // background threads get time to post their results.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs however the loop ended, so work posted by the final step runs before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One of the app's own IQs as a plain client sends it: the element, its namespace and the base64 protobuf request. */
    public static IQ request(String element, String namespace, com.google.protobuf.MessageLite req) {
        // An anonymous IQ subclass: Smack asks it for the child element's content, which here is a
        // single req element.
        IQ iq = new IQ(element, namespace) {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // rightAngleBracket closes the child element's opening tag before the req element
                // is added.
                xml.rightAngleBracket();
                xml.element("req", java.util.Base64.getEncoder().encodeToString(req.toByteArray()));
                return xml;
            }
        };
        // Sent as a get query.
        iq.setType(IQ.Type.get);
        return iq;
    }

    /**
     * The chat's tools grid, opened with the input's "+" as a user does; "+" and the grid checked to have a size on screen.
     */
    public static ViewGroup tools(Activity chat) {
        ViewGroup grid = chat.findViewById(ViewIds.ll_add_operation);
        // Clicks + only when the grid is not already showing, so a second call does not click
        // again.
        if (!grid.isShown()) {
            View plus = chat.findViewById(ViewIds.chat_add_more_btn);
            assertTrue("+ on screen", plus.isShown() && plus.getWidth() > 0 && plus.getHeight() > 0);
            plus.performClick();
        }
        return (ViewGroup) onScreen(chat, grid);
    }

    /** The view, the screen laid out as a frame does (its size kept; the test clock does not move), checked to be on it with a size. */
    public static View onScreen(Activity screen, View view) {
        View root = screen.getWindow().getDecorView();
        // Measures the decor view at its current size with EXACTLY specs and lays it out from the
        // origin. Children get sizes and positions without the test clock moving.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // isShown needs the view and all its ancestors visible and attached; a zero width or
        // height fails as well.
        assertTrue(view + " on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** Taps the tool of that name in the chat's tools grid, opened with "+"; the tool checked to have a size on screen. */
    public static void tapTool(Activity chat, String name) {
        // The matching text may sit inside the clickable item, so the loop climbs parents until
        // one has a click listener.
        View op = find(tools(chat), name);
        while (!op.hasOnClickListeners()) op = (View) op.getParent();
        assertTrue(name + " on screen", op.isShown() && op.getWidth() > 0 && op.getHeight() > 0);
        op.performClick();
    }

    /** The view showing exactly that text, under view (itself included); null if none. */
    public static View find(View view, String text) {
        // contentEquals needs the whole text to match, not part of it; children are searched in
        // order and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
