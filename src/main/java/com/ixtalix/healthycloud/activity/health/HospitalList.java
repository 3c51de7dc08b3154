/*
 * Pages through a hospital list from DiscoverService, filtered by a city and county picked in a
 * Filter popup, and opens MedicalAppointment for the tapped hospital. The field mPage is the
 * shared paging state: getData increments it before each request, refresh and a new filter reset
 * it to 0 so the next request is page 1, which clears the list, and a failed request undoes the
 * increment. A "closeActivity" broadcast, registered in initView and unregistered in onDestroy,
 * replaces this screen with AskList. Back and the left title button both finish with RESULT_OK and
 * an empty intent.
 */
package com.ixtalix.healthycloud.activity.health;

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
import com.ixtalix.healthycloud.adapter.HospitalListAdapter;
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
 * @ClassName: HospitalList
 * @Description: 附近的医院列表
 */
public class HospitalList extends BaseActivity {
	/**
	 * Page last requested; 0 before any load, so the first getData asks for page 1.
	 */
	private int mPage;
	private TextView mTvCity;
	private TextView mTvTown;
	private AutoListView mListView;
	private HospitalListAdapter mAdapter;
	private List<Object> mList;
	private DiscoverService mService;
	private Filter mFilter;
	/**
	 * City and county ids set only by the popup; until then they are null and passed to the
	 * service as they are.
	 */
	private String mCurrentCityId;
	private String mCurrentCountryId;
	
	/**
	 * Any "closeActivity" broadcast starts AskList with the given flags and closes this screen.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(HospitalList.this, AskList.class);
			i.addFlags(8);
			startActivity(i);
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_hospital);
		initView();
		onCreateTitleBar();
		initEvents();
		// Loads the first page once listeners are in place.
		getData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView)findViewById(R.id.listView);
		mService = new DiscoverService();
		mList = new ArrayList<Object>();
		mAdapter = new HospitalListAdapter(mList);
		mListView.setAdapter(mAdapter);
		
		mTvCity = (TextView) findViewById(R.id.tv_city);
		mTvTown = (TextView) findViewById(R.id.tv_town);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("closeActivity");
		// Paired with unregisterReceiver in onDestroy; dropping either side leaves the receiver
		// unbalanced.
		registerReceiver(receiver, filter);
		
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
				HospitalList.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts; key repeats are ignored, and the result matches the left
		// title button.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
			HospitalList.this.setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
	@Override
	protected void initEvents() {
		
		mTvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the city and the town label open the same city-and-county popup through
				// getCityList.
				if(mFilter == null){
					mFilter = new Filter(HospitalList.this);
				}
				showUnClickableProcessDialog(HospitalList.this);
				getCityList();
			}
		});
		
		mTvTown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFilter == null){
					mFilter = new Filter(HospitalList.this);
				}
				showUnClickableProcessDialog(HospitalList.this);
				getCityList();
			}
		});
		
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Reset to 0 because getData increments first, so the refresh requests page 1 and
				// clears the list.
				mPage=0;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more asks for the next page, which is appended.
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row values are read back from the row's text views, so the adapter must fill
				// tv_id, tv_hospitalCode and tv_address.
				TextView tvId=(TextView) view.findViewById(R.id.tv_id);
				if(tvId!=null){
					String idStr=tvId.getText().toString();
					
					TextView tvHospitalCode=(TextView) view.findViewById(R.id.tv_hospitalCode);
					String hospitalCode=tvHospitalCode.getText().toString();
					
					TextView tvHospitalAddr=(TextView) view.findViewById(R.id.tv_address);
					String hospitalAddr=tvHospitalAddr.getText().toString();
					
					Intent intent;
					intent = new Intent(HospitalList.this, MedicalAppointment.class);
					intent.putExtra("hospitalId", idStr);
					intent.putExtra("hospitalCode", hospitalCode);
					intent.putExtra("hospitalAddr", hospitalAddr);
					startActivity(intent);
				}
			}
			
		});
	}
	
	private void getData() {
		// Example: after a refresh mPage goes 0 to 1 and the list is replaced; a later load goes 1
		// to 2 and appends.
		mPage++;
		// The coordinates are fixed values, not read from a location source.
		getHospitals(30.999,109.999,mCurrentCityId, mCurrentCountryId);
	}
	
	/**
	 * The id parameters shadow the fields; getData passes the current field values.
	 */
	private void getHospitals(double mLatitude, double mLongitude, String mCurrentCityId, String mCurrentCountyId) {
		mService.getHospitalListNear(mPage, mLatitude
			,mLongitude, mCurrentCityId, mCurrentCountyId, new OnResultListener() {
				
				@Override
				public void onSuccess(Object resultList) {
					closeProcessDialog();
					mListView.onLoadComplete();
					mListView.onRefreshComplete();
					
					List<Object> list = (List<Object>) resultList;
					// Page 1 replaces the list; every later page is appended.
					if(mPage == 1){
						mList.clear();
					}
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					// Given the size of this page only, not of the whole list.
					mListView.setResultSize(list.size());
				}
				
				@Override
				public void onError(String error) {
					// Undoes getData's increment so a retry asks for the same page; a failed page
					// 3 leaves mPage at 2, and the next load asks for 3 again.
					mPage--;
					closeProcessDialog();
					mListView.onLoadComplete();
					mListView.onRefreshComplete();
					
					mListView.setResultSize(0);
					if(!LoginUnuseHandle.handleUnLogin(HospitalList.this, error)){
						showShortToast(error);
					}
				}
			});
	}
	
	@SuppressWarnings("unchecked")
	private void getCityList(){
		if(mFilter == null){
			mFilter = new Filter(this);
		}
		showUnClickableProcessDialog(this);
		mService.getCity(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				List<MCity> cityList = (List<MCity>) resultList;
				// The popup is shown only while this screen is not finishing.
				if(HospitalList.this != null && !HospitalList.this.isFinishing())
				mFilter.popCityAndCountry(mTvCity, cityList, new Filter.OnResultBackListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onBack(Object simple) {
						// The popup returns a map with the keys "country" and "city".
						Map<String, Object> map = (Map<String, Object>) simple;
						if(map != null){
							Country country = (Country) map.get("country");
							MCity city = (MCity) map.get("city");
							// Labels and ids change together, and only when a county was returned.
							if(country != null){
								mTvCity.setText(city.name);
								mCurrentCityId=city.id;
								mTvTown.setText(country.name);
								mCurrentCountryId=country.id;
								//刷新数据
								showUnClickableProcessDialog(HospitalList.this);
								// A new filter restarts paging at page 1, which clears the old
								// results.
								mPage=0;
								getData();
							}
						}
					}
					// Left empty; only onBack(Object) is acted on here.
					@Override public void onBack(MDisease disease, MDepartment dept,
							MDepartmentSub mdeptSub) {
					}
					@Override public void onPictypeBack(MSimpleModel simple) {
					}
				});					
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result of 3 is passed up to this screen's caller, and this screen closes.
		if (resultCode==3){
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
