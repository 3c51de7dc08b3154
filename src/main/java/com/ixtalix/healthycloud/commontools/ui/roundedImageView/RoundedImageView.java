/*
 * Draws the image clipped to a rounded rectangle covering the whole view.
 */
package com.ixtalix.healthycloud.commontools.ui.roundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {
	private final Path mPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is an eighth of the shorter side; for example, 200 by 160 gives 160 / 8 = 20
		// px.
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		// The path is reused between draws, so it is reset before the current size is added.
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// The clip is applied before super.onDraw, so the image is cut to shape. The background,
		// which is drawn before onDraw, is not clipped.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
