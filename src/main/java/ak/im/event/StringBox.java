/*
 * Wraps one public text string that is assigned at construction.
 */
package ak.im.event;

public class StringBox {
    public String text;

    public StringBox(String text) {
        this.text = text;
    }
}
