/*
 * Marks the destination from the desLatitude, desLongitude and desName extras on the map. The
 * navigation button hands that destination to an external map app through a geo: URI. The
 * coordinates are read once in initView and reused by the click handler, and missing extras
 * default to 0.
 */
package com.ixtalix.healthycloud.activity.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

/**
 * 地图导航:在地图上标出目的地(extras desLatitude、desLongitude、desName),交给地图应用导航
 */
public class ActNavigation extends BaseActivity {
	private double mLatitude, mLongitude;
	private String mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mLatitude = getIntent().getDoubleExtra("desLatitude", 0);
		mLongitude = getIntent().getDoubleExtra("desLongitude", 0);
		mName = getIntent().getStringExtra("desName");
		((MapView) findViewById(R.id.map_view)).setMarker(mName, mLatitude, mLongitude);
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
		findViewById(R.id.btn_navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For latitude 31.2, longitude 121.5 and name "A B" this builds
				// geo:31.2,121.5?q=31.2,121.5(A%20B). The name is encoded so spaces or parentheses
				// do not break the query.
				Uri uri = Uri.parse("geo:" + mLatitude + "," + mLongitude + "?q=" + mLatitude + "," + mLongitude
						+ "(" + Uri.encode(mName) + ")");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					showShortToast("未找到地图应用");
				}
			}
		});
	}
}
