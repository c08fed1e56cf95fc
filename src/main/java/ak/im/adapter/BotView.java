/*
 * Bot profile screen contract, combining BaseView toasts and dialogs with finishActivity; it fills
 * bot details, refreshes push and stick switches and opens a chat by bot id.
 */
package ak.im.adapter;

import ak.im.module.AKBot;

public interface BotView extends BaseView, ActivityFinishable {
    /**
     * 检查机器人头像
     */
    void checkBotAvatar(String avatar);

    void aiBotUi();
    /**
     * 填充机器人信息
     */
    void inflateBotView(AKBot bot);

    /**
     * 刷新接收消息推送的开关
     */
    void refreshReceivePushSwitch(boolean receive);


    /**
     * 刷新置顶的开关
     */
    void refreshStickBotSwitch(boolean stick);


    /**
     * 进入聊天界面
     */
    void enterBotChat(String botId);
}
