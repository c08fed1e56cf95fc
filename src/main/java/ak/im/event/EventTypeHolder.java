/*
 * Pairs an int event type with a groupSimpleName, and both can be read and changed through
 * m-prefixed getters and setters.
 */
package ak.im.event;

public class EventTypeHolder {
    private int eventType;
    private String groupSimpleName;
    /**
     * The constructor takes groupSimpleName first and the int type second, the reverse of the
     * field declaration order.
     */
    public EventTypeHolder(String groupSimpleName,int eventType){
        super();
        this.groupSimpleName=groupSimpleName;
        this.eventType=eventType;
    }

    public int getmEventType() {
        return eventType;
    }

    public String getmGroupSimpleName() {
        return groupSimpleName;
    }

    public void setmEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setmGroupSimpleName(String groupSimpleName) {
        this.groupSimpleName = groupSimpleName;
    }
}
