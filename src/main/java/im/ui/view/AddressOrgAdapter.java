/*
 * Shows an organization tree as a flat RecyclerView list that mixes User, OrganizationBean and
 * AddressLoadStatus rows, with an expanded organization followed by the rows beneath it. Callers
 * expand a node by inserting rows with insertData or updateLoadStatus, and collapse it with
 * closeOrgNode. The count and position helpers find a node's block of descendants by comparing
 * parent ids and department ids as strings. getItemViewType maps each row to 0, 1 or 2,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder casts by that stored type
 * and indents each row by its level. Clicks go to the one listener set by setOnClickListener,
 * which finds the row's object through view tags.
 */
package im.ui.view;

import ak.im.module.AddressLoadStatus;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ValueConverter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import ak.im.doc.CommonStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddressOrgAdapter extends RecyclerView.Adapter<AddressOrgAdapter.ItemViewHolder> {
	private String tag = "AddressOrgAdapter";
	/**
	 * Indent step in pixels per tree level. Organization rows use level times this, while users
	 * and nested load-status rows use level plus one, so a user in a level-2 organization sits at
	 * 3 × 23dp = 69dp.
	 */
	public static final int indentWidth = ValueConverter.dip2px(23.0F);// 23dp;
	private Context context;
	/**
	 * Backing list handed in by the caller and not copied, so changes made here show up in the
	 * caller's list and must be followed by a notify call.
	 */
	List<Object> items;
	public static String viewTagKey="view_tag_key";
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	boolean showFullName = true;
	private User currentUser;
	/**
	 * Names of users who get the forbidden icon in select mode; may be null.
	 */
	private Set<String> selectedUsers;
	/**
	 * Bits can only be added, through setMode; nothing in this class clears them.
	 */
	int flags = 0;//bit 1: 不显示缩进偏移
	/**
	 * onBindViewHolder compares this with 7, which shows the selection icon on user rows; the
	 * default 3 hides it.
	 */
	private int showMode = 3;

	/**
	 * 构造函数
	 * @param context  上下文对象 UI
	 * @param objects  要通过adapter显示的对象
	 * @param showFullName 是否显示全名，包括组织，如果否，则不添加组织
	 * @param selectedUsers 被disable的用户列表,如果这个列表里的用户会出现在后面的列表里
	 */
	public AddressOrgAdapter(Context context, List<Object> objects, boolean showFullName, Set<String> selectedUsers) {
		super();
		this.items = objects;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.showFullName = showFullName;
		this.selectedUsers = selectedUsers;
	}

	/**
	 * True for the logged-in account, so it can never be picked, and for any name in
	 * selectedUsers.
	 */
	private boolean isForbiddenUser(User user)
	{
		if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {
			return true;
		}
		if (selectedUsers==null)
		{
			return  false;
		}
		return selectedUsers.contains(user.getName());

	}

	/**
	 * 使用该adapter的view在响应用户关闭组织节点动作的时候应该调用此函数
	 * 此函数将删除节点id为orgId的组织/部门的所有下级组织和人员
	 * @param orgId
	 */
	public void closeOrgNode(String orgId) {
		if((items==null)||(orgId==null))
			return;
		ArrayList<String> children = null;
		// One pass drops the direct children of orgId: sub-organizations whose parent id matches,
		// users whose department matches when turned into a string, and the node's own load-status
		// row. The removed sub-organization ids are kept for the recursive pass below.
		for(Iterator<Object> iterator = items.iterator(); iterator.hasNext();){
			Object o = iterator.next();
			if(o instanceof OrganizationBean){
				OrganizationBean nextBean = (OrganizationBean) o;
				if(nextBean.getmParentId().equals(orgId)){
					iterator.remove();
					if(children==null)
						children = new ArrayList<>();
					children.add(nextBean.getmId());
				}
			}else if(o instanceof User){
				User u = (User) o;
				if(new StringBuilder().append(u.getmDepartment()).append(CommonStrings.getEmptyString()).toString().equals(orgId))
					iterator.remove();
			}else if(o instanceof AddressLoadStatus){
				AddressLoadStatus loadStatus = (AddressLoadStatus) o;
				if(loadStatus.getId().equals(orgId))
					iterator.remove();
			}
		}

		// Recursing afterwards removes grandchildren and deeper rows. Each call, the nested ones
		// included, notifies a full data change.
		if(children!=null)
			for(String c : children)
				closeOrgNode(c);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// These type numbers must match onCreateViewHolder and onBindViewHolder, which casts rows
		// and holders by them. Any row that is neither a User nor an OrganizationBean is treated
		// as an AddressLoadStatus.
		Object o = items.get(position);
		if (o instanceof User)
			return 0;
		else if (o instanceof OrganizationBean)
			return 1;
		else
			return 2;
	}

	/**
	 * Returns null instead of throwing for an out-of-range position.
	 */
	public Object getObject(int position){
		if((position>=0) && (position<getItemCount()))
			return items.get(position);
		else
			return null;
	}

	/**
	 * 计算startPosition开始，parentOrg的下级节点的个数
	 * @param startPosition
	 * @param parentOrg
	 * @return
	 */
	public int getOrgNodeChildCount(int startPosition, OrganizationBean parentOrg){

		//如果parentOrg为null,说明是根视图，直接返回该视图下的元素个数
		if((startPosition == 0) && (parentOrg==null))
			return items.size();

		// The scan stops at the first row on the parent's own level (a user in parentOrg's parent,
		// or an organization sharing its parent) or at another node's load-status row. Rows that
		// match neither test are passed over uncounted. Example: for [A, U1 in A, B under A, U2 in
		// B, C beside A], starting at 1 with A, U1 counts 1, B counts 1 plus its descendant U2,
		// and C stops the scan, giving 3.
		int result = 0;
		boolean end = false;
		for(int p=startPosition; p<items.size(); p++){
			Object orgOrUser = items.get(p);
            if(orgOrUser instanceof User){
                User user = (User) orgOrUser;
                if((new StringBuilder().append(user.getmDepartment()).append(CommonStrings.getEmptyString()).toString()).equals(parentOrg.mId)){
                    result++;
                }else if((new StringBuilder().append(user.getmDepartment()).append(CommonStrings.getEmptyString()).toString()).equals(parentOrg.mParentId)){
                    end = true;
                }
            }else if(orgOrUser instanceof OrganizationBean){
                OrganizationBean org = (OrganizationBean) orgOrUser;
                if(org.getmParentId().equals(parentOrg.mId)){
                    result ++;
                    // This adds the sub-org's own descendants; the outer loop then skips over
                    // those rows.
                    int subCount = getOrgNodeChildCount(p+1, org);
                    result+=subCount;
                    p+=subCount;
                }else if(org.getmParentId().equals(parentOrg.getmParentId())){
                    end = true;
                }
            }else if(orgOrUser instanceof AddressLoadStatus){
                AddressLoadStatus loadStatus = (AddressLoadStatus) orgOrUser;
                if(loadStatus.getId().equals(parentOrg.getmId())){
                    result++;
                }else{
                    end=true;
                }
            }
			if(end)
				break;
		}

		return result;
	}

	/**
	 * 计算startPosition开始,parentOrg的下级节点的数量,不包括下级的下级
	 * @param startPosition
	 * @param parentOrg
	 * @return
	 */
	public int getOrgNodeDirectChildCount(int startPosition, OrganizationBean parentOrg){
		//如果parentOrg为null,说明是根视图，直接返回该视图下的元素个数
		if((startPosition == 0) && (parentOrg==null))
			return items.size();

		// Same stopping rules as getOrgNodeChildCount, except that a nested sub-organization
		// counts once without its own rows, and another node's load-status row does not stop the
		// scan.
		int result = 0;
		boolean end = false;
		for(int p=startPosition; p<items.size(); p++){
			Object orgOrUser = items.get(p);
			if(orgOrUser instanceof User){
				User user = (User) orgOrUser;
				if((new StringBuilder().append(user.getmDepartment()).append(CommonStrings.getEmptyString()).toString()).equals(parentOrg.mId)){
					result++;
				}else if((new StringBuilder().append(user.getmDepartment()).append(CommonStrings.getEmptyString()).toString()).equals(parentOrg.mParentId)){
					end = true;
				}
			}else if(orgOrUser instanceof OrganizationBean){
				OrganizationBean org = (OrganizationBean) orgOrUser;
				if(org.getmParentId().equals(parentOrg.mId)){
					result ++;
				}else if(org.getmParentId().equals(parentOrg.getmParentId())){
					end = true;
				}
			}else if(orgOrUser instanceof AddressLoadStatus){
				AddressLoadStatus loadStatus = (AddressLoadStatus) orgOrUser;
				if(loadStatus.getId().equals(parentOrg.getmId()))
					result++;
			}
			if(end)
				break;
		}
		return result;
	}

	/**
	 * 计算组织节点的position
	 * @param org
	 * @return 如果没找到，返回-1
	 */
	public int getOrgPosition(OrganizationBean org){
		// Looks up by equals first, then by id, so a bean instance other than the one in the list
		// is still found.
		int position = items.indexOf(org);
		if(position!=-1)
			return position;
		Object _tmpO;
		for(Iterator<Object> it = items.iterator(); it.hasNext();){
			_tmpO = it.next();
			if(_tmpO instanceof OrganizationBean)
				if(((OrganizationBean)_tmpO).getmId().equals(org.getmId())){
					return items.indexOf(_tmpO);
				}
		}
		return -1;
	}

	public int getShowMode() {
		return showMode;
	}

	/**
	 * 在指定位置插入数据
	 * @param datas  要插入的数据列表
	 * @param p   插入位置
	 */
	public void insertData(List<Object> datas, int p){
        if((datas==null) || (p<0))
        {
			Log.w(tag, "illegal p:" + p);
        	return;
		}

		if(items==null)
		{
			// The given list itself becomes the backing list.
			items = datas;
			notifyItemRangeInserted(p, datas.size());
			return;
		}
		// Inserting at p equal to size appends; a larger p is only logged and the data is dropped.
		if(items.size()>=p)
		{
            items.addAll(p, datas);
            notifyItemRangeInserted(p, datas.size());
            return;
        }
		Log.w(tag, "insert p is illegal:" + p + "," + items.size());
    }

	/**
	 * 移除索引位置为i的元素
	 * @param i
	 */
	public void remove(int i){
		if(i<0 || i>=getItemCount())
			return;
		items.remove(i);
		notifyItemRemoved(i);
	}

	public void setMode(int mode) {
		// ORs the bits in, so modes accumulate across calls.
		this.flags = this.flags | mode;
	}

	public void setOnClickListener(View.OnClickListener l){
		this.clickListener = l;
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	/**
	 * 更新组织/部门中成员加载和显示状态
	 * @param loadStatus 成员加载状态对象
	 * @param parentOrg 父组织/部门
	 */
	public void updateLoadStatus(AddressLoadStatus loadStatus, OrganizationBean parentOrg){
		if(loadStatus==null)
			return;
		String orgId = loadStatus.getId();
		// A load-status row already in the list only needs a redraw, since onBindViewHolder reads
		// its current status.
		int position = items.indexOf(loadStatus);
		if(position == -1){
			//没找到，要添加新的
			if("0".equals(orgId)){
				//添加到最后
				items.add(loadStatus);
				notifyItemInserted(items.size()-1);
			}else {
				//添加到组织的所有下级的后面
				int pos = getOrgPosition(parentOrg) + 1;
				// The new row goes after the parent organization's whole block of descendants,
				// counted from the row just below the organization. For example, an organization
				// at 4 with 3 descendant rows gets its status row at 8.
				int childrenCount = getOrgNodeChildCount(pos, parentOrg);
				items.add(pos+childrenCount, loadStatus);
				notifyItemInserted(pos+childrenCount);
			}
		}else{
			//更改状态
			notifyItemChanged(position);
		}
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		final Object display = items.get(position);
		if (holder.viewType == 0) {
			//处理人
			User user = (User) display;
			UserViewHolder uvHolder = (UserViewHolder) holder;
			// Same object as user, kept in a field for the selection and tag code below.
			currentUser = (User) getObject(position);

			// A friend flag text is appended to the name when the user is in the contact list.
			boolean isFriend = UserManager.getInstance().contactersContainsKey(user.getName());
			String suffix = CommonStrings.getEmptyString();
			if (isFriend)
				suffix = LocalizedStringUtil.getString(context, StringIds.friend_flag);
			if (this.showFullName)
				uvHolder.nameText.setText(user.getDisplayName() + suffix);
			else uvHolder.nameText.setText(user.getDisplayNameWithoutOrgAndGroup() + suffix);
			uvHolder.nameText.setTag(user);
			GlideImageManager.getInstance().displayUserAvatar(user, uvHolder.headImage);
			uvHolder.securityImage.setVisibility(View.GONE);
			//设置远程用户任职职务
			String duty = null;
			// The duty comes from the group entry whose id equals the user's department, compared
			// as strings. If several entries match, the last one wins; if none match, the remark
			// line is hidden.
			if (user.getNewGroup().size() > 0) {
				Iterator<OrgDepBean> iterable = user.getNewGroup().iterator();
				while (iterable.hasNext()) {
					OrgDepBean tmp = iterable.next();
					if (String.valueOf(user.getmDepartment()).equals(String.valueOf(tmp.getId()))) {
						duty = tmp.getDuty();
					}
				}
			}
			if (TextUtils.isEmpty(duty)) {
				uvHolder.remarkText.setVisibility(View.GONE);
			} else {
				uvHolder.remarkText.setText(duty);
				uvHolder.remarkText.setVisibility(View.VISIBLE);
			}
			OrganizationBean userOrg = OrganizationManager.getInstance().getOrganizationById(user.getmDepartment()+ CommonStrings.getEmptyString());
			//扩展开的用户的偏移量必须在其所在组织偏移量的基础上增加一个缩进量
			int indent=0;
			// Users without a known organization, or with flag bit 1 set, get no indentation.
			if((userOrg!=null) && ((flags&1)==0))
				indent = (userOrg.getLevel()+1) * indentWidth;
			uvHolder.rootView.setPadding(indent, 0, 0, 0);
			uvHolder.rootView.setOnClickListener(this.clickListener);
			uvHolder.numberText.setVisibility(View.GONE);
			if (7 == showMode) {
				uvHolder.selectImage.setVisibility(View.VISIBLE);
				// setClickable(false) must follow setOnClickListener, because setting a listener
				// makes the view clickable again. That same call also re-enables a recycled row on
				// its next bind.
				if(isForbiddenUser(currentUser))
				{
					uvHolder.selectImage.setImageResource(DrawableRes2.ic_user_forbidden);
					uvHolder.selectImage.setTag("forbidden");
					uvHolder.rootView.setClickable(false);
				}else{
					// The tag string mirrors the icon shown, so a click handler can read the
					// selection state from the view.
					if (UserManager.getInstance().isUserSelected(currentUser)) {
						uvHolder.selectImage.setTag("ic_user_selected");
						uvHolder.selectImage.setImageResource(DrawableRes2.ic_user_selected);
					} else {
						uvHolder.selectImage.setTag("ic_user_unselect");
						uvHolder.selectImage.setImageResource(DrawableRes2.ic_user_unselect);
					}
				}
			} else{
				uvHolder.selectImage.setVisibility(View.GONE);
			}
			// Stores the user under a key derived from AddressBookAdapter's key, so a click
			// listener on the row can recover the user.
			uvHolder.rootView.setTag(AddressBookAdapter.VIEW_TAG_KEY.hashCode(), currentUser);
		} else if(holder.viewType==1) {
			//组织
			OrganizationBean orgBean = (OrganizationBean) display;
			OrgViewHolder orgHolder = (OrgViewHolder) holder;
			if(!TextUtils.isEmpty(orgBean.mDepartment))
				orgHolder.titleText.setText(orgBean.mDepartment);
			else orgHolder.titleText.setText(LocalizedStringUtil.getString(context, StringIds.org_un_set));
			orgHolder.countText.setText(LocalizedStringUtil.getString(context,StringIds.number, orgBean.mCount));
			Drawable drawable;
			if (orgBean.isExpanded()) {
				drawable = context.getResources().getDrawable(DrawableRes2.arrow_down, null);
			} else {
				drawable = context.getResources().getDrawable(DrawableRes2.arrow_right, null);
			}
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its natural size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			orgHolder.countText.setCompoundDrawables(null, null, drawable, null);
			// Organization rows indent by level only, one step less than their member users.
			orgHolder.rootView.setPadding(orgBean.getLevel() * indentWidth, 0, 0, 0);
			//把组织信息放在titleTxt中，这样父布局点击事件触发时才能识别出来触发事件的是具体的哪一个组织/部门
			orgHolder.titleText.setTag(orgBean);
			orgHolder.rootView.setOnClickListener(this.clickListener);
		}else{
			AddressLoadStatus loadStatus = (AddressLoadStatus) display;
			LoadStatusViewHolder loadStatusViewHolder = (LoadStatusViewHolder) holder;
			int status = loadStatus.getStatus();
			// Status 0 asks for a click to load, 2 reports that loading finished, and any other
			// value shows loading.
			if(status == 0)
				loadStatusViewHolder.statusText.setText(LocalizedStringUtil.getString(context,StringIds.load_after_click) );
			else if(status == 2)
				loadStatusViewHolder.statusText.setText(LocalizedStringUtil.getString(context,StringIds.load_complete));
			else
				loadStatusViewHolder.statusText.setText(LocalizedStringUtil.getString(context,StringIds.loading));
			// Level-0 status rows, and any row when flag bit 1 is set, stay flush left; a level-1
			// row is indented two steps.
			if(((flags&1)==0) && (loadStatus.getLevel()>0)){
				loadStatusViewHolder.rootView.setPadding((loadStatus.getLevel()+1)*indentWidth,0,0,0);
			}else
				loadStatusViewHolder.rootView.setPadding(0,0,0,0);
			loadStatusViewHolder.rootView.setOnClickListener(this.clickListener);
			// The status object on statusText identifies the row to the shared click listener.
			loadStatusViewHolder.statusText.setTag(loadStatus);
		}
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder holder;
		if(viewType==1){
			View v = inflater.inflate(LayoutRes2.select_org_item, parent, false);
			holder = new OrgViewHolder(v, viewType);
		}else if(viewType==0){
			View convertView = inflater.inflate(LayoutRes2.contact_expand_item, parent, false);
			holder = new UserViewHolder(convertView, viewType);
		}else {
			View v = inflater.inflate(LayoutRes2.address_load_status, parent, false);
			holder = new LoadStatusViewHolder(v, viewType);
		}
		return holder;
	}

	/**
	 * 组织机构viewHolder
	 */
	public static class OrgViewHolder extends ItemViewHolder {
		TextView titleText;
		TextView countText;
		View rootView;
		public OrgViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			this.rootView = itemView;
			titleText = (TextView) itemView.findViewById(ViewIds.name);
			countText = (TextView) itemView.findViewById(ViewIds.count);
		}
	}

	/**
	 * 人员viewHolder
	 */
	public static class UserViewHolder extends ItemViewHolder {
		View rootView;
		TextView nameText;
		ImageView dividerImage;
		TextView remarkText;
		ImageView headImage;
		ImageView securityImage;
		TextView numberText;
		ImageView selectImage;


		public UserViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			this.rootView = itemView;
			this.nameText = (TextView) itemView.findViewById(ViewIds.contact_name_txt);
			this.dividerImage = (ImageView) itemView.findViewById(ViewIds.alphabetic_divide_img);
			this.remarkText = (TextView) itemView.findViewById(ViewIds.contact_remark_txt);
			this.headImage = (ImageView) itemView.findViewById(ViewIds.contact_head_img);
			this.securityImage = (ImageView) itemView.findViewById(ViewIds.security_img);
			this.numberText = (TextView) itemView.findViewById(ViewIds.group_user_number);
			this.selectImage = (ImageView) itemView.findViewById(ViewIds.address_is_select_view);
		}
	}

	/**
	 * 成员加载状态viewholder
	 */
	public static class LoadStatusViewHolder extends ItemViewHolder {

		View rootView;
		TextView statusText;

		public LoadStatusViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			this.rootView = itemView;
			this.statusText = (TextView) itemView.findViewById(ViewIds.tv_status);
		}
	}

	/**
	 * adapter对应的viewHolder的基类
	 */
	public abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Set at creation from the view type and read by onBindViewHolder to choose its casts.
		 */
		int viewType;

		public ItemViewHolder(View itemView, int viewType) {
			super(itemView);
			this.viewType = viewType;
		}
	}
}
