/*
 * Draws one month as a grid of day cells and lets the user pick only days present in the supplied
 * DayAndPrice list, each shown with its label under the number. Layout is measured in cells one
 * seventh of the width: a title row with month arrows, a half-cell weekday row, then up to six
 * week rows. Taps on the title row's end cells move the shown month. A tap on an available day
 * stores it as the selection, redraws and calls DateViewClick, whose handler then reads the
 * getters. Setting a new list does not redraw by itself; refresh does.
 */
package com.ixtalix.healthycloud.datePick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历:只有给定的日子可以点选,日子下方显示其标注。
 * 顶行为月份,点左右两端翻月;其下为星期行和日期格,格宽为视图宽的七分之一。
 * 选中的月份与给定的一样从 1 开始
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The list is kept as given, not copied, and is searched on every draw and tap.
	 */
	private List<DayAndPrice> days = new ArrayList<DayAndPrice>();
	/**
	 * This is the month on screen, 1 to 12, which can differ from the selected month.
	 */
	private int showYear, showMonth;
	/**
	 * These stay 0 until a day is tapped, so no cell matches them before then.
	 */
	private int selectYear, selectMonth, selectDay;
	private DateViewClick dateViewClick;

	public interface DateViewClick {
		void dateClick();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		showYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to fit the 1-based convention used here.
		showMonth = c.get(Calendar.MONTH) + 1;
	}

	public void setListDayAndPrice(List<DayAndPrice> list) {
		days = list;
		// The view jumps to the first entry's month. An empty list keeps the current month.
		if (!list.isEmpty()) {
			showYear = list.get(0).year;
			showMonth = list.get(0).month;
		}
	}

	public void refresh() {
		invalidate();
	}

	public void setDateViewClick(DateViewClick click) {
		dateViewClick = click;
	}

	public int getSelectYear() {
		return selectYear;
	}

	public int getSelectMonth() {
		return selectMonth;
	}

	public int getSelectDay() {
		return selectDay;
	}

	private float cell() {
		return getWidth() / 7f;
	}

	/** 本月 1 日是星期几(0 为星期日) **/
	private int firstWeekday() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear removes the time fields and the month is converted back to 0-based, so the date is
		// exactly the 1st.
		c.set(showYear, showMonth - 1, 1);
		// This gives 0 for Sunday, matching the first column of the weekday row.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private int monthDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(showYear, showMonth - 1, 1);
		// The actual maximum accounts for month length and leap years, for example 29 for February
		// in a leap year.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The search is linear over all entries, matched on the shown year and month plus the given
	 * day.
	 */
	private DayAndPrice find(int day) {
		for (DayAndPrice d : days) {
			if (d.year == showYear && d.month == showMonth && d.day == day) {
				return d;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height is 7.5 cells: one title row, half a weekday row and six week rows. A width of
		// 700 gives cells of 100 and a height of 750. Six rows suffice, since the largest grid
		// index is 6 + 31 - 1 = 36, in row 5.
		setMeasuredDimension(w, (int) (w / 7f * 7.5f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cell();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cell / 3);
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
		// The arrows sit centred in the first and last cells of the title row, which are the tap
		// targets in onTouchEvent.
		canvas.drawText("<", cell / 2, cell * 0.6f, paint);
		canvas.drawText(showYear + "年" + showMonth + "月", getWidth() / 2f, cell * 0.6f, paint);
		canvas.drawText(">", getWidth() - cell / 2, cell * 0.6f, paint);
		paint.setTextSize(cell / 4);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cell * (i + 0.5f), cell * 1.3f, paint);
		}
		int first = firstWeekday();
		for (int day = 1; day <= monthDays(); day++) {
			// pos is the index in a 7-wide grid. With first = 3, day 1 is row 0, column 3, and day
			// 5 has pos 7, which is row 1, column 0.
			int pos = first + day - 1;
			float cx = cell * (pos % 7 + 0.5f);
			float top = cell * 1.5f + cell * (pos / 7);
			DayAndPrice d = find(day);
			boolean selected = selectYear == showYear && selectMonth == showMonth && selectDay == day;
			if (d != null) {
				// Only given days get a circle, filled dark when selected and light otherwise.
				paint.setColor(selected ? Color.rgb(0x1E, 0x88, 0xC7) : Color.rgb(0xE3, 0xF2, 0xFD));
				canvas.drawCircle(cx, top + cell / 2, cell * 0.45f, paint);
			}
			// Unavailable days are grey, and the selected day's number is white on its dark
			// circle.
			paint.setColor(d == null ? Color.rgb(0xBB, 0xBB, 0xBB) : selected ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
			paint.setTextSize(cell / 3);
			canvas.drawText(String.valueOf(day), cx, top + cell * 0.5f, paint);
			if (d != null) {
				paint.setTextSize(cell / 5);
				// The label is drawn under the number only for given days.
				canvas.drawText(d.price, cx, top + cell * 0.8f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the gesture here so ACTION_UP arrives. Only the up
		// event acts.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float cell = cell();
		int col = (int) (event.getX() / cell);
		// A tap in the title row only flips the month, and only from the first or last column.
		if (event.getY() < cell) {
			if (col == 0 || col == 6) {
				showMonth += col == 0 ? -1 : 1;
				// Month 0 or 13 wraps to the adjacent year; for example, 12 + 1 = 13 becomes month
				// 1 of the next year.
				if (showMonth == 0 || showMonth == 13) {
					showYear += showMonth == 0 ? -1 : 1;
					showMonth = showMonth == 0 ? 12 : 1;
				}
				invalidate();
			}
			return true;
		}
		// Taps in the weekday band give a small negative value that truncates to row 0, which is
		// why the check below also requires y of at least 1.5 cells.
		int row = (int) ((event.getY() - cell * 1.5f) / cell);
		// This inverts pos = first + day - 1. With first = 3, row 1, column 0 gives 7 + 0 - 3 + 1
		// = 5.
		int day = row * 7 + col - firstWeekday() + 1;
		// Only days in range that are present in the list can become the selection.
		if (event.getY() >= cell * 1.5f && day >= 1 && day <= monthDays() && find(day) != null) {
			selectYear = showYear;
			selectMonth = showMonth;
			selectDay = day;
			invalidate();
			if (dateViewClick != null) {
				// The selection fields are already set when this fires, so the listener can read
				// them through the getters.
				dateViewClick.dateClick();
			}
		}
		return true;
	}
}
