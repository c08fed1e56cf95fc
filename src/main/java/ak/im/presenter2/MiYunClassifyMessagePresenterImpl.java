/*
 * Loads the classify directories from the server, caches them in MessageManager and then opens the
 * chat tool view for the chosen messages. Afterwards it moves those messages into a directory the
 * user picks. queryMiyunClassify runs fetchAndStoreClassify, which calls loadClassifyItems, on the
 * io scheduler and shows the tool view on the main thread. moveItemsToClassify sends the messages'
 * sequence numbers to the server and raises the cached count of the target directory. A query must
 * fill the cache before a move can update any count, and destory stops only the pending fetch.
 */
package ak.im.presenter2;

import ak.im.adapter.ChatToolView;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.ChatMessage;
import ak.im.presenter.MiyunClassifyMessageView;
import ak.im.sdk.manager.MessageManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import app.res.AppContextHolder;
import app.res.StringIds;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

/**
 * Loads the classify directories and moves chat messages between them, driving the chat tool view.
 */
public class MiYunClassifyMessagePresenterImpl implements MiyunClassifyMessageView {
    /**
     * The view gets the loading and tool-view state and the activity shows the toasts; both are
     * called only from main-thread callbacks.
     */
    private ChatToolView view;
    private IBaseActivity activity;
    /**
     * Keeps the view and the activity for the whole life of the presenter, because both Rx chains
     * call back into them.
     */
    public MiYunClassifyMessagePresenterImpl(ChatToolView chatToolView , String src , IBaseActivity b){
        view = chatToolView;
        activity = b;
    }
    /**
     * Set by each queryMiyunClassify call and null until the first one, which is why destory
     * checks it before disposing.
     */
    private ResultObserver<ArrayList<AsimMiYunClassifyItem>> classifyObserver;
    /**
     * Blocking server query, run on the io scheduler. If the server returns null, two fallback
     * directories are used: id 0 (default) and id 1 (collection), both with parent 0 and count 0.
     */
    private ArrayList<AsimMiYunClassifyItem> loadClassifyItems(){
        Log.i("MiYunManagerInChatActivityImpl","start get classify from server");
        // A blocking network call. A null answer selects the two built-in directories below, while
        // an empty list gives an empty result with no fallback.
        List<Akeychat.MiyunDirectory> directories = MessageManager.getInstance().queryClassifyFromServer();
        ArrayList<AsimMiYunClassifyItem> miYunClassifyItems = new ArrayList<>();
        if(directories == null){
            AsimMiYunClassifyItem miYunClassifyItem = new AsimMiYunClassifyItem();
            miYunClassifyItem.setDirectoryId(0L).setParentId(0L).setCount(0L).setName(LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.miyun_classify_default));
            miYunClassifyItems.add(miYunClassifyItem);
            AsimMiYunClassifyItem miYunClassifyItem2 = new AsimMiYunClassifyItem();
            miYunClassifyItem2.setDirectoryId(1L).setParentId(0L).setCount(0L).setName(LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.miyun_classify_collection));
            miYunClassifyItems.add(miYunClassifyItem2);
        }else{
            // Each server directory maps field for field onto an item, and the server's order is
            // kept.
            for(Akeychat.MiyunDirectory dir:directories){
                AsimMiYunClassifyItem miYunClassifyItem = new AsimMiYunClassifyItem();
                miYunClassifyItem.setName(dir.getName());
                miYunClassifyItem.setCount(dir.getCount());
                miYunClassifyItem.setDirectoryId(dir.getDirectoryId());
                miYunClassifyItem.setParentId(dir.getParentDirectoryId());
                miYunClassifyItems.add(miYunClassifyItem);
            }
        }
        return miYunClassifyItems;

    }

    /**
     * Replaces the cached classify items in MessageManager before emitting. The cache must be
     * filled first, because moveItemsToClassify reads directories back from it by id.
     */
    private void fetchAndStoreClassify(ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> emitter) throws Exception {
        ArrayList<AsimMiYunClassifyItem> miYunClassifyItems = loadClassifyItems();
        // The cache is cleared before the new items go in one by one, in list order, so lookups by
        // id see only this fetch's directories.
        MessageManager.getInstance().clearClassifyItems();
        for(AsimMiYunClassifyItem item:miYunClassifyItems){
            MessageManager.getInstance().addOneClassifyItem(item);
        }
        // One onNext and then onComplete, so the observer gets exactly one list per query.
        emitter.onNext(miYunClassifyItems);
        emitter.onComplete();
    }

    @Override
    public void destory() {
        if(classifyObserver!=null){
            classifyObserver.dispose();
        }
    }

    @Override
    public void moveItemToClassify(long directoryId, ChatMessage message) {
        // Wraps the single message in a list so both entry points share the empty check and the
        // server call.
        List<ChatMessage> chatMessages = new ArrayList<>();
        chatMessages.add(message);
        moveItemsToClassify(directoryId,chatMessages);
    }

    @Override
    public void moveItemsToClassify(long directoryId, List<ChatMessage> chatMessages) {
        // A null or empty list returns before the loading indicator is shown.
        if(chatMessages==null||chatMessages.size()==0){
            Log.w("MiYunManagerInChatActivityImpl","empty list");
            return;
        }
        view.showLoading(true);
        // The server identifies messages by sequence number.
        List<Long>msgSeqList = new ArrayList<>(chatMessages.size());
        for(ChatMessage msg:chatMessages){
            // Two messages with sequence numbers 17 and 18 give [17, 18], in the list's order.
            msgSeqList.add(msg.getmSeqNO());
        }
        // resetMsgsDirectory runs on io and its Boolean arrives on the main thread, where the
        // toasts and view calls below must run. This observer is not stored, so destory does not
        // cancel a move that is in flight.
        MessageManager.getInstance().resetMsgsDirectory(directoryId,msgSeqList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                if(value){
                    // Null when the directory is not in the cache filled by fetchAndStoreClassify.
                    // In that case the success toast still shows but no count is changed.
                    AsimMiYunClassifyItem dir = MessageManager.getInstance().getClassifyItem(directoryId);
                    activity.showToast(StringIds.miyun_classify_move_success);
                    if(dir != null){
                        // Only the cached item changes; nothing here writes the count back to the
                        // server.
                        dir.setCount(dir.getCount()+1);
                    }
                }else{
                    activity.showToast(StringIds.miyun_classify_move_fail);
                }
                // Loading is hidden and the tool view closed after both success and failure.
                view.showLoading(false);
                view.showToolView(false,null);

            }
        });

    }

    @Override
    public void queryMiyunClassify(ChatMessage chatMessage) {
        // Wraps the single message so the list overload does the fetch and opens the tool view.
        List<ChatMessage>messages = new ArrayList<>();
        messages.add(chatMessage);
        queryMiyunClassify(messages);
    }

    @Override
    public void queryMiyunClassify(List<ChatMessage> chatMessages) {
        // Overwrites the field, and destory disposes only the observer stored here.
        classifyObserver = new ResultObserver<ArrayList<AsimMiYunClassifyItem>>() {
            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> value) {
                // chatMessages is the list given to this call and captured by the observer, so the
                // tool view opens for exactly those messages once the fetch is done.
                view.showToolView(true,chatMessages);
                view.showLoading(false);
            }
        };
        // The fetch runs on the io scheduler and onNext runs on the main thread, where the view
        // calls in the observer must happen.
        Observable.create(this::fetchAndStoreClassify).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(classifyObserver);
    }
}
