/*
 * Contract for a paged approval list: load all or only unread items, fetch more, cancel, and
 * report the loading state.
 */
package ak.im.presenter;

public interface ApprovalListPresenter {
    void destroy();

    void loadApprovals(boolean onlyUnread);

    void cancelQuery();

    void loadNextPage();

    void notifyLoading();

    void notifyLoadComplete();
}
