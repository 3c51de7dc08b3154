/*
 * Lists the removable exam items of an appointment, each with a checkbox, and edits their
 * isSelection flags in place. mList is the same list object held in the static
 * HuaxiMedicalAppointmentInfo.mCanDeleteItemList. Because bindItem writes each click straight into
 * the item, both title bar buttons just finish and there is nothing to save.
 */
package com.ixtalix.healthycloud.activity.health;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;

import java.util.List;

/**
 * 可删除的检查项目:勾选的保留,取消勾选的从预约中删除并扣除费用。
 * 编辑预约表单共用的 HuaxiMedicalAppointmentInfo.mCanDeleteItemList,表单回到前台时重新计算价格
 */
public class MedicalDeleteItem extends BaseActivity {
	private List<MAppointentDetailItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_delete_item);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		// This is a reference to the shared static list, not a copy, so changes made here show
		// wherever that list is read.
		mList = HuaxiMedicalAppointmentInfo.mCanDeleteItemList;
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// A null list counts as empty, so the empty view is shown.
				return mList == null ? 0 : mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.list_item_delete_item, parent, false);
				}
				bindItem(view, mList.get(position));
				return view;
			}
		});
	}

	/**
	 * 一行项目(list_item_delete_item):勾选框显示项目名与是否选中,点击即改变选中;右侧为价格
	 */
	public static void bindItem(View row, final MAppointentDetailItem item) {
		final CheckBox cb = (CheckBox) row.findViewById(R.id.checkbox);
		cb.setText(item.itemName);
		// Clears any checked-change listener before setChecked, so restoring the state of a reused
		// row triggers no listener.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(item.isSelection);
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CompoundButton toggles itself before calling the click listener, so isChecked
				// here already returns the new state.
				item.isSelection = cb.isChecked();
			}
		});
		((TextView) row.findViewById(R.id.tv_price)).setText("￥" + item.price);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				finish();
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
	}
}
