/*
 * Holds the member name and the group's simple name, both fixed at construction; getmName and
 * getmGroupSimpleName return them as passed.
 */
package event;

/**
 * A member (mName) left or was removed from a group.
 */
public class MemberRemovedEvent {
    private String mName;
    private String mGroupSimpleName;

    public MemberRemovedEvent(String mName, String mGroupSimpleName) {
        this.mName = mName;
        this.mGroupSimpleName = mGroupSimpleName;
    }

    public String getmName() {
        return mName;
    }

    public String getmGroupSimpleName() {
        return mGroupSimpleName;
    }
}
