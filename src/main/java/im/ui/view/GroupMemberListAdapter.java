/*
 * Renders contacts or group members in one of two row styles, chosen by the low two bits of flags.
 * Mode 1 shows a name, an organisation remark, a role badge, a ban marker and optional read or
 * burn times. Mode 2 adds a selection icon whose state lives in UserManager's shared selected
 * list. Both modes decide section headers by comparing a row's position with the first position of
 * its section from getSectionCode and getPositionForSection, with optional separate owner and
 * manager sections. Each getView call overwrites the shared currentUser, currentGroupUser and
 * holder fields, so they describe only the row bound last.
 */
package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.user.DisplayNameHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 好友列表界面适配器
 */
public class GroupMemberListAdapter extends BaseAdapter {
    private List<Object> items;
    private final View.OnLongClickListener longClickListener;
    private LayoutInflater inflater;
    /**
     * Bit layout read by getView: 0x03 picks the display mode, 0x100 asks for read times, 0x200
     * asks for burn times and 0x400 asks for names with organisation only.
     */
    private int flags;
    private User currentUser;
    private GroupUser currentGroupUser;
    private View.OnClickListener itemClickListener = null;
    /**
     * Timestamps keyed by the string getView passes, which is the user's name. While this stays
     * null because initTimeMap was never called, no times are shown.
     */
    private HashMap<String, Long> timeMap;
    private boolean splitOwnerAndManager = false;
    private boolean needShowOnlyRead = false;
    /**
     * currentView, like holder, is an instance field reused by every mode 1 getView call rather
     * than a local.
     */
    View currentView = null;
    /**
     * 禁入，禁言用户列表
     */
    private List<String> excludedNames;
    ContactViewHolder holder = null;
    private View.OnLongClickListener memberLongClickListener;
    private boolean broadCast = false;
    /**
     * Passed to the display-name helper when naming group members in mode 1.
     */
    private Group group;

    public GroupMemberListAdapter(Context context, List<Object> contacts,
                               int flags, View.OnLongClickListener l, List<String> excludedNames, Group group) {
        items = contacts;
        longClickListener = l;
        inflater = LayoutInflater.from(context);
        this.flags = flags;
        this.excludedNames = excludedNames;
        this.group = group;
    }

    /**
     * Masks off all but the low two bits, so the result is 0 to 3, and only 1 and 2 produce rows.
     */
    private int getDisplayMode() {
        return flags & 0x03;
    }


    public void initTimeMap(HashMap<String, Long> map) {
        timeMap = map;
    }


