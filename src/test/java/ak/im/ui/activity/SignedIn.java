package ak.im.ui.activity;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

import ak.im.module.Server;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;

/**
 * The state the screens of a signed-in user find the app in: the start-up initialisation has run
 * (StartedApp), the server signed in to and the account's own user are known, as sign-in leaves
 * them. No server answers: what a screen asks of it fails as it does offline.
 */
public final class SignedIn {
    public static final String DOMAIN = "example.test";
    public static final String NAME = "alice";

    private SignedIn() {
    }

    public static User start() throws Exception {
        // Glide keeps in a static that a view has been tagged, and then refuses the tag id the
        // start-up sets; Robolectric keeps Glide's statics from one test class to the next.
        Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        tagUsed.setAccessible(true);
        tagUsed.setBoolean(null, false);
        StartedApp.start();
        Server server = new Server();
        server.setXmppDomain(DOMAIN);
        server.setEnterpriseId("1");
        server.setEnterpriseName("Example");
        server.setSvrUrltype("https://");
        server.setAppSrvHost("127.0.0.1");
        server.setAppSrvPort(8443);
        server.setAppSrvHttpPort(8080);
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        AppConfigManager.getInstance().setUsername(NAME);
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        User me = new User();
        me.setName(NAME);
        me.setNickName("Alice");
        me.setJID(NAME + "@" + DOMAIN);
        UserManager.getInstance().setUserMeTemp(me);
        return me;
    }
}
