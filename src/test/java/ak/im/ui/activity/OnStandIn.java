/*
 * Signs the app in to an in-process StandInServer the way its own code would. It finds the server
 * through discovery, saves server and account in the app config, opens the account's database
 * through the launcher, sets the current user, prepares the SASL context and reconnects. The
 * server is kept in a static field, so the first call does the sign-in and later calls only add
 * accounts. group registers a room both in the server's room list and in the app's group manager,
 * and waitFor pumps the main looper while answers arrive on other threads.
 */
package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import app.smack.AKSASLMechanism;
import server.SignIn;
import server.StandInServer;

/**
 * The app signed in to an in-process stand-in server: the server found through discovery, the
 * account's database open and its XMPP session authenticated with the app's own mechanism, so the
 * screens' requests reach the server.
 */
final class OnStandIn {
    /**
     * Set only after a sign-in succeeds, so a failed first call leaves it null and the next call
     * starts over.
     */
    private static StandInServer server;

    private OnStandIn() {
    }

    /**
     * A server with the accounts ("NAME:PASSWORD"), the app signed in as the first: once per test
     * process, as the app keeps one sign-in; later calls add their accounts to the same server.
     */
    static StandInServer signIn(String... accounts) throws Exception {
        // Later calls only add accounts the server lacks; an existing name keeps its old password,
        // so "alice:other" changes nothing for alice.
        if (server != null) {
            for (String account : accounts) {
                if (server.account(account.split(":")[0]) == null) server.addAccount(account.split(":")[0], account.split(":")[1]);
            }
            return server;
        }
        StartedApp.start();
        StandInServer s = StandInServer.start("standin.local", accounts);
        AtomicReference<Object> found = new AtomicReference<>();
        // The discovery callback may run on another thread, so it only stores the response, which
        // waitFor then polls; it returns Unit because the callback is a Kotlin function.
        AKCDiscoverManager.Companion.getInstance().getServer(s.typedAddress(), 1, r -> {
            found.set(r);
            return kotlin.Unit.INSTANCE;
        }, false, false);
        waitFor(() -> found.get() != null);
        // The cast expects a discovery response; any other result object fails here with a
        // ClassCastException.
        Server chosen = ((AKCDiscoverGlobal.DiscoverServerResponse) found.get()).getServer();
        // Only the first account signs in; the rest exist only on the server.
        String name = accounts[0].split(":")[0], password = accounts[0].split(":")[1];
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setAndSaveServerInfo(chosen);
        cfg.setLoginCategory(2);
        cfg.setLoginKey(name);
        cfg.setUsername(name);
        // Stored as the lowercase hex of the MD5 digest; BigInteger drops leading zeros, so a
        // digest whose first byte is 0x0a gives 31 characters, not 32.
        cfg.setPassword(new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)))
                .toString(16));
        // The launcher is only constructed, never taken through its lifecycle, so initDatabase
        // runs alone; a false result stops the sign-in here.
        if (!Robolectric.buildActivity(AKeyLauncherActivity.class).get().initDatabase()) {
            throw new IllegalStateException("the launcher did not open the database");
        }
        User me = new User();
        me.setName(name);
        me.setNickName(name);
        me.setJID(name + "@" + chosen.getXmppDomain());
        // The current user is set before connecting so the session has an account to sign in as.
        UserManager.getInstance().setUserMeTemp(me);
        // The SASL context marks this as a manual login and must be set before reconnect, which
        // authenticates with it.
        AKSASLMechanism.initContext(RuntimeEnvironment.getApplication(),
                AKSASLMechanism.LoginParams.newBuilder().setIsManualLogin(true).setLoginType("manual_login"));
        XMPPConnectionManager.getInstance().reconnect(true);
        // Checks on the server side that the name is online; reconnect's own result is not
        // inspected.
        if (!s.online(name)) throw new IllegalStateException(name + " did not sign in");
        return OnStandIn.server = s;
    }

    /**
     * A group on the server (the sign-in part's list) with its owner and members, and in the app's
     * group manager, as joining or creating it leaves it there.
     */
    static ak.im.module.Group group(StandInServer s, String name, String owner, String... members) {
        // The server's room record, in the protobuf form it keeps for its room list.
        com.asim.protobuf.Akeychat.MucRoomInfo.Builder room = com.asim.protobuf.Akeychat.MucRoomInfo.newBuilder()
                .setMucroommname(name).setSubject(name).setOwner(owner).setVersioncode(1);
        ak.im.module.Group group = new ak.im.module.Group();
        group.setName(name + "@conference." + s.domain);
        group.setSimpleName(name);
        group.setNickName(name);
        group.setOwner(owner);
        java.util.concurrent.ConcurrentHashMap<String, ak.im.module.GroupUser> users = new java.util.concurrent.ConcurrentHashMap<>();
        // List.of is immutable, so it is copied before the owner is put first; an owner also
        // passed as a member is listed twice in the room but once in the map, still with the owner
        // role.
        java.util.List<String> all = new java.util.ArrayList<>(java.util.List.of(members));
        all.add(0, owner);
        for (String member : all) {
            room.addMemberinfolist(com.asim.protobuf.Akeychat.MucMemberInfo.newBuilder().setUsername(member).setNickname(member));
            User user = new User();
            user.setName(member);
            user.setNickName(member);
            user.setJID(member + "@" + s.domain);
            ak.im.module.GroupUser gu = new ak.im.module.GroupUser(user);
            gu.setGroupRole(member.equals(owner) ? "owner" : "member");
            users.put(member, gu);
        }
        // Keyed by the simple name, so a second group of the same name replaces the first on the
        // server.
        SignIn.rooms(s).put(name, room.build());
        group.setMemberList(users);
        ak.im.sdk.manager.GroupManager.getInstance().addGroupIntoRamAndDB(group);
        return group;
    }

    /** Runs the main looper until the condition holds (the server's answers come on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each turn advances the looper's clock by 20 ms, checks the condition after that work and
        // sleeps 20 ms of real time; after about 10 seconds it fails, naming the latest toast,
        // which often shows why.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("not reached in 10 s (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
    }
}
