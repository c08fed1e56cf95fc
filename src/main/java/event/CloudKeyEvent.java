/*
 * Holds the fetched key string, fixed at construction, for subscribers to read.
 */
package event;

/**
 * A key fetched from the cloud key service.
 */
public class CloudKeyEvent {
    private String key;

    public CloudKeyEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
