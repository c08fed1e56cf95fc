package ak.im.module;

/**
 * One row of a key-value query: the key column and the value read for it.
 */
public class QueryModel<K, V> {
    private K key;
    private V value;

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
