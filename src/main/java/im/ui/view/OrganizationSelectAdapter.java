/*
 * Shows departments in a RecyclerView in one of two modes: mode 0 shows a checkbox image on each
 * row for single selection, and any other mode shows a member count instead. A boolean array
 * parallel to the list tracks the checked row. setSelected keeps at most one entry true and
 * records its index, which getSelectedOrg reads back. setData rebuilds the array at the new size
 * but does not notify, so callers must request a redraw. Row taps and checkbox taps go to
 * separately set listeners, which find the department through the view's tag.
 */
package im.ui.view;

import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class OrganizationSelectAdapter extends RecyclerView.Adapter<OrganizationSelectAdapter.OrganizationViewHolder>{
	/**
	 * Holds a copy of the caller's list, so later changes to that list are not seen until setData
	 * is called.
	 */
	private ArrayList<OrganizationBean> orgList = new ArrayList<>();
	private LayoutInflater inflater;
	private boolean []checked;
	private Context context;
	private String tag = "OrganizationSelectAdapter";
	private int mode;
	/**
	 * Defaults to 0, so before any selection getSelectedOrg returns the first department whenever
	 * the list is not empty.
	 */
	private int selectedPosition;
	private View.OnClickListener checkBoxListener;
	private View.OnClickListener  itemClickListener;
	public OrganizationSelectAdapter(ArrayList<OrganizationBean> data, Context context,int mode){
		orgList.addAll(data);
		 this.context = context;
		inflater = LayoutInflater.from(context);
		this.mode = mode;
		checked = new boolean[data.size()];
	}

	@Override
	public int getItemCount() {
		return (orgList == null) ? 0 : orgList.size();
	}
	public OrganizationBean getSelectedOrg(){
		if(selectedPosition != -1 && orgList != null && orgList.size() > selectedPosition){
			return orgList.get(selectedPosition);
		}else{
			Log.w(tag,"illegal p:"+selectedPosition);
			return null;
		}
	}
	public boolean isSelected(int p){
		if(checked == null){
			Log.w(tag,"ic_user_selected array is null");
			return false;
		}
		// An index out of range logs a warning and counts as unchecked instead of throwing.
		if(p < checked.length && p >= 0){
			return checked[p];
		}else{
			Log.w(tag,"out the length of ic_user_selected array:"+p);
			return false;
		}
	}
	public void setCheckBoxListener(View.OnClickListener cl){
		this.checkBoxListener = cl;
	}
	public void setData(ArrayList<OrganizationBean> data) {
		orgList.clear();
		checked = new boolean[data.size()];
		orgList.addAll(data);
	}

	public void setSelected(int p, boolean isSelected) {
		if(checked == null){
			Log.w(tag,"ic_user_selected array is null");
			return;
		}
		if(p < checked.length && p >= 0){
			// Clears every other entry so that only one row can be checked. For example, with 4
			// rows and p=2 set true, the array becomes [false, false, true, false] and
			// selectedPosition becomes 2. Passing false unchecks p but leaves selectedPosition
			// pointing at it.
			for (int i=0,length = checked.length;i<length;i++){
				if(i == p){
					checked[i] = isSelected;
					if(isSelected)
						selectedPosition = i;
				}else{
					checked[i] = false;
				}
			}
			notifyDataSetChanged();
		}else{
			Log.w(tag,"out the length of ic_user_selected array:"+p);
		}
	}
	public void setmItemClickListener(View.OnClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	@Override
	public void onBindViewHolder(OrganizationViewHolder holder, int position) {
		OrganizationBean item = orgList.get(position);
		holder.rootView.setOnClickListener(itemClickListener);
		holder.rootView.setTag(item);
		holder.nameView.setText(item.mDepartment);

		holder.checkBox.setTag(item);
		// Stores the row position under the checkbox id key, alongside the item tag, so the
		// checkbox listener can read both the department and its index.
		holder.checkBox.setTag(ViewIds.checkbox_img,position);

		if(mode == 0){
			holder.countView.setText("");
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setOnClickListener(checkBoxListener);
			if(checked[position]){
				holder.checkBox.setImageResource(DrawableRes2.content_checkbox_focused);
			}else{
				holder.checkBox.setImageResource(DrawableRes2.content_checkbox_default);
			}
				// Departments with no child departments hide the count view with INVISIBLE, which
				// keeps its space and leaves the rows aligned.
				if(OrganizationManager.getInstance().getChildOrgCount(item.getmId()) == 0){
					holder.countView.setVisibility(View.INVISIBLE);
				}else{
					holder.countView.setVisibility(View.VISIBLE);
				}

		}else{
			// Fills the x_member template with the department's member count.
			holder.countView.setText(String.format(LocalizedStringUtil.getString(context,StringIds.x_member), item.mCount));
			holder.checkBox.setVisibility(View.GONE);
		}
	}
	@Override
	public OrganizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(LayoutRes2.select_org_item,null);
		return new OrganizationViewHolder(view);
	}
	public static class OrganizationViewHolder extends RecyclerView.ViewHolder{
		TextView nameView;
		TextView countView;
		ImageView checkBox;
		View rootView;
		public OrganizationViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			nameView = (TextView) itemView.findViewById(ViewIds.name);
			countView = (TextView) itemView.findViewById(ViewIds.count);
			checkBox = (ImageView) itemView.findViewById(ViewIds.checkbox_img);
		}

	}
}
