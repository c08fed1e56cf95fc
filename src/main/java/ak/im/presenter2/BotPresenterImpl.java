/*
 * Drives a bot detail page for the bot name given at construction: it loads the bot record, pushes
 * it into the BotView, and runs follow, unfollow, stick, clear-history and recommend actions
 * through BotManager and related managers. Server calls run on the io scheduler and report on the
 * Android main thread, where progress dialogs are closed and toasts shown. The bot field is filled
 * by inflateBotInfo and dereferenced by checkBotAvatar, recommendToFriend and the follow success
 * path, so inflateBotInfo must have run first. handleAKBotEvent reacts to NamePair events,
 * including the ones this class posts after sticking and after one unfollow failure code.
 */
package ak.im.presenter2;

import ak.im.module.AKBot;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IQException;
import ak.im.adapter.BotView;
import ak.im.event.NamePair;
import ak.im.presenter.BotPresenter;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;
import app.res.StringIds;

import android.app.Activity;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

public class BotPresenterImpl extends BasePresenter implements BotPresenter {
    private String TAG = "IBotPresenterImpl";
    /**
     * Null until inflateBotInfo finds it locally or on the server; a matching server result
     * replaces the local copy.
     */
    private AKBot bot;
    private BotView view;
    private String  botName;
    private IBaseActivity activity;
    /**
     * Set only by recommendToFriend and handed out by getCardMessage; null before that or when
     * building the card fails.
     */
    private ChatMessage cardMessage;

    public BotPresenterImpl(BotView view, String botName, IBaseActivity activity) {
        super();

        this.view = view;
        this.botName = botName;
        this.activity = activity;

    }

    @Override
    public void checkBotAvatar() {
        // A null or empty key gives a toast and no view call.
        String avatarKey = bot.avatarKey;
        if(TextUtils.isEmpty(avatarKey)){
            activity.showToast(StringIds.not_set_avatar);
            return ;
        }
        view.checkBotAvatar(avatarKey);
    }

    @Override
    public void checkHistoryMessage() {

    }

    @Override
    public void clearHistory() {
        // The session is found by the jid derived from botName and the type "bot".
        SessionManager.getInstance().deleteSession(AkeyChatUtils.getBotJid(botName),"bot",activity,true);
    }

