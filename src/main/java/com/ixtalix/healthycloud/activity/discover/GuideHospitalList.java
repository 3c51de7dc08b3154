/*
 * Activity that shows a one-entry hospital list built locally and opens ActNavigation for the
 * tapped entry. getData fills the backing list inside initView before the adapter is created, so
 * no network call is made. On a tap, the row's id and name are read back from its text views. Id
 * "0" adds fixed destination coordinates, and every tap passes the name.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.common.ActNavigation;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideHospitalList extends BaseActivity {

	private TopBar titleBar;
	private ListView mListView;
	private List<Map<String, String>> mList;
	private SimpleAdapter mAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes before initView because all view lookups need the inflated layout.
		setContentView(R.layout.activity_discover_hospital_guide);
		initView();	
		onCreateTitleBar();	
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mList = new ArrayList<Map<String, String>>();
		getData();
		// Keys map to views by index: id goes into item_id and name into item_name, which the
		// click handler reads back.
		mAdapter = new SimpleAdapter(this.getApplicationContext(), mList, R.layout.list_item_simple, 
				new String[]{"id","name"}, new int[]{R.id.item_id,R.id.item_name});
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar)findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			
			@Override
			public void rightButtonOnClick() {
				
			}
			
			@Override
			public void leftButtonOnClick() {
				GuideHospitalList.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				String idStr = tvId.getText().toString();
				TextView tvName = (TextView) view.findViewById(R.id.item_name);
				String name = tvName.getText().toString();
				Intent intent = new Intent(GuideHospitalList.this,ActNavigation.class);
				// Only id "0" carries coordinates; any other id reaches ActNavigation with the
				// name alone.
				if("0".equals(idStr)){
					intent.putExtra("desLatitude",30.644199);
					intent.putExtra("desLongitude", 104.076383);
				}
				intent.putExtra("desName",name);
				startActivity(intent);
			}
		});
	}

	private void getData(){
		Map<String,String> map = new HashMap<String,String>();
		// The id is stored as the string "0" to match the check in the item click handler.
		map.put("id", "0");
		map.put("name","四川健康云");
		mList.add(map);
	}

}
