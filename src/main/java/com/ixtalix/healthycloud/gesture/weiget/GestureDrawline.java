/*
 * Draws a 3×3 grid of dots, follows the finger and records each dot it enters, then on lift turns
 * the visited dots into a code of digits 1 to 9 in visit order. In setup mode the code goes to
 * onGestureCodeInput; in verify mode it is compared with passWord and checkedSuccess or
 * checkedFail is called, with the path marked as errors on failure. After each finished drawing,
 * touches are ignored until clearDrawlineState runs its delayed reset. state, path and the finger
 * position are shared by onTouchEvent and onDraw.
 */
package com.ixtalix.healthycloud.gesture.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.ixtalix.healthycloud.gesture.constant.PointState;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势:画点和连线,抬手时给出经过的点(1-9)组成的密码
 */
public class GestureDrawline extends View {
	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	/**
	 * One PointState value per dot, indexed 0 to 8 row by row.
	 */
	private final int[] state = new int[9];
	/**
	 * Dot indices in visit order; a dot appears at most once because only NORMAL dots are added.
	 */
	private final List<Integer> path = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both -1 while no finger is down, which tells onDraw to skip the line to the finger.
	 */
	private float touchX = -1, touchY = -1;
	/**
	 * Set when a drawing finishes and cleared only by reset.
	 */
	private boolean locked;

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
	}

	private float cellSize() {
		// A third of the shorter side keeps the grid square; a 900×1200 view gives cells of 300.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int i) {
		// The grid is centred in the spare space: in a 900×1200 view, dot 4 sits at x 0 + 300 ×
		// 1.5 = 450 and, via centerY, y 150 + 300 × 1.5 = 600.
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (i % 3 + 0.5f);
	}

	private float centerY(int i) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (i / 3 + 0.5f);
	}

	/** 触点所在的点,不在任何点的圆内时为 -1 **/
	private int hit(float x, float y) {
		// Only touches within 0.3 of a cell from a centre count (90 px for a 300 cell); comparing
		// squared distances avoids a square root.
		float r = cellSize() * 0.3f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked every touch is consumed and ignored, so the finished drawing stays on
		// screen.
		if (locked) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN has no break: it clears the last drawing, then falls into MOVE so the first
			// touch point can already select a dot.
			reset();
		case MotionEvent.ACTION_MOVE:
			int i = hit(event.getX(), event.getY());
			if (i >= 0 && state[i] == PointState.NORMAL) {
				state[i] = PointState.SELECTED;
				path.add(i);
			}
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			touchX = touchY = -1;
			// A lift that touched no dot reports nothing and leaves the view unlocked.
			if (!path.isEmpty()) {
				finishInput();
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void finishInput() {
		StringBuilder code = new StringBuilder();
		for (int i : path) {
			// Adding 1 maps indices 0 to 8 to digits 1 to 9; the path [0, 1, 2, 4] gives "1235".
			code.append(i + 1);
		}
		locked = true;
		if (!isVerify) {
			callBack.onGestureCodeInput(code.toString());
		} else if (code.toString().equals(passWord)) {
			callBack.checkedSuccess();
		} else {
			for (int i : path) {
				// Only the drawn dots turn ERROR; onDraw shows them in the error colour until the
				// next reset.
				state[i] = PointState.ERROR;
			}
			callBack.checkedFail();
		}
	}

	/**
	 * 延时清除已画的手势,之后可以重新绘制
	 */
	public void clearDrawlineState(long delayMillis) {
		// The reset runs on the UI thread after the delay and is the only thing that unlocks the
		// view after a drawing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
				invalidate();
			}
		}, delayMillis);
	}

	private void reset() {
		path.clear();
		for (int i = 0; i < 9; i++) {
			state[i] = PointState.NORMAL;
		}
		locked = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = cellSize() * 0.3f;
		paint.setStrokeWidth(6);
		for (int n = 1; n < path.size(); n++) {
			int a = path.get(n - 1), b = path.get(n);
			// Each segment takes the colour of the dot it ends at.
			paint.setColor(state[b] == PointState.ERROR ? Color.rgb(0xC7, 0x0C, 0x1E) : Color.rgb(0x1E, 0x88, 0xC7));
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
		// touchX is at least 0 only between down and up, so the line to the finger shows only
		// while drawing.
		if (!path.isEmpty() && touchX >= 0) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(state[i] == PointState.ERROR ? Color.rgb(0xC7, 0x0C, 0x1E)
					: state[i] == PointState.SELECTED ? Color.rgb(0x1E, 0x88, 0xC7) : Color.rgb(0xB0, 0xBE, 0xC5));
			canvas.drawCircle(centerX(i), centerY(i), r, paint);
		}
	}
}
