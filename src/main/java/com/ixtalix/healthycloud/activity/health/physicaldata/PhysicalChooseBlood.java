/*
 * Screen for choosing how to enter a blood pressure reading: by hand or from one of three device
 * models. The three device buttons all open PhysicalDeviceSearchBP3L and pass the model as the
 * type extra. The hand button opens PhysicalHandBlood with no extras. The incoming type extra only
 * selects the title: heart rate entry for heart, blood pressure entry for anything else.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

public class PhysicalChooseBlood extends BaseActivity {

	private Button btnBP3L;
	private Button btnBP5;
	private Button btnBP7;
	private Button btnHand;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_physical_choose_blood);

		// This is null when the starter sets no extra; the equals call on the literal in
		// onCreateTitleBar then gives the blood pressure title.
		type = getIntent().getStringExtra("type");
		
		// initView must run before initEvents, which sets listeners on the buttons that initView
		// finds.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		btnBP3L = (Button) findViewById(R.id.btn_bp3l);
		btnBP5 = (Button) findViewById(R.id.btn_bp5);
		btnBP7 = (Button) findViewById(R.id.btn_bp7);
		btnHand = (Button) findViewById(R.id.btn_hand);
	}

	@Override
	protected void initEvents() {

		btnHand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The incoming type is not passed on to the manual entry screen.
				Intent intent = new Intent(PhysicalChooseBlood.this,
						PhysicalHandBlood.class);
				startActivity(intent);
			}
		});

		btnBP3L.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type extra carries the chosen model name to the search screen.
				Intent intent = new Intent(PhysicalChooseBlood.this,
						PhysicalDeviceSearchBP3L.class);
				intent.putExtra("type", "BP3L");
				startActivity(intent);
			}
		});

		btnBP5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalChooseBlood.this,
						PhysicalDeviceSearchBP3L.class);
				intent.putExtra("type", "BP5");
				startActivity(intent);
			}
		});

		btnBP7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalChooseBlood.this,
						PhysicalDeviceSearchBP3L.class);
				intent.putExtra("type", "BP7");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topBar = (TopBar) this.findViewById(R.id.titlebar);
		topBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				// The left title button closes this screen.
				finish();
			}
		});
		if ("heart".equals(type)) {
			topBar.setTitle("心率录入");
		} else {
			topBar.setTitle("血压录入");
		}
		
	}
}
