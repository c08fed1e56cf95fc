/*
 * Subclasses supply the item count and getItemText, and getItem creates or reuses a row for the
 * wheel. The two resource ids can be changed after construction and affect only rows created or
 * bound afterwards.
 */
package wheel;

import ak.im.ui.wheelview.WheelViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter of text rows: each row is inflated from itemResource (or is a plain TextView
 * when it is 0), and getItemText(index) is put in its TextView itemTextResource (or in the row
 * itself when that is 0).
 */
public abstract class PrivacySettingView implements WheelViewAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected PrivacySettingView(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index, which includes every index when the count is 0, gives null
        // instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled convertView is reused as it is, so a changed itemResourceId shapes only newly
        // created rows.
        if (convertView == null) {
            convertView = itemResourceId == 0 ? new TextView(context)
                    : inflater.inflate(itemResourceId, parent, false);
        }
        // The cast expects the row, or the child found in it, to be a TextView. A child id that is
        // not in the row gives null, and the row is returned without text.
        TextView textView = itemTextResourceId == 0 ? (TextView) convertView
                : (TextView) convertView.findViewById(itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }
}
