/*
 * Pairs a Smack stanza with a count by passing both to the CountedStanza constructor.
 */
package ak.im.utils;

import org.jivesoftware.smack.packet.Stanza;

public class StanzaPacket extends CountedStanza {
    public StanzaPacket(int count, Stanza stanza){
        super(count,stanza);
    }
}
