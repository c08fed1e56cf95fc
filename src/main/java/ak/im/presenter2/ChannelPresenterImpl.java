/*
 * Drives a channel detail screen: it loads the channel locally, refreshes it from the server, and
 * runs follow, unfollow, stick, recommend-as-card and clear-history actions. channelInfo is the
 * shared state: inflateChannelInfo sets it and followChannel, recommendToFriend and
 * checkChannelAvatar read it, so they rely on it having been loaded first. Server calls are RxJava
 * chains subscribed on the IO scheduler and observed on the main thread, where the view is updated
 * and progress dialogs dismissed. Some results are broadcast as KeyValuePair events keyed by
 * channel name, and handleAKChannelEvent reacts to matching ones by closing the screen or
 * reloading.
 */
package ak.im.presenter2;

import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IQException;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.event.KeyValuePair;
import ak.im.adapter.ChannelView;
import app.res.StringIds;
import ak.im.presenter.ChannelPresenter;
import ak.im.schedule.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

import android.app.Activity;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

public class ChannelPresenterImpl extends BasePresenter implements ChannelPresenter {
    private String tag = "IChannelPresenterImpl";
    private ChannelView view;
    private String channelName;
    /**
     * Null until a local lookup or the server query finds the channel for channelName.
     */
    private AKChannel channelInfo;
    private IBaseActivity activity;
    /**
     * Set by recommendToFriend and returned by getCardMessage; null before that or when card
     * generation returned null.
     */
    private ChatMessage cardMessage;

