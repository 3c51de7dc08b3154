/*
 * Offers two ways to record body weight: one button opens the Bluetooth search screen preset for
 * the HS4S scale, and the other opens manual weight entry with an empty "result" extra. onCreate
 * calls initView before initEvents because the listeners are attached to the buttons that initView
 * looks up. The title bar's left button closes the screen.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

/**
 * 体重选择方式
 */
public class PhysicalChooseWeight extends BaseActivity {

	private Button btn_HS4, btn_hand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_physical_choose_weight);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		btn_HS4 = (Button) findViewById(R.id.btn_hs4);
		btn_hand = (Button) findViewById(R.id.btn_hand);
	}

	@Override
	protected void initEvents() {
		btn_HS4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalChooseWeight.this,
						PhysicalDeviceSearchBP3L.class);
				// The search screen reads this "type" extra to pick its scan filter and guide
				// picture, and it sends a connected HS4S on to the scale test screen.
				intent.putExtra("type", "HS4S");
				startActivity(intent);
			}
		});
		btn_hand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalChooseWeight.this,
						PhysicalHandWeight.class);
				intent.putExtra("result", "");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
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

}
