/*
 * Minimal presenter contract with hooks for unsubscribing and teardown.
 */
package ak.im.presenter;

public interface Presenter {

    void unSubscriber();

    void destroy();
}
