package ak.im.module;

/**
 * A saved (favourite) image: its id on the server, the server key or URL of the file, the URL it
 * is fetched from, and when it was saved. An emoticon with no id is the grid's add tile; its time
 * then holds the tile's drawable id.
 */
public class Emoticon {

    private String id;
    private String url;
    private String localUrl;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
