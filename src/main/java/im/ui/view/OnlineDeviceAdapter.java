/*
 * Lists at most two online sessions as short device lines, each giving a platform name with the
 * logged-in text appended and the last login time. Each row view also carries its OnlineSession
 * under the tag key viewTagKey.hashCode(), for use by click handlers. Rows are recycled through a
 * DeviceViewHolder kept in the view's default tag.
 */
package im.ui.view;

import ak.im.module.OnlineSession;
import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class OnlineDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<OnlineSession> sessions;
    private LayoutInflater inflater;
    public static String viewTagKey="view_tag_key";
    public OnlineDeviceAdapter(Context ctx, List<OnlineSession> sessions){
        context = ctx;
        this.sessions =sessions;
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getCount() {
        // Shows no more than two rows however many sessions there are; a null list shows none.
        return sessions ==null?0: Math.min(2, this.sessions.size());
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
        DeviceViewHolder holder;
        OnlineSession os = sessions.get(position);
        if(convertView==null){
            holder = new DeviceViewHolder();
            convertView = inflater.inflate(LayoutRes2.online_device_item,null);
            holder.deviceView= convertView.findViewById(ViewIds.tv_device);
            holder.lastTimeView= convertView.findViewById(ViewIds.tv_last_time);
            convertView.setTag(holder);
        }else{
            holder = (DeviceViewHolder) convertView.getTag();
        }
        if(os!=null){
                // The resource string is matched by substring, checking OSX, then Linux, then
                // Windows desktops, and each gets its localized name. Any other resource shows the
                // text before its last '.', so "phone.x1" would show "phone".
                if(os.getResource().contains("desktop.osx")){
                 holder.deviceView.setText(LocalizedStringUtil.getString(context,StringIds.resource_OSX)+ LocalizedStringUtil.getString(context,StringIds.logged_in));
            }else if(os.getResource().contains("desktop.lnx")){
                    holder.deviceView.setText(LocalizedStringUtil.getString(context,StringIds.resource_Linux)+LocalizedStringUtil.getString(context,StringIds.logged_in));
            }else if(os.getResource().contains("desktop.win")){
                    holder.deviceView.setText(LocalizedStringUtil.getString(context,StringIds.resource_windows)+LocalizedStringUtil.getString(context,StringIds.logged_in));
            }else{
                    holder.deviceView.setText(os.getResource().substring(0,os.getResource().lastIndexOf("."))+LocalizedStringUtil.getString(context,StringIds.logged_in));
            }
            // lastlogintime must be a decimal number string, because Long.parseLong throws on
            // anything else. The parsed value is then formatted by DateUtils.getMDHM.
            holder.lastTimeView.setText(DateUtils.getMDHM(Long.parseLong(os.getLastlogintime())));
        }
        // The keyed tag is set even when the session is null. It sits alongside the holder kept in
        // the default tag, so the two do not overwrite each other.
        convertView.setTag(viewTagKey.hashCode(),os);
        return convertView;
    }
    public class DeviceViewHolder{
        TextView deviceView;
        TextView lastTimeView;
    }
}
