package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MDepartment;

import java.util.List;

/**
 * 首页推荐科室:科室名,隐藏的科室 id
 */
public class RecommendDepartAdapter extends BaseAdapter {
	private final List<Object> list;

	public RecommendDepartAdapter(List<Object> list) {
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
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_depart, parent, false);
		}
		MDepartment dept = (MDepartment) list.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(dept.deptName);
		((TextView) view.findViewById(R.id.tv_id)).setText(String.valueOf(dept.deptId));
		return view;
	}
}
