/*
 * Builds a dialog around one white ListView that sits at the bottom of the screen. Callers set the
 * list's adapter and item listener through the dialog, which passes them on to the list.
 */
package im.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A menu of choices that slides up at the bottom of the screen: a list filled by an adapter, whose
 * item taps go to the OnItemClickListener; the listener dismisses the menu when it is done.
 */
public class MenuDialog extends Dialog {
    private final ListView listView;

    public MenuDialog(Context context) {
        super(context);
        // Must come before setContentView, as the platform requires for window features; it
        // removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background drops the default dialog frame, so only the white
            // list shows, held at the bottom and stretched to the screen width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width change takes effect only once the attributes are written back with
            // setAttributes.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
