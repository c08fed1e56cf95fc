package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import app.res.ViewIds;
import server.SignIn;
import server.StandInServer;

/**
 * Sign-in against the stand-in server, from the sign-in form (the server chosen as the enterprise
 * chooser leaves it): the main screen opens with the account's friends and groups.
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
        server.account("bob").data.put(SignIn.NICKNAME, "Bob Builder");
        SignIn.friends(server.account("alice")).add("bob");
        SignIn.rooms(server).put("team", Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team Room")
                .setOwner("bob").setVersioncode(1)
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("bob"))
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("alice")).build());

        Activity main = signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        idleUntil(() -> texts(main.getWindow().getDecorView()).contains("Bob Builder"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Bob Builder"));
        main.findViewById(ViewIds.group_btn).performClick();
        idleUntil(() -> texts(main.getWindow().getDecorView()).contains("Team Room"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Team Room"));
    }

    /** Types the account on the sign-in form of a started app whose chosen server is this one; returns the main screen. */
    static Activity signIn(StandInServer server, String account, String password) throws Exception {
        StartedApp.start();
        if (!AKCoreService.serviceCreated) Robolectric.buildService(AKCoreService.class).create();
        Server chosen = new Server();
        chosen.setEnterpriseId(server.typedAddress());
        chosen.setEffective(true);
        AppConfigManager.getInstance().getmLoginCfg().setServer(chosen);
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(ViewIds.accountInput)).setText(account);
        ((EditText) launcher.findViewById(ViewIds.et_pwd)).setText(password);
        launcher.findViewById(ViewIds.login_cfm_btn).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertNotNull("no screen opened after sign-in", next[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts a view shows, lists' rows included. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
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
