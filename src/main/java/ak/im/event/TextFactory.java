/*
 * The private constructor forces creation through getInstance, which returns a fresh instance on
 * every call.
 */
package ak.im.event;

public class TextFactory {
    public String value;

    private TextFactory(String v) {
        this.value = v;
    }

    public static TextFactory getInstance(String v) {
        return new TextFactory(v);
    }
}
