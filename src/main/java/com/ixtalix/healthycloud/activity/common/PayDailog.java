/*
 * Dialog that shows a message supplied by the caller and three buttons: pay alone, pay as member,
 * or cancel. Each click is forwarded to a ClickListener. The layout is built only in onCreate, so
 * the text given to the constructor is applied when the dialog is first shown.
 */
package com.ixtalix.healthycloud.activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;

public class PayDailog extends AlertDialog {
	private TextView tv_content;
	private String mcontent;

	/**
	 * Must be set through setClickListener before any button is pressed, since every button
	 * handler calls it directly.
	 */
	private ClickListener onClickListener;

	public PayDailog(Context context, String content) {
		super(context);
		this.mcontent = content;
	}

	public void setClickListener(ClickListener listener) {
		onClickListener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ask_begin_success);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(mcontent);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// A WIDTH of 0 is treated as an unknown screen width and falls back to 300dp. Otherwise the
		// width is screen width minus 200 px, e.g. 1080 gives 880.
		if(DensityUtil.WIDTH == 0){
			params.width = DensityUtil.dip2px(300);
		}else{
			params.width = DensityUtil.WIDTH - 200;			
		}
		// The button lookups come after setContentView, because findViewById only finds views of
		// the inflated layout.
		Button btnPayAlone = (Button) findViewById(R.id.btn_pay_alone);
		Button btnPayMember = (Button) findViewById(R.id.btn_pay_member);
		Button btnPayCancel = (Button) findViewById(R.id.btn_cancel);

		btnPayAlone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onPayAlone();
			}
		});

		btnPayMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onPayMember();
			}
		});

		btnPayCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onCancel();
			}
		});
	}

	/**
	 * Callbacks for the three buttons. No handler dismisses the dialog, so the implementer decides
	 * when to close it.
	 */
	public interface ClickListener {

		public void onPayAlone();

		public void onPayMember();

		public void onCancel();

	}
}
