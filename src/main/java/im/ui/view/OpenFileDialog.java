/*
 * Shows a dialog listing apps from an OpenFileAdapter that can open a file Uri of a given type.
 * The caller sets the adapter, Uri and type before the first show(), because the AppChooser built
 * on that call reads the adapter to size and fill the list. Tapping a row selects an app, and
 * tapping the selected row again or pressing the once button opens it with the remember flag
 * false. The always button opens it with the flag true. Each launch dismisses the dialog.
 */
package im.ui.view;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.Log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.res.DimenRes;
import app.res.LayoutRes2;
import app.res.ViewIds;

public class OpenFileDialog {
    String TAG = "OpenFileDialog";
    private Uri fileUri;
    private String fileType;
    private AlertDialog dialog;
    private Context context;
    private OpenFileAdapter adapter;
    /**
     * False until the first show(), which builds the dialog; after that, show() reuses the same
     * dialog.
     */
    private boolean shown = false;
    AppChooser appChooser;

    public OpenFileDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public OpenFileAdapter getmAdapter() {
        return adapter;
    }

    public void setType(String fileType) {
        this.fileType = fileType;
    }

    public void setUri(Uri u) {
        fileUri = u;
    }

    public void setmAdapter(OpenFileAdapter mAdapter) {
        this.adapter = mAdapter;
    }

    public void show() {
        // The AppChooser constructor creates and shows the dialog itself, so only later calls need
        // dialog.show().
        if (!shown) {
            appChooser = new OpenFileDialog.AppChooser();
        } else {
            dialog.show();
        }
        shown = true;
    }

    private class AppChooser {
        private Window window;

        private void onAppItemClick(AdapterView parent, View view, int position, long id) {
            ResolveInfo app = adapter.getItem(position);
            ResolveInfo selectedApp = adapter.getSelectedApp();
            // A second tap on the already selected app, matched by both package and activity name,
            // launches it once. Any other tap only moves the selection, and the list is redrawn to
            // show it.
            if (selectedApp != null && app.activityInfo.packageName.equals(selectedApp.activityInfo.packageName)
                    && app.activityInfo.name.equals(selectedApp.activityInfo.name)) {
                AkeyChatUtils.handleSelectAppForOpenFile(app, fileType, false);
                AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, app);
                dialog.dismiss();
            } else {
                adapter.setSelectedApp(app);
            }
            adapter.notifyDataSetChanged();
        }

        private void onAlwaysClick(View view) {
            ResolveInfo app = adapter.getSelectedApp();
            // With nothing selected the button does nothing and the dialog stays open.
            if (app == null) return;
            AkeyChatUtils.handleSelectAppForOpenFile(app, fileType, true);
            AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, app);
            dialog.dismiss();
        }

        private void onOnceClick(View view) {
            ResolveInfo app = adapter.getSelectedApp();
            if (app == null) return;
            AkeyChatUtils.handleSelectAppForOpenFile(app, fileType, false);
            AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, app);
            dialog.dismiss();
        }

        private void onCancelClick(View view) {
            dialog.dismiss();
        }

        private AppChooser() {
            dialog = new AlertDialog.Builder(context).create();
            if (context instanceof Activity) AutoSizeUtils2.cancelAutoSize((Activity) context);
            dialog.show();
            // Clearing these flags after show() lets the dialog window take input focus and work
            // with the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            window = dialog.getWindow();
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View v = LayoutInflater.from(context)
                    .inflate(LayoutRes2.open_file_layout, null);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            ListView lv = (ListView) v.findViewById(ViewIds.lv);
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener((parent, view, position, id) -> onAppItemClick(parent, view, position, id));
            Log.i(TAG, "check count:" + adapter.getCount());
            // No more than five rows are used for the height. For example, with an item height of
            // 48 px, 3 apps and a bottom bar of 60 px, the height is 48*3 + 3 + 1 + 60 = 208 px;
            // with 8 apps, 5 rows are used.
            int count = Math.min(adapter.getCount(), 5);
            View rLayout = v.findViewById(ViewIds.r_layout);
            ViewGroup.LayoutParams lp = rLayout.getLayoutParams();
            lp.height = (int) (context.getResources().getDimension(DimenRes.open_file_item_height) * count) +
                    count + 1 + (int) context.getResources().getDimension(DimenRes.open_file_bottom_layout_height);
            rLayout.setLayoutParams(lp);
            v.findViewById(ViewIds.tv_always).setOnClickListener(this::onAlwaysClick);
            v.findViewById(ViewIds.tv_only_once).setOnClickListener(this::onOnceClick);
            v.findViewById(ViewIds.tv_cancel).setOnClickListener(this::onCancelClick);
            // Replaces the AlertDialog's default content with the inflated chooser layout.
            window.setContentView(v);
            // Touching outside the dialog or pressing back closes it without launching any app.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }
    }
}
