/*
 * Screen for choosing how to enter a blood glucose reading. The device button opens
 * PhysicalDeviceSearchBP3L with type BG5. The hand button goes straight to
 * PhysicalDeviceTestResultBG5Activity with an empty result extra.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

public class PhysicalChooseGlucose extends BaseActivity {

	private Button btn_BG5;
	private Button btn_hand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_physical_choose_glucose);


		// Views are found first so that initEvents can attach listeners to them.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {

		btn_BG5 = (Button) findViewById(R.id.btn_bg5);
		btn_hand = (Button) findViewById(R.id.btn_hand);
	}

	@Override
	protected void initEvents() {
		btn_BG5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalChooseGlucose.this,
						PhysicalDeviceSearchBP3L.class);
				intent.putExtra("type", "BG5");
				startActivity(intent);

			}
		});

		btn_hand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PhysicalChooseGlucose.this,
						PhysicalDeviceTestResultBG5Activity.class);
				// Sends an empty string as the result, since this path has no device reading.
				intent.putExtra("result", "");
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
				finish();
			}
		});
	}

}
