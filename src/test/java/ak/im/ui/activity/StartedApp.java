/*
 * Brings the app to the state its screens expect, for tests that start screens directly. start()
 * runs StartActivity's initialisation once per process and waits until it starts the next
 * activity. signedIn() builds on that: it sets a server and a username in AppConfigManager and has
 * the launcher open the user's database. joinedGroup() takes the current user from UserManager and
 * stores a group through GroupManager. Calls must come in that order, because each one reads state
 * that the one before leaves behind.
 */
package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import ak.application.AKApplication;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The state the screens find the app in once StartActivity has run its start-up initialisation
 * (after the privacy consent) and handed over to the launcher: the screens of a test are started
 * after this, as they are in the running app.
 */
final class StartedApp {
    /**
     * No instances; the class only holds static helpers.
     */
    private StartedApp() {
    }

    static void start() throws InterruptedException {
        // Once per process, as in the app: static state stays between the tests of a run.
        if (AKApplication.appCreateStartedForScheduler) return;
        // Only created, not started or resumed; the initialisation is started by calling
        // startInstantiate() directly.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        start.startInstantiate();
        Intent next = null;
        // Polls for up to 10 seconds, running the main looper's queued work every 20 ms, until
        // StartActivity has started another activity.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        // A timeout throws instead of returning quietly, so every test that depends on the
        // start-up fails here.
        if (next == null) throw new IllegalStateException("the start-up initialisation did not hand over to the launcher");
    }

    /**
     * As after an earlier sign-in of "alice" on the server example.com: the launcher opens her
     * database for the managers. The servers themselves are not here.
     */
    static void signedIn() throws InterruptedException {
        start();
        Server server = new Server();
        server.setXmppDomain("example.com");
        server.setAppSrvHost("app.example.com");
        server.setAppSrvPort(443);
        // The server and the username have to be set before initDatabase() runs, because it opens
        // the database for them.
        AppConfigManager.getInstance().getmLoginCfg().setServer(server);
        AppConfigManager.getInstance().setUsername("alice");
        // get() without any lifecycle step only constructs the launcher, so nothing runs except
        // its initDatabase().
        if (!Robolectric.buildActivity(AKeyLauncherActivity.class).get().initDatabase()) {
            throw new IllegalStateException("the launcher did not open the database");
        }
    }

    /** A group alice owns, as joining or creating it leaves it in the group manager. */
    static Group joinedGroup(String simpleName, String nickName) {
        Group group = new Group();
        group.setName(simpleName + "@conference.example.com");
        group.setSimpleName(simpleName);
        group.setNickName(nickName);
        group.setOwner("alice");
        // The owner's member entry wraps the user that UserManager reports as the signed-in user.
        GroupUser me = new GroupUser(UserManager.getInstance().getUserMe());
        me.setGroupRole("owner");
        ConcurrentHashMap<String, GroupUser> members = new ConcurrentHashMap<>();
        members.put("alice", me);
        group.setMemberList(members);
        GroupManager.getInstance().addGroupIntoRamAndDB(group);
        return group;
    }
}
