/*
 * Shows an array of strings as a list of single-text rows, one row per element. Row views are
 * reused through a holder kept in the view tag.
 */
package im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.ViewIds;

public class LocationListAdapter extends BaseAdapter {
    private String[] items;
    private Context context;
    public LocationListAdapter( Context context ,String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows. getItem and getView index the array directly, so they
        // only work for positions below getCount.
        return items == null? 0: items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items[position];
        LocationViewHolder holder;
        // The first call inflates the row and stores its text view in the tag; later calls reuse
        // it.
        if ( convertView == null ){
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.location_list_item, null);
            holder = new LocationViewHolder();
            holder.textView = (TextView) convertView.findViewById(ViewIds.location_tv);
            convertView.setTag(holder);
        }else{
            holder = (LocationViewHolder) convertView.getTag();
        }
        holder.textView.setText(item);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class LocationViewHolder{
        TextView textView;
    }
}
