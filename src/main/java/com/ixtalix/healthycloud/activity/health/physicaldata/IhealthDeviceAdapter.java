/*
 * Adapts a list of device records into rows that show a type icon, the type name and the last six
 * characters of the MAC. Rows are inflated once and then recycled: a holder stored in the view's
 * tag lets later binds skip the findViewById lookups. Each bind reads the record at its position
 * straight from the list.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;

import java.util.List;

public class IhealthDeviceAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself is kept, so changes to it show up once the adapter is told the data
	 * changed.
	 */
	private List<IhealthDeviceStruct> list;

	public IhealthDeviceAdapter(Context context,
			List<IhealthDeviceStruct> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids do not stay with a record when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_ihealth_dialog,
					null);
			viewholder = new ViewHolder();
			viewholder.typeImg = (ImageView) convertView
					.findViewById(R.id.type_img);
			viewholder.typeName = (TextView) convertView
					.findViewById(R.id.type_name);
			viewholder.typeMac = (TextView) convertView
					.findViewById(R.id.type_mac);
			// Storing the holder in the tag is what lets the else branch below get back the child
			// views of a recycled row.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Each type sets its own icon, so a recycled row never shows another type's.
		if (("BP3L").equals(list.get(position).type)) {
			viewholder.typeImg
					.setImageResource(R.drawable.device_guide_v_bp3l_press);
		} else if (("BP5").equals(list.get(position).type)) {
			viewholder.typeImg
					.setImageResource(R.drawable.device_guide_v_bp5_press);
		} else if (("BP7").equals(list.get(position).type)) {
			viewholder.typeImg
					.setImageResource(R.drawable.device_guide_v_bp7_press);
		} else if (("BG5").equals(list.get(position).type)) {
			viewholder.typeImg
					.setImageResource(R.drawable.device_guide_v_bg5_press);
		} else if (("HS4S").equals(list.get(position).type)) {
			viewholder.typeImg
					.setImageResource(R.drawable.device_guide_v_hs4s);
		}
		viewholder.typeName.setText(list.get(position).type);
		// mac must be non-null and at least six characters long, or substring throws; a MAC of
		// 001122AABBCC shows as AABBCC.
		String mac = list.get(position).mac;
		viewholder.typeMac.setText(mac.substring(mac.length() - 6,
				mac.length()));

		return convertView;
	}

	public static class ViewHolder {
		ImageView typeImg;
		TextView typeName;
		TextView typeMac;
	}

}
