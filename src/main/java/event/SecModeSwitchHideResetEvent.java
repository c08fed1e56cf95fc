package event;

/**
 * Posted when: sec mode switch hide reset. It carries nothing; subscribers tell it by its type.
 */
public class SecModeSwitchHideResetEvent {
}
