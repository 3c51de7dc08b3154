/*
 * Builds a title bar from an inflated layout and sets its title, optional right text and
 * left-button visibility from XML attributes. Clicks on the left button and right text are
 * forwarded to one ButtonClickListener. Clicks are ignored until setClickListener is called.
 * Callers can change the title later or reach the right text view directly.
 */
package com.ixtalix.healthycloud.commontools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;

/**
 * 标题栏:左按钮、标题、右侧文字按钮
 */
public class TopBar extends RelativeLayout {
	private Button mBtnLeft;
	private TextView mTvTitle, mTvRight;
	/**
	 * This stays null until setClickListener is called, so both click handlers check it first.
	 */
	private ButtonClickListener mListener;

	public interface ButtonClickListener {
		void rightButtonOnClick();

		void leftButtonOnClick();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes the layout's children direct children of this
		// RelativeLayout, so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_top_bar, this, true);
		mBtnLeft = (Button) findViewById(R.id.btn_top_left);
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mTvRight = (TextView) findViewById(R.id.tv_top_right);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		mTvTitle.setText(a.getString(R.styleable.TopBar_titleText));
		String right = a.getString(R.styleable.TopBar_rightText);
		// The right text is only made visible here; without the attribute it keeps whatever
		// visibility the layout gives it.
		if (right != null) {
			mTvRight.setText(right);
			mTvRight.setVisibility(View.VISIBLE);
		}
		// This defaults to visible. When false, INVISIBLE rather than GONE keeps the button's
		// space, so the title does not shift.
		mBtnLeft.setVisibility(a.getBoolean(R.styleable.TopBar_leftVisible, true) ? View.VISIBLE : View.INVISIBLE);
		// The TypedArray must be recycled once every attribute has been read, and not used
		// afterwards.
		a.recycle();
		mBtnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.leftButtonOnClick();
				}
			}
		});
		mTvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.rightButtonOnClick();
				}
			}
		});
	}

	public void setClickListener(ButtonClickListener listener) {
		mListener = listener;
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	/**
	 * Callers use this to change the right text or its visibility after construction.
	 */
	public TextView getRightTextView() {
		return mTvRight;
	}
}
