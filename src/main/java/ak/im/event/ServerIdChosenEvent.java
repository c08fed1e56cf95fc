/*
 * A single immutable public field carries the chosen id or address to the subscriber; nothing here
 * checks or parses it.
 */
package ak.im.event;

/**
 * Posted once the enterprise is chosen elsewhere (typed or scanned): serverId is the enterprise id or
 * address to load; the choose-enterprise screen closes.
 */
public class ServerIdChosenEvent {
    public final String serverId;

    public ServerIdChosenEvent(String serverId) {
        this.serverId = serverId;
    }
}
