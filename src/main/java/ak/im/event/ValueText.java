/*
 * Wraps one string in the public text field, set by the constructor.
 */
package ak.im.event;

public class ValueText {
    public String text;

    public ValueText(String t) {
        this.text = t;
    }
}
