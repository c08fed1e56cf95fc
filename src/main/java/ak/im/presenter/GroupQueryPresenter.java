/*
 * Paged keyword search over public groups, with refresh, cancellation and teardown.
 */
package ak.im.presenter;

public interface GroupQueryPresenter {
    void destroy();

    void cancelQuery();

    void loadNextPage();

    void queryPublicGroup(String keyword, boolean isRefresh);
}
