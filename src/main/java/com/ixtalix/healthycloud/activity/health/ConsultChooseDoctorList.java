/*
 * Shows a paged, filterable list of consultation doctors and lets the user pick one. onCreate
 * reads the launching intent into the hospital, department and mode fields, then getData asks
 * HealthyService for page 1 of ordinary doctors. The hospital, department and level pickers and
 * the ordinary/team toggle each reset mPage and call getData again with the shared filter fields.
 * Tapping a row opens a team list, opens a doctor detail, or, in change-doctor mode, submits the
 * change. Result code 3 is passed back up when a change succeeds here or in the team list, and a
 * "closeActivity" broadcast replaces this screen with AskList.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.Filter;
import com.ixtalix.healthycloud.adapter.ConsultDoctorAdapter;
import com.ixtalix.healthycloud.adapter.MySimpleAdapter;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.ui.TwiceChoiceItem;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MCity;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MDepartmentSub;
import com.ixtalix.healthycloud.model.MDisease;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择会诊医生列表
 * 调整医生时，此页面为供选择医生的页面
 * 咨询发送时，此页面为选择团队医生和普通医生的界面
 * */
public class ConsultChooseDoctorList extends BaseActivity {
	private AutoListView mListView;
	private HealthyService mService;
	private List<Object> mList;
	private TextView mTvHospital, mTvDepart;
	private ConsultDoctorAdapter mAdapter;
	private Button mBtnNormalConsult;
	/**
	 * Filter state shared by every getData call; -1 for the hospital or department id means none
	 * chosen, and the department picker's "全部" entry also maps back to -1.
	 */
	private String mCurrentHCode;
	private int mCurrentHospitalId = -1, mCurrentDeptId = -1;
	private Filter mFilter;
	private TwiceChoiceItem mTci;
	private LinearLayout llFilter;
	/**
	 * Last page requested: getData increments it before sending and decrements it on error, so
	 * setting it to 0 makes the next request page 1, which clears the list.
	 */
	private int mPage;
	private TextView mTvLevel;
	/**
	 * Null when no level or the "全部" level is chosen.
	 */
	private String mCurrentLevelName;
	/**
	 * Compared with mType, which holds the launching intent's flags.
	 */
	public static int TYPE_CHANGE_DOCTOR = 1;
	private int mType;
	/**
	 * Only filled in change-doctor mode, but passed to every getDoctorList call, so it is null
	 * otherwise.
	 */
	private String mDoctorId;
	private String mConsultId;
	/** 获取医生列表时使用的类型，2为普通医生，3为团队医生 */
	private int choiceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_choose_doctor);
		// initView must run first: it finds the views that initEvents and the title bar wire up,
		// and loads the intent extras that the first getData call uses.
		initView();
		onCreateTitleBar();
		initEvents();
		// Ordinary doctors are shown first; with mPage still 0 the first request is page 1.
		choiceType = 2;
		getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName, choiceType);
	}

	@Override
	protected void initView() {
		llFilter = (LinearLayout) findViewById(R.id.ll_filter);
		mListView = (AutoListView) findViewById(R.id.listView);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		mTvDepart = (TextView) findViewById(R.id.tv_depart);
		mService = new HealthyService();
		mList = new ArrayList<Object>();
		mAdapter = new ConsultDoctorAdapter(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
		mBtnNormalConsult = (Button) findViewById(R.id.btn_normal_consult);
		mTci = (TwiceChoiceItem) findViewById(R.id.twice_choice);
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeActivity");
		 // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		 // activity.
		 registerReceiver(receiver, filter);
		Intent intent = getIntent();
		// The mode comes from the intent's flags rather than an extra, so a caller must set the
		// flags to 1 to get change-doctor mode.
		mType = intent.getFlags();
		mCurrentDeptId = intent.getIntExtra("deptId", -1);
		String currentName = intent.getStringExtra("name");
		if(currentName!=null){
			mTvDepart.setText(currentName);
		}
		if(mType==TYPE_CHANGE_DOCTOR){
			mDoctorId = intent.getStringExtra("doctorId");
			mConsultId = intent.getStringExtra("consultId");
		}
		// Hospital code and id are both passed to getDoctorList; a missing id stays -1.
		mCurrentHCode = intent.getStringExtra("hCode");
		mCurrentHospitalId = intent.getIntExtra("hospitalId", -1);
		String hospitalName = intent.getStringExtra("hospitalName");
		if (null != hospitalName && !TextUtils.isEmpty(hospitalName)) {
			mTvHospital.setText(hospitalName);
		}
		mTvLevel = (TextView) findViewById(R.id.tv_level);
	}

	/**
	 * 如果第一次进入，提示
	 * */
	private void showtips() {
		// Shows the tip popup once: the flag defaults to true and is cleared as soon as the popup
		// is shown, before the user taps it; it anchors to mTvLevel, so initView must have run.
		PreferenceUtils p = PreferenceUtils.getInstance("first_info");
		boolean isFirst = p.getPrefBoolean("isFirstDoctorList", true);
		if (isFirst) {
			View view = LayoutInflater.from(App.getContext()).inflate(R.layout.pop_window_tips, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setBackgroundResource(R.drawable.icon_doctor_list);
			final BasePopupWindow popWindow = new BasePopupWindow(this, view);
			popWindow.showAtLocation(mTvLevel, Gravity.BOTTOM, 0, 20);
			p.setPrefBoolean("isFirstDoctorList", false);
			view.findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(ConsultChooseDoctorList.this, ActWebview.class);
				intent.putExtra("title", "成为医生");
				intent.putExtra("url", "http://203.0.113.10:8084/healthy/templates/jsp/becomeDoc.jsp");
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				Intent intent = new Intent();
				// Leaving with the title bar or the back key is reported as success.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down finishes the screen; auto-repeats fall through to return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}

		return false;
	}

	@Override
	protected void initEvents() {
		mTvHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHospitalList();
			}
		});
		mTvDepart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDepartList();
			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts at page 1, while onLoad below leaves mPage alone so
				// the next page is requested and appended.
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName, choiceType);
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName, choiceType);
			}
		});
		// 点击进入医生详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows carry the doctor id and list type in their tv_id and tv_type views; rows
				// without tv_id are ignored.
				final TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId != null) {
					TextView tvType = (TextView) view.findViewById(R.id.tv_type);
					String type = tvType.getText().toString();
					// 如果是团队医生，进入团队列表
					if (type.equals(String.valueOf(3))) {
						Intent i = new Intent(ConsultChooseDoctorList.this, ConsultTeamDoctorList.class);
						i.putExtra("hospitalId", mCurrentHospitalId);
						i.putExtra("chooseDoctorType", mType);
						i.putExtra("consultId", mConsultId);
						// onActivityResult only checks the result code, so request code 1 has no
						// effect there.
						startActivityForResult(i, 1);
					} else {// 如果是普通医生
						// 如果为调整医生进入
						if (mType == TYPE_CHANGE_DOCTOR) {
							changeDoctor(mConsultId,tvId.getText().toString());
						} else {
							String idStr = tvId.getText().toString();
							Intent intent = new Intent(ConsultChooseDoctorList.this, ConsultDoctorDetail.class);
							// The detail screen gets the current list type along with the id text.
							intent.putExtra("type", choiceType);
							intent.putExtra("idStr", idStr);
							startActivity(intent);
						}
					}
				}
			}
		});
		// 点击普通会诊
		mBtnNormalConsult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShortToast("该功能暂未开放");
			}
		});

		// 等级选择按钮
		mTvLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The dialog opened here is closed by getLevel's success or error callback.
				showUnClickableProcessDialog(ConsultChooseDoctorList.this);
				getLevel();
			}

		});
		mTci.setButtonClickListener(new TwiceChoiceItem.OnItemButtonClickListener() {

			@Override
			public void leftButtonClick() {
				// Switching tabs restarts paging so the new type's page 1 replaces the old list.
				choiceType = 2;
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName, choiceType);
			}

			@Override
			public void rightButtonClick() {
				choiceType = 3;
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName, choiceType);
			}
		});
	}

	/**
	 * 调整医生
	 * */
	private void changeDoctor(String consultId,String forwardedId ) {
		showUnClickableProcessDialog(ConsultChooseDoctorList.this);
		mService.changeDoctor(consultId,forwardedId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				// On success the service result is shown as a string, and result 3 tells the
				// caller the change was made.
				BaseActivity.closeProcessDialog();
				showShortToast((String)resultList);
				setResult(3);
				finish();
			}
			
			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				// handleUnLogin returns false when the error is not a login problem, and only then
				// is the raw error shown.
				if(!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)){
					showShortToast(error);
				}
			}
		});
	}

	/**
	 * 获取各级别医生信息列表
	 * */
	private void getData(int hospitalId, String hCode, int deptId, String levelName, int type) {
		// Example: after pages 1 and 2 have loaded mPage is 2; onLoad makes it 3 and requests page
		// 3; an error brings it back to 2 so the next load retries page 3.
		mPage++;
		// Captured so the callback checks the page this request asked for, even if mPage changes
		// before the reply arrives.
		final int page = mPage;
		mService.getDoctorList(hospitalId, hCode, deptId, levelName, mPage, mDoctorId, type, new OnResultListener() {

			@Override
			public void onError(String error) {
				// Undoes the increment so a retry asks for the same page.
				mPage--;
				BaseActivity.closeProcessDialog();
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// A result size of 0 is passed to the list view after any failure.
				mListView.setResultSize(0);
				if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
					showShortToast(error);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				BaseActivity.closeProcessDialog();
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				Map<String, Object> map = (Map<String, Object>) resultList;
				// The reply map must hold the doctors under "list"; an optional "name" key carries
				// the hospital.
				List<Object> list = (List<Object>) map.get("list");
				// 设置医院信息
				if (map.containsKey("name")) {
					String name = (String) map.get("name");
					mTvHospital.setText(name);
					// When the reply names a hospital, its id replaces the current one, so later
					// pages and filters use the server's hospital; the value is converted through
					// its string form into an int.
					mCurrentHospitalId = Integer.valueOf(String.valueOf(map.get("hospitalId")));
				}
				// Only page 1 replaces the contents; any later page is appended to what is already
				// shown. The page is the one this request asked for.
				if (page == 1) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setResultSize(list.size());
			}
		});
	}

	/**
	 * 获取医院列表
	 * */
	private void getHospitalList() {
		// The hospital Filter is created once and reused on later taps.
		if (mFilter == null) {
			mFilter = new Filter(this);
		}
		showUnClickableProcessDialog(this);
		mService.getConsultHospitalList(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				BaseActivity.closeProcessDialog();
				@SuppressWarnings("unchecked")
				List<MCity> cityList = (List<MCity>) resultList;
				// The popup is skipped if the activity began finishing while the request was
				// running.
				if (ConsultChooseDoctorList.this != null && !ConsultChooseDoctorList.this.isFinishing()) {
					mFilter.popHospital(llFilter, cityList, new Filter.OnResultBackListener() {

						@Override
						public void onBack(Object simple) {
							Hospital hp = (Hospital) simple;
							// A null selection leaves the current hospital and list unchanged.
							if (hp != null) {
								mTvHospital.setText(hp.name);
								mCurrentHospitalId = hp.id;
								// Code and id are kept together so both filters follow the chosen
								// hospital.
								mCurrentHCode = hp.code;
								showUnClickableProcessDialog(ConsultChooseDoctorList.this);
								mPage = 0;
								getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName,
										choiceType);
							}
						}

						@Override
						public void onPictypeBack(MSimpleModel simple) {
						}

						@Override
						public void onBack(MDisease disease, MDepartment dept, MDepartmentSub mdeptSub) {
						}
					});
				}
			}

			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * 获取科室列表
	 * */
	private void getDepartList() {
		showUnClickableProcessDialog(this);
		mService.getConsultDepartment(new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				BaseActivity.closeProcessDialog();
				// A synthetic "全部" department with id -1 and a single "全部" sub-department is put
				// first, so choosing it clears the department filter.
				List<Object> list = (List<Object>) resultList;
				MDepartment dept = new MDepartment();
				dept.deptId = -1;
				dept.deptName = "全部";
				dept.subList = new ArrayList<Object>();
				MDepartmentSub sub = new MDepartmentSub();
				sub.subId = -1;
				sub.subName = "全部";
				dept.subList.add(sub);
				list.add(0, dept);
				// Unlike the hospital picker, a new Filter is built on every tap.
				Filter filter = new Filter(ConsultChooseDoctorList.this);
				filter.popConsultDepart(llFilter, list, new Filter.OnResultBackListener() {

					@Override
					public void onBack(MDisease disease, MDepartment dept, MDepartmentSub deptSub) {
						// Reset first so a null department choice clears the filter; otherwise the
						// chosen id is used.
						mCurrentDeptId = -1;
						if (dept != null) {
							mTvDepart.setText(dept.deptName);
						}
						if (dept != null) {
							mCurrentDeptId = dept.deptId;
						}
						showUnClickableProcessDialog(ConsultChooseDoctorList.this);
						// Any department choice, including the same one, reloads from page 1.
						mPage = 0;
						getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName,choiceType);
					}
					
					@Override
					public void onBack(Object simple) {
					}
					
					@Override
					public void onPictypeBack(MSimpleModel simple) {
					}
				});

			}

			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
					showShortToast(error);
				}
			}

		});
	}

	/**
	 * 获取等级信息列表
	 * */
	private void getLevel() {
		// 获取各个等级信息列表
		mService.getLevel(new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				BaseActivity.closeProcessDialog();
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_view_simple, null);
				final BasePopupWindow popwindow = new BasePopupWindow(ConsultChooseDoctorList.this, view);
				final ListView listView = (ListView) view.findViewById(R.id.pop_view);
				// A "全部" level with id -1 is put first in the list returned by the service.
				MSimpleModel model = new MSimpleModel();
				model.id = -1;
				model.name = "全部";
				List<Object> list = (List<Object>) resultList;
				list.add(0, model);
				MySimpleAdapter adapter = new MySimpleAdapter(getApplicationContext(), list);
				listView.setAdapter(adapter);
				popwindow.showAsDropDown(mTvLevel);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView tvId = (TextView) view.findViewById(R.id.item_id);
						if (tvId != null) {
							tvId.getText().toString();
							TextView tvName = (TextView) view.findViewById(R.id.item_name);
							String nameStr = tvName.getText().toString();
							mTvLevel.setText(nameStr);
							// Levels are filtered by name, and the "全部" entry maps to null,
							// meaning no level filter.
							if ("全部".equals(nameStr)) {
								mCurrentLevelName = null;
							} else {
								mCurrentLevelName = nameStr;
							}

							popwindow.dismiss();
							showUnClickableProcessDialog(ConsultChooseDoctorList.this);
							mPage = 0;
							getData(mCurrentHospitalId, mCurrentHCode, mCurrentDeptId, mCurrentLevelName,choiceType);
						}
					}
				});
			}

			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				showShortToast(error);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request returning result 3, including the team list, makes this screen return 3 and
		// close too.
		if(resultCode==3){
			setResult(3);
			finish();
		}
	}
	/**
	 * Listens for the "closeActivity" action registered in initView; on receipt it opens AskList
	 * with flag value 8 and closes this screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(ConsultChooseDoctorList.this,AskList.class);
			i.addFlags(8);
			startActivity(i);
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消广播
		 unregisterReceiver(receiver);
	}
}
