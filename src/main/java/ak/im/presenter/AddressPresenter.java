/*
 * Presenter contract for a paged contact directory grouped by organisation, which works in either
 * display mode or select mode. The loading methods take a page number or an org id together with
 * an isReset flag, and cancelQuery stops pending queries. The selection methods keep track of the
 * chosen users, whose jids getSelectedUserJidList returns.
 */
package ak.im.presenter;

import ak.im.module.OrganizationBean;
import ak.im.module.User;

import java.util.ArrayList;
import java.util.List;

public interface AddressPresenter {
    long getTotalUserCount();

    void loadAddressPage(int page,boolean isReset,boolean isSelectMode);

    void queryDepartment(long orgId,boolean isReset);

    void queryAddressBook(String searchedContent,boolean isReset);

    void cancelQuery();

    void loadNextPage(long orgId,int page);

    int getOrgPosition(OrganizationBean org);

    void destroy();

    ArrayList<String> getSelectedUserJidList();

    int getChildUserCount(int orgPosition, OrganizationBean bean);

    int getNoOrgUserCount();



    List<Object> getSelectedUser();

    void removeSelectedUser(User user);

    void handleItemClickWhenDisplayMode(int position);

    int indexOfUser(User user);

    void handleSelectedItemClick(int position);

    void handleUserClickWhenSelectMode(User user);

    void handleItemClickWhenSelectMode(int position);
}
