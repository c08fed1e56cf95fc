/*
 * Shows usernames in a RecyclerView, each with a name, an org label, an avatar and a check image.
 * Selection is kept in a boolean array that runs parallel to the name list, index for index. Each
 * bound item view carries its position as its tag and uses the listener set by setClickListener.
 * handleItemClick flips one flag and redraws only that item, while getSelectedCount and
 * getSelectedNameList read the same array.
 */
package im.ui.view;

import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.user.DisplayNameHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择的用户列表，点击切换选中状态
 * 点击时使用notifyItemChanged(int position)局部刷新，而不是整体刷新
 */
public class SelectableUserAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> userNames;
    private View.OnClickListener clickListener;
    // 是否被选中的标记
    private boolean[] selectedFlags;

    public SelectableUserAdapter(Context context, ArrayList<String> userNames, boolean[] selectedFlags){
        this.context = context;
        this.userNames = userNames;
        this.selectedFlags = selectedFlags;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return userNames==null?0:userNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position inside the list gets type 1; onCreateViewHolder ignores the type.
        if(position<userNames.size())
            return 1;
        else
            return 2;
    }

    /**
     * 获取已经被选中的用户个数
     * @return 选中的用户个数
     */
    public int getSelectedCount(){
        int num=0;
        // Counts the true entries.
        for(boolean selected: selectedFlags){
            if(selected)
                num++;
        }
        return num;
    }
    /**
     * 获取被选中的人员名字列表
     * @return 选中的用户名列表
     */
    public ArrayList<String> getSelectedNameList(){
        ArrayList<String> res = new ArrayList<>();
        if(selectedFlags==null)
            return res;
        // Index i of the flags maps to userNames.get(i). For example, names [a, b, c] with flags
        // [true, false, true] give [a, c].
        for(int i=0;i<selectedFlags.length;i++){
            if(selectedFlags[i])
                res.add(userNames.get(i));
        }
        return res;
    }

    public void handleItemClick(int position){
        if(userNames != null&&userNames.size()>position){
            String clickName = userNames.get(position);
            // A click on the current user's own name is ignored completely: no toggle and no
            // redraw.
            if(clickName.equals(AppConfigManager.getInstance().getUsername()))
                return;
        }
        // A position beyond the flags array changes nothing, but the item is still redrawn.
        if(selectedFlags!=null&&selectedFlags.length>position)
            selectedFlags[position]=! selectedFlags[position];
        notifyItemChanged(position);
    }

    public boolean isSelected(int position){
        if(selectedFlags==null)
            return false;
        if(selectedFlags.length<=position)
            return false;
        return selectedFlags[position];
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableUserViewHolder userViewHolder = (SelectableUserViewHolder) holder;
        String username =userNames.get(position);
        // For a name with no known user the texts are blanked, but the avatar is still loaded by
        // the username.
        User user = UserManager.getInstance().getUserInfoByName(username);
        if(user!=null) {
            userViewHolder.nickTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
            userViewHolder.orgTxt.setText(OrgDepartmentManger.getUserSimpleOrgName(user));
        }
        else {
            userViewHolder.nickTxt.setText("");
            userViewHolder.orgTxt.setText("");
        }
        GlideImageManager.getInstance().displayUserAvatar(username,userViewHolder.avatarImg);
        if(isSelected(position))
            userViewHolder.selectImg.setImageResource(DrawableRes2.ic_user_selected);
        else
            userViewHolder.selectImg.setImageResource(DrawableRes2.ic_user_unselect);
        userViewHolder.selectImg.setVisibility(View.VISIBLE);
        // Set at every bind, so a recycled view always tags its current position for the click
        // listener.
        userViewHolder.itemView.setTag(position);
        userViewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectableUserViewHolder viewHolder;
        // Inflated without a parent.
        View view = inflater.inflate(LayoutRes2.simple_user_item,null);
        viewHolder = new SelectableUserViewHolder(view);
        return viewHolder;
    }

    public static class SelectableUserViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView  nickTxt,orgTxt;
        ImageView avatarImg,selectImg;
        public SelectableUserViewHolder(View itemView){
            super(itemView);
            nickTxt = (TextView) itemView.findViewById(ViewIds.tv_nick);
            orgTxt = (TextView) itemView.findViewById(ViewIds.tv_org);
            avatarImg = (ImageView) itemView.findViewById(ViewIds.iv_avatar);
            selectImg = (ImageView)itemView.findViewById(ViewIds.iv_select);
            this.itemView = itemView;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
