/*
 * Shows a hospital's trend-analysis items in a grouped list that is kept fully expanded, and opens
 * the detail screen for a tapped child. onCreate builds the views, wires the title bar and child
 * clicks, then calls getData, which refills the shared mList that the adapter displays. Tapping
 * the title checks login and verification, fetches the user's hospitals and shows them in a
 * drop-down. Choosing a hospital stores mHospitalId, renames the title and reloads. mHospitalId
 * ties the picker, the data request and the detail intent together, and stays null until a
 * hospital is picked.
 */
package com.ixtalix.healthycloud.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MAnalysis;
import com.ixtalix.healthycloud.service.ArchiveService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 趋势分析列表
 * 
 */
public class ReportAnalysisList extends BaseActivity{
	private TextView mTitleText;
	private AutoExpandedListView mListView;
	private ReportAnalysisAdapter mAdapter;
	private List<MAnalysis> mList;
	private TopBar titleBar;
	private List<Map<String,Object>> mHospitalList;
	private ArchiveService mService;
	private LayoutInflater mInflater;
	/** 所选医院 */
	private String mHospitalId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_archive_report_analysis_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		// getData runs after initView has created the adapter, and before any hospital is picked,
		// so the first request carries a null hospital id.
		getData();
	}

	@Override
	protected void initView() {
		mTitleText=(TextView) findViewById(R.id.title_text);
		mService=new ArchiveService();
		mHospitalList=new ArrayList<Map<String,Object>>();
		mListView=(AutoExpandedListView) findViewById(R.id.listView);
		// Passing null removes the default expand/collapse arrow; getData expands the groups
		// itself.
		mListView.setGroupIndicator(null);
		mList=new ArrayList<MAnalysis>();
		// mList is only cleared and refilled in getData, never reassigned, so the adapter built
		// here keeps showing the current rows.
		mAdapter=new ReportAnalysisAdapter(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
		// Load-more and pull-to-refresh are both off, so the list changes only through getData.
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar=(TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			
			@Override
			public void rightButtonOnClick() {
			}
			
			@Override
			public void leftButtonOnClick() {
				ReportAnalysisList.this.finish();
			}
		});
		// 弹出选择医院列表
		mTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hospitals are fetched only for a logged-in, verified user; otherwise
				// loginOrBindHospital has already opened the login or profile screen.
				if (loginOrBindHospital()) {
					getHospitalList(true);
				}
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				final Intent i = new Intent(ReportAnalysisList.this, ReportAnalysis.class);
				
				// 从listview中获取id值
				TextView idtv=(TextView)view.findViewById(R.id.item_id);
				TextView nametv=(TextView)view.findViewById(R.id.item_type);
				// A row without an id view or id text opens nothing.
				if (idtv==null ||idtv.getText()==null) {
					return false;
				}
				String idstr=idtv.getText().toString();
				String title=nametv.getText().toString();
				i.putExtra("id",idstr);
				i.putExtra("title",title);
				// This may still be null if no hospital has been chosen from the picker.
				i.putExtra("hospitalId", mHospitalId);
				
				startActivity(i);
				// Returning false on both paths leaves the click unconsumed by this listener.
				return false;
			}
		});
	}
	/**
	 * 显示医院选择
	 */
	private void showHospitalPopWindow(List<Map<String, Object>> list) {
		// The inflater is created on the first picker opening and reused after that.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(getApplicationContext());
		}
		View view = mInflater.inflate(R.layout.hospital_list_view, null);
		final BasePopupWindow popupWindow = new BasePopupWindow(this, view,
				R.anim.push_top_in);
		// A new popup is built on every opening and dropped below the title bar.
		popupWindow.showAsDropDown(titleBar);
		ListView listView = (ListView) view.findViewById(R.id.pop_view);
		// Each map's "id" fills item_id and its "name" fills item_name, so a tapped row can return
		// both by reading its own text views.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.list_item_hospital, new String[] { "id", "name" },
				new int[] { R.id.item_id, R.id.item_name });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId=(TextView) view.findViewById(R.id.item_id);
				TextView tvName=(TextView)view.findViewById(R.id.item_name);
				if (tvId!=null) {
					// The id is taken from displayed text, so it is the string form of
					// Hospital.id.
					mHospitalId = tvId.getText().toString();
					String nameStr=tvName.getText().toString();
					mTitleText.setText(nameStr+"趋势分析");
					getData();
					popupWindow.dismiss();
				}
			}
		});
	}
	/**
	 * 获取所关联医院列表
	 */
	private void getHospitalList(final boolean isClick) {
		// Only a tap shows the blocking dialog; closeProcessDialog below runs in both cases.
		if(isClick){
			showUnClickableProcessDialog(this);
		}
		mService.findUserHospitals(new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				if(resultList!=null){
					// Cleared before the refill so repeated picker openings do not duplicate
					// hospitals.
					mHospitalList.clear();
					List<Object> list=(List<Object>) resultList;
					// With no linked hospitals, a tap re-runs the login/verification redirect; a
					// background fetch loads data with the current hospital id.
					if(list.isEmpty()){
						if(isClick){
							loginOrBindHospital();
						}else{
							getData();
						}
					}else{
						for (int i = 0; i < list.size(); i++) {
							Hospital h = (Hospital) list.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", h.id);
							map.put("name", h.name);
							mHospitalList.add(map);
							// On a background fetch only the first hospital (i == 0) renames the
							// title and triggers getData; the rest are only collected.
							if(!isClick&&i==0){
								mTitleText.setText(h.name+"趋势分析");
								getData();
							}
						}
						if(isClick){
							showHospitalPopWindow(mHospitalList);
						}
					}
				}
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}
	
	private boolean loginOrBindHospital() {
		boolean isLoginOrAuthen = true;
		// Login is needed when there is no user id and UserService.replace() returns false. A
		// logged-in user whose authenticationFlag is 0 is sent to CompletePersonalInfo instead.
		// The method returns true only when neither redirect happens.
		if (Consts.userId == null && !UserService.replace()) {
			Intent intent = new Intent(ReportAnalysisList.this, Login.class);
			startActivity(intent);
			isLoginOrAuthen = false;
		} else if (Consts.authenticationFlag == 0) {
			Intent i = new Intent(ReportAnalysisList.this,
					CompletePersonalInfo.class);
			startActivity(i);
			isLoginOrAuthen = false;
		}
		return isLoginOrAuthen;
	}
	/**
	 * 获取数据
	 */
	private void getData(){
		showUnClickableProcessDialog(this);
		mService.trendAnalysisList(mHospitalId, new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				mList.clear();
				// Unchecked cast: the result must be a collection of MAnalysis objects.
				mList.addAll((Collection<? extends MAnalysis>) resultList);
				// Every group the adapter reports is expanded, so all children show without
				// tapping a header.
				for(int i=0;i<mAdapter.getGroupCount(); i++){
					mListView.expandGroup(i);
				}
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String error) {
				// On error the dialog closes and a toast shows; mList keeps its previous rows.
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}
}
