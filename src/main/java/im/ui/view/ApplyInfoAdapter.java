/*
 * Binds a list of application records to a RecyclerView, with one row per record showing request
 * time, day, a localized status, the applicant and a reason. The adapter keeps the list passed to
 * its constructor, and refresh copies new items into that same list object before redrawing every
 * row. onCreateViewHolder inflates each row, and the holder looks up its five text views once so
 * that binding only sets text. Every status label comes from a string resource and is filled into
 * the apply_status_x template.
 */
package im.ui.view;

import ak.im.module.ApplyItem;
import ak.im.utils.DateUtils;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class ApplyInfoAdapter extends RecyclerView.Adapter<ApplyInfoAdapter.ApplyViewHolder> {
    private ArrayList<ApplyItem> applies;
    private LayoutInflater inflater;
    private Context context;
    private String tag = "ApplyInfoAdapter";

    public ApplyInfoAdapter(Context context, ArrayList<ApplyItem> applies) {
        this.context = context;
        this.applies = applies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is bound.
        return (applies == null) ? 0 : applies.size();
    }

    public void refresh(ArrayList<ApplyItem> itemList) {
        if(itemList == null)
            return;
        // The identity check matters: if itemList were the held list, clear would empty both
        // before addAll ran, and no rows would remain.
        if (itemList != applies) {
            // refresh changes the list object the caller gave the constructor, so that caller sees
            // the new contents too.
            applies.clear();
            applies.addAll(itemList);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        ApplyItem item = applies.get(position);
        String time = DateUtils.getHM(item.getRequestTimestamp());
        holder.timeView.setText(time);
        String date = DateUtils.getDay(item.getRequestTimestamp());
        holder.dateView.setText(date);
        // Only these three exact status values get a label. Any other value, including null, sets
        // empty text so that a recycled row does not keep the previous row's label.
        if("applying".equals(item.getStatus())){
                holder.statusView.setText(String.format(StringUtils2.getStrByResId(StringIds.apply_status_x), StringUtils2.getStrByResId(StringIds.applying)));
        }else if("passed".equals(item.getStatus())){
            holder.statusView.setText(String.format(StringUtils2.getStrByResId(StringIds.apply_status_x), StringUtils2.getStrByResId(StringIds.assed)));
        }else if("rejected".equals(item.getStatus())){
            holder.statusView.setText(String.format(StringUtils2.getStrByResId(StringIds.apply_status_x), StringUtils2.getStrByResId(StringIds.ejected)));
        }else{
            holder.statusView.setText("");
        }

        // Both lines fill a format template with item values. The suggest text appears under the
        // failure_reason_x template on every row, whatever the status.
        holder.applicantView.setText(String.format(StringUtils2.getStrByResId(StringIds.applicant_x), item.getName()));
        holder.reasonView.setText(String.format(StringUtils2.getStrByResId(StringIds.failure_reason_x), item.getSuggest()));
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView, which attaches the view itself.
        View view = inflater.inflate(LayoutRes2.apply_info_item, parent,false);
        return new ApplyViewHolder(view);
    }

    public static class ApplyViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView dateView;
        TextView statusView;
        TextView applicantView;
        TextView reasonView;
        View itemView;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            timeView = (TextView) itemView.findViewById(ViewIds.tv_time);
            dateView = (TextView) itemView.findViewById(ViewIds.tv_date);
            statusView = (TextView) itemView.findViewById(ViewIds.tv_status);
            applicantView = (TextView) itemView.findViewById(ViewIds.tv_applicant);
            reasonView = (TextView) itemView.findViewById(ViewIds.tv_des);

        }
    }
}
