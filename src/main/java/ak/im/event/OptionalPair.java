/*
 * Holds a name and an optional detail. The one-argument constructor leaves detail null.
 */
package ak.im.event;

public class OptionalPair {
    public String name;
    public String detail;

    public OptionalPair(String name) {
        this.name = name;
    }

    public OptionalPair(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }
}
