/*
 * Carries just the destroyed vote's long id, set once at construction and read through getVoteID.
 */
package ak.im.event;

/** EventBus event: the group vote with this id was destroyed remotely; screens showing it close. */
public class VoteIdHolder {
    private final long voteID;

    public VoteIdHolder(long voteID) {
        this.voteID = voteID;
    }

    public long getVoteID() {
        return voteID;
    }
}
