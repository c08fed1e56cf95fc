/* Stand-in server: one message or presence stanza a signed-in session sent, as a handler sees it. */
package server;

import org.w3c.dom.Element;

public final class StanzaCall {
    public final StandInServer server;
    public final Session session;
    /** The whole stanza ("message" or "presence"), as the client sent it. */
    public final Element stanza;

    public StanzaCall(StandInServer server, Session session, Element stanza) {
        this.server = server;
        this.session = session;
        this.stanza = stanza;
    }

    public String attr(String name) { return stanza.getAttribute(name); }
}
