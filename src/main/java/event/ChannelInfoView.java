package event;

/**
 * Posted when: channel info view. It carries nothing; subscribers tell it by its type.
 */
public class ChannelInfoView {
}
