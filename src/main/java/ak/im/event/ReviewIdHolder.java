package ak.im.event;

/** EventBus event: the group review with this id was destroyed remotely; screens showing it close. */
public class ReviewIdHolder {
    private final long reviewID;

    public ReviewIdHolder(long reviewID) {
        this.reviewID = reviewID;
    }

    public long getReviewID() {
        return reviewID;
    }
}