    @Override
    public void followBot() {
        // The dialog opened here is closed in onComplete or onError, so it closes on either
        // outcome.
        view.showPGDialog(null, StringUtils2.getStrByResId( StringIds.following));
        BotManager.getSingleton().followBot(botName).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onComplete() {
                        view.dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.dismissPGDialog();
                        if(t instanceof IQException){
                            AkeyChatUtils.handleIQException((IQException)t);
                        }
                        t.printStackTrace();
                    }

                    @Override
                    public void onNext(Akeychat.OpBaseResult opBaseResult) {
                        // A return code of 0 means the follow worked; any other code shows the
                        // server's description text as the toast.
                        int code = opBaseResult.getReturnCode();
                        if(code == 0){
                            // Stores the object last loaded by inflateBotInfo, so a null bot would
                            // be stored if that load had not succeeded.
                            BotManager.getSingleton().putBotIntoMap(bot);
                            view.showToast(StringUtils2.getStrByResId( StringIds.follow_bot_success));
                        }else{
                            Log.w(TAG,"check follow code:" + code + ",des:" + opBaseResult.getDescription() + ",bot name:" + botName);
                            view.showToast(opBaseResult.getDescription());
                        }
                    }
                });
    }

    @Override
    public AKBot getBot() {
        return bot;
    }

    @Override
    public String getBotName() {
        return botName;
    }

    @Override
    public ChatMessage getCardMessage() {
        return cardMessage;
    }

    @Override
    public void handleAKBotEvent(NamePair pair) {
        // Events with no pair or no bot name are dropped.
        if(null == pair || null == pair.first){
            Log.w(TAG,"handel un-follow event cancel for null name");
            return;
        }
        // Events for other bots are ignored. The tag "vadfasf" closes the page (unfollowBot posts
        // it on code 200107); the two tags on the next branch reload the bot info.
        if(pair.first.equals(botName)&& "vadfasf".equals(pair.second)){
            view.finishActivity();
        }else if(("asdfasf".equals(pair.second)|| "VVBEQVRF".equals(pair.second))&&
                pair.first.equals(botName)){
            inflateBotInfo();
        }
    }

    /**
     * 更新botinfo呈现到ui
     */
    @Override
    public void inflateBotInfo() {
        // Three cases: found by getBotAnyway, it is shown at once and refreshed from the server
        // without a dialog; found only as a temp bot, it is shown and no fetch happens; found
        // nowhere, the view gets null, a dialog opens and the server is asked.
        boolean needFetchFromServer = true;
        boolean foundLocally = false;
        bot = BotManager.getSingleton().getBotAnyway(botName);
        if(bot == null){
            bot = BotManager.getSingleton().getTempBotByName(botName);
            if(bot != null) {
                needFetchFromServer = false;
            }
        }else{
            foundLocally = true;
        }
        // Called even when bot is null, before any server answer.
        view.inflateBotView(bot);
        if(!needFetchFromServer){
            Log.w(TAG,"do not need get bot info again");
            return ;
        }else if(!foundLocally) {
            view.showPGDialog(null,StringUtils2.getStrByResId( StringIds.please_wait));
        }
        // The custom flag is read from the bot known at this point, not from the server result.
        if(null != bot && bot.isCustom) {
            view.aiBotUi();
        }
        // The bot's info comes from the server (a followed bot's from the local list); the page
        // closes when neither knows it.
        final boolean hadBot = foundLocally;
        BotManager.getSingleton().searchBotFromServer(botName, Akeychat.BotQueryRequestType.BotInnerIdType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bots -> {
                    if (!hadBot) view.dismissPGDialog();
                    // Only results whose name equals botName replace the bot; if several match,
                    // the last one wins and each is inflated in turn.
                    for (AKBot b : bots) {
                        if (b != null && botName.equals(b.name)) {
                            bot = b;
                            view.inflateBotView(b);
                        }
                    }
                    // bot is still null only when neither lookup nor the server matched the name.
                    if (bot == null) view.finishActivity();
                }, e -> {
                    if (!hadBot) view.dismissPGDialog();
                    if (bot == null) view.finishActivity();
                });
    }

    @Override
    public void recommendToFriend() {
        // The card is built from the loaded bot's avatar key, id and nickname, so bot must not be
        // null here.
        ChatMessageBuilder builder =  MessageManager.generateDefaultCardMessageBuilder(botName,null);
        builder.setCardAvatarUrl(bot.avatarKey);
        builder.setCardAKeyID(bot.botID);
        builder.setCardNickname(bot.nick);
        builder.setCardType("bot");
        cardMessage = MessageManager.generateOneCardMessage(builder);
        // The forward tip is keyed by the card's unique id and is set only when a card was made.
        if(null != cardMessage)GlobalValueProvider.setForwardTip(cardMessage.getUniqueId(),StringIds.dialog_recommend_card);
        // view is cast to Activity, so the BotView passed in must be an Activity.
        AkeyChatUtils.prepareTransmitMsg(cardMessage, (Activity) view);
    }
        @Override
    public void stickBotSwitch(boolean onOff) {
        // A stick time of 0 means unstick; when switching on, System.currentTimeMillis() is sent as the
        // stick time.
        long stickTime = 0;
        if(onOff){
            // For example, switching on at 1700000000000 ms sends that value; switching off sends
            // 0.
            stickTime = System.currentTimeMillis();
        }
        BotManager.getSingleton().stickBotWithRx(botName,stickTime).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onError(Throwable t) {
                       t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The emitted integer is not read; any onNext posts the tag "vaASDFA" for
                        // this bot so event listeners can react.
                        EventBusUtils.sendEvent(new NamePair(botName, "vaASDFA"));
                    }
                });
    }
        @Override
    public void toggleReceivePushSwitch() {
    }

    @Override
    public void unfollowBot() {

        view.showPGDialog(null,StringUtils2.getStrByResId( StringIds.unfollowing));
        BotManager.getSingleton().unfollowBot(botName).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                    @Override
                    public void onComplete() {
                        view.dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.dismissPGDialog();
                        if(t instanceof IQException){
                            AkeyChatUtils.handleIQException((IQException)t);
                        }
                        t.printStackTrace();
                    }

                    @Override
                    public void onNext(Akeychat.OpBaseResult opBaseResult) {
                        // Code 0 removes the bot from the followed map; other codes show the
                        // server description.
                        int code = opBaseResult.getReturnCode();
                        if(code == 0){
                            BotManager.getSingleton().removeBotFromMap(botName);
                            view.showToast(StringUtils2.getStrByResId( StringIds.unfollow_bot_success));
                        }else{
                            Log.w(TAG,"check un-follow-r:" + opBaseResult.getDescription()+",code:"+code);
                            // Code 200107 also removes the bot from the map and the database and
                            // posts "vadfasf", which handleAKBotEvent turns into closing this
                            // page.
                            if(200107 == code){
                                BotManager.getSingleton().removeBotFromMap(botName);
                                BotManager.getSingleton().deleteABotFormDB(botName);
                                EventBusUtils.sendEvent(new NamePair(botName, "vadfasf"));
                            }
                            view.showToast(opBaseResult.getDescription());
                        }
                    }
                });
    }

}
