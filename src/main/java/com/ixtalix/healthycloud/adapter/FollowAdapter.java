/*
 * Shows follow-up records in a ListView, one row each, with id, name, next date and department
 * name. ArrayAdapter supplies the count and the items from the list given to the constructor.
 * getView inflates list_item_follow once per new row and keeps its four text views in a
 * FollowViewHolder stored as the row's tag.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MFollow;

import java.util.List;

public class FollowAdapter extends ArrayAdapter<MFollow> {

	private Context context;
	private ListView listView;
	private FollowViewHolder holder;

	public FollowAdapter(Context context, List<MFollow> newsList,
			ListView listView) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout, so
		// ArrayAdapter never builds rows from a resource.
		super(context, 0, newsList);
		this.context = context;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			holder = new FollowViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.list_item_follow, null);
			holder.mId = (TextView) rowView.findViewById(R.id.tv_id);
			holder.mFollowName = (TextView) rowView
					.findViewById(R.id.tv_name);
			holder.mNextDate = (TextView) rowView
					.findViewById(R.id.tv_next_time);
			holder.mDepartName = (TextView) rowView
					.findViewById(R.id.tv_depart_name);
			
			rowView.setTag(holder);
		} else {
			holder = (FollowViewHolder) rowView.getTag();
		}
		MFollow follow = getItem(position);
		// String.valueOf makes sure the id is set as text; an int passed straight to setText would
		// be looked up as a string resource.
		holder.mId.setText(String.valueOf(follow.id));
		holder.mFollowName.setText(follow.name);
		holder.mNextDate.setText(follow.nextDate);
		holder.mDepartName.setText(follow.deptName);
		return rowView;
	}

	/**
	 * Caches the four text views of one inflated row so recycled rows skip findViewById.
	 */
	static class FollowViewHolder {
		TextView mId;
		TextView mFollowName;
		TextView mNextDate;
		TextView mDepartName;
	}
}
