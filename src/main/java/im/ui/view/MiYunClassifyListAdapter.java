/*
 * Backs a list of classify items: setData copies the given items into an internal list, and
 * getView inflates a row or reuses a recycled one, then fills in its title and count and attaches
 * the current click and long-click listeners. Listeners are read at bind time, so rows bound
 * before a setter call keep the old listener until they are bound again. Each bound item is stored
 * as the title view's tag.
 */
package im.ui.view;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class MiYunClassifyListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter; setData replaces its contents instead of the reference, so later
     * changes to the caller's list are not seen until setData is called again.
     */
    private List<AsimMiYunClassifyItem> data = new ArrayList<>();
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    public MiYunClassifyListAdapter(Context c) {
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it names a different item once the data is replaced.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View row;
        ClassifyItemHolder classifyItemHolder=null;
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem) getItem(i);
        // A new row gets a holder with its three views looked up once; a recycled row takes its
        // holder back from the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            classifyItemHolder = new ClassifyItemHolder();
            row = inflater.inflate(LayoutRes2.miyun_classify_item, viewGroup,false);
            classifyItemHolder.layout = row.findViewById(ViewIds.miyun_classify_item_view);
            classifyItemHolder.titleView = row.findViewById(ViewIds.miyun_classify_item_title);
            classifyItemHolder.countView = row.findViewById(ViewIds.miyun_classify_item_count);
            row.setTag(classifyItemHolder);
        } else {
            row = convertView;
            classifyItemHolder = (ClassifyItemHolder) row.getTag();
        }
        // Set on every bind so a recycled row points at its current item, not the one it showed
        // before.
        classifyItemHolder.titleView.setTag(item);
        // Directory id 0 shows the localized miyun_classify_default string and id 1 shows
        // miyun_classify_collection; any other id shows the item's own name.
        if (item.getDirectoryId() == 0L) {
            classifyItemHolder.titleView.setText(LocalizedStringUtil.getString(classifyItemHolder.titleView.getContext(), StringIds.miyun_classify_default));
        } else if (item.getDirectoryId() == 1L) {
            classifyItemHolder.titleView.setText(LocalizedStringUtil.getString(classifyItemHolder.titleView.getContext(), StringIds.miyun_classify_collection));
        } else {
            classifyItemHolder.titleView.setText(item.getName());
        }
        classifyItemHolder.titleView.setSingleLine();
        // valueOf("END") resolves to TruncateAt.END, so long titles are cut with a trailing
        // ellipsis on one line.
        classifyItemHolder.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // The count is passed as the format argument of a localized resource string rather than
        // being shown as a bare number.
        classifyItemHolder.countView.setText(
                LocalizedStringUtil.getString(classifyItemHolder.countView.getContext(),
                        StringIds.left_bracket_number_right_bracket,item.getCount()));
        classifyItemHolder.layout.setOnClickListener(clickListener);
        classifyItemHolder.layout.setOnLongClickListener(longClickListener);
        return row;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class ClassifyItemHolder {
        LinearLayout layout;
        TextView titleView;
        TextView countView;
    }

    /**
     * Clears first, so a null argument makes addAll throw with the list already empty; no change
     * notification is sent, so the caller must call notifyDataSetChanged.
     */
    public void setData(ArrayList<AsimMiYunClassifyItem> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }
}
