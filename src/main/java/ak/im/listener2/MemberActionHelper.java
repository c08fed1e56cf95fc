/*
 * A long-click listener shared by a group's member avatars. It reads the member from the view's
 * tag, asks the shared chat utilities for the actions allowed on that member in this group, and
 * shows their names in a list dialog whose choice runs the matching action.
 */
package ak.im.listener2;

import ak.im.module.AKeyMenuOperation;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.app.AlertDialog;
import android.view.View;

import java.util.List;


/**
 * Long press on a member's avatar in a group's member grid: offers what may be done with that
 * member (info, chat, removal for the owner and managers) in a list dialog.
 */
public class MemberActionHelper implements View.OnLongClickListener {
    /** The key the member grids tag each avatar with its GroupUser under. */
    private static final int MEMBER_TAG_KEY = -835572091;
    private final IBaseActivity base;
    private final Group group;

    public MemberActionHelper(IBaseActivity base, Group group) {
        this.base = base;
        this.group = group;
    }

    @Override
    public boolean onLongClick(View v) {
        // The grid's adapter tags each avatar with its element, a GroupUser or the "add"/"remove" marker.
        Object tag = v.getTag(MEMBER_TAG_KEY);
        // Markers, untagged views and a missing group return false, so the long press is not
        // consumed and a normal click can still follow.
        if (!(tag instanceof GroupUser) || group == null) {
            Log.w("MemberActionHelper", "no member under the long press");
            return false;
        }
        List<AKeyMenuOperation> options = AkeyChatUtils.getGroupMemberHandleItem((GroupUser) tag, group, base, true);
        // The names are taken in list order, so the dialog's index picks the same operation, e.g.
        // tapping the second row runs options.get(1).
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) names[i] = options.get(i).getmName();
        new AlertDialog.Builder(base.getActivity())
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    options.get(which).doOperation();
                })
                .show();
        return true;
    }
}
