/*
 * Holds two public strings, first and second, assigned in constructor argument order.
 */
package ak.im.event;

public class ContentPair {
    public String first;
    public String second;

    public ContentPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
