package event;

/**
 * Posted when: group info reload. It carries nothing; subscribers tell it by its type.
 */
public class GroupInfoReloadEvent {
}
