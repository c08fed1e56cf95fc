package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.StandInSession;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import app.smack.CancelUserApplyInfoIq;
import app.smack.IQProviders;
import server.Settings;
import server.SignIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CancellationServerTest {

    /** The cancellation applied for with the SMS code to the account's phone (a wrong code is refused), then undone. */
    @Test
    public void cancellationAppliedAndUndone() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        // The server sends the SMS code to this number, and lastCode later reads it back by the
        // same number.
        server.account("alice").data.put(SignIn.PHONE, "13800000001");
        CancellationSettingActivity screen = Robolectric.buildActivity(CancellationSettingActivity.class).setup().get();
        // The screen loads the cancellation state asynchronously, and no_info becomes visible when
        // nothing is pending.
        StandInSession.idleUntil(() -> screen.findViewById(ViewIds.no_info).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.no_info).getVisibility());

        screen.findViewById(ViewIds.send_verification_code).performClick();
        // A non-empty request id means the code request has come back, so the code can only be
        // read from the server after this wait.
        StandInSession.idleUntil(() -> !screen.getReqid().isEmpty(), 10000);
        String code = SignIn.lastCode(server, "13800000001");
        TextView input = screen.findViewById(ViewIds.input_code);
        // Picks a wrong code that can never equal the real one: if the sent code is "000000" the
        // test types "111111", otherwise it types "000000".
        input.setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(ViewIds.cancellation_btn).performClick();
        StandInSession.idleUntil(() -> "The SMS code is wrong".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("The SMS code is wrong", ShadowToast.getTextOfLatestToast());
        // A refused code must leave the account's server-side cancellation flag unset.
        assertFalse(Settings.cancelling(server.account("alice")));

        input.setText(code);
        screen.findViewById(ViewIds.cancellation_btn).performClick();
        // has_info replacing no_info is how the screen shows that a cancellation is pending.
        StandInSession.idleUntil(() -> screen.findViewById(ViewIds.has_info).getVisibility() == View.VISIBLE, 10000);
        assertTrue(Settings.cancelling(server.account("alice")));

        screen.findViewById(ViewIds.cancel_btn).performClick();
        // The withdraw button opens a confirmation dialog, and its confirm button is found by its
        // localized label in the dialog's view tree.
        StandInSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(screen, StringIds.ensure)).performClick();
        // Waits on both the server flag and the screen, because the toast checked below appears
        // only once the screen has updated.
        StandInSession.idleUntil(() -> !Settings.cancelling(server.account("alice")) && screen.findViewById(ViewIds.no_info).getVisibility() == View.VISIBLE, 10000);
        assertFalse(Settings.cancelling(server.account("alice")));
        assertEquals(LocalizedStringUtil.getString(screen, StringIds.cancel_success), ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /** A reply that carries no state ends at its own closing tag. */
    @Test
    public void emptyCancellationReplyEndsAtItsClosingTag() throws Exception {
        Server config = new Server();
        config.setXmppDomain("standin.local");
        // The configured XMPP domain is the same one the parsed reply comes from.
        AppConfigManager.getInstance().setAndSaveServerInfo(config, false);
        // Without the registered providers, parseStanza would not produce a CancelUserApplyInfoIq
        // and the cast would fail.
        IQProviders.register();
        CancelUserApplyInfoIq reply = (CancelUserApplyInfoIq) PacketParserUtils.parseStanza("<iq type='result' id='c1' from='standin.local'>"
                + "<canceluserapplyinfo xmlns='http://akey.im/protocol/xmpp/iq/canceluserapplyinfo'/></iq>");
        // A self-closing element leaves errorCode as the empty string, not null.
        assertEquals("", reply.errorCode);
    }
}
