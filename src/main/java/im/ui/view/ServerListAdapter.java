/*
 * Backs a list of server names with rows inflated from change_server_dialog_item, reusing a row
 * when one is offered. The current server is matched by string equality, both for the check mark
 * and for getContainsCurrent.
 */
package im.ui.view;

import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.OrganizationManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

/**
 * The servers a user can switch to, one row each (enterprise logo, server name, a check on the
 * current one). Each row's tag is its server name. containsCurrent tells whether the current
 * server is among them.
 */
public class ServerListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> servers;
    private final String current;

    public ServerListAdapter(Context context, List<String> servers, String current) {
        this.context = context;
        this.servers = servers;
        this.current = current;
    }

    public boolean getContainsCurrent() {
        // False when no current server was given, even if the list is not empty.
        return current != null && servers.contains(current);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutRes2.change_server_dialog_item, parent, false);
        String server = servers.get(position);
        ImageView logo = row.findViewById(ViewIds.server_img);
        // Every row gets the logo of the current enterprise from OrganizationManager, with
        // DrawableRes2.beep_server also passed to the image loader.
        GlideImageManager.getInstance().displayImage(
                OrganizationManager.getInstance().getCurrentEnterpriseInfo().enterpriseLogoUrl,
                DrawableRes2.beep_server, logo);
        ((TextView) row.findViewById(ViewIds.server_name)).setText(server);
        // Reused rows need visibility set both ways, or a check could stay on the wrong server.
        row.findViewById(ViewIds.choose).setVisibility(server.equals(current) ? View.VISIBLE : View.GONE);
        // Click handlers can read the server name back from the row's tag.
        row.setTag(server);
        return row;
    }
}
