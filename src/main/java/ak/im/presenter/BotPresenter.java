/*
 * Presenter contract for a bot's profile screen: showing its info and avatar, managing history,
 * the pin and push switches, following and unfollowing, and sharing the bot as a card message.
 */
package ak.im.presenter;

import ak.im.module.AKBot;
import ak.im.module.ChatMessage;

import ak.im.event.NamePair;

public interface BotPresenter {
    void inflateBotInfo();
    void stickBotSwitch(boolean stick);
    void checkBotAvatar();
    void checkHistoryMessage();
    void handleAKBotEvent(NamePair namePair);
    void clearHistory();
    void toggleReceivePushSwitch();
    String getBotName();
    ChatMessage getCardMessage();
    void recommendToFriend();
    void followBot();
    void unfollowBot();
    AKBot getBot();
}
