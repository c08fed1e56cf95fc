/*
 * Runs the invite-code flow end to end against a StandInServer. The enterprise chooser is pointed
 * at the server's ops centre, alice signs in, the Me tab opens InviteCodeActivity, and Save writes
 * the card image to the attachment image folder. The saved file is then decoded as a QR code and
 * must carry the server's typed address. NATIVE graphics mode draws real pixels so the code can be
 * decoded, and the small 320 by 470 dp screen checks that Save still fits inside the window.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ak.im.utils.FileUtil;
import ak.im.utils.QRCodeUtil;
import app.res.ViewIds;
import server.StandInServer;

/** The invite code opened from the Me tab (with the README's ops centre) and saved: the saved picture is the card, with the code in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp")
public class InviteCodeSaveTest {
    @Test
    public void savedInviteCodeHoldsTheCode() throws Exception {
        // Starts the server with the single account alice:secret, which signIn uses below.
        StandInServer server = StandInServer.command("--account", "alice:secret", "--discovery-port", "0", "--app-port", "0", "--xmpp-port", "0").start();
        // the ops centre that gives the invite code's address is the stand-in, typed in the chooser first (README)
        StartedApp.start();
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class).setup().get();
        ((EditText) chooser.findViewById(ViewIds.edit_enterprise_name)).setText("osscenter:" + StandInServer.HOST + ":" + server.appServerPort);
        chooser.findViewById(ViewIds.sure).performClick();
        Activity main = StandInSignInTest.signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        // The share row must exist and have its click listener before the click can do anything,
        // so the test idles until both are true.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.tv_share_akchat) != null && main.findViewById(ViewIds.tv_share_akchat).hasOnClickListeners());
        main.findViewById(ViewIds.tv_share_akchat).performClick();
        InviteCodeActivity screen = StandInSignInTest.next(main, InviteCodeActivity.class);
        ImageView code = screen.findViewById(ViewIds.qr_code_img);
        // Waits for the QR drawable and a laid-out height, so the card is complete before Save's
        // position is measured.
        StandInSignInTest.idleUntil(() -> code.getDrawable() != null && code.getHeight() > 0);
        // Save lies whole within the window, below the card (on this small screen too)
        View save = screen.findViewById(ViewIds.btn_save_bp);
        View window = save.getRootView();
        int[] at = new int[2];
        save.getLocationInWindow(at);
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0 && save.isShown());
        // On failure the message shows Save's top, its height and the window height. All four
        // edges of Save must lie within the root view's bounds.
        assertTrue(at[1] + " + " + save.getHeight() + " in " + window.getHeight(),
                at[0] >= 0 && at[1] >= 0 && at[0] + save.getWidth() <= window.getWidth() && at[1] + save.getHeight() <= window.getHeight());
        save.performClick();

        // Only files whose names contain "-invitecode-" are counted, and exactly one must be
        // present.
        File[] saved = new File(FileUtil.getSaveAttachImagePath()).listFiles((dir, name) -> name.contains("-invitecode-"));
        assertEquals(1, saved.length);
        String text = QRCodeUtil.decode(saved[0].getPath());
        // The decoded text must contain "serverId=" followed by the server's typed address and
        // then "&shareinfo=".
        assertTrue(text, text != null && text.contains("serverId=" + server.typedAddress() + "&shareinfo="));
        server.stop();
    }
}
