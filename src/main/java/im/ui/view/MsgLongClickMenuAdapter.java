/*
 * Feeds a menu of text rows for a message long-click popup, one row per MsgLongClickMenuItem, each
 * showing the item's content. Rows are inflated fresh on each getView and tagged with their item,
 * so a click handler can read the item back from the row view.
 */
package im.ui.view;

import ak.im.module.MsgLongClickMenuItem;
import ak.im.utils.ValueConverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;

public class MsgLongClickMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MsgLongClickMenuItem> menuItems;
    private int textSize = -1;
    private Context context;


    public MsgLongClickMenuAdapter(Context c, ArrayList<MsgLongClickMenuItem> menus) {
        this.menuItems = menus;
        this.inflater = LayoutInflater.from(c);
        context = c;
    }

    public void addMenu(ArrayList<MsgLongClickMenuItem> l) {
        // This appends to the list given to the constructor, so the caller's list grows too, and
        // then all rows are redrawn.
        menuItems.addAll(l);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MsgLongClickMenuItem getItem(int i) {
        return menuItems.get(i);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MsgLongClickMenuItem mi = getItem(position);
        View v = inflater.inflate(LayoutRes2.text_item,null,false);
        TextView txt = (TextView) v.findViewById(ViewIds.tv_op_item);
        // The first row gets an 8dp top margin and the last row an 8dp bottom margin; a single
        // item is both first and last, so it gets both margins.
        if(position == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
            lp.setMargins(lp.leftMargin,ValueConverter.dip2px(8.0F), lp.rightMargin,  lp.bottomMargin);
        }
        if(position == menuItems.size()-1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
            lp.setMargins(lp.leftMargin,lp.topMargin, lp.rightMargin, ValueConverter.dip2px(8.0F));
        }
        txt.setText(mi.getContent());
        // A value of -1 means no size was set, so the layout's own text size is kept; otherwise
        // TextView.setTextSize reads the value as sp.
        if(textSize!=-1)
            txt.setTextSize(textSize);
        v.setTag(mi);
        return v;
    }

    public void setTextSize(int sp) {
        this.textSize = sp;
    }
}
