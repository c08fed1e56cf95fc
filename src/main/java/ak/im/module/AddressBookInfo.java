/*
 * Public fields filled directly; mTotalCount may exceed mUsers.size() when more pages remain for
 * the query.
 */
package ak.im.module;

import java.util.List;

/**
 * One page of a public-user (address book) search: the users of the page and the server's total
 * count for the query.
 */
public class AddressBookInfo {
    public long mTotalCount;
    public List<User> mUsers;

}
