package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;
import com.ixtalix.healthycloud.model.MAppointmentDetail;

import java.util.List;

/**
 * 套餐明细:按科室分组的检查项目,带告知书的项目可点开告知书
 */
public class ExtAppointDetailAdapter extends BaseExpandableListAdapter {
	private final List<MAppointmentDetail> list;
	private IOnItemClickListener listener;

	public ExtAppointDetailAdapter(List<MAppointmentDetail> list) {
		this.list = list;
	}

	public void setOnItemClickListener(IOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
		}
		((TextView) view.findViewById(R.id.item_name)).setText(list.get(groupPosition).departmentName);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_appoint_item, parent, false);
		}
		final MAppointentDetailItem item = (MAppointentDetailItem) getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.item_name)).setText(item.itemName);
		((TextView) view.findViewById(R.id.item_price)).setText("￥" + item.price);
		TextView inform = (TextView) view.findViewById(R.id.item_inform);
		boolean hasInform = item.inform != null && !item.inform.isEmpty();
		inform.setVisibility(hasInform ? View.VISIBLE : View.GONE);
		inform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(item.inform);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
