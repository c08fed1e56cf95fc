/*
 * Pages through public groups matching a keyword, 20 per request, and keeps the accumulated list
 * the view's adapter displays. queryPublicGroup replaces the list with the first page and records
 * the server's total count; loadNextPage appends the page starting at the current list size plus
 * one until the list reaches that total. A loading flag refuses new queries while one runs, and
 * the single observer field lets each new query, cancelQuery and destroy dispose the previous
 * subscription. Queries run on the IO scheduler and results land on the main thread, where the
 * list handed to initAdapter is changed in place and the view notified.
 */
package ak.im.presenter2;

import ak.im.module.Group;
import ak.im.module.PublicGroupInfo;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Log;
import ak.im.adapter.GroupListView;
import ak.im.presenter.GroupQueryPresenter;
import ak.im.schedule.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import observer.ResultObserver;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PublicGroupPresenterImpl implements GroupQueryPresenter {

    private String tag = "IPublicGroupPresenterImpl";
    private final GroupListView view;
    private final int pageSize = 20;
    /**
     * The same list instance goes to the adapter in initAdapter; it is only cleared and appended,
     * never reassigned, so the adapter keeps seeing updates.
     */
    private List<Group> groups;
    private String keyword;
    private boolean loading;
    /**
     * Set only by a first-page result; while still 0, loadNextPage takes the all-loaded branch,
     * since 0 <= any list size.
     */
    private long totalCount;
    private ResultObserver observer;
    public PublicGroupPresenterImpl(GroupListView listView){
        view = listView;
        groups = new ArrayList<>();
        initAdapter();
    }

    private void initAdapter(){
        view.initAdapter(groups);
    }

    @Override
    public void cancelQuery() {
        // Disposing stops callbacks, so loading must be reset here or later queries would be
        // refused.
        if(observer != null){
            observer.dispose();
            loading = false;
        }
    }

    @Override
    public void destroy() {
        if(observer != null){
            observer.dispose();
        }
    }
    @Override
    public void loadNextPage() {
        Log.i(tag,"total count:"+totalCount+",groups size:"+groups.size());
        // E.g. totalCount 45 with 40 groups continues; with 45 groups it reports status 2 and
        // stops.
        if(totalCount <= groups.size()){
            Log.w(tag,"load all public-group do not need load more");
            view.setLoadStatus(2,null);
            return ;
        }
        if(loading){
            Log.w(tag,"loading next page public-group");
            return ;
        }
        // loading is cleared by whichever callback of the new observer runs first.
        loading = true;
        view.setLoadStatus(1,null);
        if(observer != null)
            observer.dispose();
        observer = new ResultObserver<PublicGroupInfo>() {
            @Override
            public void onComplete() {
                view.dismissQueringDialog();
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                e.printStackTrace();
                view.dismissQueringDialog();
            }

            @Override
            public void onNext(PublicGroupInfo publicGroupInfo) {
                loading = false;
                view.dismissQueringDialog();
                if(publicGroupInfo == null){
                    Log.w(tag,"query result is empty");
                    return ;
                }
                List<Group> tmp = publicGroupInfo.mGroups;
                if(tmp == null){
                    Log.w(tag,"groups is null");
                    return;
                }
                // Next pages only append; totalCount stays as the first page reported.
                groups.addAll(tmp);
                view.notifyDataSetChanged();
            }
        };
        // queryNextPage reads groups.size() on the IO thread when the request starts, which sets
        // the page start.
        Observable.create(emitter -> queryNextPage(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }




    @Override
    public void queryPublicGroup(String keyword,boolean showDialog) {
        // The dialog is shown before the loading check, so if a query is already running, that
        // query's callbacks dismiss it.
        if(showDialog)
            view.showQueringDialog();
        if(loading){
            Log.w(tag,"loading public group");
            return ;
        }
        loading = true;
        view.setLoadStatus(1,null);
        if(observer != null)
            observer.dispose();
        // Stored in the field because queryFirstPage and queryNextPage read it, so later pages use
        // the last searched keyword.
        this.keyword = keyword;
        observer = new ResultObserver<PublicGroupInfo>() {
            @Override
            public void onComplete() {
                loading = false;
                view.dismissQueringDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.dismissQueringDialog();
                loading = false;
            }

            @Override
            public void onNext(PublicGroupInfo publicGroupInfo) {
                loading = false;
                view.dismissQueringDialog();
                if(publicGroupInfo == null){
                    Log.w(tag,"query result is empty");
                    return ;
                }
                totalCount = publicGroupInfo.mTotalCount;
                view.setTotalUser(totalCount);
                List<Group> tmp = publicGroupInfo.mGroups;
                Log.i(tag,"query public-group result.total count:"+publicGroupInfo.mTotalCount
                        +",groups size:"+(tmp == null ? 0 : tmp.size()));
                // Cleared before the null and empty checks, so a null or empty result leaves the
                // list empty rather than stale.
                groups.clear();
                if(tmp == null){
                    Log.w(tag,"groups is null");
                    view.notifyDataSetChanged();
                    return;
                }else{
                    if(tmp.size() == 0){
                        view.notifyDataSetChanged();
                        if(TextUtils.isEmpty(PublicGroupPresenterImpl.this.keyword)){
                            // An empty result reports status 4 without a keyword, or status 3 with
                            // the keyword.
                            view.setLoadStatus(4,null);
                        }else
                        view.setLoadStatus(3,PublicGroupPresenterImpl.this.keyword);
                        return ;
                    }
                }
                groups.addAll(tmp);
                view.notifyDataSetChanged();
                // Status 2 when the first page already holds everything, e.g. total 12 and 12
                // groups returned.
                if(tmp.size() == totalCount)
                    view.setLoadStatus(2,null);
            }
        };
        Observable.create(emitter -> queryFirstPage(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void queryFirstPage(ObservableEmitter emitter)throws Exception{
        // Starts at 1; a null result emits nothing and only completes, so onComplete still
        // dismisses the dialog and clears loading.
        PublicGroupInfo info = GroupManager.getInstance().queryPublicGroup(keyword,1,pageSize,true);
        if(info != null)
            emitter.onNext(info);
        emitter.onComplete();
    }

    private void queryNextPage(ObservableEmitter emitter)throws Exception{
        // The start index follows the list, e.g. 20 loaded gives start 21; a null info here
        // reaches onError, since RxJava 2 emitters turn a null onNext into a NullPointerException.
        PublicGroupInfo info = GroupManager.getInstance().queryPublicGroup(keyword,groups.size()+1,pageSize,true);
        emitter.onNext(info);
        emitter.onComplete();
    }
}
