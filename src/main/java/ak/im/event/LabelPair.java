/*
 * Holds two public strings, first and second, assigned in constructor argument order.
 */
package ak.im.event;

public class LabelPair {
    public String first;
    public String second;

    public LabelPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
