/*
 * Contract for paged approval loading, with a call that clears the unread state and a teardown
 * hook.
 */
package ak.im.presenter;

public interface ApprovalPresenter {
    void destroy();

    void loadApprovals();

    void loadNextPage();

    void clearUnread();
}
