/*
 * Mutable holder for a sender and a receiver JID. Both are stored as given, null included, and
 * either can be replaced through its setter.
 */
package app.smack;

import org.jxmpp.jid.Jid;

public class JidPair
{
    private Jid from;
    private Jid to;

    public JidPair(Jid from, Jid to) {
        this.from = from;
        this.to = to;
    }

    public Jid getFrom() {
        return from;
    }

    public Jid getTo() {
        return to;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public void setTo(Jid to) {
        this.to = to;
    }
}
