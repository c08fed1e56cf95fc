/*
 * Feeds a muc#user stanza through MucUserParser and checks that the item it builds is a
 * MucRoomItem. That item must carry the standard jid plus the nickname attribute and the
 * versioncode and content child elements.
 */
package app.smack;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MucUserParserTest {

    /** A muc#user item carries the app's extra children, which come back on a MucRoomItem. */
    @Test
    public void itemKeepsNicknameVersionAndContent() throws Exception {
        String xml = "<x xmlns='http://jabber.org/protocol/muc#user'>"
                + "<item affiliation='member' role='participant' jid='ann@example.org' nickname='Ann'>"
                + "<versioncode>7</versioncode><content>hello</content></item></x>";

        MUCUser user = new MucUserParser().parse(PacketParserUtils.getParserFor(xml));

        // The cast throws ClassCastException if the parser returns a plain MUC item instead of a
        // MucRoomItem.
        MucRoomItem item = (MucRoomItem) user.getItem();
        assertEquals("ann@example.org", item.getJid().toString());
        assertEquals("Ann", item.getNickName());
        assertEquals("7", item.getVersionCode());
        assertEquals("hello", item.getContent());
        // The stanza has no room list version element, and the getter then yields an empty string
        // rather than null.
        assertEquals("", item.getMucRoomListVersionCode());
    }
}
