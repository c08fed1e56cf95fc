/*
 * Signs alice in through AKeyLauncherActivity against a StandInServer. The inner-connect licence
 * flag is set to true first, and the test checks that the sign-in turns it off. It then checks
 * that AddBoxActivity opens its gate dialog with the box_content_42 text. The @After hook stops
 * the server whether or not the test passes.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** The cross-server features stay closed where the server grants no licence, as the stand-in never does. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void signedInWithoutALicenceTheAddBoxGateStaysClosed() throws Exception {
        server = StandInServer.start("standin.local", "alice:secret");
        // The flag starts as true, so a false afterwards can only have been set during this
        // sign-in.
        AppConfigManager.licenseInnerConnectOpen = true; // as a licensed server left it
        // Signs in on the form; the licence is asked right after the key bundle, before the syncs.
        StartedApp.start();
        // The service is created only when serviceCreated is still false, so it is not created
        // twice.
        if (!AKCoreService.serviceCreated) Robolectric.buildService(AKCoreService.class).create();
        // The chosen server is stored in the login config before the launcher is built. It carries
        // this server's typed address as its enterprise id and is marked effective, so the form
        // signs in there.
        Server chosen = new Server();
        chosen.setEnterpriseId(server.typedAddress());
        chosen.setEffective(true);
        AppConfigManager.getInstance().getmLoginCfg().setServer(chosen);
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(ViewIds.accountInput)).setText("alice");
        ((EditText) launcher.findViewById(ViewIds.et_pwd)).setText("secret");
        launcher.findViewById(ViewIds.login_cfm_btn).performClick();
        // Idles until the sign-in has cleared the flag.
        StandInSignInTest.idleUntil(() -> !AppConfigManager.licenseInnerConnectOpen);
        assertFalse(AppConfigManager.licenseInnerConnectOpen);

        AddBoxActivity addBox = Robolectric.buildActivity(AddBoxActivity.class).setup().get();
        assertTrue(addBox.getAdapter().needGoOpen());
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The expected text is looked up through LocalizedStringUtil with addBox as the context,
        // so it matches the language the dialog was built in.
        assertTrue(StandInSignInTest.texts(gate.getWindow().getDecorView())
                .contains(LocalizedStringUtil.getString(addBox, StringIds.box_content_42)));
    }
}
