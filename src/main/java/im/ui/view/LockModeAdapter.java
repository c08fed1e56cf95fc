/*
 * Lists lock-mode choices as text rows. The second-to-last row is drawn in red and every other row
 * in gray. The caller owns the item list, and getCount and getItem both treat a null list as
 * empty.
 */
package im.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;

public class LockModeAdapter extends BaseAdapter {
    private List<LockModeItem> items;
    private Context context;
    public LockModeAdapter(List<LockModeItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    @Override
    public LockModeItem getItem(int i) {
        return items==null?null:items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // getItem returns null for a null list, but getCount is then zero, so this row is only
        // requested for a real item.
        LockModeItem item = getItem(i);
        ItemViewHolder holder ;
        if ( view == null ){
            view = LayoutInflater.from(context).inflate(LayoutRes2.lock_mode_item, null);
            holder = new ItemViewHolder();
            holder.textView = (TextView) view.findViewById(ViewIds.lock_mode_item_text);
            view.setTag(holder);
        }else {
            holder = (ItemViewHolder) view.getTag();
        }
        holder.textView.setText(item.text);
        // Only the second-to-last row is red, and only when there are more than two items. With
        // four items, index 2 is red; with two items, every row is gray.
        if ( getCount() > 2 && i == getCount() - 2 ){
            // Context.getColor exists from API 23, so older systems read the color through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textView.setTextColor(context.getColor(ColorRes2.akc_color_button_red));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(ColorRes2.akc_color_button_red));
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.textView.setTextColor(context.getColor(ColorRes2.gray));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(ColorRes2.gray));
            }
        }
        return view;
    }

    public static class LockModeItem{
        /**
         * The adapter reads only text; mode and the TYPE_* values are for callers.
         */
        public static int TYPE_ONE = 1;
        public static int TYPE_TWO = 2;
        public static int TYPE_THREE = 3;
        public static int TYPE_FOUR = 4;
        public int mode;
        public String text;
        public LockModeItem( int mode , String text ){
            this.text = text ;
            this.mode = mode ;

        }
    }

    private static class ItemViewHolder{
        TextView textView ;
    }
}
