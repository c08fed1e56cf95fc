/*
 * Two public strings, first and second, with no declared constructor, so both start null.
 */
package ak.im.event;

public class TextFieldPair {
    public String first;
    public String second;
}