    /**
     * Returns null when no map was given or the key has no entry; getView then hides the remark.
     */
    private String formatSessionTime(Context context, String jid) {
        if (null == timeMap) {
            return null;
        }
        Long ll = timeMap.get(jid);
        if (null == ll) {
            return null;
        }

        long now = DateUtils.getRightTime();
        long timeBurn = ll.longValue();

        // Formatting both instants with one pattern and comparing the strings decides between the
        // today format and the earlier-day format.
        String burnTimeFormat = DateUtils.getFormatedTime(timeBurn, LocalizedStringUtil.getString(context, StringIds.sesstion_date_format_for_calc));
        String nowTimeFormat = DateUtils.getFormatedTime(now, LocalizedStringUtil.getString(context, StringIds.sesstion_date_format_for_calc));

        // in case that it is just 24 hour around a specific second
        // if they are in the same day, burntime should still be displayed in simple hh:mm
        if (burnTimeFormat.equals(nowTimeFormat)) {
            return DateUtils.getFormatedTime(ll, LocalizedStringUtil.getString(context, StringIds.read_burn_time_today_format));
        }

        return DateUtils.getFormatedTime(ll, LocalizedStringUtil.getString(context, StringIds.read_burn_time_last_day_format));
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a row to a section code: the character code of its first sort letter (for example "B"
     * gives 66). In split mode the group owner gets -2 and a manager gets -1, and any other item
     * type gets 27. The letter is not upper-cased here, but getPositionForSection upper-cases it,
     * so a header only matches when the stored sort letter already begins in upper case.
     */
    private int getSectionCode(int index) {
        Object object = items.get(index);
        if (object instanceof User) {
            User user = (User) object;
            return user.getSortLetters().charAt(0);
        } else if (object instanceof GroupUser) {
            if (splitOwnerAndManager) {
                GroupUser groupUser = (GroupUser) object;
                if ("group_owner".equals(groupUser.getGroupRole())) {
                    return -2;
                } else if ("group_manager".equals(groupUser.getGroupRole())) {
                    return -1;
                } else {
                    return groupUser.getSortLetters().charAt(0);
                }
            } else {
                return ((GroupUser) object).getSortLetters().charAt(0);
            }
        }
        return 27;
    }

    /**
     * Scans from the first item on every call and returns the index of the first row whose
     * upper-cased first sort letter equals section, or -1 when none does. Rows with no sort letter
     * count as '#'. In split mode, owner and manager rows are skipped, so a manager whose letter
     * is B cannot claim the B header. Example: sort letters A, B, B with section 66 return 1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortLetter = null;
            Object object = items.get(i);
            if (object instanceof User) {
                User user = (User) object;
                sortLetter = user.getSortLetters();
            } else if (object instanceof GroupUser) {
                GroupUser groupUser = (GroupUser) object;
                if (splitOwnerAndManager) {
                    if ("group_owner".equals(groupUser.getGroupRole()) || "group_manager".equals(groupUser.getGroupRole())) {
                        continue;
                    }
                    sortLetter = groupUser.getSortLetters();
                } else {
                    sortLetter = groupUser.getSortLetters();
                }
            }
            char firstChar;
            if (sortLetter != null)
                firstChar = sortLetter.toUpperCase().charAt(0);
            else {
                firstChar = '#';
            }
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object uiContent = getItem(position);
        // Mode 1 inflates the layout and looks up the views only for a new row; a recycled row
        // gets its holder back from its tag.
        if (getDisplayMode() == 1) {
            if (convertView == null) {
                currentView = inflater.inflate(LayoutRes2.contact_item, null);
                holder = new ContactViewHolder();
                holder.bannedImage = (ImageView) currentView.findViewById(ViewIds.img_chat_banned);
                holder.nameText = (TextView) currentView.findViewById(ViewIds.contact_name_txt);
                holder.letterText = (TextView) currentView.findViewById(ViewIds.alphabetic_txt);
                holder.letterLayout = (LinearLayout) currentView.findViewById(ViewIds.ll_alphabetic);
                holder.remarkText = (TextView) currentView.findViewById(ViewIds.contact_remark_txt);
                holder.headImage = (ImageView) currentView.findViewById(ViewIds.contact_head_img);
                holder.identificationText = (TextView) currentView.findViewById(ViewIds.identification_txt);
                holder.identificationIcon = (ImageView) currentView.findViewById(ViewIds.identification_icon);
                currentView.setTag(holder);

            } else {
                currentView = convertView;
                holder = (ContactViewHolder) convertView.getTag();
            }
            // The member listener is applied after the constructor's listener, so when both exist
            // the member listener is the one left on the row.
            if (longClickListener != null) {
                currentView.setOnLongClickListener(longClickListener);
            }

            if (memberLongClickListener != null) {
                currentView.setOnLongClickListener(memberLongClickListener);
            }

            boolean fromContact = uiContent instanceof User;
            if (fromContact) {//如果是来自联系人列表
                currentUser = (User) uiContent;
                // The assistant account shows only its nick name and skips the organisation remark
                // and the ban marker.
                if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {
                    holder.nameText.setText(currentUser.getNickName());
                } else {
                    holder.nameText.setText(currentUser.getNickName());
                    holder.remarkText.setText(OrgDepartmentManger.getUserSimpleOrgName(currentUser));
                    holder.bannedImage.setVisibility(View.VISIBLE);
                }

                holder.nameText.setTag(currentUser);
            } else if (uiContent instanceof GroupUser) {
                currentGroupUser = (GroupUser) uiContent;
                currentUser = currentGroupUser.getUser();
                holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(currentGroupUser, group));
                holder.remarkText.setText(OrgDepartmentManger.getGroupUserSimpleOrgName(currentGroupUser));
                // 群成员的 tag key
                holder.nameText.setTag(-835572091, currentGroupUser);
                String name = currentGroupUser.getName();
                // Shows the ban marker when the member's name is listed in excludedNames.
                holder.bannedImage.setVisibility(excludedNames != null && excludedNames.contains(name) ? View.VISIBLE : View.GONE);
            }
            // A user whose role id names a role with identification turned on shows the role icon
            // and head-shot name. An empty role id, or a role with identification off, makes both
            // INVISIBLE, which keeps their space in the row.
            if(!TextUtils.isEmpty(currentUser.getUser_role_id())){
                Role role = RoleManager.getInstance().getRoleByIdFromDam(currentUser.getUser_role_id());
                if(null != role){//设置角色名称和标记
                    if(RoleManager.getInstance().isOpenIdentification(role)){
                        GlideImageManager.getInstance().displayUserIdentification(role,holder.identificationIcon);
                        holder.identificationText.setText(TextUtils.isEmpty(role.getHead_shot_name())?"":role.getHead_shot_name());
                        holder.identificationText.setVisibility(View.VISIBLE);
                        holder.identificationIcon.setVisibility(View.VISIBLE);
                    }else{
                        holder.identificationText.setVisibility(View.INVISIBLE);
                        holder.identificationIcon.setVisibility(View.INVISIBLE);
                    }
                }

            }else{
                holder.identificationText.setVisibility(View.INVISIBLE);
                holder.identificationIcon.setVisibility(View.INVISIBLE);
            }
            GlideImageManager.getInstance().displayUserAvatar(currentUser, holder.headImage);
            // Example: flags 0x201 select mode 1 with needShowBurnTime 0x200 and needShowReadTime
            // 0, so burn time is shown. Flags 0x401 skip times and show names with organisation
            // only.
            int timeFlag = flags & 0x300;
            int needShowReadTime = timeFlag & 0x100;
            int needShowBurnTime = timeFlag & 0x200;
            boolean org_group = (flags & 0x300) == 768;
            boolean display_org_only = (flags & 0x400) == 1024;
            if (needShowReadTime != 0 || needShowBurnTime != 0) {
                String lastTime = formatSessionTime(holder.remarkText.getContext(), currentUser.getName());
                int strId = 0;
                // Burn time takes precedence when both time bits are set.
                if (needShowBurnTime != 0) {
                    strId = StringIds.burn_time_x;
                } else
                    strId = StringIds.read_time_x;
                // The remark is hidden when no timestamp is recorded for this user.
                if (lastTime != null) {
                    holder.remarkText.setVisibility(View.VISIBLE);
                } else holder.remarkText.setVisibility(View.GONE);

                holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(currentUser));
                holder.remarkText.setText(LocalizedStringUtil.getString(holder.remarkText.getContext(),
                        strId,
                        lastTime));
            } else if (display_org_only || org_group) {
                holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(currentUser));
                holder.remarkText.setVisibility(View.GONE);
            } else {
                String orgName = OrgDepartmentManger.getUserSimpleOrgName(currentUser);
                if (TextUtils.isEmpty(orgName)) {
                    holder.remarkText.setVisibility(View.GONE);
                } else {
                    holder.remarkText.setVisibility(View.VISIBLE);
                    holder.remarkText.setText(orgName);

                }
            }

            // A name with text after a '#', such as "alice#srv1", which splits into two parts,
            // replaces whatever remark was set above with the server-qualified id. A name like
            // "alice#" splits into one part and is left alone.
            if (currentUser != null && currentUser.getName().contains("#") && currentUser.getName().split("#").length > 1) {
                holder.remarkText.setVisibility(View.VISIBLE);
                holder.remarkText.setText(UserManager.getInstance()
                        .getShowServerIdWithAkeyIdByUserName(currentUser));
            }
            // Without split sections, a row shows its letter header when it is the first row of
            // its section.
            if (!splitOwnerAndManager) {
                if (position == getPositionForSection(getSectionCode(position))) {
                    holder.letterLayout.setVisibility(View.VISIBLE);
                    if (fromContact) {
                        holder.letterText.setText(currentUser.getSortLetters());
                    } else if (uiContent instanceof GroupUser)
                        holder.letterText.setText(currentGroupUser.getSortLetters());
                } else {
                    holder.letterLayout.setVisibility(View.GONE);
                }
            } else {
                // In split mode the owner header is drawn only at position 0 and the manager
                // header only at position 1, so these headers appear only when the list starts
                // with the owner followed by the managers.
                int section = getSectionCode(position);
                if (section == -1) {
                    if (position == 1) {
                        holder.letterLayout.setVisibility(View.VISIBLE);
                        holder.letterText.setText(StringUtils2.getStrByResId(StringIds.group_manager));
                    } else {
                        holder.letterLayout.setVisibility(View.GONE);
                    }
                } else if (section == -2) {
                    if (position == 0) {
                        holder.letterLayout.setVisibility(View.VISIBLE);
                        holder.letterText.setText(StringUtils2.getStrByResId(StringIds.group_owner));
                    } else {
                        holder.letterLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Other members follow the letter rule, and getPositionForSection has already
                    // skipped the owner and manager rows.
                    if (position == getPositionForSection(section)) {
                        holder.letterLayout.setVisibility(View.VISIBLE);
                        if (fromContact) {
                            holder.letterText.setText(currentUser.getSortLetters());
                        } else if (uiContent instanceof GroupUser)
                            holder.letterText.setText(currentGroupUser.getSortLetters());
                    } else {
                        holder.letterLayout.setVisibility(View.GONE);
                    }
                }
            }
            if (itemClickListener != null) {
                currentView.setOnClickListener(itemClickListener);
            }
            return currentView;
        } else if (getDisplayMode() == 2) {
            // This local holder shadows the field, so mode 2 leaves the shared holder untouched.
            SelectViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes2.contact_item, null);
                holder = new GroupMemberListAdapter.SelectViewHolder();
                holder.nameText = (TextView) convertView.findViewById(ViewIds.contact_name_txt);
                holder.letterText = (TextView) convertView.findViewById(ViewIds.alphabetic_txt);

                holder.letterLayout = (LinearLayout) convertView.findViewById(ViewIds.ll_alphabetic);

                holder.remarkText = (TextView) convertView.findViewById(ViewIds.contact_remark_txt);
                holder.headImage = (ImageView) convertView.findViewById(ViewIds.contact_head_img);

                holder.selectImage = (ImageView) convertView.findViewById(ViewIds.is_select_img);
                holder.readStatusText = (TextView) convertView.findViewById(ViewIds.only_read_status);
                holder.serverHintText = (TextView) convertView.findViewById(ViewIds.other_server_hint);

                convertView.setTag(holder);
            } else {
                holder = (GroupMemberListAdapter.SelectViewHolder) convertView.getTag();
            }

            // Mode 2 attaches only the member long-click listener, not the constructor's listener.
            if (memberLongClickListener != null) {
                convertView.setOnLongClickListener(memberLongClickListener);
            }

            boolean infrContact = uiContent instanceof User;
            if (infrContact) {//如果是来自联系人列表
                currentUser = (User) uiContent;
                if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {
                    holder.nameText.setText(currentUser.getNickName());
                } else {
                    holder.nameText.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(currentUser));
                }
            } else if (uiContent instanceof GroupUser) {
                currentGroupUser = (GroupUser) uiContent;
                currentUser = currentGroupUser.getUser();
                holder.nameText.setText(DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(currentGroupUser));
            }
            holder.nameText.setTag(currentUser);
            GlideImageManager.getInstance().displayUserAvatar(currentUser, holder.headImage);
            String orgName = OrgDepartmentManger.getUserSimpleOrgName(currentUser);
            if (TextUtils.isEmpty(orgName)) {
                holder.remarkText.setVisibility(View.GONE);
            } else {
                holder.remarkText.setVisibility(View.VISIBLE);
                holder.remarkText.setText(orgName);
            }

            // A name with text after a '#' gets the server-qualified id and the hint view in place
            // of the selection icon, unless broadcast mode is on.
            if (currentUser != null && currentUser.getName().contains("#") && currentUser.getName().split("#").length > 1 && !broadCast) {
                holder.remarkText.setVisibility(View.VISIBLE);
                holder.remarkText.setText(UserManager.getInstance()
                        .getShowServerIdWithAkeyIdByUserName(currentUser));

                holder.serverHintText.setVisibility(View.VISIBLE);
                holder.selectImage.setVisibility(View.GONE);
            } else {
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.serverHintText.setVisibility(View.GONE);
            }

            // Forbidden takes precedence over selected, and the tag records which of the three
            // icons is drawn.
            if (isForbidden(currentUser)) {
                holder.selectImage.setImageResource(DrawableRes2.ic_user_forbidden);
                holder.selectImage.setTag("forbidden");
            } else if (isSelected(uiContent)) {
                holder.selectImage.setTag("ic_user_selected");
                holder.selectImage.setImageResource(DrawableRes2.ic_user_selected);
            } else {
                holder.selectImage.setTag("ic_user_unselect");
                holder.selectImage.setImageResource(DrawableRes2.ic_user_unselect);
            }
            if (position == this.getPositionForSection(getSectionCode(position))) {
                holder.letterLayout.setVisibility(View.VISIBLE);
                if (infrContact) {
                    holder.letterText.setText(currentUser.getSortLetters());
                } else if (uiContent instanceof GroupUser) {
                    holder.letterText.setText(currentGroupUser.getSortLetters());
                }
            } else {
                holder.letterLayout.setVisibility(View.GONE);
            }
            boolean canDisplayOnlyReadIcon = false;
            // The read-only badge needs needShowOnlyRead, and then either a config that forces
            // read-only for everyone or this user's session having its read status set. A missing
            // session or an empty JID leaves the badge hidden.
            if (needShowOnlyRead) {
                ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                if (readOnlyInfo != null && readOnlyInfo.isFunc_open() && readOnlyInfo.isForceUse()) {
                    //强制只读时，所有联系人都显示只读标识
                    canDisplayOnlyReadIcon = true;
                } else {
                    if (currentUser != null && !TextUtils.isEmpty(currentUser.getJID())) {
                        AKSessionBean akSessionBean = SessionManager.getInstance().getAKSession(currentUser.getJID());
                        if (akSessionBean != null) {
                            canDisplayOnlyReadIcon = akSessionBean.isReadStatus();
                        } else {
                            Log.i("ContactsAdapter", "akSession is null and jid is " + currentUser.getJID());
                            canDisplayOnlyReadIcon = false;
                        }
                    } else {
                        Log.i("ContactsAdapter", "mTempUser is null or jid is empty");
                        canDisplayOnlyReadIcon = false;
                    }
                }
            } else {
                Log.i("ContactsAdapter", "dont need to show onlyRead icon");
                canDisplayOnlyReadIcon = false;
            }
            holder.readStatusText.setVisibility(canDisplayOnlyReadIcon ? View.VISIBLE : View.GONE);

            return convertView;
        }
        // Display modes 0 and 3 produce no row view.
        return null;
    }

    public void setOnClickListener(final View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * Returns true when the user's name equals an entry of excludedNames; a null list or a null
     * user gives false.
     */
    private boolean isForbidden(User userName) {
        if (excludedNames == null || null == userName) {
            return false;
        }
        for (int i = 0; i < excludedNames.size(); i++) {
            if (userName.getName().equals(excludedNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method adds or removes this contact to our selected list for the list view.
     */
    public void updateSelection(int position, boolean addOrRemove) {
        updateSelection(getItem(position), addOrRemove);
    }

    /**
     * Adds contact to, or removes it from, UserManager's shared selection, then redraws so that
     * the icons follow the new state.
     */
    public void updateSelection(Object contact, boolean addOrRemove) {
        if (addOrRemove) {
            UserManager.getInstance().addSelectedUserIntoList(contact);
        } else {
            UserManager.getInstance().removeSelectedUser(contact);
        }
        this.notifyDataSetChanged();
    }

    private boolean isSelected(Object contact) {
        return UserManager.getInstance().isUserSelected(contact);
    }

    /**
     * Adds every item except User items whose names are in excludedNames; GroupUser items are not
     * checked against that list. Passing false lets a caller batch several changes and notify
     * once.
     */
    public void selectAll(boolean notify) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (excludedNames != null && !excludedNames.isEmpty()) {
                if (item instanceof User) {
                    User u = (User) item;
                    if (excludedNames.contains(u.getName())) {
                        continue;
                    }
                }
            }
            UserManager.getInstance().addSelectedUserIntoList(item);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every item from the shared selection without consulting excludedNames, so forbidden
     * entries are removed as well.
     */
    public void deselectAll(boolean notify) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            UserManager.getInstance().removeSelectedUser(item);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Updates the UI with a new set of contacts that this adapter can manage.
     */
    public void refreshList(List<Object> newContacts) {
        // Only the list reference is replaced; selections held in UserManager stay as they were.
        items = newContacts;
        notifyDataSetChanged();
    }

    /**
     * While set, mode 2 keeps the selection icon for names with a '#' part instead of showing the
     * hint.
     */
    public void setBroadCast(boolean flag) {
        this.broadCast = flag;
    }

    /**
     * Only mode 2 reads this flag, when deciding on the read-only badge.
     */
    public void setNeedShowOnlyRead(boolean needShowOnlyRead) {
        this.needShowOnlyRead = needShowOnlyRead;
    }

    /**
     * Row views used by mode 2.
     */
    class SelectViewHolder {
        TextView nameText;
        TextView letterText;
        LinearLayout letterLayout;
        TextView remarkText;
        ImageView headImage;
        ImageView selectImage;
        TextView readStatusText;
        TextView serverHintText;
    }

    /**
     * Row views used by mode 1.
     */
    class ContactViewHolder {
        TextView nameText;
        TextView letterText;
        LinearLayout letterLayout;
        TextView remarkText;
        ImageView headImage;
        ImageView bannedImage;  //封禁
        TextView identificationText;  //用户角色名称
        ImageView identificationIcon;  //用户角色标记
    }

    /**
     * Changes how getSectionCode and getPositionForSection treat owners and managers; rows already
     * drawn follow only after notifyDataSetChanged.
     */
    public void setSplitGroupOwnerAndManager(boolean split) {
        this.splitOwnerAndManager = split;
    }

    /**
     * Overrides the constructor's listener in mode 1 and is the only long-click listener used in
     * mode 2.
     */
    public void setGroupMemberLongClickListener(View.OnLongClickListener memberLongClickListener) {
        this.memberLongClickListener = memberLongClickListener;
    }
}
