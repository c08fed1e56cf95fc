/*
 * Binds a list of AKey devices into list rows, giving each row an icon, a localized name, a name
 * color and a serial-number line chosen from the key's type string and working state. getView
 * inflates or reuses a row and caches its views in a KeyViewHolder tag. It then calls the private
 * helpers for icon, name, color and serial text on each bind. The key list is held by reference
 * and swapped wholesale through refreshList, which triggers a redraw. The type strings "akey.bt",
 * "akey.tf", "akey.sw" and "akey.usb" select the branches in the helpers.
 */
package im.ui.view;

import ak.im.module.AKey;
import ak.im.modules.akey.ASCKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class AKeyListAdapter extends BaseAdapter{

	/**
	 * May be null; getCount then reports 0, and getItem and getView index it directly, so they
	 * only work for positions below getCount.
	 */
	private List<AKey> keys;
	
	private Context context;
	
	private LayoutInflater inflater;

	public AKeyListAdapter(Context context, List<AKey> keys) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.keys = keys;
	}

	/**
	 * "akey.bt" and "akey.tf" keys switch between two drawables by isWorking and "akey.sw" has a
	 * single drawable; every other type, "akey.usb" included, gets the ukey drawable. getType()
	 * must be non-null because equals is called on it.
	 */
	private int getKeyIconRes(AKey key){
		if(key.getType().equals("akey.bt")){
			if(key.isWorking()) {
				return DrawableRes2.bkey_normal;
			}else {
				return DrawableRes2.bkey_normal1;
			}
		}else if(key.getType().equals("akey.tf")){
			if(key.isWorking()) {
				return DrawableRes2.tkey_normal;
			}else {
				return DrawableRes2.tkey_normal1;
			}
		}else if(key.getType().equals("akey.sw")){
			return DrawableRes2.skey_normal;
		}else {
			return DrawableRes2.ukey_normal;
		}
	}

	/**
	 * Same type dispatch as getKeyIconRes, but working state does not affect the label.
	 */
	private String getKeyName(AKey key){
		if(key.getType().equals("akey.bt")){
			return LocalizedStringUtil.getString(context, StringIds.abkey);
		}else if(key.getType().equals("akey.tf")){
			return LocalizedStringUtil.getString(context, StringIds.atkey);
		}else if(key.getType().equals("akey.sw")){
			return LocalizedStringUtil.getString(context, StringIds.askey);
		}else {
			return LocalizedStringUtil.getString(context,StringIds.aukey);
		}
	}

	/**
	 * Working keys draw their name in gray and all others in lightgray, so an idle key looks
	 * dimmed.
	 */
	private int getKeyNameColor(AKey key) {
		Resources resources = context.getResources();
		if (key.isWorking()) return resources.getColor(ColorRes2.gray);
		return resources.getColor(ColorRes2.lightgray);
	}
	/**
	 * 获取sn的文字
	 */
	private String getSerialText(AKey key){
		// Two early exits return the unbound label before the type is examined: when
		// ASCKey.Companion.isBindingASCKey() is true, or when the signed-in user's binding ID is
		// null or empty.
		Resources resources = context.getResources();
		String sn = key.getSerialNumber();
		if (ASCKey.Companion.isBindingASCKey())
			return LocalizedStringUtil.getString(context,StringIds.asck_unbind);
		if(TextUtils.isEmpty(UserManager.getInstance().getUserMe().getBindingID())) {
			return LocalizedStringUtil.getString(context,StringIds.asck_unbind);
		}
		// A null or empty serial is replaced by the unbound label, so a "akey.tf" key with serial
		// "" yields the akey_sn format filled with that label instead of a blank number.
		if(sn == null || sn.length()==0){
			sn = LocalizedStringUtil.getString(context,StringIds.asck_unbind);
		}
		if(key.getType().equals("akey.bt")){
			return String.format(LocalizedStringUtil.getString(resources,StringIds.akey_sn),key.getSerialNumber());
		}else if(key.getType().equals("akey.tf")){
			return String.format(LocalizedStringUtil.getString(resources,StringIds.akey_sn),sn);
		}else if(key.getType().equals("akey.sw")){
			if(sn!=null && !sn.trim().isEmpty()){
				return String.format(LocalizedStringUtil.getString(resources,StringIds.akey_sn),sn);
			}else{
				return LocalizedStringUtil.getString(resources,StringIds.asim_little_type_unknown);
			}
		}else if(key.getType().equals("akey.usb")){
			return String.format(LocalizedStringUtil.getString(resources,StringIds.akey_sn),sn);
		}else {
			// Any type outside the four known strings shows the unknown-type label.
			return LocalizedStringUtil.getString(resources,StringIds.asim_little_type_unknown);
		}
	}
	
	@Override
	public int getCount() {
		return keys == null?0:keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be below getCount; keys is read without a null check.
		AKey currentAKey = keys.get(position);
		KeyViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; storing the holder as the row's
		// tag spares findViewById calls on reuse.
		if(convertView == null){
			convertView = inflater.inflate(LayoutRes2.akey_device_item, null);
			viewHolder = new KeyViewHolder();
			viewHolder.avatarImg = (ImageView)convertView.findViewById(ViewIds.device_avatar_img);
			viewHolder.nameTxt = (TextView)convertView.findViewById(ViewIds.device_name_txt);
			viewHolder.serialTxt = (TextView)convertView.findViewById(ViewIds.device_sn_txt);
			viewHolder.bindingImg = (ImageView)convertView.findViewById(ViewIds.binding_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (KeyViewHolder)convertView.getTag();
		}
		viewHolder.avatarImg.setImageResource(getKeyIconRes(currentAKey));
		viewHolder.nameTxt.setText(getKeyName(currentAKey));
		viewHolder.nameTxt.setTextColor(getKeyNameColor(currentAKey));
		viewHolder.serialTxt.setText(getSerialText(currentAKey));
		// The selected state is what lets a TextView with marquee ellipsizing scroll, so long
		// serial texts can run across the row if the layout uses marquee.
		viewHolder.serialTxt.setSelected(true);
		// isSKEY is true for every non-"akey.sw" type, and for an "akey.sw" key only when it is
		// the very instance returned as the working key, since == compares references rather than
		// equality.
		boolean isSKEY;
		if("akey.sw".equals(currentAKey.getType())){
			if(currentAKey == AKeyManager.getInstance().getWorkingAKey()){
				isSKEY = true;
			}else {
				isSKEY = false;
			}
		}else {
			isSKEY = true;
		}
		// The binding icon is only prepared when isSKEY holds and judgeAKeyBinding returns 1; the
		// icon then follows isWorking.
		if(!isSKEY || AKeyManager.getInstance().judgeAKeyBinding(currentAKey)!= 1){
			viewHolder.bindingImg.setVisibility(View.GONE);
		}else{
			if(currentAKey.isWorking()){
				viewHolder.bindingImg.setImageResource(DrawableRes2.ic_user_selected);
			}else{
				viewHolder.bindingImg.setImageResource(DrawableRes2.ic_user_forbidden);
			}
			viewHolder.bindingImg.setVisibility(View.GONE);
		}
		// The key rides on the name view's tag so handlers can recover it from a tapped row.
		viewHolder.nameTxt.setTag(currentAKey);
		return convertView;
	}
	
	/**
	 * Keeps the given list by reference without copying and asks the attached list to redraw.
	 */
	public void refreshList(List<AKey> currentKeys){
		keys = currentKeys;
		notifyDataSetChanged();
	}
	
	private class KeyViewHolder{
		public ImageView avatarImg;

		public ImageView bindingImg;
		
		public TextView nameTxt;
		
		public TextView serialTxt;
		
	}
	
}
