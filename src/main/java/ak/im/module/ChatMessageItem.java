/*
 * Pairs a row type with an untyped value; readers pick the cast from type, so a type and value
 * that disagree fail with ClassCastException.
 */
package ak.im.module;

/**
 * One row of a chat's message list: its type ("time", "screenshot", "tips", or the message's own
 * type) and its value (the ChatMessage, or the text/time shown for the other rows).
 */
public class ChatMessageItem {
    private String type;
    private Object value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
