/*
 * Holds two public strings, first and second, set in constructor argument order.
 */
package ak.im.event;

public class NamePair {
    public String first;
    public String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
