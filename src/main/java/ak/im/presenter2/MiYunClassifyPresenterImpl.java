/*
 * Lists and edits server-side directories (name, item count, parent id) and checks names and
 * storage capacity for a MiyunView. Each public action stores a new ResultObserver in its field,
 * wraps a private emit helper in Observable.create so the helper runs on the io scheduler, and
 * delivers results on the Android main thread. The helpers change MessageManager's shared classify
 * cache, keyed by directory id, only after the server call succeeds, then emit MessageManager's
 * list, so the view shows the cache state. destory disposes the stored observers; each call
 * overwrites its field, so only the latest observer of each kind is disposed.
 */
package ak.im.presenter2;

import ak.im.module.AKStrException;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.IQException;
import ak.im.adapter.MiyunView;
import ak.im.presenter.MiYunClassifyPresenter;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;
import app.res.AppContextHolder;
import app.res.StringIds;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiYunClassifyPresenterImpl implements MiYunClassifyPresenter {

    private final String TAG = "IMiYunClassifyPresenterImpl";
    /**
     * Result codes that checkNameAvailable emits and checkNameValidity maps to tips; the helper
     * here emits only CODE_VALID and CODE_USED.
     */
    private final int CODE_VALID      = 0;
    private final int CODE_ILLEGAL    = 1;
    private final int CODE_USED       = 2;
    private final int CODE_TOO_LONG   = 3;

    private MiyunView view;
    /**
     * Each field holds the observer from the latest call of its action so that destory can dispose
     * it.
     */
    private ResultObserver<ArrayList<AsimMiYunClassifyItem>> queryListener;
    private ResultObserver<ArrayList<AsimMiYunClassifyItem>> createListener;
    private ResultObserver<ArrayList<AsimMiYunClassifyItem>> deleteListener;
    private ResultObserver<ArrayList<AsimMiYunClassifyItem>> modifyListener;
    private ResultObserver<Integer>                          checkNameListener;
    private ResultObserver<Map.Entry<Long, Long>>            capacityListener;

    public MiYunClassifyPresenterImpl(MiyunView view) {
        this.view = view;
    }

    /**
     * A server id above 0 gives an item with only name and id set; 0 or less gives null.
     */
    private AsimMiYunClassifyItem createClassify(String name) {
        Log.i(TAG, "start crate classify from server:" + name);
        long dirId = MessageManager.getInstance().createClassifyFromServer(name);
        if (dirId > 0) {
            AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
            item.setName(name);
            item.setDirectoryId(dirId);
            return item;
        }

        return null;
    }

    private ArrayList<AsimMiYunClassifyItem> loadClassifyFromServer() {
        Log.i(TAG, "start get classify from server");
        List<Akeychat.MiyunDirectory> list = MessageManager.getInstance().queryClassifyFromServer();
        ArrayList<AsimMiYunClassifyItem> classifyItems = new ArrayList<>();

        // A null server list yields two placeholder directories, ids 0 and 1 with parent 0 and
        // count 0; id 0 is the one deleteClassifyAndEmit adds counts into.
        if (list == null) {
            // empty data
            AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
            item.setDirectoryId(0L)
                    .setParentId(0L).setCount(0)
                    .setName(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_default));
            classifyItems.add(item);
            item = new AsimMiYunClassifyItem();

            item.setDirectoryId(1L)
                    .setParentId(0L)
                    .setCount(0)
                    .setName(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_collection));
            classifyItems.add(item);

        } else {
            // Otherwise one item per server directory, copying name, count, id and parent id.
            for (Akeychat.MiyunDirectory miyunDir : list) {
                AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
                item.setName(miyunDir.getName());
                item.setCount(miyunDir.getCount());
                item.setDirectoryId(miyunDir.getDirectoryId());
                item.setParentId(miyunDir.getParentDirectoryId());
                classifyItems.add(item);
            }
        }

        return classifyItems;
    }

    /**
     * All cache reads in the helpers go through this map from MessageManager.
     */
    private HashMap<Long, AsimMiYunClassifyItem> cachedClassifyItems() {
        return MessageManager.getInstance().getClassifyItems();
    }

    private void checkNameAvailable(String name, ObservableEmitter emitter) throws Exception {
        // Names match only on exact, case-sensitive equality.
        for (Map.Entry<Long, AsimMiYunClassifyItem> entry : cachedClassifyItems().entrySet()) {
            if (name.equals(entry.getValue().getName())) {
                emitter.onNext(CODE_USED);
                emitter.onComplete();
            }
        }
        emitter.onNext(CODE_VALID);
        emitter.onComplete();
    }

    private void createClassifyAndEmit(String name, ObservableEmitter emitter) throws Exception {
        AsimMiYunClassifyItem newItem = createClassify(name);
        // Nothing is emitted when the cache is null or creation failed, so the observer gets only
        // onComplete, which closes the dialog without a toast.
        if (cachedClassifyItems() != null && newItem != null) {
            MessageManager.getInstance().addOneClassifyItem(newItem);
            emitter.onNext(MessageManager.getInstance().getClassifyItemList());
        }
        emitter.onComplete();
    }

    private void deleteClassifyAndEmit(long id, ObservableEmitter emitter) throws Exception {

        Log.i(TAG, "start delete classify from server:" + id);
        // delete from server first
        if (MessageManager.getInstance().deleteClassifyFromServer(id)) {
            // Id 0 is the default directory. Example: default holds 5, the deleted one 3; default
            // becomes 8 and the deleted entry is removed from the cache.
            AsimMiYunClassifyItem defaultClassify = MessageManager.getInstance().getClassifyItem(0);
            AsimMiYunClassifyItem targetClassify  = MessageManager.getInstance().getClassifyItem(id);
            // the deleted classify's count moves into the default classify
            defaultClassify.setCount(defaultClassify.getCount() + targetClassify.getCount());
            MessageManager.getInstance().removeOneClassifyItem(id);
            emitter.onNext(MessageManager.getInstance().getClassifyItemList());
        }

        emitter.onComplete();
    }

    private void modifyClassifyAndEmit(long id, String name, ObservableEmitter emitter) throws Exception {
        Log.i(TAG, "start modify classify from server:" + id + " name:" + name);
        // modify name from server
        if (MessageManager.getInstance().modifyClassifyFromServer(id, name)) {
            // The cached name changes only after the server accepts the rename; on refusal the
            // stream completes with no list.
            MessageManager.getInstance().getClassifyItem(id).setName(name);
            emitter.onNext(MessageManager.getInstance().getClassifyItemList());
        }

        emitter.onComplete();
    }

    private static void queryCapacityAndEmit(ObservableEmitter emitter) throws Exception {
        // The capacity entry from SyncManager is passed on unchanged.
        emitter.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(null));
        emitter.onComplete();
    }

    private void queryClassifyAndEmit(ObservableEmitter emitter) throws Exception {
        // The server list is fetched before the cache is cleared, so if loading throws, the old
        // cache stays intact.
        ArrayList<AsimMiYunClassifyItem> itemList = loadClassifyFromServer();

        MessageManager.getInstance().clearClassifyItems();

        for (AsimMiYunClassifyItem item : itemList) {
            MessageManager.getInstance().addOneClassifyItem(item);
        }

        // Emits the freshly built list rather than reading it back from MessageManager.
        emitter.onNext(itemList);
        emitter.onComplete();
    }

    @Override
    public void checkNameValidity(String name) {
        checkNameListener = new ResultObserver<Integer>() {
            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Integer code) {
                // Codes not listed are shown as valid, with no tip.
                switch (code) {
                    case CODE_VALID:
                        view.refreshNameCheckTips(false, null);
                        break;
                    case CODE_ILLEGAL:
                        view.refreshNameCheckTips(true, LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_name_illegal));
                        break;
                    case CODE_TOO_LONG:
                        view.refreshNameCheckTips(true, LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_name_too_long));
                        break;
                    case CODE_USED:
                        view.refreshNameCheckTips(true, LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_name_used));
                        break;

                    default:
                        view.refreshNameCheckTips(false, null);
                }
            }
        };

        // subscribeOn places the create body on io whatever its position in the chain, and
        // observeOn moves the callbacks to the main thread.
        Observable.<Integer>create(emitter -> MiYunClassifyPresenterImpl.this.checkNameAvailable(name, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(checkNameListener);
    }

    @Override
    public void createMiyunClassify(String name) {

        createListener = new ResultObserver<ArrayList<AsimMiYunClassifyItem>>() {
            @Override
            public void onComplete() {
                view.getIBase().dismissPGDialog();
            }

            @Override
            public void onError(Throwable t) {
                view.getIBase().dismissPGDialog();
                if (t instanceof AKStrException) {
                    view.getIBase().showToast(((AKStrException) t).des);
                } else if (t instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) t);
                } else {
                    view.getIBase().showToast(StringIds.miyun_classify_create_fail);
                }
            }

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> items) {
                // The progress dialog is dismissed here and again in onComplete.
                if (items == null) {
                    view.getIBase().showToast(StringIds.miyun_classify_create_fail);
                } else {
                    view.refreshListView(items);
                }
                view.getIBase().dismissPGDialog();
            }
        };

        Observable.<ArrayList<AsimMiYunClassifyItem>>create(emitter -> MiYunClassifyPresenterImpl.this.createClassifyAndEmit(name, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(createListener);
    }

    @Override
    public void deleteMiyunClassify(long id) {
        deleteListener = new ResultObserver<ArrayList<AsimMiYunClassifyItem>>() {
            @Override
            public void onComplete() {
                view.getIBase().dismissPGDialog();
            }

            @Override
            public void onError(Throwable t) {
                view.getIBase().dismissPGDialog();

                if (t instanceof AKStrException) {
                    view.getIBase().showToast(((AKStrException) t).des);
                } else if (t instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) t);
                } else {
                    view.getIBase().showToast(StringIds.miyun_classify_delete_fail);
                }
            }

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> items) {
                if (items == null) {
                    view.getIBase().showToast(StringIds.miyun_classify_delete_fail);
                } else {
                    view.refreshListView(items);
                }
                view.getIBase().dismissPGDialog();
            }
        };

        Observable.<ArrayList<AsimMiYunClassifyItem>>create(emitter -> MiYunClassifyPresenterImpl.this.deleteClassifyAndEmit(id, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(deleteListener);
    }

    /**
     * Disposing only stops callbacks to this presenter; server work already started is not undone
     * by this code.
     */
    @Override
    public void destory() {
        if (queryListener != null) {
            queryListener.dispose();
        }

        if (createListener != null) {
            createListener.dispose();
        }

        if (deleteListener != null) {
            deleteListener.dispose();
        }

        if (modifyListener != null) {
            modifyListener.dispose();
        }

        if (checkNameListener != null) {
            checkNameListener.dispose();
        }

        if (capacityListener != null) {
            capacityListener.dispose();
        }
    }

    @Override
    public void initEmptyClassify() {
        // Resets the cache to the same two placeholders as a null server list, on the caller's
        // thread, and shows them at once.
        MessageManager.getInstance().clearClassifyItems();

        AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
        item.setDirectoryId(0L)
                .setParentId(0L)
                .setCount(0)
                .setName(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_default));

        MessageManager.getInstance().addOneClassifyItem(item);

        item = new AsimMiYunClassifyItem();
        item.setDirectoryId(1L)
                .setParentId(0L)
                .setCount(0)
                .setName(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.miyun_classify_collection));

        MessageManager.getInstance().addOneClassifyItem(item);
        view.refreshListView(MessageManager.getInstance().getClassifyItemList());
    }

    @Override
    public void modifyMiyunClassify(String name, long id) {
        modifyListener = new ResultObserver<ArrayList<AsimMiYunClassifyItem>>() {
            @Override
            public void onComplete() {
                view.getIBase().dismissPGDialog();
            }

            @Override
            public void onError(Throwable t) {
                view.getIBase().dismissPGDialog();

                if (t instanceof AKStrException) {
                    view.getIBase().showToast(((AKStrException) t).des);
                } else if (t instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) t);
                } else {
                    view.getIBase().showToast(StringIds.miyun_classify_create_fail);
                }
            }

            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> items) {
                // Shows the list as emitted; modifyClassifyAndEmit emits only after a successful
                // rename.
                view.getIBase().dismissPGDialog();
                view.refreshListView(items);
            }
        };

        Observable.<ArrayList<AsimMiYunClassifyItem>>create(emitter -> MiYunClassifyPresenterImpl.this.modifyClassifyAndEmit(id, name, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(modifyListener);
    }

    @Override
    public void queryMiyunCapacity() {
        // Only onNext is overridden, so errors and completion fall to ResultObserver's own
        // handling.
        capacityListener = new ResultObserver<Map.Entry<Long, Long>>() {

            @Override
            public void onNext(Map.Entry<Long, Long> capacity) {
                view.refreshMiyunCapacity(capacity);
            }
        };

        Observable.<Map.Entry<Long, Long>>create(emitter -> MiYunClassifyPresenterImpl.queryCapacityAndEmit(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(capacityListener);
    }

    @Override
    public void queryMiyunClassify() {

        // The dialog is dismissed only in onNext; onError and onComplete are left to
        // ResultObserver.
        queryListener = new ResultObserver<ArrayList<AsimMiYunClassifyItem>>() {
            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> itemList) {
                view.refreshListView(itemList);
                view.getIBase().dismissPGDialog();
            }
        };

        Observable.<ArrayList<AsimMiYunClassifyItem>>create(emitter -> MiYunClassifyPresenterImpl.this.queryClassifyAndEmit(emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(queryListener);
    }
}
