/*
 * Wraps a single public text string, which is declared after the constructor that sets it.
 */
package ak.im.event;

public class TextBox {
    public TextBox(String text) {
        this.text = text;
    }
    public String text;
}
