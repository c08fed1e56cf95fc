package ak.im.event;

/**
 * Posted when the AI auto-reply setting's visibility changes.
 */
public class AiAutoReplyVisibilityEvent {
}
