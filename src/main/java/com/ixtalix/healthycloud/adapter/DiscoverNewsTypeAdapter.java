package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MNewsType;

import java.util.List;

/**
 * 发现页资讯类型:类型名,隐藏的类型 id
 */
public class DiscoverNewsTypeAdapter extends BaseAdapter {
	private final List<Object> list;

	public DiscoverNewsTypeAdapter(List<Object> list) {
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
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_type, parent, false);
		}
		MNewsType type = (MNewsType) list.get(position);
		((TextView) view.findViewById(R.id.tv_id)).setText(type.id);
		((TextView) view.findViewById(R.id.tv_name)).setText(type.typeName);
		return view;
	}
}
