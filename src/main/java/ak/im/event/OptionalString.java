/*
 * Holds a text string that the no-argument constructor leaves null.
 */
package ak.im.event;

public class OptionalString {
    public String text;

    public OptionalString() {

    }

    public OptionalString(String s) {
        this.text = s;
    }
}
