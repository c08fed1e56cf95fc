/*
 * A generic mutable pair: key and value start null and change only through their setters, so one
 * type serves any query row.
 */
package ak.im.module;

/** One row of a key/value query (a sync type and its version, a simple_data key and value). */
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
