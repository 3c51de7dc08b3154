package com.ixtalix.healthycloud.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;

/**
 * 确认对话框:提示信息、确定和取消
 */
public class MyDialog extends Dialog {
	private ClickListener mListener;

	public interface ClickListener {
		void onButtonOk();

		void onButtonCancel();
	}

	public MyDialog(Context context, String message) {
		this(context, message, "确定", "取消");
	}

	public MyDialog(Context context, String message, String okText, String cancelText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_my);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		Button ok = (Button) findViewById(R.id.btn_ok);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		ok.setText(okText);
		cancel.setText(cancelText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonOk();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonCancel();
				} else {
					dismiss();
				}
			}
		});
	}

	public void setClickListener(ClickListener listener) {
		mListener = listener;
	}
}
