/*
 * Adapts the archive list. In REPORT_COMPARE_TYPE mode each row shows a checkbox, and tapping the
 * row toggles it. mChecked holds one flag per row and is reset to all false on each
 * notifyDataSetChanged. Every change counts the true flags and passes the count to
 * OnCheckedListener.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.model.MArchive;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检档案列表的适配器，报告对比时每行可勾选
 */
public class ArchiveAdapter extends ArrayAdapter<MArchive> {
	/**
	 * The only type value that shows checkboxes and makes rows toggle on tap.
	 */
	public static final int REPORT_COMPARE_TYPE = 1;

	/** 每行的勾选状态，与数据一一对应 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	private int type;
	private OnCheckedListener listener;

	public interface OnCheckedListener {
		void onChecked(int checkedCount);
	}

	public ArchiveAdapter(Context context, List<MArchive> list, AutoListView listView, int type) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, list);
		this.type = type;
	}

	public void setListener(OnCheckedListener listener) {
		this.listener = listener;
	}

	/** 数据更新后清空勾选 */
	@Override
	public void notifyDataSetChanged() {
		mChecked.clear();
		// Holds one false per row, so indexes match the rows even after the size changes; five
		// rows give five false flags and a count of 0.
		for (int i = 0; i < getCount(); i++) {
			mChecked.add(false);
		}
		super.notifyDataSetChanged();
		// Runs after super, so the listener sees the reset count of 0.
		onChecked();
	}

	private void onChecked() {
		int count = 0;
		for (boolean b : mChecked) {
			// [true, false, true] gives a count of 2.
			count += b ? 1 : 0;
		}
		if (listener != null) {
			listener.onChecked(count);
		}
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_healthy_archive, parent, false);
		}
		MArchive archive = getItem(position);
		((TextView) rowView.findViewById(R.id.archive_item_id)).setText(String.valueOf(archive.idRow));
		((TextView) rowView.findViewById(R.id.archive_item_time)).setText(archive.info);
		final CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkbox);
		cb.setVisibility(type == REPORT_COMPARE_TYPE ? View.VISIBLE : View.GONE);
		// The old listener is detached before setChecked, so restoring a recycled row's state does
		// not write into the position that row last showed.
		cb.setOnCheckedChangeListener(null);
		// A position past the end of mChecked is shown unchecked instead of throwing.
		cb.setChecked(position < mChecked.size() && mChecked.get(position));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the flag at this row's position and reports the new count.
				mChecked.set(position, isChecked);
				onChecked();
			}
		});
		// 对比时点击整行勾选,否则交给列表的点击事件
		if (type == REPORT_COMPARE_TYPE) {
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// toggle fires the listener above, so a row tap updates mChecked and the count
					// the same way as a checkbox tap.
					cb.toggle();
				}
			});
		}
		return rowView;
	}
}
