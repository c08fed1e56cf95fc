/*
 * Holds the string unchanged; an empty value, not a separate event, means nothing was uploaded.
 */
package ak.im.event;

/**
 * The log upload finished; the url is where the log was stored (empty when nothing was uploaded).
 */
public class UrlHolder {
    private final String url;

    public UrlHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
