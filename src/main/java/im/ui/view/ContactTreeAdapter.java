/*
 * Binds a mixed list of users, bots and groups to rows of one layout, and reuses each row's views
 * through an ItemHolder kept in the view's tag. Users and bots get a letter header whenever their
 * sort letter differs from the item before them. The position of each drawn header is recorded,
 * keyed by the lower-cased letter, in the map that getMap returns. Groups show an avatar, a nick
 * name and, when the app config allows, a member count. The listener passed to setItemClick is
 * attached to every row's root view, whose tag holds that row's item.
 */
package im.ui.view;

import ak.im.module.AKBot;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.List;

/**
 * 外部通讯录界面适配器
 */
public class ContactTreeAdapter extends BaseAdapter {
    private Context context;
    private List<?> items;
    private View.OnClickListener itemClickListener;
    private int selectedIndex=0;
    private HashMap<String, Integer> letterPositions=new HashMap<String, Integer>();
    /**
     * Keeps a reference to the given list, so later changes to it appear after the next
     * notifyDataSetChanged without a new adapter.
     */
    public ContactTreeAdapter(Context context, List<?> list){
        this.context=context;
        items=list;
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
     * The map fills in only as getView draws header rows, so it lacks any letter whose header row
     * has not been drawn yet.
     */
    public HashMap<String, Integer> getMap(){
        return letterPositions;
    }
    /**
     * Caches a row's child views so that findViewById runs only when a row is first inflated.
     */
    public static class ItemHolder{
        public TextView nameText;
        public ImageView avatarImage;
        public TextView countText;
        public ImageView iconImage;
        public TextView letterText;
        public View rootView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = items.get(position);
        ItemHolder holder=null;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.new_contact_fragment_item, null);
            holder.countText = (TextView) convertView.findViewById(ViewIds.size);
            holder.avatarImage = (ImageView) convertView.findViewById(ViewIds.head_img);
            holder.iconImage = (ImageView) convertView.findViewById(ViewIds.icon);
            holder.nameText=(TextView)convertView.findViewById(ViewIds.name);
            holder.letterText=(TextView)convertView.findViewById(ViewIds.catalog);
            holder.rootView=convertView.findViewById(ViewIds.root);
            convertView.setTag(holder);
        }else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The bound item is placed on the root view's tag, which lets the shared click listener
        // read which item the row shows.
        holder.rootView.setTag(object);
        User user = null;
        Group group=null;
        AKBot bot=null;
        if (object instanceof User) {
            user = (User) object;
        }else if(object instanceof AKBot){
            bot=(AKBot)object;
        }
        else {
            // Anything that is neither a User nor an AKBot is cast to Group, so the list may hold
            // only these three types.
            group = (Group) object;
        }
        boolean is=false;
        // A recycled row may still show a header, icon or count from its previous item, so all
        // three are hidden before binding.
        holder.letterText.setVisibility(View.GONE);
        holder.iconImage.setVisibility(View.GONE);
        holder.countText.setVisibility(View.GONE);
        if (user!=null) {
            holder.letterText.setText(user.getSortLetters());
            // The first row always opens a section. A later user row opens one only when its
            // letter differs from the previous item, which is read as a User. For example, letters
            // A, A, B give headers at positions 0 and 2.
            if (position==0){
                is = true;
            }else if(position>0){
                User preA = (User)items.get(position-1);
                if (!user.getSortLetters().equals(preA.getSortLetters())){
                    is=true;
                }
            }
            if (is)
                holder.letterText.setVisibility(View.VISIBLE);
            else holder.letterText.setVisibility(View.GONE);
            GlideImageManager.getInstance().displayUserAvatar(user, holder.avatarImage);
            String name = user.getDisplayNameWithoutOrgAndGroup();
            // Falls back to the plain name when no display name without organisation and group is
            // available.
            if (null == name) {
                name = user.getName();
            }
            holder.nameText.setText(name);
        }else if(bot!=null){
            holder.letterText.setText(bot.getSortLetters());
            if (position==0){
                is = true;
            }else if(position>0){
                // Uses the same header rule as users, with the previous item read as an AKBot.
                AKBot preA=(AKBot)items.get(position-1);
                if (!bot.getSortLetters().equals(preA.getSortLetters())){
                    is=true;
                }
            }
            if (is)
                holder.letterText.setVisibility(View.VISIBLE);
            else holder.letterText.setVisibility(View.GONE);
            // The fallback drawable depends on whether the bot is custom.
            GlideImageManager.getInstance().displayBot(bot.avatarKey, holder.avatarImage,
                    bot.isCustom ? DrawableRes2.ai_bot_head : DrawableRes2.ic_default_bot);
            holder.nameText.setText(bot.nick);
        }else {
            if (group!=null) {
                // The icon and the member count are both switched by the same config flag; the
                // count is the size of the group's member map.
                holder.iconImage.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
                holder.countText.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
                holder.countText.setText(String.valueOf(group.getMemberMap().size()));
                GlideImageManager.getInstance().displayGroupAvatar(group, holder.avatarImage);
                holder.nameText.setText(group.getNickName());
            }
        }
        // Only header rows are recorded; in the A, A, B example the map ends up holding "a" to 0
        // and "b" to 2.
        if (is){
            letterPositions.put(holder.letterText.getText().toString().toLowerCase(), position);
        }

        holder.rootView.setOnClickListener(itemClickListener);
        return convertView;
    }

    public void setItemClick(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
