/*
 * Turns select and deselect taps into changes of UserManager's shared selection list; finishing
 * clears that list first, so the next selection screen starts empty.
 */
package ak.im.listener2;

import ak.im.sdk.manager.UserManager;
import android.app.Activity;

/**
 * 通讯录选择界面的选择监听：把选中的对象放进（或移出）UserManager的已选列表。单选模式下新选中的对象替换
 * 之前选中的。
 */
public class AddressBookSelectListener implements UserSelectListener {
    private final Activity activity;
    private final boolean radioMode;

    public AddressBookSelectListener(Activity activity, boolean radioMode) {
        this.activity = activity;
        this.radioMode = radioMode;
    }

    @Override
    public void callback(Object object, boolean isSelected) {
        if (object == null) {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        if (isSelected) {
            // In radio mode the whole list is cleared before adding, so at most one object stays
            // selected; deselecting never touches the others.
            if (radioMode) {
                userManager.clearAllSelectedUserInList();
            }
            userManager.addSelectedUserIntoList(object);
        } else {
            userManager.removeSelectedUser(object);
        }
    }

    @Override
    public void finishActivityAndClearSelectedData() {
        UserManager.getInstance().clearAllSelectedUserInList();
        // A null or already finishing activity is left alone, but the selection is cleared either
        // way.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
