/*
 * Click listener that forwards a click on a popup view to
 * AttachFileManageFragment.onTimeSortSelected, together with the owning fragment, the popup window
 * and two text/icon pairs it holds in final fields. All state is set once in the constructor; the
 * listener itself keeps no other state and adds no logic of its own.
 */
package ak.im.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class PopupActionListener implements View.OnClickListener {
    public final AttachFileManageFragment owner;
    public final PopupWindow popupWindow;
    public final TextView primaryText;
    public final ImageView primaryIcon;
    public final TextView secondaryText;
    public final ImageView secondaryIcon;

    public PopupActionListener(AttachFileManageFragment owner, PopupWindow popupWindow, TextView primaryText, ImageView primaryIcon, TextView secondaryText, ImageView secondaryIcon) {
        this.owner = owner;
        this.popupWindow = popupWindow;
        this.primaryText = primaryText;
        this.primaryIcon = primaryIcon;
        this.secondaryText = secondaryText;
        this.secondaryIcon = secondaryIcon;
    }

    @Override
    public final void onClick(View view) {
        AttachFileManageFragment.onTimeSortSelected(owner, popupWindow, primaryText, primaryIcon, secondaryText, secondaryIcon, view);
    }
}
