/*
 * Presenter contract for an address book screen, with teardown, unsubscription and a privacy
 * switch for each jid.
 */
package ak.im.presenter;

public interface AddressBookPresenter {

    void destroy();

    void openPrivatePrivacySwitch(String jid);

    void unSubscriber();
}
