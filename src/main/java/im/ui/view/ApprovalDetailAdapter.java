/*
 * Turns one approval's detail map into label and value rows for a RecyclerView. refreshData keeps
 * the map and calls buildItems. buildItems picks the detail entries that match the workflow's
 * non-user fields, in field order, and converts each raw value into display text by field type. It
 * fills the parallel lists titles and values. onCreateViewHolder and onBindViewHolder then show
 * row i as titles.get(i) and values.get(i).
 */
package im.ui.view;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.module.UserField;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ApprovalDetailAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * titles and values always grow and clear together, so one index addresses both; getItemCount
     * reads only titles.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private LinkedTreeMap details;
    private String workflowId;

    public ApprovalDetailAdapter(Context context, LinkedTreeMap details, String workflowId) {
        this.context = context;
        this.workflowId = workflowId;
        inflater = LayoutInflater.from(context);
        refreshData(details);
    }

    /**
     * An unknown user name gives an empty string, so the row still appears but with a blank value.
     */
    private String getUserNickName(String value) {
        User tmp = UserManager.getInstance().getUserInfoByName(value, false, false);
        if (tmp != null) {
            return tmp.getNickName();
        } else {
            return "";
        }
    }

    private void buildItems(LinkedTreeMap details) {
        BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(workflowId);
        LinkedTreeMap workflow = new LinkedTreeMap();
        // These early returns come before titles and values are cleared, so rows from an earlier
        // build stay on show.
        if (baseWorkflow == null) {
            return;
        }
        LinkedHashMap<String, BaseField> fieldLinkedHashMap = baseWorkflow.getFields();
        if (fieldLinkedHashMap == null) {
            return;
        }
        // Gson's LinkedTreeMap iterates in insertion order, so rows follow the workflow's field
        // order rather than the order of keys in details; UserField entries are dropped here.
        Iterator iterator = fieldLinkedHashMap.values().iterator();
        while (iterator.hasNext()) {
            BaseField tmp = (BaseField) iterator.next();
            if (tmp instanceof UserField) {
                continue;
            }
            if (details.containsKey(tmp.getId())) {
                workflow.put(tmp.getId(), details.get(tmp.getId()));
            }
        }
        titles.clear();
        values.clear();
        iterator = workflow.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            Object value = workflow.get(key);
            String curValue;
            // Gson parses JSON numbers in a LinkedTreeMap as Double. Here 3.0 becomes "3", and 2.7
            // stays "2.7".
            if (value instanceof Double) { //对于数字型,要转化为long型显示
                double number = (Double) value;
                if (number == Math.rint(number)) {
                    curValue = Long.toString(((Double) value).longValue());
                } else {
                    curValue = BigDecimal.valueOf(number).toPlainString();
                }
            } else {
                curValue = value.toString();
            }
            // When the field id is not found, name and type become empty, the switch changes
            // nothing, and the row title is just ": ".
            BaseField tmpField = WorkflowManager.Companion.getInstance().getBaseFieldByWorkflowIdAndFieldId(workflowId, (String) key);
            String name = tmpField != null ? tmpField.getName() : "";
            String type = tmpField != null ? tmpField.getType() : "";
            // cc entries and attachment fields get no row, even though their value was already
            // converted above.
            if (TextUtils.equals(key.toString(), "cc") || TextUtils.equals(type, "attachment")) {
                continue;
            }
            // Switching on a null String throws NullPointerException, so a null type is turned
            // into an empty string first.
            type = type != null ? type : "";
            switch (type) {
                case "user":
                    curValue = getUserNickName(curValue);
                    break;
                case "department":
                    // The value is a department id and is shown as that department's name, or as
                    // an empty string when the id is unknown.
                    OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(curValue);
                    if (organizationBean != null) {
                        curValue = organizationBean.mDepartment;
                    } else {
                        curValue = "";
                    }
                    break;
                case "datetime":
                    // The value must be whole-number text, or parseLong throws. Whole Double values
                    // already arrive here as integer text.
                    curValue = DateUtils.getDate(Long.parseLong(curValue), LocalizedStringUtil.getString(context, StringIds.yyyy_mm_dd_hh_mm));
                    break;
            }
            titles.add(name + ": ");
            values.add(curValue);
        }
    }


    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
        detailViewHolder.keyView.setText(titles.get(position));
        detailViewHolder.valueView.setText(values.get(position));
        // The tag holds the whole titles list, not only this row's title.
        detailViewHolder.itemView.setTag(titles);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailViewHolder(inflater.inflate(LayoutRes2.item_approval_in_details, parent, false));
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView keyView;
        TextView valueView;

        DetailViewHolder(View v) {
            super(v);
            itemView = v;
            keyView = (TextView) itemView.findViewById(ViewIds.tv_approval_key);
            valueView = (TextView) itemView.findViewById(ViewIds.tv_approval_value);
        }
    }

    public void refreshData(LinkedTreeMap newData) {
        if (newData == null) {
            Log.w("ApprovalListDetailsAdapter", "ApprovalDetails is null cancel update");
            return;
        }
        // When a different map arrives, the old one is cleared before it is replaced, which also
        // empties the object the earlier caller passed in. Passing the same map again skips the
        // clear and only rebuilds.
        if (details == null) {
            details = newData;
        } else if (details != newData) {
            details.clear();
            details = newData;
        }
        // No notify call is made here, so a caller refreshing a list already on screen must notify
        // the adapter itself.
        buildItems(newData);
    }
}
