package com.ixtalix.healthycloud.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixtalix.healthycloud.model.MHealthyScore;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康评分雷达图:每项一条轴,评分(0-100)连成多边形,轴端为标题;点击标题回调该项的 id 和标题
 */
public class CreditScoreView extends View {
	public interface OnTitleClickListener {
		void onTitleClick(String id, String title);
	}

	private List<Object> mData = new ArrayList<Object>();
	private OnTitleClickListener mListener;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CreditScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(Color.LTGRAY);
		mAreaPaint.setColor(Color.argb(128, 30, 136, 199));
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				getResources().getDisplayMetrics()));
	}

	public void setData(List<Object> data) {
		mData = data == null ? new ArrayList<Object>() : data;
		invalidate();
	}

	public void setTitleClickListener(OnTitleClickListener listener) {
		mListener = listener;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f - mTextPaint.getTextSize() * 2;
	}

	/** 第 i 条轴上距中心 r 处的点,第一条轴朝上 */
	private float[] point(int i, float r) {
		double angle = -Math.PI / 2 + 2 * Math.PI * i / mData.size();
		return new float[] { getWidth() / 2f + (float) (r * Math.cos(angle)),
				getHeight() / 2f + (float) (r * Math.sin(angle)) };
	}

	/** 第 i 项标题所占区域 */
	private RectF titleRect(int i) {
		String title = ((MHealthyScore) mData.get(i)).title;
		float size = mTextPaint.getTextSize();
		float[] p = point(i, radius() + size);
		float w = mTextPaint.measureText(title == null ? "" : title);
		return new RectF(p[0] - w / 2 - size / 2, p[1] - size, p[0] + w / 2 + size / 2, p[1] + size);
	}

	private Path polygon(float[] radii) {
		Path path = new Path();
		for (int i = 0; i < radii.length; i++) {
			float[] p = point(i, radii[i]);
			if (i == 0) {
				path.moveTo(p[0], p[1]);
			} else {
				path.lineTo(p[0], p[1]);
			}
		}
		path.close();
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mData.size();
		if (n == 0) {
			return;
		}
		float r = radius();
		float[] ring = new float[n];
		float[] score = new float[n];
		for (int k = 1; k <= 4; k++) {
			java.util.Arrays.fill(ring, r * k / 4);
			canvas.drawPath(polygon(ring), mLinePaint);
		}
		for (int i = 0; i < n; i++) {
			MHealthyScore s = (MHealthyScore) mData.get(i);
			float[] end = point(i, r);
			canvas.drawLine(getWidth() / 2f, getHeight() / 2f, end[0], end[1], mLinePaint);
			score[i] = r * (float) Math.max(0, Math.min(100, s.score)) / 100;
			RectF t = titleRect(i);
			canvas.drawText(s.title == null ? "" : s.title, t.left + mTextPaint.getTextSize() / 2,
					t.centerY() + mTextPaint.getTextSize() / 3, mTextPaint);
		}
		canvas.drawPath(polygon(score), mAreaPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < mData.size(); i++) {
				if (mListener != null && titleRect(i).contains(event.getX(), event.getY())) {
					MHealthyScore s = (MHealthyScore) mData.get(i);
					mListener.onTitleClick(s.id, s.title);
					return true;
				}
			}
		}
		return true;
	}
}
