/*
 * Binds users into address-book rows showing nickname, department, gender icon and avatar, and in
 * selection mode a check icon that marks each user as unselectable, selected or unselected.
 * getView reuses rows through an AddressBookHolder tag and writes its working row, holder and user
 * into instance fields, so those fields only describe the row built by the latest call. The mode
 * field picks the row style: 7 turns on selection mode, and any other value (3 by default) shows
 * the grouped nickname with no check icon. setMode affects only rows bound after it is called.
 */
package im.ui.view;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;
import java.util.Set;

public class AddressBookAdapter extends BaseAdapter {
    private List<User> users;
    /**
     * The hash of this string is the key of the keyed tag that carries each row's user, so readers
     * must use the same hashCode to fetch it.
     */
    public static String VIEW_TAG_KEY = "view_tag_key";
    private LayoutInflater inflater;
    private Context context;
    private Set<String> selectedNames;//已经选过的人
    /**
     * 7 means selection mode; every other value, including the default 3, means plain listing.
     */
    private int mode = 3;
    /**
     * Shared scratch state overwritten on each getView call, not per-row state.
     */
    View itemView = null;
    AddressBookHolder holder = null;
    public AddressBookAdapter(Context context, List<User> users, Set<String> selectedNames) {
        super();
        this.users = users;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectedNames = selectedNames;
    }

    @Override
    public User getItem(int position) {
        // users must be non-null and position below its size.
        return users.get(position);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AddressBookHolder {
        ImageView avatarImg, genderImg, selectImg;
        TextView nicknameTxt, remarkTxt, akeyIdTxt,dutyDepartTxt;
        View remarkLayout, akeyIdLayout;
    }

    //是否不可以选择
    private boolean isUserDisabled(User user) {
        // The signed-in account is checked first, so it stays unselectable even when selectedNames
        // is null; otherwise a user is disabled exactly when their name is in selectedNames.
        if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {//当前用户，不可选
            return true;
        } else if (selectedNames == null) {
            return false;
        } else {
            return selectedNames.contains(user.getName());
        }
    }

    /**
     * Overwritten per bind, so after getView returns it holds the user of the most recently bound
     * row.
     */
    private User currentUser;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentUser = getItem(position);
        // On reuse the holder comes from the plain tag; the keyed user tag set below does not
        // replace it.
        if (convertView == null) {
            itemView = inflater.inflate(LayoutRes2.address_book_item, null);
            holder = new AddressBookHolder();
            holder.nicknameTxt = (TextView) itemView.findViewById(ViewIds.address_book_nickname_txt);
            holder.akeyIdTxt = (TextView) itemView.findViewById(ViewIds.address_book_akeyid_txt);
            holder.akeyIdLayout = itemView.findViewById(ViewIds.address_book_akeyid_layout);
            holder.remarkTxt = (TextView) itemView.findViewById(ViewIds.address_book_remark_txt);
            holder.dutyDepartTxt = (TextView)itemView.findViewById(ViewIds.tv_2);
            holder.remarkLayout = itemView.findViewById(ViewIds.address_book_remark_layout);
            holder.avatarImg = (ImageView) itemView.findViewById(ViewIds.address_book_avatar);
            holder.genderImg = (ImageView) itemView.findViewById(ViewIds.address_book_gender);
            holder.selectImg = (ImageView) itemView.findViewById(ViewIds.address_is_select_view);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (AddressBookHolder) itemView.getTag();
        }
        holder.nicknameTxt.setTag(currentUser);
        String remark = currentUser.getRemark();//备注
        // Both layouts are hidden on every bind, so a recycled row never keeps showing a previous
        // user's values.
        holder.akeyIdLayout.setVisibility(View.GONE);
        holder.remarkLayout.setVisibility(View.GONE);
        String duty = currentUser.getDutyDepart();
        // A null or empty department hides its line; otherwise the view is made visible again,
        // since a recycled row may have hidden it.
        if(TextUtils.isEmpty(duty)){
            holder.dutyDepartTxt.setVisibility(View.GONE);
        }else{
            holder.dutyDepartTxt.setVisibility(View.VISIBLE);
            holder.dutyDepartTxt.setText(duty);
        }

        String userGender = currentUser.getGender();
        // Matching is exact and case-sensitive; any other gender value, null included, hides the
        // icon.
        if ("Female".equals(userGender)) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(DrawableRes2.sex_woman_icon);
        } else if ("Male".equals(userGender)) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(DrawableRes2.sex_man_icon);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }

        // Disabled wins over selected: the signed-in user stays forbidden even if UserManager
        // lists them as selected. The string tags let click handlers read the shown state from the
        // image.
        if (7 == mode) {//如果是选择用户模式
            holder.selectImg.setVisibility(View.VISIBLE);//显示勾选框
            if (isUserDisabled(currentUser)) {
                holder.selectImg.setImageResource(DrawableRes2.ic_user_forbidden);
                holder.selectImg.setTag("forbidden");
            } else if (UserManager.getInstance().isUserSelected(currentUser)) {//用户被选中了
                holder.selectImg.setTag("ic_user_selected");
                holder.selectImg.setImageResource(DrawableRes2.ic_user_selected);//设置图片为选中的
            } else {
                holder.selectImg.setTag("ic_user_unselect");
                holder.selectImg.setImageResource(DrawableRes2.ic_user_unselect);//设置图片为未选中的
            }
            holder.nicknameTxt.setText(currentUser.getDisplayNickName());
        } else {//否则
            // Outside selection mode the grouped nickname is shown instead of the display
            // nickname.
            holder.nicknameTxt.setText(currentUser.getGroupAndNickName());
            holder.selectImg.setVisibility(View.GONE);//隐藏勾选框
        }

        // The plain tag already holds the holder, so the user goes under a separate keyed tag.
        itemView.setTag(VIEW_TAG_KEY.hashCode(), currentUser);
        GlideImageManager.getInstance().displayUserAvatar(currentUser, holder.avatarImg);
        return itemView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
