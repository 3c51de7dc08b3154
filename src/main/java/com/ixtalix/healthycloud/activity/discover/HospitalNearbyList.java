/*
 * Lists hospitals near the device's location, optionally narrowed to a city and district chosen in
 * a popup, with pull-to-refresh and load-more paging. getData advances the page counter, starts
 * location and waits for the location callback. That callback calls getHospitals with the
 * coordinates and the current filter ids, and the result callback clears the shared list on page 1
 * and appends on later pages. Tapping a row reads the id, code and distance from the row's views
 * and opens HospitalDetail with them.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.common.Filter;
import com.ixtalix.healthycloud.activity.common.LocationUtli;
import com.ixtalix.healthycloud.activity.health.AskList;
import com.ixtalix.healthycloud.adapter.HospitalNearByListApapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.Country;
import com.ixtalix.healthycloud.model.MCity;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MDepartmentSub;
import com.ixtalix.healthycloud.model.MDisease;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医院列表 -附近
 *
 */
public class HospitalNearbyList extends BaseActivity {

	private AutoListView mListView;
	private List<Object> mList;
	private HospitalNearByListApapter mAdapter;
	private DiscoverService mService;

	/**
	 * Number of the last page requested. It starts at 0, getData raises it before each fetch, and
	 * onError lowers it again.
	 */
	private int mPage;
	private LocationUtli mLocationUtli;// 定位

	/** 地区筛选相关控件 **/
	private TextView mTvCity;
	private TextView mTvTown;

	/**
	 * City and district popup, created on the first filter tap or city-list request.
	 */
	private Filter mFilter;

	/**
	 * City and district ids chosen in the filter popup; both are null until a choice is made, and
	 * they are passed to every fetch.
	 */
	private String mCurrentCityId;
	private String mCurrentCountryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_hospital);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();

	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.listView);
		mService = new DiscoverService();
		mList = new ArrayList<Object>();
		mAdapter = new HospitalNearByListApapter(mList);
		mListView.setAdapter(mAdapter);

		mTvCity = (TextView) findViewById(R.id.tv_city);
		mTvTown = (TextView) findViewById(R.id.tv_town);

		IntentFilter filter = new IntentFilter();
		filter.addAction("closeActivity");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, filter);

		mLocationUtli = new LocationUtli(getApplicationContext());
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
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * On a "closeActivity" broadcast, opens AskList and finishes this screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(HospitalNearbyList.this, AskList.class);
			i.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
			startActivity(i);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) finishes the screen with RESULT_OK,
		// matching the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	@Override
	protected void initEvents() {
		// The city label and the district label both open the same city-and-district popup through
		// getCityList.
		mTvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mFilter == null) {
					mFilter = new Filter(HospitalNearbyList.this);
				}
				showUnClickableProcessDialog(HospitalNearbyList.this);
				getCityList();
			}
		});

		mTvTown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFilter == null) {
					mFilter = new Filter(HospitalNearbyList.this);
				}
				showUnClickableProcessDialog(HospitalNearbyList.this);
				getCityList();
			}
		});

		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				mPage = 0;
				getData();
			}
		});

		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				getData();
			}
		});
		// listview的自定义Item单击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without a tv_id view are ignored. For other rows, the id, hospital code and
				// distance shown in the row become the extras HospitalDetail reads.
				TextView des = (TextView) view.findViewById(R.id.tv_id);

				if (des != null) {
					String idStr = des.getText().toString();
					TextView code = (TextView) view
							.findViewById(R.id.tv_hospitalCode);
					String codeStr = code.getText().toString();

					TextView distance = (TextView) view
							.findViewById(R.id.tv_distance);
					String distanceStr = distance.getText().toString();

					Intent intent = new Intent(HospitalNearbyList.this,
							HospitalDetail.class);
					intent.putExtra("idStr", idStr);
					intent.putExtra("hospitalCode", codeStr);
					intent.putExtra("distance", distanceStr);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Raised before location starts, so the first call fetches page 1, and a refresh or a new
		// filter, which set the counter to 0, fetches page 1 again.
		mPage++;

		mLocationUtli.startLocation();
		// The fetch runs inside the location callback, so no request is sent until a location
		// arrives.
		mLocationUtli.setListener(new LocationUtli.BackListener() {

			@Override
			public void getLocation(double lat, double log) {
				getHospitals(lat, log, mCurrentCityId, mCurrentCountryId);
			}
		});
	}

	/**
	 * 获取医院
	 */
	private void getHospitals(double lat, double log, String cityId,
			String districtId) {
		mService.getHospitalListNear(mPage, lat, log, cityId, districtId,
				new OnResultListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object obj) {
						closeProcessDialog();
						mListView.onLoadComplete();
						mListView.onRefreshComplete();
						List<Object> list = (List<Object>) obj;
						// Page 1 replaces the list. For example, after two load-mores the counter
						// is 3 and the results are appended, until a refresh or a new filter
						// resets it.
						if (mPage == 1) {
							mList.clear();
						}
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						mListView.setResultSize(list.size());
					}

					@Override
					public void onError(String msg) {
						// Undoes getData's increment so that the next load-more retries the same
						// page.
						mPage--;
						closeProcessDialog();
						mListView.onLoadComplete();
						mListView.onRefreshComplete();
						mListView.setResultSize(0);
						// The login handler gets the error message first, and the toast is shown
						// only when the handler returns false.
						if (!LoginUnuseHandle.handleUnLogin(
								HospitalNearbyList.this, msg)) {
							showShortToast(msg);
						}

					}
				});
	}

	//查询城市列表
	private void getCityList() {
		if (mFilter == null) {
			mFilter = new Filter(this);
		}
		showUnClickableProcessDialog(this);
		mService.getCity(new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				List<MCity> cities = (List<MCity>) obj;
				// The popup is shown only while the activity is not finishing, because the city
				// list arrives in a later callback.
				if (HospitalNearbyList.this != null
						&& !HospitalNearbyList.this.isFinishing()) {
					mFilter.popCityAndCountry(mTvCity, cities,
							new Filter.OnResultBackListener() {
								@Override
								public void onBack(Object obj) {
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) obj;
									// The chosen map carries "city" and "country" entries; nothing
									// changes unless a country is present.
									if (map != null) {
										Country country = (Country) map
												.get("country");
										MCity city = (MCity) map.get("city");
										if (country != null) {
											mTvCity.setText(city.name);
											mCurrentCityId = city.id;
											mTvTown.setText(country.name);
											mCurrentCountryId = country.id;
											showUnClickableProcessDialog(HospitalNearbyList.this);
											// A new filter restarts paging: the counter goes to 0,
											// getData raises it to 1, and the success callback
											// clears the old rows.
											mPage = 0;
											getData();
										}

									}
								}

								@Override
								public void onBack(MDisease disease,
										MDepartment department,
										MDepartmentSub departmentSub) {

								}

								@Override
								public void onPictypeBack(
										MSimpleModel simpleModel) {
									
								}
							});
				}

			}

			@Override
			public void onError(String msg) {
				closeProcessDialog();
				showShortToast(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 3 from a started screen is passed up with setResult(3), and this screen
		// finishes as well.
		if (resultCode == 3) {
			setResult(3);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
