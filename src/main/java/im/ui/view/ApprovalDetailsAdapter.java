/*
 * Turns one approval's field map, as parsed by Gson, into label and value rows for a nested
 * RecyclerView. refreshData swaps in a new map and calls buildDetails. buildDetails keeps only the
 * keys that the workflow definition lists as fields, in the definition's order, and renders each
 * value as display text. The labels and values lists are filled in step, so row i shows labels[i]
 * beside values[i], and getItemCount follows labels. Click and long-click listeners are stored and
 * attached to each row when it is bound.
 */
package im.ui.view;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ApprovalDetailsAdapter extends RecyclerView.Adapter {
    private LinkedTreeMap data;

    private String workflowId;

    private List<String> labels = new ArrayList<>();

    private List<String> values = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ApprovalDetailsAdapter(Context ctx, LinkedTreeMap linkedTreeMap, String workflowId) {
        context = ctx;
        this.workflowId = workflowId;
        inflater = LayoutInflater.from(ctx);
        refreshData(linkedTreeMap);
    }

    /**
     * A null map is logged and ignored, which leaves the current rows in place; otherwise the map
     * becomes data and the rows are rebuilt from it.
     */
    public void refreshData(LinkedTreeMap linkedTreeMap) {
        if (linkedTreeMap == null) {
            Log.w("ApprovalListDetailsAdapter", "ApprovalDetails is null cancel update");
            return;
        } else if (data == null) {
            data = linkedTreeMap;
        } else {
            // The old map is replaced, not cleared; it is the map the caller passed earlier.
            data = linkedTreeMap;
        }
        buildDetails(linkedTreeMap);
    }

    /**
     * 通过用户名查找用户的昵称 若没有找到用户则返回空字符串
     */
    private String getNickNameByUsername(String userName) {
        User user = UserManager.getInstance().getUserInfoByName(userName, false, false);
        return user != null ? user.getNickName() : "";
    }

    private void buildDetails(LinkedTreeMap linkedTreeMap) {
        BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(workflowId);//获取基本的工作流信息
        LinkedTreeMap details = new LinkedTreeMap();
        // With no workflow definition, or one with no fields, this returns before labels and
        // values are cleared, so the rows built earlier stay.
        if (baseWorkflow == null) return;
        LinkedHashMap<String, BaseField> map = baseWorkflow.getFields();//获取工作流里面的详细字段信息
        if (map == null) return;
        // Looping over the definition's fields rather than the data map puts the rows in field
        // order and drops data keys that have no matching field; for example, fields [a, b, c]
        // with data {c, a, x} give rows a then c.
        for (BaseField baseField : map.values()) {
            if (linkedTreeMap.containsKey(baseField.getId())) {
                details.put(baseField.getId(), linkedTreeMap.get(baseField.getId()));
            }
        }
        labels.clear();
        values.clear();
        for (Object key : details.keySet()) {
            Object value = details.get(key);
            // Gson reads JSON numbers into Object as Double. Whole values are written as a long to
            // drop the ".0": 3.0 gives "3", 1.6E12 gives "1600000000000"; 2.7 stays "2.7". Values
            // must be non-null.
            String strVal = !(value instanceof Double) ? value.toString()
                    : ((Double) value) == Math.floor((Double) value) ? Long.toString(((Double) value).longValue())
                    : BigDecimal.valueOf((Double) value).toPlainString();
            // Each field is looked up again by id; a missing field gives an empty label and type,
            // which falls through to the default case.
            BaseField baseField = WorkflowManager.Companion.getInstance().getBaseFieldByWorkflowIdAndFieldId(workflowId, (String) key);
            String label = baseField != null ? baseField.getName() : "";
            String detailType = baseField != null ? baseField.getType() : "";
            // Rows for the key cc or for any attachment-type field are skipped before anything is
            // added, so labels and values keep the same length.
            if (TextUtils.equals(key.toString(), "cc") || TextUtils.equals(detailType, "attachment")) {//过滤抄送和附件部分
                continue;
            }
            // getType can yield null, and a switch on a null String throws NullPointerException,
            // so null is mapped to an empty string first.
            if (detailType == null) {
                detailType = "";
            }
            switch (detailType) {
                case "user":
                    //如果是人员需要将人员的id转换为昵称
                    strVal = getNickNameByUsername(strVal);
                    break;
                case "department":
                    //如果是部门需要将id转换为名字
                    OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(strVal);
                    strVal = organizationBean != null ? organizationBean.mDepartment : "";
                    break;
                // strVal must be an integer string here. A whole Double value was already written
                // as one above; any other text makes parseLong throw.
                case "datetime":
                    //将时间转换为易读的格式
                    strVal = DateUtils.getDate(Long.parseLong(strVal),
                            LocalizedStringUtil.getString(context, StringIds.yyyy_mm_dd_hh_mm));
                    break;
                default:
                    break;
            }
            // Every label gets a trailing colon and space, so a field named Reason shows as
            // "Reason: ".
            labels.add(label + ": ");
            values.add(strVal);
        }
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView keyText;
        TextView valueText;
        View rootView;

        DetailViewHolder(View convertView) {
            super(convertView);
            this.rootView = convertView;
            keyText = (TextView) convertView.findViewById(ViewIds.tv_approval_key);
            valueText = (TextView) convertView.findViewById(ViewIds.tv_approval_value);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder d = (DetailViewHolder) holder;
        d.keyText.setText(labels.get(position));
        d.valueText.setText(values.get(position));
        // The tag is the whole labels list rather than this row's label, so a listener that reads
        // the tag gets every label of the card.
        d.rootView.setTag(labels);
        // The listeners are read at bind time, so setClickListener and
        // setContentOnLongClickListener only reach rows bound after the call; a null listener
        // clears the handler.
        d.rootView.setOnClickListener(clickListener);
        d.rootView.setOnLongClickListener(longClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(LayoutRes2.item_approval_detail, parent, false);
        return new DetailViewHolder(root);
    }

    /**
     * 设置详情条目的点击事件
     */
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setContentOnLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
    }
}
