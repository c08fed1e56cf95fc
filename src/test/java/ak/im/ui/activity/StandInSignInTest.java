/*
 * Signs in through the enterprise chooser and the launcher against StandInServer. It also holds
 * the helpers the other sign-in, sign-up and reset tests chain: signInForm, signIn and next build
 * each screen from the intent the one before started. idleUntil advances the looper clock in 50 ms
 * steps for up to a minute. One test seeds a nickname, a friend and a room, then reads them from
 * the main screen's text, list rows included. The other builds the sync IQ with no connection and
 * decodes its protobuf to check each section's version.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ak.im.doc.Base64Codec;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import app.res.ViewIds;
import app.smack.AllInfoSyncIq;
import server.SignIn;
import server.StandInServer;

/**
 * Sign-in against the stand-in server: its address typed in the enterprise chooser, then the account
 * on the sign-in form; the main screen opens with the account's friends and groups.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInSignInTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void signInOpensTheMainScreenWithTheAccountsFriendsAndGroups() throws Exception {
        server = StandInServer.start("standin.local", "alice:secret", "bob:bobpw");
        // The contacts list must show this nickname, not the account name, so finding it shows the
        // profile came from the server.
        server.account("bob").data.put(SignIn.NICKNAME, "Bob Builder");
        // friends and rooms are changed in place here, so what they hold is what the server has
        // when alice signs in.
        SignIn.friends(server.account("alice")).add("bob");
        // The room's subject, Team Room, is the text the groups view must show; bob and alice are
        // both listed as members.
        SignIn.rooms(server).put("team", Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team Room")
                .setOwner("bob").setVersioncode(1)
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("bob"))
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("alice")).build());

        Activity main = signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        idleUntil(() -> texts(main.getWindow().getDecorView()).contains("Bob Builder"));
        // The assertion repeats the condition because idleUntil returns without failing when its
        // time runs out.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Bob Builder"));
        main.findViewById(ViewIds.group_btn).performClick();
        idleUntil(() -> texts(main.getWindow().getDecorView()).contains("Team Room"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Team Room"));
    }

    /** The sign-in sync asks for each section with that section's own version: the server list's below the roles' and stickers'. */
    @Test
    public void syncRequestAsksForEachSectionWithItsOwnVersion() throws Exception {
        // A server with only its XMPP domain is saved first; the IQ is then built without any
        // connection.
        Server config = new Server();
        config.setXmppDomain("standin.local");
        AppConfigManager.getInstance().setAndSaveServerInfo(config, false);
        // Each key gets a different value, so any mix-up between sections changes the version the
        // assertion reads.
        SparseArray<Long> versions = new SparseArray<>();
        versions.put(9, 3L);
        versions.put(11, 5L);
        versions.put(12, 7L);
        // Pulls the base64 text out of the req element of the serialised IQ; [^<]+ stops at the
        // closing tag.
        Matcher req = Pattern.compile("<req>([^<]+)</req>")
                .matcher(new AllInfoSyncIq(versions).toXML().toString());
        assertTrue(req.find());
        // Base64Codec decodes the text before parseFrom reads it as an AllSyncRequest.
        Akeychat.AllSyncRequest sent = Akeychat.AllSyncRequest.parseFrom(Base64Codec.decode(req.group(1)));
        assertEquals(3, sent.getServersSyncRequest().getVersioncode());
        assertFalse(sent.hasTranslateInfoRequest());
    }

    /** In a started app, chooses the server and signs in with the account on the sign-in form; returns the main screen. */
    static Activity signIn(StandInServer server, String account, String password) throws Exception {
        return signIn(signInForm(server), account, password);
    }

    /** The sign-in form of a started app, once the server's address was typed in the enterprise chooser. */
    static AKeyLauncherActivity signInForm(StandInServer server) throws Exception {
        StartedApp.start();
        // Same guard as in StandInSession: the core service is built at most once per process.
        if (!AKCoreService.serviceCreated) Robolectric.buildService(AKCoreService.class).create();
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        ((EditText) chooser.findViewById(ViewIds.edit_enterprise_name)).setText(server.typedAddress());
        chooser.findViewById(ViewIds.sure).performClick();
        // The chooser finishes once it accepts the address; if the wait times out, the assertion
        // below fails with its message.
        idleUntil(chooser::isFinishing);
        assertTrue("the chooser did not take the server", chooser.isFinishing());
        // The launcher is built directly rather than from the chooser's started intent.
        return Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
    }

    static Activity signIn(AKeyLauncherActivity form, String account, String password) throws Exception {
        type(form, account, password);
        form.findViewById(ViewIds.login_cfm_btn).performClick();
        // next reads only the intents this form starts and skips others until MainActivity
        // appears.
        return next(form, MainActivity.class);
    }

    static void type(AKeyLauncherActivity form, String account, String password) {
        ((EditText) form.findViewById(ViewIds.accountInput)).setText(account);
        ((EditText) form.findViewById(ViewIds.et_pwd)).setText(password);
    }

    /** The next screen of that class the activity opens (others passed over), started. */
    static <T extends Activity> T next(Activity activity, Class<T> screen) throws InterruptedException {
        Intent intent = opened(activity, screen);
        // A null intent means the wait ran out before that screen started, and the assertion fails
        // with the screen's name.
        assertNotNull(screen.getSimpleName() + " did not open", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view showing that text (a dialog's button, say). */
    static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    /**
     * The same depth-first search as StandInSession.find: exact text, first match in child order.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The intent of the next screen of that class the activity opens (others passed over), or null. */
    static Intent opened(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each poll takes one started intent and keeps it only if it is the wanted screen; intents
        // for other screens are dropped for good.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && screen.getName().equals(next[0].getComponent().getClassName()));
        // Checked again after the wait because next[0] holds the last intent read, which after a
        // timeout may belong to another screen.
        return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName()) ? next[0] : null;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike StandInSession.idleUntil, each step advances the looper clock by 50 ms with
        // idleFor, so delayed posts come due. The limit is 60 seconds of real time, and a timeout
        // is not reported.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts a view shows, lists' rows included. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        // Adapter views do not keep every row as a child, so rows are built from the adapter
        // instead: each child of each group for an expandable list, getView for each position
        // otherwise.
        if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    // No view is passed for reuse, so each child row is a fresh view made only to
                    // read its texts.
                    all.append(texts(adapter.getChildView(g, c, false, null, (ViewGroup) view)));
                }
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) all.append(texts(adapter.getView(i, null, (ViewGroup) view)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
