/*
 * Stores the given string in text, but stores an empty string instead when the argument is null.
 */
package ak.im.event;

public class OptionalText {
    public String text;

    public OptionalText(String value) {
        this.text = "";
        if (value != null) {
            this.text = value;
        }
    }
}
