/*
 * Lists items with their name and a price after the yuan sign. The class is generic, but getView
 * casts every element to MAppointentDetailItem, so the list must hold only that type.
 */
package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;

import java.util.List;

/**
 * 不能检查(将被扣除)的项目列表:名称和价格
 */
public class AppointItemAdapter<T> extends BaseAdapter {
	private final List<T> list;

	public AppointItemAdapter(List<T> list) {
		// The caller's list is kept, not copied; changes the caller makes show after
		// notifyDataSetChanged.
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_appoint_item, parent, false);
		}
		// The cast fixes the element type; a price of 50 is shown as "￥50".
		MAppointentDetailItem item = (MAppointentDetailItem) list.get(position);
		((TextView) view.findViewById(R.id.item_name)).setText(item.itemName);
		((TextView) view.findViewById(R.id.item_price)).setText("￥" + item.price);
		return view;
	}
}
