package ak.im.adapter;

/**
 * Shared by views that close their own screen, such as BotView and ChannelView.
 */
public interface ActivityFinishable {
    /**
     * finish the current activity
     */
    void finishActivity();
}
