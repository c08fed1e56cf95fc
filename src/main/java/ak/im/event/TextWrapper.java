package ak.im.event;

/**
 * Posted once the enterprise is chosen elsewhere (typed or scanned): s is the enterprise id or
 * address to load; the choose-enterprise screen closes.
 */
public class TextWrapper {
    public final String s;

    public TextWrapper(String s) {
        this.s = s;
    }
}
