/*
 * Sends one piece of content (text, file, audio, video, image or contact card) to a list of chats
 * fixed at construction, then saves one broadcast record that names every target. Text and cards
 * go to all receivers in a single pass through broadcastMessages; in antiShot mode text is instead
 * rendered to an image and routed through handleImage. Files, audio, video and images take a
 * two-stage path in sendBroadcast. broadcastMessage sends to the first target and registers a
 * batch sign. When the new file encryption setting is on, waitBatchSign polls until
 * remindFirstMsgFinished stores the delivered first message, and transformThenBroadcast attaches
 * it to the builder for the remaining receivers. The destroyType burn mode, the shared receivers
 * list and the batchMessages map carry state between these steps, and results come back on the
 * Android main thread to update the view.
 */
package ak.im.presenter2;

import ak.im.adapter.NoShotPreviewView;
import ak.im.event.ToastEvent;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.presenter.BroadcastPresenter;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.ImageBlurUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import app.res.AppContextHolder;
import app.res.StringIds;

import com.alibaba.fastjson.JSON;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the burn mode chosen on screen plus per-broadcast state. The view supplies the progress
 * dialog and most toasts, while activity handles the sensitive-content toasts and some dialog
 * dismissals.
 */
public class BroadcastPresenterImpl
        implements BroadcastPresenter {

    private final NoShotPreviewView view;
    private IBaseActivity activity;
    /**
     * Burn mode that decorChatMessageBuilder stamps on builders. This class only compares it
     * against never_burn, burn_after_read and antiShot.
     */
    private String destroyType = "never_burn";
    /**
     * Full chat list for the broadcast. Its first entry is the one broadcastMessage sends to on
     * its own, and every saved broadcast record names the whole list.
     */
    private ArrayList<String> targets;
    private String logTag = "IBroadcastPresenterImpl";
    /**
     * Maps a batch sign to the first delivered message of that batch. broadcastMessage puts the
     * sign with a null value, remindFirstMsgFinished fills it in, and waitBatchSign polls for the
     * non-null value.
     */
    private HashMap<String,ChatMessage> batchMessages = new HashMap<>();
    /**
     * Chats that broadcastMessages iterates over. broadcastText and broadcastCard fill it with
     * every target; resetReceivers fills it with every target except the first.
     */
    private ArrayList<String> receivers = new ArrayList<>();

    public BroadcastPresenterImpl(NoShotPreviewView view, IBaseActivity activity, ArrayList<String> names) {
        this.view = view;
        this.targets = names;
        this.activity = activity;
    }

    @Override
    public String getCurrentBurnMode(){
        return destroyType;
    }

    @Override
    public void handleBurnSwitch(String burnMode) {
          // No validation of the value. It only affects builders decorated after this call;
          // broadcasts already running keep the mode stored on their builders.
          destroyType = burnMode;
    }

    @Override
    public ChatMessageBuilder decorChatMessageBuilder(ChatMessageBuilder builder){
        // Mutates and returns the same builder, so callers may ignore the return value. The
        // timestamp is taken from DateUtils.getRightTime at decoration time.
        return builder.setDestroy(destroyType).setTimestamp(DateUtils.getRightTime());
    }

    @Override
    public void broadcastFile(final String path) {
        // Only status 0 continues. handleJudgeFileSizeResult receives every status first, so a
        // non-zero status is only logged here.
        int fileStatus = AkeyChatUtils.judgeFileSize(path);
        AkeyChatUtils.handleJudgeFileSizeResult(activity,fileStatus);
        if(fileStatus == 0){

            if (targets == null) {
                Log.w(logTag, "illegal names");
                return;
            }
            // Files cannot carry antiShot or burn_after_read. The broadcast stops with a toast
            // instead of downgrading the mode the way audio and video do.
            if("antiShot".equals(destroyType)||"burn_after_read".equals(destroyType)){
                view.getIBaseActivity().showToast(StringIds.files_not_suport_burn);
                return;
            }
            HashMap<String, String> tracks = new HashMap<>();
            // The s2 track records how many chats the broadcast targets.
            if (targets != null)
                tracks.put("s2", "" + targets.size());

            AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_51, JSON.toJSONString(targets), 1L, tracks);
            // Two separate builders are made from the same path. The first goes to the first
            // target in broadcastMessage; the second is decorated the same way and used for every
            // other receiver once the first message has been reported back.
            ChatMessageBuilder builder = MessageManager.generateDefaultFileMessageBuilder(path,false);

            decorChatMessageBuilder(builder);
            ChatMessageBuilder builderSingle =MessageManager.generateDefaultFileMessageBuilder(path,false);

            decorChatMessageBuilder(builderSingle);

            // Type 2 makes createBroadcastMessage save the record as a BroadcastFileMessage.
            sendBroadcast(builder,builderSingle,MessageManager::generateOneFileMessage, 2);

        }else {
            Log.i(logTag, "send file failed:" + fileStatus);
        }

    }

    @Override
    public void broadcastText(final String txtContent,String senseContent) {
        // Receivers are the full target list because text goes out in one pass, with no
        // first-target stage.
        receivers.clear();
        receivers.addAll(targets);
        if (TextUtils.isEmpty(txtContent)) {
            view.getIBaseActivity().showToast(StringIds.can_not_send_empty);
            return;
        }
        if (targets == null) {
            Log.w(logTag, "illegal names");
            return;
        }
        // In antiShot mode the text is rendered to an image on the io scheduler and handed to
        // handleImage, which opens the no-shot preview instead of sending. The split-and-send code
        // below is skipped.
        if("antiShot".equals(getCurrentBurnMode())){

            String txt = txtContent;
            Observable.<ArrayList<String>>create(emitter -> convertTextToImage(txt, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ArrayList<String>>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();

                }

                @Override
                public void onNext(final ArrayList<String> paths) {
                    handleImage(paths,txt,false);
                }
            });

            return;
        }
        HashMap<String, String> tracks = new HashMap<>();
        if (targets != null)
            tracks.put("s2", "" + targets.size());

        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_51, JSON.toJSONString(targets), 1L, tracks);

        String overFlow = "";
        String txt = txtContent;
        // Splitting happens only when the text exceeds the configured limit and no senseContent is
        // given. The text is cut once, so at most two messages are sent, and the second part can
        // itself exceed the limit.
        if(txt.length()>AppConfigManager.getInstance().contentSizeLimit()&&TextUtils.isEmpty(senseContent)){
            // string2Asii is given the four characters just before the limit. A result of 4 keeps
            // the cut at the limit; any other result is added to limit-4. Example: with a limit of
            // 500 and a result of 1, the cut lands at 497, so the first message holds characters 0
            // to 496 and the rest overflows.
            int indexHalfChar = StringUtils2.string2Asii(txt.substring(AppConfigManager.getInstance().contentSizeLimit()-4, AppConfigManager.getInstance().contentSizeLimit()));
            if(indexHalfChar == 4){
                String unicodeFlag = StringUtils2.string2Unicode(txt.substring(AppConfigManager.getInstance().contentSizeLimit()-1,AppConfigManager.getInstance().contentSizeLimit()));
                // d83d and d83c are UTF-16 high surrogates, so cutting right after one would split
                // a surrogate pair. The cut moves one character earlier, for example to 499 for a
                // limit of 500.
                if("d83d".equals(unicodeFlag)||"d83c".equals(unicodeFlag)){
                    indexHalfChar = AppConfigManager.getInstance().contentSizeLimit()-1;
                }else {
                    indexHalfChar = AppConfigManager.getInstance().contentSizeLimit();
                }
            }else {
                indexHalfChar += AppConfigManager.getInstance().contentSizeLimit()-4;
            }
            overFlow = txt.substring(indexHalfChar);
            txt = txt.substring(0,indexHalfChar);
        }
        // Each part runs its own sendTextMessages chain with the same senseContent, and each chain
        // shows its own progress dialog.
        sendTextMessages(txt,senseContent);
        if(!TextUtils.isEmpty(overFlow)){
            sendTextMessages(overFlow,senseContent);
        }

    }

    /**
     * Prepares receivers for the second stage of sendBroadcast: every target except the first,
     * which broadcastMessage handles alone. remove(0) throws IndexOutOfBoundsException when
     * targets is empty.
     */
    private void resetReceivers() {
        receivers.clear();
        receivers.addAll(targets);
        receivers.remove(0);

    }

    @Override
    public void broadcastAudio(final String audioPath,int audioLen) {

        if (targets == null) {
            Log.w(logTag, "illegal names");
            return;
        }

        HashMap<String, String> tracks = new HashMap<>();
        if (targets != null)
            tracks.put("s2", "" + targets.size());

        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_51, JSON.toJSONString(targets), 1L, tracks);
        // The first builder goes to the first target and the second to the rest. Both downgrade
        // antiShot to burn_after_read after decoration, so audio keeps a burn mode instead of
        // being refused as files are.
        ChatMessageBuilder singleBuilder = MessageManager.
                generateDefaultAudioMessageBuilder(audioPath, audioLen);

        decorChatMessageBuilder(singleBuilder);

        if("antiShot".equals(singleBuilder.getDestroy()))
            singleBuilder.setDestroy("burn_after_read");

        ChatMessageBuilder groupBuilder = MessageManager.
                generateDefaultAudioMessageBuilder(audioPath, audioLen);

        decorChatMessageBuilder(groupBuilder);

        if("antiShot".equals(groupBuilder.getDestroy()))
            groupBuilder.setDestroy("burn_after_read");

        // Type 0 saves the record as a BroadcastAudioMessage.
        sendBroadcast(singleBuilder,groupBuilder,MessageManager::generateOneAudioMessage, 0);


    }

    @Override
    public void broadcastCard(String cardId, String type) {
        // Cards go to every target in one pass through broadcastMessages, so no batch sign or
        // first-target stage is used.
        receivers.clear();
        receivers.addAll(targets);
        ChatMessageBuilder builder = MessageManager.generateDefaultCardMessageBuilder(cardId,null);

        // Only single or group sets a card type. Any other value leaves it unset, which also turns
        // off the per-group allowSendCard check in broadcastMessages.
        if ("single".equals(type)) {
            builder.setCardType("single");
        } else if ("group".equals(type)) {
            builder.setCardType("group");
        }


        view.getIBaseActivity().showPGDialog(null,StringUtils2.getStrByResId(StringIds.broadcasting));
        // Cards are not passed through decorChatMessageBuilder, so they get a timestamp but no
        // burn mode from destroyType.
        builder.setTimestamp(DateUtils.getRightTime());
        // broadcastMessages sends to every receiver, the builder is wrapped in a
        // BroadcastCardMessage naming all targets, and the record is saved. The whole chain runs
        // on the io scheduler.
        broadcastMessages(builder,BroadcastPresenterImpl::createCardMessage).
                map(this::buildCardMessage).flatMap(this::saveCardMessage).
                subscribeOn(Schedulers.io()). observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onComplete() {

                        // Refreshes once after the save completes, whereas sendTextMessages also
                        // refreshes on each onNext.
                        view.refreshUIAfterSendSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.getIBaseActivity().dismissPGDialog();
                        view.getIBaseActivity().showToast(LocalizedStringUtil.getString(activity, StringIds.send_message_failure));
                    }

                    @Override
                    public void onNext(Long id) {
                        Log.i(logTag,"check save result:"+id);
                    }
                });


    }

    @Override
    public void broadcastVideo(ArrayList<String> paths, ArrayList<String> thumbs, int type) {
        if (targets == null) {
            Log.w(logTag, "illegal names");
            return;
        }
        HashMap<String, String> tracks = new HashMap<>();
        if (targets != null)
            tracks.put("s2", "" + targets.size());
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_51, JSON.toJSONString(targets), 1L, tracks);

        // Runs on the calling thread with no scheduler. Each valid path starts its own
        // sendBroadcast chain; missing files are skipped after a toast event.
        Observable.fromIterable(paths)
                .filter(BroadcastPresenterImpl::isVideoFileValid)
                .map(path -> broadcastVideoItem(paths, thumbs, type, path)).subscribe(new ResultObserver<Object>() {
            @Override
            public void onNext(Object path) {

            }
        });

    }

    /**
     * A missing file raises a ToastEvent with its name and is filtered out rather than failing the
     * stream, the same rule as isFileValid.
     */
    private static boolean isVideoFileValid(String path) throws Exception {
        if (FileUtil.checkPathValid(path)) {
            return true;
        } else {
            String name = FileUtil.getFileName(path);
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils2.getStrByResId(StringIds.media_file_gone), name)));
            return false;
        }
    }

    private Object broadcastVideoItem(ArrayList<String> paths, ArrayList<String> thumbs, int type, String path) throws Exception {
        // The thumbnail is taken from the same index as the path, so thumbs must run parallel to
        // paths. A path that appears twice always gets the thumbnail of its first occurrence.
        String thumbPath = thumbs.get(paths.indexOf(path));
        Log.d(logTag,"video thumb is "+thumbPath);
        ChatMessageBuilder builder = MessageManager.
                generateDefaultVideoMessageBuilder(path, thumbPath);
        decorChatMessageBuilder(builder);
        if("antiShot".equals(builder.getDestroy()))
            builder.setDestroy("burn_after_read");

        ChatMessageBuilder singleBuilder = MessageManager.
                generateDefaultVideoMessageBuilder(path, thumbPath);
        decorChatMessageBuilder(singleBuilder);
        if("antiShot".equals(singleBuilder.getDestroy()))
            singleBuilder.setDestroy("burn_after_read");
        // Type 0 builds the message with generateOneRecordMessage and any other type with
        // generateOneVideoMessage. Both are saved with type 1, as a BroadcastVideoMessage.
        if (type == 0) {
            sendBroadcast(builder,singleBuilder,MessageManager::generateOneRecordMessage,1);
        } else {

            sendBroadcast(builder,singleBuilder,MessageManager::generateOneVideoMessage,1);
        }
        // The observer in broadcastVideo ignores the returned value.
        return true;
    }

    @Override
    public void broadcastImage(final ArrayList<String> paths, String burnType, int isAntiShot, boolean isEmoticon) {
        HashMap<String, String> tracks = new HashMap<>();
        if (targets != null)
            tracks.put("s2", "" + targets.size());

        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_51, JSON.toJSONString(targets), 1L, tracks);

        // Each valid image path starts its own sendBroadcast chain on the calling thread, and each
        // chain resets the shared receivers list.
        Observable.fromIterable(paths)
                .filter(BroadcastPresenterImpl::isFileValid )
                .map(path -> broadcastImageItem(burnType, isAntiShot, isEmoticon, path))
                .subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onNext(Object path) {

                    }
                });

    }

    private Object broadcastImageItem(String burnType, int isAntiShot, boolean isEmoticon, String imgPath) throws Exception{

            Log.i(logTag, "sens is " + imgPath);
            ChatMessageBuilder builder = MessageManager.generateDefaultImageMessageBuilder(imgPath);
            decorChatMessageBuilder(builder);
            // The caller's burn type and anti-shot length are set after decoration. handleImage
            // passes null and 0 for them.
            builder.setDestroyType(burnType).setNoShotLength(isAntiShot);

        ChatMessageBuilder builderG = MessageManager.generateDefaultImageMessageBuilder(imgPath);
        decorChatMessageBuilder(builderG);
        builderG.setDestroyType(burnType).setNoShotLength(isAntiShot);
        builder.setEmoticon(isEmoticon);
        builderG.setEmoticon(isEmoticon);

        // Type 3 falls through to BroadcastImageMessage in createBroadcastMessage.
        sendBroadcast(builder,builderG,MessageManager::generateOneImageMessage,3);

        return imgPath;
    }

    private  static void convertTextToImage(String text,ObservableEmitter<ArrayList<String>> emitter) throws Exception {
        // Renders the text into an image file and emits a one-element list, so handleImage can
        // treat it like picked images.
        final String path = new ImageBlurUtil().makeText2ImageV2(text, "broadcast", AppContextHolder.get());

        final ArrayList<String> paths = new ArrayList<>(1);
        paths.add(path);
        emitter.onNext(paths);

        emitter.onComplete();
    }

    private static boolean isFileValid(String imgPath) throws Exception{
        if (FileUtil.checkPathValid(imgPath)) {
            return true;
        } else {
            String name = FileUtil.getFileName(imgPath);
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils2.getStrByResId(StringIds.media_file_gone), name)));
            return false;
        }
    }

    private ObservableSource<Long> saveCardMessage(BroadcastCardMessage message) throws Exception{
        return MessageManager.getInstance().saveBroadcastMessageWithRx(message);
    }

    /**
     * Adapts generateOneCardMessage to the generator shape that broadcastMessages calls for each
     * receiver.
     */
    private static ChatMessage createCardMessage(ChatMessageBuilder builder){
        return MessageManager.generateOneCardMessage(builder);
    }

    private BroadcastCardMessage buildCardMessage(ChatMessageBuilder builder) throws Exception{
        return new BroadcastCardMessage(targets,builder);
    }

    /**
     * The text parameter comes first so that sendTextMessages can bind senseContent in a lambda.
     */
    private static ChatMessage createTextMessage(String text, ChatMessageBuilder builder){
        return MessageManager.generateOneTextMessage(builder, text);
    }

    private BroadcastTxtMessage buildTextMessage(ChatMessageBuilder builder) throws Exception{
        return new BroadcastTxtMessage(targets,builder);
    }

    private static ObservableSource<Long> saveTextMessage(BroadcastTxtMessage message) throws Exception{
        return MessageManager.getInstance().saveBroadcastMessageWithRx(message);
    }

    /**
     * Shows the progress dialog, broadcasts to every receiver, wraps the builder in a
     * BroadcastTxtMessage naming all targets, and saves it on the io scheduler.
     */
    private void sendTextMessages(String txt, String senseContent){
        ChatMessageBuilder builder = MessageManager.generateDefaultTextMessageBuilder(txt);
        decorChatMessageBuilder(builder);
        view.getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(view.getIBaseActivity().getActivity(), StringIds.broadcasting));
        // The generator passes senseContent, not txt, as the text argument of
        // generateOneTextMessage. txt reaches the message only through the builder.
        broadcastMessages(builder,textBuilder -> createTextMessage(senseContent,textBuilder))
                .map(this::buildTextMessage).flatMap(BroadcastPresenterImpl::saveTextMessage)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Long>() {
            @Override
            public void onNext(Long id) {
                Log.i(logTag,"check save result:"+id);
                // The view refreshes on each saved id and again on completion.
                view.refreshUIAfterSendSuccess();
            }

            @Override
            public void onError(Throwable e) {
                activity.dismissPGDialog();
                // A failure whose message contains checkSensitive shows the sensitive-text toast.
                // Other failures only dismiss the dialog and print the trace.
                if(e.getMessage()!=null&&e.getMessage().contains("checkSensitive")){
                    activity.showToast(LocalizedStringUtil.getString(activity, StringIds.lng_sensitive_text_fobid_send_info));
                }
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.w(logTag,"send msg completed");
                view.refreshUIAfterSendSuccess();
            }
        });
    }


    /**
     * The order of stages matters. resetReceivers must run before broadcastMessages reads
     * receivers, and the first message must come back before the other receivers can use it
     * through setTransform. dataBuilder goes only to the first target; singleBuidler goes to
     * everyone else.
     */
    private void sendBroadcast(final ChatMessageBuilder dataBuilder, ChatMessageBuilder singleBuidler, MessageGenerator mg, int type){
        resetReceivers();
        view.getIBaseActivity().showPGDialog(null,StringUtils2.getStrByResId(StringIds.broadcasting));
        // The stages run in this order: send to the first target, block the io thread in
        // waitBatchSign, send to the remaining receivers, wrap the builder with the type code,
        // then save the record.
        broadcastMessage(dataBuilder,mg).map(this::waitBatchSign)
                .flatMap(sign -> transformThenBroadcast(singleBuidler,mg,sign))
                .map(builder -> buildBroadcastMessage(type,builder)).
                flatMap(BroadcastPresenterImpl::saveBroadcastMessage)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Long>() {
            @Override
            public void onNext(Long id) {
                Log.i(logTag,"check save result:"+id);

            }

            @Override
            public void onError(Throwable e) {
                // Drops only the pending sign of this batch; other batches keep waiting.
                batchMessages.remove(dataBuilder.getBatchSign());
                e.printStackTrace();
                Log.i(logTag,"batchFileMessage failed,"+e.getMessage());
                view.getIBaseActivity().dismissPGDialog();
                // The sensitive-file toast appears only when the error message contains
                // checkSensitive. Any other error, including the null sign from waitBatchSign and
                // the exception from transformThenBroadcast, shows the generic failure toast.
                if(e.getMessage()!=null&&e.getMessage().contains("checkSensitive")){
                    activity.showToast(LocalizedStringUtil.getString(activity, StringIds.lng_sensitive_file_fobid_send_info));
                }else {
                    view.getIBaseActivity().showToast(LocalizedStringUtil.getString(activity, StringIds.send_message_failure));
                }
            }

            @Override
            public void onComplete() {
                view.refreshUIAfterSendSuccess();
            }
        });

    }

    /**
     * Ignores the Boolean send result and passes the builder through, so the chain continues with
     * the same builder whatever came back.
     */
    private static ChatMessageBuilder createTextMessageBuilderOnEmpty(ChatMessageBuilder dataBuilder, Boolean x) throws Exception {
        return dataBuilder;
    }

    /**
     * Same pass-through as createTextMessageBuilderOnEmpty, used after the first-target send.
     */
    private static ChatMessageBuilder builderAfterSave(ChatMessageBuilder dataBuilder,Boolean result) throws Exception {
        return dataBuilder;
    }

    /**
     * Same pass-through, used by broadcastMessages after the multi-receiver send.
     */
    private static ChatMessageBuilder builderAfterSend(ChatMessageBuilder dataBuilder, Boolean result) throws Exception {
        return dataBuilder;
    }

    // 0 audio, 1 video, 2 file, anything else image
    private BroadcastBaseMessage createBroadcastMessage(int type,ArrayList<String> names,ChatMessageBuilder builder){
        if(type == 0){
            return new BroadcastAudioMessage(names,builder);
        }else if(type == 1){
            return new BroadcastVideoMessage(names,builder);
        }else if(type == 2)
        {
            return new BroadcastFileMessage(names,builder);
        }
        return new BroadcastImageMessage(names,builder);
    }


    private BroadcastBaseMessage buildBroadcastMessage(int type,ChatMessageBuilder builder) throws Exception{
          // The record always names the full targets list, including the first target sent in
          // stage one.
          return createBroadcastMessage(type,targets,builder);
    }


    private static ObservableSource<Long> saveBroadcastMessage(BroadcastBaseMessage message) throws Exception{
        return MessageManager.getInstance().saveBroadcastMessageWithRx(message);
    }

    private Observable<ChatMessageBuilder> transformThenBroadcast(ChatMessageBuilder dataBuilder, MessageGenerator generator, String sign) throws Exception{
        // An empty sign means the new file encryption setting was off when waitBatchSign ran, so
        // the builder is sent without a transform.
        if(!TextUtils.isEmpty(sign)) {
            ChatMessage singleMessage = batchMessages.get(sign);
            // With new encryption on, the remaining receivers need the first message's stored file
            // data. A missing message or an empty msgStorage throws, which ends sendBroadcast in
            // onError.
            if(AppConfigManager.getInstance().isUseNewEncryptFile()&&(singleMessage==null||
                    TextUtils.isEmpty(singleMessage.getMsgStorage()))){
                Log.d(logTag,"first msg send failed");
                throw new Exception();

            }
            Log.d(logTag,"transform is "+singleMessage.getMsgStorage());
            // setTransform puts the first message into the builder, so the generator sees it for
            // each remaining receiver.
            dataBuilder.setTransform(singleMessage);
        }
        return broadcastMessages(dataBuilder,generator);

    }

    // Blocks until the first message of the batch has been reported back; yields null if it failed to send.
    private String waitBatchSign(ChatMessageBuilder builder) throws Exception{
            String batchSign;
            // Only the new file encryption path waits. Otherwise an empty sign is returned, and
            // transformThenBroadcast treats that as no transform.
            if(AppConfigManager.getInstance().isUseNewEncryptFile()) {
                batchSign = builder.getBatchSign();
                Log.d(logTag,"start batch");
                Long curTime = DateUtils.getCurDateLong();
                // When the sign is empty there is no wait, and the sign is returned as it is.
                if (batchMessages != null && !TextUtils.isEmpty(batchSign)) {
                    int i = 0;
                    boolean wait = true, error = false;
                    while (wait && !error) {
                        i++;

                        try {

                            // Polls every 200 ms with no upper bound. The loop ends only when the
                            // sign's entry becomes non-null or the stored first message reaches
                            // error status.
                            Thread.sleep(1000 / 5);


                            // Status checks begin at the 50th poll, the first i that satisfies
                            // both i % 25 == 0 and i >= 30. That is after about 10 s, then every
                            // 25 polls, about every 5 s.
                            if (i % 25 == 0 && i >= 30) {
                                // Looks up the first message by the uniqueId that broadcastMessage
                                // copied into the builder.
                                IMMessage fileMessage = MessageManager.getInstance().getOneMessageByUniqueId(builder.getUniqueId());
                                if (fileMessage != null && "error".equals(fileMessage.getStatus())) {
                                    error = true;

                                }
                            }

                            // Stays true until remindFirstMsgFinished stores a message for this
                            // sign. A sign absent from the map also reads as null.
                            wait = batchMessages.get(batchSign) == null;


                        } catch (Exception e) {
                            // An interrupted sleep or a failed lookup is only printed, and polling
                            // continues.
                            e.printStackTrace();
                        }
                    }
                    if (error) {
                        // Returning null from an RxJava 2 map raises a NullPointerException, so
                        // sendBroadcast ends in onError, which also removes the sign.
                        batchSign = null;
                        Log.i(logTag, "batchFileMessage failed ");

                    }
                }

                Long endTime = DateUtils.getCurDateLong();
                Log.d(logTag,"end batch,cast time is "+(endTime-curTime));
            }else {
                batchSign = "";
            }
            return batchSign;
    }


    @Override
    public  Observable<ChatMessageBuilder> broadcastMessages(ChatMessageBuilder dataBuilder, MessageGenerator generator) {
        // The same builder is reused for every receiver. setWith and setChatType change before
        // each generateMessage call, so each message takes the values current at its own call.
        ArrayList<IMMessage> messages = new ArrayList<>();
        boolean isText = "text".equals(dataBuilder.getMessageContentType());
        boolean firstMessageFinished = false;
        // The ignore list is cleared only for text, which drops entries left by an earlier text
        // broadcast before this one adds its own.
        if (isText)
            MessageManager.getInstance().getIgnoreListForCheck().clear();
        for (String name : receivers) {

            String chatType = "single";
            // A name containing an underscore is treated as a group. Other names are single chats
            // unless they are channel or bot addresses, which are skipped.
            if (name.contains("_")) {
                // When a card is sent, a group receiver is skipped if the group disallows cards
                // and the current user is neither its owner nor a manager.
                if("group".equals(dataBuilder.getCardType())||"single".equals(dataBuilder.getCardType())) {
                    String cardName = name.split("@")[0];
                    Group card = GroupManager.getInstance().getGroupBySimpleName(cardName);
                    if (card != null && !card.allowSendCard && !card.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                        Log.i(logTag, "ignore send card to forbidden group");
                        continue;
                    }
                }
                chatType = "group";

            }else {
                if(name.contains("@channel.")||name.contains("@bot.")){
                    Log.w(logTag, "ignore channel and bot in broadcast:" + name);
                    continue;
                }
            }
            Log.i(logTag, "type:" + chatType);
            dataBuilder.setWith(name).setChatType(chatType);
            IMMessage message = generator.generateMessage(dataBuilder);
            if ("group".equals(chatType)) {
                String groupSimpleName = name.split("@")[0];
                Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
                // In a group that forbids burning, a sender who is not owner or manager has the
                // message forced to never_burn, whatever destroyType says.
                if (group != null && group.isForbiddenBurn()
                        && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    message.setDestroy("never_burn");
                }
                String result = GroupManager.checkSendGroupMessage(groupSimpleName, message.getType());
                // Only the C-S-M-P result lets the message through. Any other result drops this
                // receiver, and the loop moves on to the next.
                if (!"C-S-M-P".equals(result)) {
                    Log.w(logTag, "permission check failed,do not broadcast msg for group:" + name + ",failed for:" + result);
                    continue;
                }
            }
            // every text message after the first one skips the sensitivity check
            if (firstMessageFinished&&isText)
                MessageManager.getInstance().getIgnoreListForCheck().add(message.getUniqueId());
            messages.add(message);

            // Set only after a message is actually added, so skipped receivers never count as the
            // first.
            firstMessageFinished = true;
        }
        // Saves and sends every collected message in one call, then replaces the Boolean result
        // with the builder so callers can keep chaining.
        return MessageManager.saveAndSendMessages(messages)
                .map((messageList)->{return BroadcastPresenterImpl.builderAfterSend(dataBuilder,messageList);});    }



    // Sends to the first target only and registers its batch sign for the remaining receivers.
    public Observable<ChatMessageBuilder> broadcastMessage(ChatMessageBuilder dataBuilder,MessageGenerator generator) {
        ArrayList<IMMessage> messages = new ArrayList<>();
        // If targets is empty, nothing is sent, and the sign registered below is whatever the
        // builder already held.
        if (targets != null && targets.size() > 0) {

            // The first target is sent on its own and skips the allowSendCard check that
            // broadcastMessages applies.
            String name = targets.get(0);
            String chatType = "single";
            if (name.contains("_")) {

                chatType = "group";

            }else {
                if(name.contains("@channel.")||name.contains("@bot.")){
                    Log.w(logTag, "ignore channel and bot in broadcast:" + name);
                    // For a channel or bot first target, or a failed group permission check below,
                    // an empty list is sent and no sign is set on the builder or registered in
                    // batchMessages.
                    return MessageManager.
                            saveAndSendMessages(messages).
                            map((textMessage)->{return BroadcastPresenterImpl.createTextMessageBuilderOnEmpty(dataBuilder,textMessage);});
                }
            }
            Log.i(logTag, "type:" + chatType);
            dataBuilder.setWith(name).setChatType(chatType);
            ChatMessage message = generator.generateMessage(dataBuilder);
            if ("group".equals(chatType)) {

                String groupSimpleName = name.split("@")[0];
                Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
                if (group != null && group.isForbiddenBurn()
                        && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    message.setDestroy("never_burn");
                }
                String result = GroupManager.checkSendGroupMessage(groupSimpleName, message.getType());
                if (!"C-S-M-P".equals(result)) {
                    Log.w(logTag, "permission check failed,do not broadcast msg for group:" + name + ",failed for:" + result);
                    return MessageManager.
                            saveAndSendMessages(messages).
                            map((textMessage)->{return BroadcastPresenterImpl.createTextMessageBuilderOnEmpty(dataBuilder,textMessage);});
                }
            }
            // The sign is the first message's hashCode as a string. It ties together the builder,
            // the message and the batchMessages entry, so remindFirstMsgFinished can match the
            // delivered message.
            String batchSign = ""+message.hashCode();
            Log.d(logTag,"sign is "+batchSign);
            message.setBatchSign(batchSign);
            dataBuilder.setBatchSign(batchSign);
            // The uniqueId lets waitBatchSign look up this message's stored status.
            dataBuilder.setUniqueId(message.getUniqueId());
            messages.add(message);
        }

        Observable<Boolean> sendResult = MessageManager.saveAndSendMessages(messages);
        // The sign is registered with a null value. remindFirstMsgFinished fills only signs
        // already present, and waitBatchSign waits for that value to appear.
        batchMessages.put(dataBuilder.getBatchSign(), null);
        return sendResult.

                map((msgs)->{return BroadcastPresenterImpl.builderAfterSave(dataBuilder,msgs);});
    }

    @Override
    public void handleImage(ArrayList<String> paths, String unSendTxt, boolean isAntiShot) {
        // In antiShot mode nothing is sent. A single image is wrapped in a local ChatMessage
        // marked anti-shot and opened in the no-shot preview; more than one image is refused with
        // a toast.
        if("antiShot".equals(destroyType)){
            if(paths.size()>1){
                view.getIBaseActivity().showToast(StringIds.noshot_limit4image);
                return;

            }
            ChatMessage message = new ChatMessage();
            message.setUniqueId(StringUtils2.genMessageUniqueId());
            Attachment attachment = new Attachment();

            attachment.setSrcUri(paths.get(0));
            attachment.setOriginUri(paths.get(0));
            attachment.setAntiShot(1);
            // originTextLen stores the length of the text the image was made from, or 0 when there
            // was no such text.
            if(TextUtils.isEmpty(unSendTxt)){
                attachment.setOriginTextLen(0);
            }else {
                attachment.setOriginTextLen(unSendTxt.length());
            }
            message.setAttachment(attachment);


            view.intentToNoShotPreview(message);
        }else{
            // Outside antiShot mode the images are broadcast with no burn type and an anti-shot
            // length of 0, and the boolean argument is passed through as the emoticon flag.
            broadcastImage(paths,null,0,isAntiShot);
        }

    }



    @Override
    public void remindFirstMsgFinished(ChatMessage singleMsg) {
        Log.d(logTag,"remind sign is "+singleMsg.getBatchSign());
        // Only signs registered by broadcastMessage are filled, so a message with an unknown or
        // absent sign adds no entry. Storing the message is what ends the polling in
        // waitBatchSign.
        if(batchMessages.containsKey(singleMsg.getBatchSign())){
            batchMessages.put(singleMsg.getBatchSign(),singleMsg);
        }
    }

}
