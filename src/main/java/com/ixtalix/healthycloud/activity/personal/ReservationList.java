/*
 * Lists the user's appointments in a pull-to-refresh list and lets them open or cancel each one.
 * initData fetches the list and replaces the contents of the one list instance the adapter was
 * built with. Pull-to-refresh and a successful cancellation both call it again. A row click reads
 * the id and a flag from the row's own text views to choose which detail screen opens. A cancel
 * first asks for confirmation, then calls abolishAppointment behind a blocking progress dialog.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.ReservationAdapter;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReservationList extends BaseActivity {

	private AutoListView mListView;

	/**
	 * Shared with the adapter; it is only cleared and refilled, never reassigned, so the adapter
	 * keeps seeing the current data.
	 */
	private List<Object> mList;

	private ReservationAdapter mAdapter;

	private AppointmentService mService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_personal_reservation_list);
		super.onCreate(savedInstanceState);
		
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		// 加载布局
		mListView = (AutoListView) findViewById(R.id.list_view);

		// 初始化主要数据
		mService = new AppointmentService();
		mList = new ArrayList<Object>();
		mAdapter = new ReservationAdapter(mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		// 加载顶部导航栏
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		// The right button is given an empty handler, so tapping it does nothing here.
		bar.setClickListener(new TopBar.ButtonClickListener() {
			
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
		// 下拉刷新事件
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});

		// ListView的单项点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The id and flag come from text views inside the clicked row, not from mList by
				// position. Only tvId is null-checked, so the flag view must exist whenever the id
				// view does.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				TextView tvIsHx = (TextView) view.findViewById(R.id.tv_isHx);
				if(tvId != null){
					String id = tvId.getText().toString();
					String isHx = tvIsHx.getText().toString();
					// Only the exact text "0" opens ReservationDetail; any other value, including
					// empty text, opens HuaxiReservationDetail.
					if ("0".equals(isHx)) {
						Intent intent = new Intent(ReservationList.this,
								ReservationDetail.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}else{
						Intent intent = new Intent(ReservationList.this,
								HuaxiReservationDetail.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				}
			}
		});
		
		//取消预约
		mAdapter.setCancelClickListener(new ReservationAdapter.CancelClickListener() {
			
			@Override
			public void clickCancle(final int id) {
				
				final MyDialog dialog = new MyDialog(ReservationList.this, "是否确定取消次套餐？");
				dialog.show();
				dialog.setClickListener(new MyDialog.ClickListener() {
					
					@Override
					public void onButtonOk() {
						dialog.dismiss();
						showUnClickableProcessDialog(ReservationList.this);
						mService.abolishAppointment(String.valueOf(id), new OnResultListener() {
							
							@Override
							public void onSuccess(Object resultList) {
								closeProcessDialog();
								showShortToast("取消成功");
								// After a successful cancel, the whole list is fetched again
								// rather than the row being removed locally.
								initData();
							}
							
							@Override
							public void onError(String error) {
								closeProcessDialog();
								if (!LoginUnuseHandle.handleUnLogin(ReservationList.this,
										error)) {
									showShortToast(error);
								}
							}
						});
					}
					
					@Override
					public void onButtonCancel() {
						dialog.dismiss();
					}
				});
			}
		});
	}

	private void initData() {
		mService.getAppointmentList(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				// initData serves both the first load and pull-to-refresh, so both the load and
				// refresh indicators are finished on every result.
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				List<?> list = (List<?>) resultList;
				// Passes 0 for an empty result and 5 for any non-empty one, whatever the actual
				// count; for example, 12 rows still pass 5.
				mListView.setResultSize(list.size() == 0 ? 0 : 5);
				mList.clear();
				// The result is assumed to be a List; it is cast unchecked and copied into the
				// shared list in place.
				mList.addAll((Collection<? extends Object>) resultList);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// On error the old rows are kept, but the result size is reported as 0.
				mListView.setResultSize(0);
				if (!LoginUnuseHandle.handleUnLogin(ReservationList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}
}