    public ChannelPresenterImpl(ChannelView v,String channelName,IBaseActivity a) {
        view = v;
        this.channelName = channelName;
        this.activity = a;
    }
    @Override
    public void inflateChannelInfo() {
        channelInfo = ChannelManager.getSingleton().getChannelAnyway(channelName);
        // Captured before the temporary fallback, so it is true only for a channel from
        // getChannelAnyway; it decides whether the dialog is shown and whether a failed query may
        // close the screen.
        final boolean hasChannel = channelInfo != null;
        boolean isTemp = false;
        if(channelInfo == null){
            channelInfo = ChannelManager.getSingleton().getTempChannelByName(channelName);
            if(channelInfo != null){
                isTemp = true;
            }
        }
        // Called even when both lookups failed, in which case the view receives null until the
        // server answers.
        view.inflateChannelView(channelInfo);
        // a temporary channel is not queried from the server again
        if(isTemp){
            Log.w(tag,"do not need get channel info again");
            return;
        }
        // A cached channel is shown at once and refreshed silently; only a missing one shows a
        // waiting dialog.
        if(!hasChannel)
            view.showPGDialog(null, StringUtils2.getStrByResId(StringIds.please_wait));
        // findChannelInList is mapped before observeOn, so the lookup and its ChannelManager
        // update run before the switch to the main thread.
        ChannelManager.getSingleton()
                .queryChannelFromServer(channelName,Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                .subscribeOn(Schedulers.io())
                .map(this::findChannelInList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<AKChannel>() {
                    @Override
                    public void onComplete() {
                        Log.i(tag,"query channel is complete");
                        if(!hasChannel)
                            view.dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(!hasChannel){
                            view.dismissPGDialog();
                            // Reaching here with channelInfo still null means nothing was cached
                            // and the server gave no match, so the screen is closed.
                            if(channelInfo == null)
                            view.finishActivity();
                        }
                    }

                    @Override
                    public void onNext(AKChannel channel) {
                        if(channel != null){
                            channelInfo = channel;
                            view.inflateChannelView(channel);
                        }

                    }
                });
    }

    /**
     * Returns the first channel whose name equals channelName exactly and stores it through
     * ChannelManager.update; with no match it returns null, which RxJava 2's map turns into a
     * NullPointerException, so the chain ends in onError instead of onNext.
     */
    private AKChannel findChannelInList(ArrayList<AKChannel> channels)throws Exception{
        if(channels != null){
            for(AKChannel channel:channels){
                if(channel.name.equals(channelName)) {
                    ChannelManager.getSingleton().update(channel);
                    return channel;
                }
            }
        }
        return null;
    }


    @Override
    public AKChannel getChannelInfo() {
        return channelInfo;
    }

    @Override
    public void stickChannelSwitch(boolean isChecked) {
        // Checking sends the current System.currentTimeMillis() value as the stick value. Unchecking sends
        // 0.
        long currentTime = isChecked ? System.currentTimeMillis() : 0;
        // Only a successful result broadcasts the channel name with "vaASDFA"; errors are just
        // printed.
        ChannelManager.getSingleton().stickChannelWithRx(channelName,currentTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Integer i) {
                        EventBusUtils.sendEvent(new KeyValuePair(channelName, "vaASDFA"));
                    }
                });
    }

    @Override
    public void followChannel() {
        view.showPGDialog(null, StringUtils2.getStrByResId(StringIds.following));
        ChannelManager.getSingleton().followChannel(channelName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onComplete() {
                        view.dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissPGDialog();
                        // IQException failures get the shared handling as well as the stack trace.
                        if (e instanceof IQException)
                            AkeyChatUtils.handleIQException((IQException) e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Akeychat.OpBaseResult result) {
                        int code = result.getReturnCode();
                        // Return code 0 means success: the loaded channelInfo is added to the
                        // followed-channel map; any other code shows the server's description.
                        if (code == 0) {
                            ChannelManager.getSingleton().putChannelIntoMap(channelInfo);
                            view.showToast(StringUtils2.getStrByResId(StringIds.follow_channel_success));
                        } else {
                            Log.w(tag, "check follow code:" + code + ",des:" + result.getDescription()
                                    + ",channel name:" + channelName
                            );
                            view.showToast(result.getDescription());
                        }
                    }
                });
    }

    @Override
    public void unfollowChannel() {
        view.showPGDialog(null, StringUtils2.getStrByResId(StringIds.unfollowing));
        ChannelManager.getSingleton().unfollowChannel(channelName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onComplete() {
                        view.dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissPGDialog();
                        if (e instanceof IQException)
                            AkeyChatUtils.handleIQException((IQException) e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Akeychat.OpBaseResult result) {
                        int code = result.getReturnCode();
                        if (code == 0) {
                            ChannelManager.getSingleton().removeChannelFromMap(channelName);
                            view.showToast(StringUtils2.getStrByResId(StringIds.unfollow_channel_success));
                        } else {
                            Log.w(tag, "check un-follow-r:" + result.getDescription() + ",code:" + code);
                            // For return code 200107 the channel is also removed from the map and
                            // database and the "vadfasf" event is sent, which handleAKChannelEvent
                            // answers by closing the screen for that name.
                            if (200107 == code) {
                                ChannelManager.getSingleton().removeChannelFromMap(channelName);
                                ChannelManager.getSingleton().deleteAChannelFormDB(channelName);
                                EventBusUtils.sendEvent(new KeyValuePair(channelName, "vadfasf"));
                            }
                            view.showToast(result.getDescription());
                        }
                    }
                });
    }

    @Override
    public void recommendToFriend() {
        // channelInfo is dereferenced directly, so inflateChannelInfo must have loaded a channel;
        // its avatar key, ID and nick fill the card.
        ChatMessageBuilder messageBuilder = MessageManager.generateDefaultCardMessageBuilder(channelName, null);
        messageBuilder.setCardAvatarUrl(channelInfo.avatarKey);
        messageBuilder.setCardAKeyID(channelInfo.channelID);
        messageBuilder.setCardNickname(channelInfo.nick);
        messageBuilder.setCardType("channel");
        cardMessage = MessageManager.generateOneCardMessage(messageBuilder);
        // The forward tip is keyed by the card's unique id, so it is registered only when a card
        // was generated.
        if (cardMessage != null)
            GlobalValueProvider.setForwardTip(cardMessage.getUniqueId(), StringIds.dialog_recommend_card);
        // The view is cast to Activity, so the ChannelView passed to the constructor must be an
        // Activity.
        AkeyChatUtils.prepareTransmitMsg(cardMessage, (Activity) view);
    }

    @Override
    public void checkChannelAvatar() {
        // A null or empty avatarKey gives a toast instead of opening the avatar; channelInfo must
        // be non-null.
        if(TextUtils.isEmpty(channelInfo.avatarKey))
            activity.showToast(StringIds.not_set_avatar);
        else
            view.checkChannelAvatar(channelInfo.avatarKey);
    }


    @Override
    public void checkHistoryMessage() {

    }

    @Override
    public void toggleReceivePushSwitch() {

    }

    @Override
    public void clearHistory() {
        // History is cleared by deleting the session whose JID is derived from the channel name,
        // with type "channel".
        String jid = AkeyChatUtils.getChannelJid(channelName);
        SessionManager.getInstance().deleteSession(jid, "channel",activity,true);
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public ChatMessage getCardMessage() {
        return cardMessage;
    }

    @Override
    public void handleAKChannelEvent(KeyValuePair pair) {
        if(pair == null || pair.key == null){
            Log.w(tag,"handel un-follow event cancel for null name");
            return;
        }
        // Only events for this channel act: "vadfasf" closes the screen, "asdfasf" reloads it, and
        // any other value is ignored.
        if(pair.key.equals(channelName) && "vadfasf".equals(pair.value)){
            view.finishActivity();
        }else if("asdfasf".equals(pair.value)&& pair.key.equals(channelName)){
            inflateChannelInfo();
        }
    }
}
