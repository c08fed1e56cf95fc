/*
 * Stores a key and a value string as public fields, assigned in argument order.
 */
package ak.im.event;

public class KeyedPair {
    public String key;
    public String value;

    public KeyedPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
