/*
 * Builds on StartedApp.signedIn, filling in the enterprise fields and URL scheme of the server
 * AppConfigManager holds, the country setting, and a temporary current user. start must run before
 * any screen that reads these values is built.
 */
package ak.im.ui.activity;

import ak.im.module.Server;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;

/**
 * StartedApp's signed-in state, public for the screens' tests in other packages, with what sign-in
 * also leaves: the server's name and scheme, the phone's country, and the account's own user. No
 * server answers: what a screen asks of it fails as it does offline.
 */
public final class SignedIn {
    public static final String DOMAIN = "example.com";

    private SignedIn() {
    }

    public static User start() throws Exception {
        StartedApp.signedIn();
        Server server = AppConfigManager.getInstance().getServer();
        server.setEnterpriseId("1");
        server.setEnterpriseName("Example");
        server.setSvrUrltype("https://");
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        User me = new User();
        me.setName("alice");
        me.setNickName("Alice");
        // The JID's domain is DOMAIN, so tests can build alice's address from the same constant.
        me.setJID("alice@" + DOMAIN);
        UserManager.getInstance().setUserMeTemp(me);
        return me;
    }
}
