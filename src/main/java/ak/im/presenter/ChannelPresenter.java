/*
 * Presenter contract for a channel's info screen with the same kinds of operations as the bot
 * screen: showing info and avatar, history, the pin and push switches, following, and sharing a
 * card. Channel events arrive as KeyValuePair values.
 */
package ak.im.presenter;

import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;

import ak.im.event.KeyValuePair;

public interface ChannelPresenter {
    void inflateChannelInfo();

    void stickChannelSwitch(boolean stick);

    void checkChannelAvatar();

    void checkHistoryMessage();

    void handleAKChannelEvent(KeyValuePair namePair);

    void clearHistory();

    void toggleReceivePushSwitch();

    ChatMessage getCardMessage();

    void recommendToFriend();

    void followChannel();

    void unfollowChannel();

    AKChannel getChannelInfo();

    String getChannelName();
}
