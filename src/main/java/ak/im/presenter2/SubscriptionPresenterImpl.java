/*
 * Presenter whose only behaviour is to dispose its held observer on destroy, through unSubscriber.
 */
package ak.im.presenter2;

import ak.im.adapter.ViewSwitchView;
import ak.im.presenter.Presenter;

import observer.ResultObserver;

public class SubscriptionPresenterImpl implements Presenter {
    private ViewSwitchView view;
    private ResultObserver subscriber;
    public SubscriptionPresenterImpl(ViewSwitchView viewSwitchView){
        view = viewSwitchView;
    }
    @Override
    public void destroy() {
        unSubscriber();
    }

    @Override
    public void unSubscriber() {
        // Does nothing when the observer is null or already disposed, so destroy can be called at
        // any time.
        if (subscriber != null && !subscriber.isDisposed()) {
            subscriber.dispose();
        }
    }
}
