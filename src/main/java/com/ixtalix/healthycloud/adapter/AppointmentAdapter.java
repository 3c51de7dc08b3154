/*
 * Lists a hospital's check-up packages. Each row shows the package id, sex, address id, name and
 * the male and female prices. getItemId returns the package id instead of the position, so click
 * listeners receive the package id.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MAppointment;

import java.util.List;

/**
 * 医院的体检套餐列表
 */
public class AppointmentAdapter extends BaseAdapter {
	private final Context context;
	private final List<MAppointment> list;

	public AppointmentAdapter(Context context, List<MAppointment> list) {
		this.context = context;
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
		// The package at position 0 with id 17 gives 17.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_appointment, parent, false);
		}
		MAppointment a = list.get(position);
		((TextView) view.findViewById(R.id.item_id)).setText(String.valueOf(a.id));
		((TextView) view.findViewById(R.id.item_type)).setText(String.valueOf(a.sex));
		((TextView) view.findViewById(R.id.item_addrId)).setText(a.addrId);
		((TextView) view.findViewById(R.id.item_name)).setText(a.name);
		((TextView) view.findViewById(R.id.item_price)).setText(
				"男 ￥" + a.priceForMale + "    女 ￥" + a.priceForFemale);
		return view;
	}
}
