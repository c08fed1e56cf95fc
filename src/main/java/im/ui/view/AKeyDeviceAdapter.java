/*
 * Backs a list view of ABKey devices, binding each row's signal-strength icon, formatted address
 * and binding icon. Rows reuse inflated views through a holder kept in each view's tag, so getView
 * inflates only when it is handed no recycled view. The adapter holds the caller's list itself.
 * refreshList swaps in a new list, sorts it and notifies a data change, while clear empties the
 * current list in place and invalidates only on request. Both mutators are synchronized on the
 * adapter; the read methods are not.
 */
package im.ui.view;

import ak.im.module.ABKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Collections;
import java.util.List;

public class AKeyDeviceAdapter extends BaseAdapter {
	
	/**
	 * Shared with the caller, not copied, so clear() also empties the list the caller passed in.
	 */
	private List<ABKey> keys;
	private LayoutInflater inflater;
	private Context context;

	
	public AKeyDeviceAdapter(Context context,List<ABKey> keys){
		super();
		this.context =context;
		inflater = LayoutInflater.from(context);
		this.keys=keys;
	}
	
	
	public synchronized void clear(boolean refresh){
		Log.i("AKeyDeviceAdapter", "refresh device list clear");
		// Empties the held list in place; with refresh false the view is not told, so a later
		// notify is needed before the list is drawn again.
		keys.clear();
		if(refresh)
			notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return keys == null?0:keys.size();
	}
	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}
	
	/**
	 * Maps the key's RSSI to one of four icons by thresholds checked from strongest down. For
	 * example -75 fails the -60 test and passes -90, giving abkey_rssi3; anything below -120 gets
	 * abkey_rssi1.
	 */
	private int rssiIconRes(ABKey se){
		int rssi = se.getRssi();
		if(rssi>=-60){
			return DrawableRes2.abkey_rssi4;
		}
		else if(rssi>=-90){
			return DrawableRes2.abkey_rssi3;
		}
		else if(rssi>=-120){
			return DrawableRes2.abkey_rssi2;
		}
		else {
			return DrawableRes2.abkey_rssi1;
		}
	}
	
	private String formatAddress(ABKey se){
		Resources res = context.getResources();
		String add = se.getPath();
		// A null or empty path yields an empty string rather than the formatted label, so the row
		// shows no address.
		if(add==null||add.length()==0)
			return "";
		return String.format(ResourceUtils.getString(res, StringIds.abkey_address),se.getPath());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ABKey se= keys.get(position);
		DeviceItemHolder holder = null;
		// Inflate and look up the child views only for a fresh row; a recycled row already carries
		// its holder in the tag set below.
		if(convertView == null){
			convertView = inflater.inflate(LayoutRes2.abkey_device_item, null);
			holder = new DeviceItemHolder();
			holder.rssiImage = (ImageView)convertView.findViewById(ViewIds.device_rssi_img);
			holder.nameText = (TextView)convertView.findViewById(ViewIds.device_name_txt);
			holder.addressText = (TextView)convertView.findViewById(ViewIds.abkey_device_address_tv);
			holder.bindingImage = (ImageView)convertView.findViewById(ViewIds.binding_img);
			convertView.setTag(holder);
		}else{
			holder = (DeviceItemHolder)convertView.getTag();
		}
		holder.rssiImage.setImageResource(rssiIconRes(se));
		holder.addressText.setText(formatAddress(se));

		// All three branches set the binding icon to GONE, so the two binding queries do not
		// change what the row shows.
		if(AKeyManager.getInstance().judgeAKeyBinding(se) == 1) {
			if(AKeyManager.getInstance().judgeABKeyBinding(se)) {
				holder.bindingImage.setVisibility(View.GONE);
			} else {
                holder.bindingImage.setVisibility(View.GONE);
			}
		} else {
			holder.bindingImage.setVisibility(View.GONE);
		}
		// Stores the key on the name view's tag so the bound ABKey can be read back from that
		// view.
		holder.nameText.setTag(se);

		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	public synchronized void refreshList(List<ABKey> keys){
		this.keys=keys;
		// Sorts the passed list in place, so the caller's list is reordered too; this relies on
		// ABKey's natural ordering.
		Collections.sort(this.keys);
		notifyDataSetChanged();
	}
	
	/**
	 * Caches one row's child views so rebinding skips findViewById.
	 */
	private class DeviceItemHolder{
		public ImageView rssiImage;
		public TextView nameText;
		public TextView addressText;
		public ImageView bindingImage;
	}
	
}
