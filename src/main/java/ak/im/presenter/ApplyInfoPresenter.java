/*
 * Presenter contract that looks up one application by its id and approver, with a teardown hook.
 */
package ak.im.presenter;

public interface ApplyInfoPresenter {
    void queryApplyInfo(String applyID,String approver);

    void destroy();
}
