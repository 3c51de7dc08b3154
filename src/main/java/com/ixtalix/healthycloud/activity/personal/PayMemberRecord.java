/*
 * Lists the user's membership fee payments. initView builds an anonymous adapter over mList and
 * sets tv_empty as the empty view. initEvents then shows a blocking progress dialog and calls
 * getStoreFeeList with the listener passed directly. On success mList is replaced by the returned
 * list; on error the login handler gets the first chance before a toast.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MPayRecord;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员缴费记录
 */
public class PayMemberRecord extends BaseActivity {
	/**
	 * Typed as Object because the service reply is added unchecked; getView casts each item to
	 * MPayRecord.
	 */
	private final List<Object> mList = new ArrayList<Object>();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_pay_record);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		ListView listView = (ListView) findViewById(R.id.list_view);
		// tv_empty stays visible until records arrive, and also if the list comes back empty.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mList.size();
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
					view = getLayoutInflater().inflate(R.layout.list_item_pay_record, parent, false);
				}
				// The title joins the month count and price; month 3 with price 90 renders "会员3个月
				// ￥90".
				MPayRecord record = (MPayRecord) mList.get(position);
				((TextView) view.findViewById(R.id.tv_title)).setText("会员" + record.month + "个月  ￥" + record.price);
				((TextView) view.findViewById(R.id.tv_time)).setText(record.payTime);
				((TextView) view.findViewById(R.id.tv_content)).setText("有效期至" + record.deadline);
				return view;
			}
		};
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Runs after initView, so mAdapter exists by the time the reply arrives.
		showUnClickableProcessDialog(this);
		new UserService().getStoreFeeList(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				// clear then addAll replaces the whole list instead of appending to it.
				mList.clear();
				mList.addAll((List<Object>) data);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(PayMemberRecord.this, error)) {
					showShortToast(error);
				}
			}
		});
	}
}
