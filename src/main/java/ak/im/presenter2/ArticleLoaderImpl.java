/*
 * Pages articles from ChannelManager into an ArticleListView, 20 at a time. loadArticles cancels
 * any running query and fetches from 0 into a new adapter. loadNextPage fetches from loadedCount
 * and appends, unless a query is running or all totalCount rows are already in. disposable doubles
 * as the in-flight flag: query sets it and both callbacks clear it.
 */
package ak.im.presenter2;

import ak.im.adapter.ArticleListView;
import ak.im.module.IMMessage;
import ak.im.presenter.ArticleLoader;
import ak.im.sdk.manager.ChannelManager;
import ak.im.utils.AkeyChatUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Loads the articles of a channel (or the top articles of all channels, with no channel name) a
 * page at a time into the view; the footer shows loading (1) or complete (2).
 */
public class ArticleLoaderImpl implements ArticleLoader {
    private static final int PAGE_SIZE = 20;
    private final ArticleListView view;
    private final String channelName;
    private long loadedCount;
    /**
     * Stays -1 until the first answer arrives, so loadNextPage never reports completion before any
     * page has come in.
     */
    private long totalCount = -1;
    private Disposable disposable;

    public ArticleLoaderImpl(ArticleListView view, String channelName) {
        this.view = view;
        this.channelName = channelName;
    }

    @Override
    public void destroy() {
        cancelQuery();
    }

    @Override
    public void loadArticles() {
        cancelQuery();
        notifyLoading();
        query(0, true);
    }

    @Override
    public void cancelQuery() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        disposable = null;
    }

    @Override
    public void loadNextPage() {
        // A query in flight swallows the call, so scrolling cannot start two overlapping page
        // loads.
        if (disposable != null) return;
        if (totalCount >= 0 && loadedCount >= totalCount) {
            view.setLoadStatus(2);
            return;
        }
        view.setLoadStatus(1);
        query(loadedCount, false);
    }

    private void query(long from, boolean first) {
        disposable = ChannelManager.getSingleton().queryArticleList(channelName, from, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    disposable = null;
                    ArrayList<IMMessage.ArticleMsgInfo> articles = result.articles == null ? new ArrayList<>() : result.articles;
                    totalCount = result.totalCount;
                    // The offset of the next page, e.g. a query from 20 that brings back 20
                    // articles makes it 40.
                    loadedCount = from + articles.size();
                    if (first) view.initAdapter(articles);
                    else view.addData(articles);
                    notifyLoadComplete();
                }, e -> {
                    disposable = null;
                    AkeyChatUtils.logRXException(e);
                    // A failed first load still builds the adapter, with null, so the list leaves
                    // its loading state. A failed later page changes neither count, so the next
                    // loadNextPage asks for the same offset again.
                    if (first) view.initAdapter(null);
                    notifyLoadComplete();
                });
    }

    @Override
    public void notifyLoading() {
        view.showQueryingDialog();
    }

    @Override
    public void notifyLoadComplete() {
        view.dismissQueryingDialog();
        view.notifyDataSetChanged();
    }
}
