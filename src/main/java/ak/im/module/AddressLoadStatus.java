/*
 * Keeps one shared load-more row per organization id, so a status set anywhere shows on that row.
 * getLoadStatus looks the row up in a process-wide map; the public constructors make rows outside
 * that map, which still equal the shared row by id.
 */
package ak.im.module;

import android.text.TextUtils;

/**
 * The "load more" row under an organization's members in the address book: the organization's id
 * ("0" for the users outside any organization), its tree level and the loading status (0 and 3
 * allow loading another page). One row stands per organization, so rows are equal by id.
 */
public class AddressLoadStatus {
    private String id;
    private int level;
    private int status;

    /** The one row of each organization, by id. */
    private static final java.util.Map<String, AddressLoadStatus> ROWS = new java.util.concurrent.ConcurrentHashMap<>();

    public AddressLoadStatus() {
    }

    /**
     * The "load more" row of the organization id, made (at the given level) the first time it is
     * asked for; later calls give the same row, so a status set on it reaches the shown row.
     */
    public static AddressLoadStatus getLoadStatus(String id, int level) {
        // ConcurrentHashMap makes the create-once lookup atomic; level is used only on creation,
        // so getLoadStatus("7", 2) then getLoadStatus("7", 3) gives the same row at level 2, and a
        // null id throws NullPointerException.
        return ROWS.computeIfAbsent(id, k -> new AddressLoadStatus(k, level, 0));
    }

    public AddressLoadStatus(String id, int level, int status) {
        this.id = id;
        this.level = level;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal; level and status are ignored, and setId
        // changes both equality and hashCode.
        return o instanceof AddressLoadStatus && TextUtils.equals(id, ((AddressLoadStatus) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
