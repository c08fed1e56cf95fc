/*
 * Rejoins every group chat room on the server in the background through an XmppExecutor. It marks
 * the locally known groups as joined only when the group manager returns the exact string
 * "success".
 */
package app.handler;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Log;

import java.util.ArrayList;

public class ReJoinAllGroupHandler implements ExecutableTask {

    private int rejoinAllGroups(){
        ArrayList<Group> groups = GroupManager.getInstance().getAllGroup();
        // The group list is read before the join call, so only groups already known at that point
        // get marked.
        String result = GroupManager.getInstance().joinAllMucroomToServer();
        if("success".equals(result)) {
            for (Group g : groups)
                g.setJoined(true);
            // 0 stands for success and -1 for any other result string.
            return 0;
        }
        else
            return -1;
    }

    private int runRejoinAllGroups(){
        return rejoinAllGroups();
    }

    @Override
    public void execute() {
        Log.d("ReJoinAllGroupHandler", "Handler execute");
        new XmppExecutor(()-> runRejoinAllGroups(),"rejoin-all-group").execute();
    }
}
