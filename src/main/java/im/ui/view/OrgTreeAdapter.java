/*
 * Renders an organisation tree in a ListView on top of TreeNodeAdapter, which provides the
 * BaseNode rows and the inflater used here. A node with an attached object is drawn as a user row
 * with name, id detail, avatar and duty. A node without one is drawn as a department row with a
 * child count and an optional icon. A recycled view is reused only when its tag holds the holder
 * type the node needs; otherwise a fresh row is inflated. Row width is pinned to the screen width
 * read once in the constructor.
 */
package im.ui.view;

import ak.im.module.BaseNode;
import ak.im.module.OrgDepBean;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class OrgTreeAdapter<T> extends TreeNodeAdapter<T> {

    private Context context8;
    private final int displayWidth;
    private View.OnLongClickListener longClickListener;
    private ListView listView;

    public OrgTreeAdapter(ListView tree, Context context, List<T> nodes, int defaultExpandLevel)
        throws IllegalArgumentException, IllegalAccessException
    {
        super(tree, context, nodes, defaultExpandLevel);
        this.context8 = context;
        listView = tree;
        // The screen width comes from the default display at construction time and is not read
        // again later.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕宽度
        displayWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Forwards the long-pressed row view to the stored listener and returns true, so the press is
     * consumed.
     */
    private boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        longClickListener.onLongClick(view);
        return true;
    }

    @Override
    public View getConvertView(BaseNode node, int position, View convertView, ViewGroup viewGroup) {
        Object tag = convertView != null? convertView.getTag():null;

        // A non-null mObj is cast to User, so every attached object must be a User.
        if (node.mObj != null) {
            User u = (User)node.mObj;
            OrgArchRootAdapter.ChildHolder child;
            // The tag's type, not just its presence, decides reuse, since a recycled view may
            // carry the department holder instead.
            if (tag instanceof OrgArchRootAdapter.ChildHolder) {
                child = (OrgArchRootAdapter.ChildHolder)convertView.getTag();
            } else {
                child = new OrgArchRootAdapter.ChildHolder();
                convertView = inflater.inflate(LayoutRes2.contact_expand_item, null);
                child.rowLayout = (LinearLayout)convertView.findViewById(ViewIds.root);
                ViewGroup.LayoutParams params = child.rowLayout.getLayoutParams();
                // Each row is forced to the full screen width captured in the constructor.
                params.width = displayWidth;
                child.rowLayout.setLayoutParams(params);
                child.titleText = (TextView)convertView.findViewById(ViewIds.contact_name_txt);
                child.avatarView = (ImageView)convertView.findViewById(ViewIds.alphabetic_divide_img);
                child.subtitleText = (TextView)convertView.findViewById(ViewIds.contact_remark_txt);
                child.arrowView = (ImageView)convertView.findViewById(ViewIds.contact_head_img);
                child.statusIcon = (ImageView)convertView.findViewById(ViewIds.security_img);
                child.badgeText = (TextView)convertView.findViewById(ViewIds.group_user_number);
                child.detailText = (TextView)convertView.findViewById(ViewIds.friend_serverId);
                convertView.setTag(child);
            }

            String nick = u.getDisplayNameWithoutOrgAndGroup();
            // Falls back to the account name when there is no display name.
            if (nick != null) {
                child.titleText.setText(nick);
            } else {
                child.titleText.setText(u.getName());
            }
            if (StringUtils2.isContainsSplicer(u.getName())){

                // The text between the first and second '#' is shown after the akeyId, e.g. a name
                // "u1#s2" gives "<akeyId>:s2". The limit of -1 keeps empty segments, so index 1
                // exists whenever the name contains a '#'.
                child.detailText.setText(u.getAkeyId() + ":" + u.getName().split("#", -1)[1]);
                child.detailText.setVisibility(View.VISIBLE);
            }
            else
                child.detailText.setVisibility(View.GONE);

            child.titleText.setTag(u);


            GlideImageManager.getInstance().displayUserAvatar(u, child.arrowView);
            if (u.getBindingID() != null) {
                u.getBindingID().length();
            }

            // The status icon is hidden on every user row but keeps its space, because INVISIBLE
            // is used rather than GONE.
            child.statusIcon.setVisibility(View.INVISIBLE);
            String new_duty = null;
            // Takes the duty of the group whose id matches the user's department. Comparing
            // through String.valueOf lets ids of different types match as text, and when several
            // groups match, the last one wins.
            if (u.getNewGroup().size() > 0) {
                for (OrgDepBean bean : u.getNewGroup()) {
                    if (String.valueOf(u.getmDepartment()).equals(String.valueOf(bean.getId()))) {
                        new_duty = bean.getDuty();
                    }
                }
            }
            // A missing or empty duty hides the subtitle entirely.
            if (TextUtils.isEmpty(new_duty)) {
                child.subtitleText.setVisibility(View.GONE);
            } else {
                child.subtitleText.setText(new_duty);
                child.subtitleText.setVisibility(View.VISIBLE);
            }
        } else {
            OrgTreeViewHolder holder;
            if (tag instanceof OrgTreeViewHolder) {
                holder = (OrgTreeViewHolder)convertView.getTag();
            } else {
                convertView = inflater.inflate(LayoutRes2.select_org_item, viewGroup, false);
                holder = new OrgTreeViewHolder();
                holder.nameText = (TextView)convertView.findViewById(ViewIds.name);
                holder.countText = (TextView)convertView.findViewById(ViewIds.count);
                holder.root = (RelativeLayout)convertView.findViewById(ViewIds.root);
                ViewGroup.LayoutParams params = holder.root.getLayoutParams();
                params.width = displayWidth;
                holder.root.setLayoutParams(params);
                convertView.setTag(holder);
            }

            // Departments known to UserManager show their name with the total child count through
            // a format string; other nodes show the bare name.
            if (UserManager.getInstance().getOrgNode(node.getId()) != null) {
                holder.nameText.setText(LocalizedStringUtil.getString(context8, StringIds.str_left_bracket_number_right_bracket, node.getName(), node.getAllChildCount()));
            } else {
                holder.nameText.setText(node.getName());
            }
            // An icon of -1 means none. setCompoundDrawables draws with the drawable's bounds, so
            // they are set to its minimum size first; the else branch clears any icon left over
            // from a recycled row.
            if (node.getIcon() != -1) {
                Drawable drawable = context8.getResources().getDrawable(node.getIcon(), null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.countText.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.countText.setCompoundDrawables(null, null, null, null);
            }
        }

        return convertView;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
        // Replaces any earlier long-click listener on the ListView; long presses reach
        // onItemLongClick only after this has been called.
        listView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(parent, view, position, id));
    }

    @Override
    public int getViewTypeCount() {
        // One type for user rows and one for department rows, matching the two holder classes.
        return 2;
    }

    public static class OrgTreeViewHolder {
        TextView nameText;
        TextView countText;
        RelativeLayout root;
    }


}
