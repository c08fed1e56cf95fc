package event;

/**
 * Posted when: refresh group info. It carries nothing; subscribers tell it by its type.
 */
public class RefreshGroupInfoEvent {
}
