package ak.im.event;

/**
 * Posted after the app language is changed.
 */
public class LanguageChangedEvent {
}
