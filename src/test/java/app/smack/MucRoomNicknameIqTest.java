/*
 * Parses a raw mucroom nickname result IQ with Smack's PacketParserUtils after registering the
 * app's IQ providers. It checks that the versioncode element becomes a group version of 8 and the
 * "success" result makes isSuccess() true.
 */
package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MucRoomNicknameIqTest {

    /** A reply whose result is "success" parses, through the registered provider, into a successful change. */
    @Test
    public void successReplyReportsSuccess() throws Exception {
        // Registration must come first: without a provider for this namespace, Smack does not
        // build a MucRoomNicknameIq and the cast below fails.
        IQProviders.register();
        String reply = "<iq type='result' id='x1' from='im.example' to='alice@im.example/phone'>"
                + "<mucroom xmlns='http://akey.im/protocol/xmpp/iq/mucroom#nickname'>"
                + "<result>success</result><versioncode>8</versioncode></mucroom></iq>";

        MucRoomNicknameIq parsed = (MucRoomNicknameIq) PacketParserUtils.parseStanza(reply);

        // The version code comes back as a long, hence 8L.
        assertEquals(8L, parsed.getmGroupVersionCode());
        assertTrue(parsed.isSuccess());
    }
}
