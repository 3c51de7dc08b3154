/*
 * Title-less dialog shown for a paid appointment order, with OK and cancel buttons that each
 * forward to the ClickListener given to setClickListener. Clicks made before a listener is set do
 * nothing. Neither button dismisses the dialog, so the listener has to.
 */
package com.ixtalix.healthycloud.activity.health;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.ixtalix.healthycloud.R;

/**
 * 预约订单支付成功
 */
public class AppointOrderDialog extends Dialog {
	private ClickListener mListener;

	public interface ClickListener {
		void onButtonOk();

		void onButtonCancel();
	}

	public AppointOrderDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_appoint_order);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonOk();
				}
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonCancel();
				}
			}
		});
	}

	public void setClickListener(ClickListener listener) {
		mListener = listener;
	}
}
