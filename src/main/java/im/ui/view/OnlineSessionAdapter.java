/*
 * Lists every online session, each row showing an icon, the app version, the platform, the IP and
 * the last login time. Platform names are mapped the same way as in the device list, but without
 * the logged-in text appended. Each row view carries its OnlineSession under the tag key
 * viewTagKey.hashCode(), while the SessionViewHolder sits in the default tag.
 */
package im.ui.view;

import ak.im.module.OnlineSession;
import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class OnlineSessionAdapter extends BaseAdapter {
    private Context context;
    private List<OnlineSession> sessions;
    private LayoutInflater inflater;
    public static String viewTagKey="view_tag_key";
    public OnlineSessionAdapter(Context ctx, List<OnlineSession> al){
        context = ctx;
        sessions=al;
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getCount() {
        return sessions==null?0:sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder;
        OnlineSession os = sessions.get(position);
        if(convertView==null){
            holder = new SessionViewHolder();
            convertView = inflater.inflate(LayoutRes2.online_sessions_item,null);
            holder.iconView = convertView.findViewById(ViewIds.session_icon_img);
            // The layout's own icon is captured when the row is created, before any bind can
            // replace it, so that later binds have the original icon to restore.
            holder.defaultIcon = holder.iconView.getDrawable();
            holder.versionView = convertView.findViewById(ViewIds.session_appversion);
            holder.platformView = convertView.findViewById(ViewIds.session_platform);
            holder.ipView = convertView.findViewById(ViewIds.session_ip);
            holder.lastTimeView = convertView.findViewById(ViewIds.session_last_time);
            convertView.setTag(holder);
        }else{
            holder = (SessionViewHolder) convertView.getTag();
        }
        // A null session binds nothing, so the row is only tagged with null.
        if(os!=null){
            // Only the device name "Desktop" sets the desktop icon. Other names restore the row's
            // original icon from the layout.
            if("Desktop".equals(os.getDevicename())){
                holder.iconView.setImageResource(DrawableRes2.session_icon_destop);
            }else{
                holder.iconView.setImageDrawable(holder.defaultIcon);
            }
            // The version is shown with a "V" prefix, so "3.1" displays as "V3.1".
            holder.versionView.setText("V"+os.getAppversion());
            // Desktop platforms are checked in the order OSX, Linux, Windows, and each shows its
            // localized name.
            if(os.getResource().contains("desktop.osx")){
                holder.platformView.setText(LocalizedStringUtil.getString(context,StringIds.resource_OSX));
            }else if(os.getResource().contains("desktop.lnx")){
                holder.platformView.setText(LocalizedStringUtil.getString(context,StringIds.resource_Linux));
            }else if(os.getResource().contains("desktop.win")){
                holder.platformView.setText(LocalizedStringUtil.getString(context,StringIds.resource_windows));
            }else{
                // Any other resource shows the text before its last '.', so "phone.x1" would show
                // "phone".
                holder.platformView.setText(os.getResource().substring(0,os.getResource().lastIndexOf(".")));
            }
            holder.ipView.setText("IP:"+os.getIp());
            // lastlogintime must parse as a long, because Long.parseLong throws on text that is
            // not a number.
            holder.lastTimeView.setText(DateUtils.getMDHM(Long.parseLong(os.getLastlogintime())));
        }
        // The session is stored under its own key, so it does not replace the holder kept in the
        // default tag.
        convertView.setTag(viewTagKey.hashCode(),os);
        return convertView;
    }
    public class SessionViewHolder{
        ImageView iconView;
        Drawable defaultIcon;
        TextView versionView;
        TextView platformView;
        TextView ipView;
        TextView lastTimeView;
    }
}
