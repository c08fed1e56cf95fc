package ak.im.adapter;

import ak.im.module.AKChannel;

/**
 * 频道界面的操作
 */
public interface ChannelView extends BaseView, ActivityFinishable {
    /**
     * 检查频道头像
     */
    void checkChannelAvatar(String avatar);

    /**
     * 填充频道信息
     */
    void inflateChannelView(AKChannel channel);

    /**
     * 刷新接收消息推送的开关
     */
    void refreshReceivePushSwitch(boolean receive);


    /**
     * 刷新置顶的开关
     */
    void refreshStickChannelSwitch(boolean stick);


    /**
     * 进入聊天界面
     */
    void enterChannelChat(String channelId);
}
