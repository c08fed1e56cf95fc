/*
 * Stores a string event type in a protected field so subclasses can read it, and exposes it to
 * others through getmEventType.
 */
package ak.im.event;

public class EventTypeBase {
    protected String eventType;
    public EventTypeBase(String eventType){
        super();
        this.eventType=eventType;
    }

    public String getmEventType() {
        return eventType;
    }
}
