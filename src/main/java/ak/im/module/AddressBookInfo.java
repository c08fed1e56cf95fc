package ak.im.module;

import java.util.List;

/**
 * One page of the server's public user directory: how many users match the query in all, and
 * the users of this page.
 */
public class AddressBookInfo {
    public long mTotalCount;
    public List<User> mUsers;
}
