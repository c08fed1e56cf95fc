/*
 * Contract for paged article loading, with cancellation, notices of the loading state and
 * teardown.
 */
package ak.im.presenter;

public interface ArticleLoader {
    void destroy();

    void loadArticles();

    void cancelQuery();

    void loadNextPage();

    void notifyLoading();

    void notifyLoadComplete();
}
