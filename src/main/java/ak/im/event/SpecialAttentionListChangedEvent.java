/*
 * Holds only the group's name in one immutable public field; nothing tells which member was added
 * or removed.
 */
package ak.im.event;

/**
 * Posted with the name of a group once the server accepted adding a member to, or removing one
 * from, its special-attention list.
 */
public class SpecialAttentionListChangedEvent {
    public final String name;

    public SpecialAttentionListChangedEvent(String name) {
        this.name = name;
    }
}
