/*
 * Stores the constructor argument in a public text field.
 */
package ak.im.event;

public class ValueBox {
    public String text;

    public ValueBox(String v) {
        this.text = v;
    }
}
