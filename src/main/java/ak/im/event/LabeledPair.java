/*
 * Holds a public label and a public value string, taken from the constructor's two arguments in
 * order.
 */
package ak.im.event;

public class LabeledPair {
    public String label;
    public String value;

    public LabeledPair(String l, String v) {
        this.label = l;
        this.value = v;
    }
}
