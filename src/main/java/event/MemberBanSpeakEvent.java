/*
 * Group, operator and target are public mutable fields that subscribers read directly, with no
 * getters; all three are set at construction.
 */
package event;

/**
 * In a group, operator banned target from speaking.
 */
public class MemberBanSpeakEvent {
    public String groupSimpleName;
    public String operator;
    public String target;

    public MemberBanSpeakEvent(String groupSimpleName, String operator, String target) {
        this.groupSimpleName = groupSimpleName;
        this.operator = operator;
        this.target = target;
    }
}
