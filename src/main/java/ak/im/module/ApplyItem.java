/*
 * Holds one application row as parsed from the app server, with plain getters and setters and no
 * checks.
 */
package ak.im.module;

/**
 * One account application as the app server reports it: the applicant's name, when it was made
 * (ms), its status ("applying", ...) and the reviewer's suggestion (why it failed).
 */
public class ApplyItem {
    private String name;
    /**
     * Milliseconds since the epoch, usable directly as a Date's time; 0 when the server sends no
     * value.
     */
    private long requestTimestamp;
    private String status;
    private String suggest;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }
}
