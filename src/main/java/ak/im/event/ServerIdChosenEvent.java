package ak.im.event;

/**
 * Posted once the enterprise is chosen elsewhere (typed or scanned): s is the enterprise id or
 * address to load; the choose-enterprise screen closes.
 */
public class ServerIdChosenEvent {
    public final String s;

    public ServerIdChosenEvent(String s) {
        this.s = s;
    }
}
