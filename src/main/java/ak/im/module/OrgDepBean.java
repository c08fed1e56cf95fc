/*
 * An immutable pair of a department id and a duty: both are fixed by the constructor and only read
 * afterwards, since there are no setters.
 */
package ak.im.module;

/**
 * One department a user belongs to, with the duty held there. Users keep a list of them
 * (stored as JSON in the user's new_group column).
 */
public class OrgDepBean {

    private long id;
    private String duty;

    public OrgDepBean(long id, String duty) {
        this.id = id;
        this.duty = duty;
    }

    public long getId() {
        return id;
    }

    public String getDuty() {
        return duty;
    }
}
