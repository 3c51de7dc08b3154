/*
 * A two-segment toggle between 饭前 and 饭后. Each TextView segment sets the shared state when
 * clicked, and setChecked marks exactly one segment as selected. isChecked returns true for 饭前,
 * which is also the starting state.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;

/**
 * 饭前/饭后切换:选中为饭前
 */
public class SegmentView extends LinearLayout {
	private final TextView mBefore, mAfter;
	private boolean mChecked = true;

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBefore = segment(context, "饭前");
		mAfter = segment(context, "饭后");
		mBefore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(true);
			}
		});
		mAfter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(false);
			}
		});
		setChecked(true);
	}

	private TextView segment(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(24, 8, 24, 8);
		tv.setBackgroundResource(R.drawable.btn_tab);
		// A colour state list is used, so the text colour can follow the selected state that
		// setChecked sets.
		tv.setTextColor(getResources().getColorStateList(R.color.tab_text));
		addView(tv);
		return tv;
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Selecting one segment and clearing the other keeps exactly one segment marked.
	 */
	private void setChecked(boolean checked) {
		mChecked = checked;
		mBefore.setSelected(checked);
		mAfter.setSelected(!checked);
	}
}
