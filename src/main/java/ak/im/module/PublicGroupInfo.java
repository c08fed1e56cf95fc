/*
 * Pairs a list of public groups with a separate total count.
 */
package ak.im.module;

import java.util.List;

/**
 * 公共群组
 */
public class PublicGroupInfo {
    public List<Group> mGroups;
    public long mTotalCount;
}
