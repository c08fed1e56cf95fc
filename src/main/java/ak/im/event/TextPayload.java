/*
 * Wraps one public text string that is set by the constructor.
 */
package ak.im.event;

public class TextPayload {
    public String text;

    public TextPayload(String text) {
        this.text = text;
    }
}
