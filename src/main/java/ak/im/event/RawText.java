/*
 * Wraps one public text string that is set by the constructor.
 */
package ak.im.event;

public class RawText {
    public String text;

    public RawText(String text) {
        this.text = text;
    }
}
