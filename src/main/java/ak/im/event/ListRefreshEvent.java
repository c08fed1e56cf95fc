package ak.im.event;

/**
 * Posted when the box-talk member list has changed and must reload.
 */
public class ListRefreshEvent {
}
