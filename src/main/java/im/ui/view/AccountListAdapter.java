/*
 * Backs a list view of saved accounts, with one row per AccountInfo showing its phone number and a
 * delete icon. Rows are recycled through a holder kept in the view tag. A tap on the delete icon
 * passes this adapter and the row position to the owning activity's showDialog.
 */
package im.ui.view;

import ak.im.module.AccountInfo;
import ak.im.ui.activity.AKeyLauncherActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    List<AccountInfo> accounts;
    AKeyLauncherActivity activity;

    public AccountListAdapter(List<AccountInfo> accounts, AKeyLauncherActivity activity) {
        this.accounts = accounts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // A fresh row gets a new holder, while a recycled row reuses the holder that an earlier
        // call stored in its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes2.popu_account_list, parent, false);
            holder = new AccountViewHolder(convertView);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        holder.phoneText.setText(accounts.get(position).getPhone());
        // The listener is set again on every bind because a recycled row may now stand for a
        // different position.
        holder.deleteIcon.setOnClickListener(v -> showDeleteDialog(position, v));
        convertView.setTag(holder);
        return convertView;
    }

    static final class AccountViewHolder {
        TextView phoneText;
        ImageView deleteIcon;

        public AccountViewHolder(View root) {
            phoneText = (TextView) root.findViewById(ViewIds.phone);
            deleteIcon = (ImageView) root.findViewById(ViewIds.delete);
        }
    }

    private void showDeleteDialog(int position, View sourceView) {
        activity.showDialog(this, position);
    }
}
