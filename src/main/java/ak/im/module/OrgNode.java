package ak.im.module;

import node.NodeId;
import node.NodeName;
import node.NodeObject;
import node.NodeParentId;

/**
 * Tree node whose id, parent id, name and payload are marked by the node.* annotations rather than
 * reached through getters.
 */
public class OrgNode {
    @NodeId
    public String mId;
    /**
     * Defaults to "0", the same value as OrganizationBean.ROOT_ORG_ID.
     */
    @NodeParentId
    public String mParentId = "0";
    @NodeName
    private String mName;
    private long mPriority;
    @NodeObject
    private User mUser;

    public OrgNode(String id) {
        mId = id;
    }

    public String getmName() {
        return mName;
    }

    public long getmPriority() {
        return mPriority;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmPriority(long mPriority) {
        this.mPriority = mPriority;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }
}
