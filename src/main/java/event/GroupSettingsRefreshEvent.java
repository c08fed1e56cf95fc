package event;

/**
 * Posted when: group settings refresh. It carries nothing; subscribers tell it by its type.
 */
public class GroupSettingsRefreshEvent {
}
