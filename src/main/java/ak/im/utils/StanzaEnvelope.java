/*
 * Thin subclass handing a count and a stanza to CountedStanza's constructor.
 */
package ak.im.utils;

import org.jivesoftware.smack.packet.Stanza;

public class StanzaEnvelope extends CountedStanza {

    public StanzaEnvelope(int count, Stanza stanza) {
        super(count,stanza);
    }
}
