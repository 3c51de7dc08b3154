/*
 * Lists the user's medication reminders and deletes one after a long press and a confirmation
 * dialog. initView creates the service and the list view and then calls initData. On success,
 * initData stores the returned list in mList and builds a new adapter over it. The long-press
 * handler reads the tapped reminder from mList, sends deleteMedication with its id, and calls
 * initData again once the delete succeeds. Pull-to-refresh also calls initData.
 */
package com.ixtalix.healthycloud.activity.health;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.MedicationNewSettingAdapter;
import com.ixtalix.healthycloud.common.MyDialog;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MMedicationNew;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.SetupService;

import java.util.List;
import java.util.Map;

/**
 * 用药设置，提醒列表
 */
public class MedicationNewSetting extends BaseActivity {

	private TopBar mBar;
	private AutoListView mListView;
	private MedicationNewSettingAdapter mAdapter;
	private SetupService mService;
	/**
	 * Null until the first successful load; each load replaces it with the list object that the
	 * new adapter also holds.
	 */
	private List<Object> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication_new_setting);

		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new SetupService();
		mListView = (AutoListView) findViewById(R.id.listView);
		// Load-more is turned off because getMedicationList returns all reminders in one request.
		mListView.setLoadEnable(false);
		// Loading starts here, before initEvents has attached the refresh and long-press
		// listeners.
		initData();
	}

	private void initData() {
		mService.setResultListener(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				mListView.onRefreshComplete();
				Map<String, Object> map = (Map<String, Object>) resultList;
				if (map != null) {
					List<Object> list = (List<Object>) map.get("list");
					// A new adapter is built on each load instead of refreshing the old one. mList
					// and that adapter hold the same list, so the long-press index lines up with
					// what is displayed.
					mList = list;
					mAdapter = new MedicationNewSettingAdapter(
							MedicationNewSetting.this, list);
					mListView.setAdapter(mAdapter);
				}
			}

			@Override
			public void onError(String error) {
				mListView.onRefreshComplete();
				if (!LoginUnuseHandle.handleUnLogin(
						MedicationNewSetting.this, error)) {
					showShortToast(error);
				}
			}
		});
		mService.getMedicationList();
	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar) findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {
				MedicationNewSetting.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted by one, so list position 1 maps to mList index 0. The
				// code treats position 0 as something other than a reminder row.
				final MMedicationNew medication = (MMedicationNew) mList
						.get(position - 1);
				final MyDialog myDialog = new MyDialog(
						MedicationNewSetting.this,
						"确定要删除“" + medication.medicine + "”的用药提醒吗？", "确定",
						"取消");
				myDialog.setClickListener(new MyDialog.ClickListener() {

					@Override
					public void onButtonOk() {
						// The listener is set only once the user confirms, so the delete result
						// does not go to the listener that initData installed.
						mService.setResultListener(new OnResultListener() {

							@Override
							public void onSuccess(Object resultList) {
								BaseActivity.closeProcessDialog();
								showShortToast("删除成功");
								myDialog.dismiss();
								// Reloads the reminders; initData installs its own listener again
								// before fetching.
								initData();
							}

							@Override
							public void onError(String error) {
								if (!LoginUnuseHandle.handleUnLogin(
										MedicationNewSetting.this, error)) {
									showShortToast(error);
								}
								BaseActivity.closeProcessDialog();
							}
						});
						showUnClickableProcessDialog(
								MedicationNewSetting.this,
								R.string.submiting);
						// The reminder is identified only by its id; the name shown in the dialog
						// is not sent.
						mService.deleteMedication(medication.id);
					}

					@Override
					public void onButtonCancel() {
						myDialog.dismiss();
					}
				});
				myDialog.show();
				return false;
			}
		});
	}

}
