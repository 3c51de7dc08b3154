/*
 * Shows a two-button switch whose left and right labels come from XML attributes. Exactly one
 * button is selected at any time, starting with the left. A click first moves the selection to the
 * clicked button and then calls the matching OnItemButtonClickListener method. The listener is
 * also called when the clicked button was already selected.
 */
package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtalix.healthycloud.R;

/**
 * 左右两个按钮的切换条,开始时选中左边
 */
public class TwiceChoiceItem extends LinearLayout {
	private final Button mLeft, mRight;
	/**
	 * This may stay null, in which case clicks only change the selection.
	 */
	private OnItemButtonClickListener mListener;

	public interface OnItemButtonClickListener {
		void leftButtonClick();

		void rightButtonClick();
	}

	public TwiceChoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_twice_choice, this, true);
		mLeft = (Button) findViewById(R.id.btn_left);
		mRight = (Button) findViewById(R.id.btn_right);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwiceChoiceItem);
		mLeft.setText(a.getString(R.styleable.TwiceChoiceItem_leftText));
		mRight.setText(a.getString(R.styleable.TwiceChoiceItem_rightText));
		a.recycle();
		// The initial selection is set before any click handler exists, so no listener callback
		// fires for it.
		select(true);
		mLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is updated before the callback, so the listener already sees the
				// new state.
				select(true);
				if (mListener != null) {
					mListener.leftButtonClick();
				}
			}
		});
		mRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(false);
				if (mListener != null) {
					mListener.rightButtonClick();
				}
			}
		});
	}

	/**
	 * Setting both flags together keeps exactly one button selected, which state-list backgrounds
	 * can show.
	 */
	private void select(boolean left) {
		mLeft.setSelected(left);
		mRight.setSelected(!left);
	}

	public void setButtonClickListener(OnItemButtonClickListener listener) {
		mListener = listener;
	}
}
