/*
 * Lists patient archives with a checkbox on each row and keeps each row's checked state in
 * mChecked, a public list indexed by position. getCount appends flags whenever the adapter holds
 * more items than flags, so items added later get a flag before their rows are bound. A click on
 * the checkbox and a click on the row both write the new state into mChecked. getView then
 * restores each box from mChecked, so a recycled row shows the state of the position it now
 * displays.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MArchive;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者档案列表的适配器
 * 
 */
public class HealthyAskArchiveAdapter extends ArrayAdapter<MArchive> {

	Context context;
	ListView listView;
	/**
	 * Public so other code can read which archives are selected; written by both click paths and
	 * read by getView.
	 */
	public List<Boolean> mChecked;
	ArchiveViewHolder holder;

	public HealthyAskArchiveAdapter(Context context, List<MArchive> archiveList,
			ListView listView) {
		super(context, 0, archiveList);
		this.context = context;
		this.listView = listView;
		// 设置一个标志来记录checkBox的选中状态
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < archiveList.size(); i++) {
			if (i == 0)
				mChecked.add(true);
			mChecked.add(false);
		}

	}

	public int getCount() {
		// The loop starts at the current flag count, so it only appends flags for positions not
		// yet covered. When there are already at least as many flags as items, it does nothing.
		for (int i = mChecked.size(); i < super.getCount(); i++) {
			if (i == 0)
				mChecked.add(true);
			mChecked.add(false);
		}
		return super.getCount();
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			holder = new ArchiveViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.list_item_healthy_archive, null);
			holder.mIdRow = (TextView) rowView.findViewById(R.id.archive_item_id);
			holder.mDateFinalExamed = (TextView) rowView
					.findViewById(R.id.archive_item_time);
			holder.mCheckBox = (CheckBox) rowView.findViewById(R.id.checkbox);
			rowView.setTag(holder);
		} else {
			holder = (ArchiveViewHolder) rowView.getTag();
		}
		MArchive archive = getItem(position);
		holder.mIdRow.setText(String.valueOf(archive.idRow));
		holder.mDateFinalExamed.setText(archive.info);
		holder.mCheckBox.setVisibility(View.VISIBLE);


		// A new listener is set on each bind and captures this row's position, so a recycled
		// checkbox writes into the flag of the row it now shows.
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				mChecked.set(position, cb.isChecked());
			}
		});

		// Set on the whole ListView from every getView call, and each call replaces the previous
		// listener. It toggles from the stored flag, not from the box's current state, then stores
		// the box's resulting state. Its position parameter hides the outer one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				if (mChecked.get(position)) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}
				mChecked.set(position, cb.isChecked());
			}
		});

		// setChecked does not fire the OnClickListener, so restoring the box here does not write
		// back into mChecked.
		if (!mChecked.isEmpty()) {
			holder.mCheckBox.setChecked(mChecked.get(position));
		}
		return rowView;
	}

	static class ArchiveViewHolder {
		TextView mIdRow;
		TextView mDateFinalExamed;
		CheckBox mCheckBox;
	}
}
