/*
 * Carries the bare JID, an XMPP address without a resource part, of the user whose online
 * resources changed.
 */
package event;

import org.jxmpp.jid.BareJid;

/**
 * The online resources of a user (bareJid) changed.
 */
public class OnlineStatusEvent {
    private BareJid bareJid;

    public OnlineStatusEvent(BareJid bareJid) {
        this.bareJid = bareJid;
    }

    public BareJid getBareJid() {
        return bareJid;
    }
}
