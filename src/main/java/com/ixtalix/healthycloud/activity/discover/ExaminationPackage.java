/*
 * Activity that lists medical examination packages of the personal or the team type and opens a
 * package's detail page when tapped. onCreate builds the views, wires the title bar and buttons,
 * and loads the personal list first. setData installs a result listener on the shared
 * DiscoverService and asks it for the chosen type; the result replaces the adapter's backing list
 * in place. Tapping a row reads the package id back from a row text view, appends it to the detail
 * URL and opens ActWebview with that URL and a title.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExaminationPackage extends BaseActivity {
	
	private Button mBtnTeam;
	private Button mBtnPersonal;
	private AutoListView mListView;
	private ProgressBar mProgressBar;
	private SimpleAdapter mAdapter;
	private List<Map<String,String>> mList;
	private DiscoverService mService;
	/**
	 * Base address of the detail page; the package id text is appended directly as the query
	 * value.
	 */
	private static String url_detail = "http://203.0.113.10:8084/healthy/medicalPackage/html_getMedicalPackageInfoHtml.action?medicalPackageId=";	
	private static String title_detail = "套餐详情";

	/**
	 * Type codes passed unchanged to DiscoverService.getMedicalType.
	 */
	public static final int PESONAL_TYPE = 0;
	public static final int TEAM_TYPE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView, whose view lookups need it.
		setContentView(R.layout.activity_discover_examination_package_list);
		super.onCreate(savedInstanceState);
		initView();	
		onCreateTitleBar();	
		initEvents();
		// Runs after initView because it uses mService, mAdapter and mProgressBar.
		setData(PESONAL_TYPE);
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mList = new ArrayList<Map<String,String>>();
		mListView = (AutoListView) findViewById(R.id.package_list_view);
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
		// Each map key fills the view at the same index. medicalPackageId goes into
		// tv_medicalPackageId, which the item click handler reads back to build the detail URL.
		mAdapter = new SimpleAdapter(this.getApplicationContext(), mList, R.layout.list_item_examination_package, 
					new String[]{"comboName","comboPriceTotalFemale","comboPriceTotalMale","medicalPackageId"}, 
					new int[]{R.id.tv_comboName, R.id.tv_comboPriceTotalFemale, R.id.tv_comboPriceTotalMale, R.id.tv_medicalPackageId});
		mListView.setAdapter(mAdapter);
		mBtnTeam = (Button) findViewById(R.id.btn_team);
		mBtnPersonal = (Button) findViewById(R.id.btn_personal);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar)findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {
				ExaminationPackage.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mBtnPersonal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two buttons act as a segmented toggle: the selected side gets the pressed
				// drawable and blue text, and the other side gets white text.
				mBtnPersonal.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_left_p));
				mBtnPersonal.setTextColor(getResources().getColor(R.color.btn_blue));
				mBtnTeam.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_right));
				mBtnTeam.setTextColor(getResources().getColor(R.color.white));
				setData(PESONAL_TYPE);
			}
		});

		mBtnTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBtnPersonal.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_left));
				mBtnPersonal.setTextColor(getResources().getColor(R.color.white));
				mBtnTeam.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_right_p));
				mBtnTeam.setTextColor(getResources().getColor(R.color.btn_blue));
				setData(TEAM_TYPE);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent i = new Intent(ExaminationPackage.this,ActWebview.class);
				TextView idtv = (TextView) view.findViewById(R.id.tv_medicalPackageId);
				String idstr;
				// A row without that view or its text opens nothing.
				if(idtv!= null && idtv.getText() !=null){
				idstr = idtv.getText().toString();
				i.putExtra("url", url_detail + idstr);
				i.putExtra("title", title_detail);
				startActivity(i);
				}
			}
		});
	}
	
	private void setData(int type) {
		// Each call installs a new listener on the same service instance before the request is
		// sent.
		mService.setResultListener(new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				endProgress(mProgressBar);
				List<Map<String, String>> mapList = (List<Map<String, String>>) resultList;
				// The list is cleared and refilled rather than reassigned, because the adapter
				// holds this list object. Switching tabs therefore drops the packages of the
				// previous type.
				mList.clear();
				mList.addAll(mapList);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String error) {
				endProgress(mProgressBar);
				showShortToast(error);
			}
		});
		startProgress(mProgressBar);
		mService.getMedicalType(type);
	}

}
