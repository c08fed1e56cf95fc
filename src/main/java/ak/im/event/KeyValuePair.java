/*
 * Holds a public key string and a public value string, both set by the constructor.
 */
package ak.im.event;

public class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String k, String v) {
        this.key = k;
        this.value = v;
    }
}
