/*
 * Holds one favourite image's state as plain fields with one-line getters and setters.
 */
package ak.im.module;

/**
 * A favourite image (emoticon) of the user: its server id, its source url (or key), the local file
 * it was saved to, and when it was saved (millis). An emoticon without id is the list's "add" cell,
 * whose time holds the drawable to show.
 */
public class Emoticon {
    private String id;
    private String url;
    private String localUrl;
    /**
     * Millis of saving for a real emoticon; for the add cell, whose id is null, it holds a
     * drawable id instead, so check id before reading it as a time.
     */
    private long time;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

}
