/*
 * Saves a group to the database, inserting it when no row with its simple name exists and
 * replacing the whole stored record otherwise. The existence check runs in the constructor.
 */
package app.handler;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Log;

public class GroupSaveHandler implements ExecutableTask{

    private final Group group;
    private final boolean groupExistsInDb;

    public GroupSaveHandler(Group group) {
        this.group = group;
        // Checked at construction, so the insert-or-update choice reflects the database at that
        // moment, not at execute().
        this.groupExistsInDb = GroupManager.getInstance().isGroupExitsInDbBySimpleName(group.getSimpleName());
    }

    @Override
    public void execute() {
        Log.i("GroupSaveHandler","handler execute");
        Log.i("GroupSaveHandler","GroupSaveHandler isUpdate :"+groupExistsInDb);
        if(!groupExistsInDb){
            GroupManager.getInstance().saveGroupIntoDB(group);
        }else {
            GroupManager.getInstance().updateWholeGroupInfoInDB(group);
        }
    }
}
