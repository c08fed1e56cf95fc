/*
 * Lists the candidate apps for opening a file, one row per ResolveInfo with an icon, a label and a
 * check mark. getView reuses row views through a ViewHolder stored as the view tag and caches
 * icons by activity class name. It shows the check mark only on the row whose package and activity
 * names both match the stored selection, which callers set and read through setSelectedApp and
 * getSelectedApp.
 */
package im.ui.view;

import ak.im.utils.Log;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.List;

public class OpenFileAdapter extends BaseAdapter {
    private List<ResolveInfo> apps;
    private LayoutInflater inflater;
    private Context context;
    String logTag = "OpenFileAdapter";
    ResolveInfo selectedApp;
    /**
     * Icons loaded from the package manager, keyed only by activityInfo.name and kept for the
     * adapter's lifetime.
     */
    HashMap<String , Drawable> iconCache = new HashMap<>();

    public OpenFileAdapter(Context context, List<ResolveInfo> list) {
        apps = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    public ResolveInfo getSelectedApp() {
        return selectedApp;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ResolveInfo app = getItem(position);
        OpenFileAdapter.ViewHolder holder;
        if (view == null) {
            // The row is inflated with no parent, so the root layout params are not applied. The
            // holder is saved as the tag so recycled rows skip the findViewById lookups.
            view = inflater.inflate(LayoutRes2.open_file_item, null, false);
            holder = new OpenFileAdapter.ViewHolder();
            holder.icon = (ImageView)view.findViewById(ViewIds.ic_app_icon);
            holder.label = (TextView)view.findViewById(ViewIds.tv_op_item);
            holder.checkMark = (ImageView)view.findViewById(ViewIds.iv_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        String appName = app.loadLabel(context.getPackageManager()).toString().trim();
        Log.i(logTag,"check label:"+app.activityInfo.packageName);
        holder.label.setText(appName);
        Drawable icon = iconCache.get(app.activityInfo.name);
        // The icon loads only the first time an activity name is seen; later rows with that name
        // reuse the cached drawable.
        if(icon == null){
            icon = app.loadIcon(context.getPackageManager());
            iconCache.put(app.activityInfo.name,icon);
        }
        holder.icon.setImageDrawable(icon);
        // Names are compared instead of references, so a selection held in another ResolveInfo
        // instance still marks the row. setSelectedApp then stores this list's own instance.
        if(selectedApp != null &&
                app.activityInfo.packageName.equals(selectedApp.activityInfo.packageName) &&
                app.activityInfo.name.equals(selectedApp.activityInfo.name)){
            setSelectedApp(app);
            holder.checkMark.setImageResource(DrawableRes2.ic_open_file_selected);
            holder.checkMark.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the check mark's space, so the row layout stays the same and a
            // recycled row loses its earlier check.
            holder.checkMark.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setSelectedApp(ResolveInfo selectedApp) {
        this.selectedApp = selectedApp;
    }

    @Override
    public ResolveInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay stable when the list changes.
        return position;
    }

    public static class ViewHolder {
        ImageView icon;
        TextView label ;
        ImageView checkMark;
    }
}
