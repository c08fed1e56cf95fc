package ak.im.event;

/**
 * Posted when the bot list changed: the bot list reloads.
 */
public class BotListChangedEvent {
}
