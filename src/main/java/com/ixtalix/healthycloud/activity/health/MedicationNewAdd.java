/*
 * Collects one medication reminder on an Android screen (name, unit, start and optional end date,
 * and up to four daily slots) and sends it through SetupService.updateMedication. Four toggles
 * show or hide each slot's row, and the long-term switch controls the end-date row. Taps on the
 * unit, date, time and interval fields open bottom popups that write the chosen text back into
 * those fields. The submit handler validates in a fixed order, returns at the first gap, reshapes
 * the text into request values, and the result listener closes the progress dialog and finishes
 * the screen on success.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.SetupService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用药情况添加
 */
public class MedicationNewAdd extends BaseActivity {
	private TopBar mBar;
	private RelativeLayout llBreakfast, llLunch, llDinner, llSleep;
	private ToggleButton tbtnBreakfast, tbtnLunch, tbtnDinner, tbtnSleep;
	private TextView tvStartTime, tvEndTime, tvBreakfast, tvLunch, tvDinner, tvSleep;
	private RelativeLayout llStartDate, llEndStart;
	private Button btnSubmit;
	/**
	 * Only breakfast, lunch and dinner have one of these; the sleep slot sends no such flag.
	 */
	private SegmentView svBreakfast, svLunch, svDinner;
	private EditText etName, mEtUnit, weightBreakfast, weightLunch, weightDinner, weightSleep;
	private TextView daysBreakfast, daysLunch, daysDinner, daysSleep;
	private Switch switchLongdate;
	/**
	 * Shared by all four popup builders: each show call replaces it, and the OK and cancel
	 * handlers dismiss whatever it currently holds.
	 */
	private BasePopupWindow dateWindow;
	/**
	 * Created in initView; the submit handler attaches a new result listener to it before each
	 * updateMedication call.
	 */
	private SetupService mService;
	/**
	 * startTime is overwritten by every date popup's OK, whether it fills the start or the end
	 * field.
	 */
	private String startTime, endTime;
	private String daysBreakfastVal, daysLunchVal, daysDinnerVal, daysSleepVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because every later step reads the view fields it fills;
		// initData runs before initEvents, so its setChecked calls fire no visibility listener and
		// visibility has to be set here by hand.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication_new_add);
		initView();
		onCreateTitleBar();
		initData();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new SetupService();
		etName = (EditText) findViewById(R.id.et_name);
		tvStartTime = (TextView) findViewById(R.id.tv_start_date);
		tvEndTime = (TextView) findViewById(R.id.tv_end_date);
		tbtnBreakfast = (ToggleButton) findViewById(R.id.tbtn_breakfast);
		tbtnLunch = (ToggleButton) findViewById(R.id.tbtn_lunch);
		tbtnDinner = (ToggleButton) findViewById(R.id.tbtn_dinner);
		tbtnSleep = (ToggleButton) findViewById(R.id.tbtn_sleep);
		llBreakfast = (RelativeLayout) findViewById(R.id.ll_breakfast);
		llLunch = (RelativeLayout) findViewById(R.id.ll_lunch);
		llDinner = (RelativeLayout) findViewById(R.id.ll_dinner);
		llSleep = (RelativeLayout) findViewById(R.id.ll_sleep);
		switchLongdate = (Switch) findViewById(R.id.switch_longdate);
		llStartDate = (RelativeLayout) findViewById(R.id.ll_start_date);
		llEndStart = (RelativeLayout) findViewById(R.id.ll_end_date);
		tvBreakfast = (TextView) findViewById(R.id.tv_breakfast);
		tvLunch = (TextView) findViewById(R.id.tv_lunch);
		tvDinner = (TextView) findViewById(R.id.tv_dinner);
		tvSleep = (TextView) findViewById(R.id.tv_sleep);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		svBreakfast = (SegmentView) findViewById(R.id.sv_breakfast);
		svLunch = (SegmentView) findViewById(R.id.sv_lunch);
		svDinner = (SegmentView) findViewById(R.id.sv_dinner);
		mEtUnit = (EditText) findViewById(R.id.et_unit);
		weightBreakfast = (EditText) findViewById(R.id.et_weight_breakfast);
		weightLunch = (EditText) findViewById(R.id.et_weight_lunch);
		weightDinner = (EditText) findViewById(R.id.et_weight_dinner);
		weightSleep = (EditText) findViewById(R.id.et_weight_sleep);
		daysBreakfast = (TextView) findViewById(R.id.tv_days_breakfast);
		daysLunch = (TextView) findViewById(R.id.tv_days_lunch);
		daysDinner = (TextView) findViewById(R.id.tv_days_dinner);
		daysSleep = (TextView) findViewById(R.id.tv_days_sleep);
	}

	/**
	 * Sets the starting visibility of each slot row and the date rows from the current toggle and
	 * switch states.
	 */
	private void initData() {
		// Breakfast, lunch and dinner are forced off, so their rows start hidden; the sleep toggle
		// keeps whatever state the layout gives it.
		tbtnBreakfast.setChecked(false);
		tbtnLunch.setChecked(false);
		tbtnDinner.setChecked(false);
		if (tbtnBreakfast.isChecked())
			llBreakfast.setVisibility(View.VISIBLE);
		else
			llBreakfast.setVisibility(View.GONE);
		if (tbtnLunch.isChecked())
			llLunch.setVisibility(View.VISIBLE);
		else
			llLunch.setVisibility(View.GONE);
		if (tbtnDinner.isChecked())
			llDinner.setVisibility(View.VISIBLE);
		else
			llDinner.setVisibility(View.GONE);
		if (tbtnSleep.isChecked())
			llSleep.setVisibility(View.VISIBLE);
		else
			llSleep.setVisibility(View.GONE);
		// With the long-term switch on, both date rows are hidden here, while the switch listener
		// later toggles only the end-date row.
		if (switchLongdate.isChecked()) {
			llStartDate.setVisibility(View.GONE);
			llEndStart.setVisibility(View.GONE);
		} else {
			llStartDate.setVisibility(View.VISIBLE);
			llEndStart.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onCreateTitleBar() {
		// The left button closes the screen; the right button has no action.
		mBar = (TopBar) findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Not focusable, so a tap opens the unit picker instead of the keyboard; choosing the last
		// unit entry turns typing back on.
		mEtUnit.setFocusable(false);
		mEtUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnitWindows(mEtUnit);
			}
		});
		// 开关切换时显示或隐藏对应的设置项
		tbtnBreakfast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					llBreakfast.setVisibility(View.VISIBLE);
				else
					llBreakfast.setVisibility(View.GONE);
			}
		});
		tbtnLunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					llLunch.setVisibility(View.VISIBLE);
				else
					llLunch.setVisibility(View.GONE);
			}
		});
		tbtnDinner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					llDinner.setVisibility(View.VISIBLE);
				else
					llDinner.setVisibility(View.GONE);
			}
		});
		tbtnSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					llSleep.setVisibility(View.VISIBLE);
				else
					llSleep.setVisibility(View.GONE);
			}
		});
		// On means long-term use, so the end date is not needed and its row is hidden.
		switchLongdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					llEndStart.setVisibility(View.GONE);
				else
					llEndStart.setVisibility(View.VISIBLE);
			}
		});
		// If an end date is already set it becomes the picker's maximum, so the start cannot be
		// later than the end.
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(tvEndTime.getText().toString()))
					showDateWindow(tvStartTime, "", tvEndTime.getText().toString());
				else
					showDateWindow(tvStartTime, "", "");
			}
		});
		// If a start date is already set it becomes the picker's minimum, so the end cannot be
		// earlier than the start.
		tvEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(tvStartTime.getText().toString())) {
					showDateWindow(tvEndTime, tvStartTime.getText().toString(), "");
				} else
					showDateWindow(tvEndTime, "", "");
			}
		});
		tvBreakfast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvBreakfast);
			}
		});
		tvLunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvLunch);
			}
		});
		tvDinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvDinner);
			}
		});
		tvSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvSleep);
			}
		});
		// Each interval field opens the same 0–30 picker and stores the chosen label as its own
		// text.
		daysBreakfast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysBreakfast);
			}
		});
		daysLunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysLunch);
			}
		});
		daysDinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysDinner);
			}
		});
		daysSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysSleep);
			}
		});

		/**
		 * 提交
		 */
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set on every click, so the listener in place when the service answers is the
				// latest one; both paths close the progress dialog that is opened only after
				// validation passes.
				mService.setResultListener(new OnResultListener() {
					public void onSuccess(Object result) {
						closeProcessDialog();
						showShortToast("保存成功");
						finish();
					}

					public void onError(String result) {
						// The login helper handles the message first; the raw error is shown as a
						// toast only when it reports it did not handle it.
						if (!LoginUnuseHandle.handleUnLogin(MedicationNewAdd.this, result)) {
							showShortToast(result);
						}
						closeProcessDialog();
					}
				});
				String etnames = etName.getText().toString().trim();
				String unit = mEtUnit.getText().toString().trim();
				// Optional values start as empty strings, and a switched-off slot sends them
				// unchanged.
				String startDate = "";
				String endDate = "";
				String breakfast_time = "";
				String lunch_time = "";
				String dinner_time = "";
				String sleep_time = "";
				String breakfastID = "";
				String lunchID = "";
				String dinnerID = "";
				String is_longdate = "";
				String breakfast_days = "";
				String lunch_days = "";
				String dinner_days = "";
				String sleep_days = "";
				String breakfastweightVal = "";
				String lunchweightVal = "";
				String dinnerweightVal = "";
				String sleepweightVal = "";
				// Check order: unit, then name, then dates, then each switched-on slot from
				// morning to bedtime; the first missing value shows a toast and stops, so no
				// request is sent.
				if ("".equals(unit)) {
					showShortToast("请填写计量单位");
					mEtUnit.setFocusable(true);
				} else {
					if ("".equals(etnames)) {
						showShortToast("请填写药名");
						etName.setFocusable(true);
					} else {
						// 长期用药开关为开，不需要结束日期
						if (switchLongdate.isChecked()) {
							// Long-term mode sends is_longdate "1" and leaves endDate empty; only
							// the start date is required.
							is_longdate = "1";
							startDate = tvStartTime.getText().toString().trim();
							if ("".equals(startDate)) {
								showShortToast("请选择开始提醒日期");
								if (!"".equals(tvEndTime.getText().toString()))
									showDateWindow(tvStartTime, "", tvEndTime.getText().toString());
								else
									showDateWindow(tvStartTime, "", "");
								return;
							}
						} else {
							// Fixed period: both dates are required, and a missing one reopens the
							// matching picker with the other date as its bound.
							is_longdate = "";// 长期用药开关为关
							startDate = tvStartTime.getText().toString().trim();
							if ("".equals(startDate)) {
								showShortToast("请选择开始提醒日期");
								if (!"".equals(tvEndTime.getText().toString()))
									showDateWindow(tvStartTime, "", tvEndTime.getText().toString());
								else
									showDateWindow(tvStartTime, "", "");
								return;
							}
							endDate = tvEndTime.getText().toString().trim();
							if ("".equals(endDate)) {
								showShortToast("请选择结束提醒日期");
								if (!"".equals(tvStartTime.getText().toString()))
									showDateWindow(tvEndTime, tvStartTime.getText().toString(), "");
								else
									showDateWindow(tvEndTime, "", "");
								return;
							}
						}

						// 早上开关为开
						if (tbtnBreakfast.isChecked()) {
							// The picker writes "HH:mm", so appending ":00" gives seconds, e.g.
							// "07:05" becomes "07:05:00".
							breakfast_time = tvBreakfast.getText().toString().trim();
							if ("".equals(breakfast_time)) {
								showShortToast("请选择早餐吃饭时间");
								showTimeWindow(tvBreakfast);
								return;
							} else
								breakfast_time += ":00";
							// Checked is sent as "0" and unchecked as "1".
							if (svBreakfast.isChecked())
								breakfastID = "0";
							else
								breakfastID = "1";
							// Unlike the name and time fields, the dose text is not trimmed before
							// the empty check.
							breakfastweightVal = weightBreakfast.getText().toString();
							if ("".equals(breakfastweightVal)) {
								showShortToast("请填写早上用药剂量");
								weightBreakfast.setFocusable(true);
								return;
							}

							// The interval label has the form "N天(...)"; taking the text before
							// "天(" keeps only the number, e.g. "3天(隔3天吃)" gives "3".
							String weekval = daysBreakfast.getText().toString();
							int day = weekval.indexOf("天(");
							breakfast_days = weekval.substring(0, day);
						}
						// 中午开关为开
						if (tbtnLunch.isChecked()) {
							lunch_time = tvLunch.getText().toString().trim();
							if ("".equals(lunch_time)) {
								showShortToast("请选择午餐吃饭时间");
								showTimeWindow(tvLunch);
								return;
							} else
								lunch_time += ":00";
							if (svLunch.isChecked())
								lunchID = "0";
							else
								lunchID = "1";
							lunchweightVal = weightLunch.getText().toString();
							if ("".equals(lunchweightVal)) {
								showShortToast("请填写中午用药剂量");
								weightLunch.setFocusable(true);
								return;
							}

							String weekval = daysLunch.getText().toString();
							int day = weekval.indexOf("天(");
							lunch_days = weekval.substring(0, day);
						}
						// 晚上开关为开
						if (tbtnDinner.isChecked()) {
							dinner_time = tvDinner.getText().toString().trim();
							if ("".equals(dinner_time)) {
								showShortToast("请选择晚餐吃饭时间");
								showTimeWindow(tvDinner);
								return;
							} else
								dinner_time += ":00";
							if (svDinner.isChecked())
								dinnerID = "0";
							else
								dinnerID = "1";
							dinnerweightVal = weightDinner.getText().toString();
							if ("".equals(dinnerweightVal)) {
								showShortToast("请填写晚上用药剂量");
								weightDinner.setFocusable(true);
								return;
							}
							String weekval = daysDinner.getText().toString();
							int day = weekval.indexOf("天(");
							dinner_days = weekval.substring(0, day);
						}
						// 睡前开关为开
						if (tbtnSleep.isChecked()) {
							// Bedtime is checked like the meal slots but has no segment flag to
							// read.
							sleep_time = tvSleep.getText().toString().trim();
							if ("".equals(sleep_time)) {
								showShortToast("请选择晚餐吃饭时间");
								showTimeWindow(tvSleep);
								return;
							} else
								sleep_time += ":00";
							sleepweightVal = weightSleep.getText().toString();
							if ("".equals(sleepweightVal)) {
								showShortToast("请填写晚上用药剂量");
								weightSleep.setFocusable(true);
								return;
							}
							String weekval = daysSleep.getText().toString();
							int day = weekval.indexOf("天(");
							sleep_days = weekval.substring(0, day);
						}
						// Reached only after every check passed; it blocks further taps until the
						// listener closes it.
						showUnClickableProcessDialog(MedicationNewAdd.this, R.string.submiting);
						// 去掉日期后面附带的星期
						endDate = endDate.split("  ")[0];
						startDate = startDate.split("  ")[0];
						// Each dose is joined to the unit text, e.g. "2" and "片" give "2片"; an
						// unused slot sends just the unit.
						mService.updateMedication(breakfastID, dinnerID, lunchID, breakfast_time, dinner_time, endDate,
								lunch_time, etnames, sleep_time, startDate, is_longdate, breakfastweightVal + unit,
								breakfast_days, lunchweightVal + unit, lunch_days, dinnerweightVal + unit, dinner_days,
								sleepweightVal + unit, sleep_days);
					}
				}
			}
		});
	}

	/**
	 * Builds a date picker popup whose OK writes "y-m-d  weekday" into tv; non-empty minDate or
	 * maxDate bound the picker.
	 */
	private void showDateWindow(final TextView tv, String minDate, String maxDate) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		View popupView = getLayoutInflater().inflate(R.layout.activity_select_date_popup_window, null);
		TextView tvOkTextView = (TextView) popupView.findViewById(R.id.tv_ok);
		final DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.datePickerStart);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The bound passed in is a field's full text with the weekday after the date;
		// DateFormat.parse(String) reads from the start and need not consume the whole string, so
		// only the leading date matters.
		if (!"".equals(minDate)) {
			Date date = null;
			try {
				date = sdf.parse(minDate);
			} catch (ParseException e) {
				e.printStackTrace();

			}
			datePicker.setMinDate(date.getTime());
		}
		if (!"".equals(maxDate)) {
			Date date = null;
			try {
				date = sdf.parse(maxDate);
			} catch (ParseException e) {
				e.printStackTrace();

			}
			datePicker.setMaxDate(date.getTime());
		}
		// The OK handler reads the picker and builds the text that the submit handler later splits
		// at the double space.
		tvOkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int y = datePicker.getYear();
				// DatePicker months start at 0, so adding 1 gives the calendar month, e.g. 2
				// becomes 3.
				int m = datePicker.getMonth() + 1;
				int d = datePicker.getDayOfMonth();
				// Parts are joined without zero padding, so a single-digit month or day stays one
				// digit.
				String s = "", startdate = y + "-" + m + "-" + d;
				startTime = startdate;
				// The weekday is appended after two spaces, the same separator the submit handler
				// splits on.
				s = startdate + "  " + DateUtil.getWeekOfDate(DateUtil.strToDate(startdate, "yyyy-MM-dd"));
				tv.setText(s);
				dateWindow.dismiss();
			}
		});
		TextView tvOffTextView = (TextView) popupView.findViewById(R.id.tv_off);
		tvOffTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
		dateWindow = new BasePopupWindow(this, popupView, R.style.AnimBottom, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Every popup in this class is anchored to the start-date view and slides in at the
		// bottom, full width.
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Builds a 24-hour time picker popup whose OK writes "HH:mm" into tv.
	 */
	private void showTimeWindow(final TextView tv) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		View popupView = getLayoutInflater().inflate(R.layout.activity_select_time_popup_window, null);
		TextView tvOkTextView = (TextView) popupView.findViewById(R.id.tv_ok);
		final TimePicker timePicker = (TimePicker) popupView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		tvOkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hour = "";
				String minute = "";
				// Values under 10 get a leading zero, e.g. hour 7 and minute 5 give "07:05".
				if (timePicker.getCurrentHour() < 10)
					hour = "0" + timePicker.getCurrentHour();
				else
					hour = timePicker.getCurrentHour() + "";
				if (timePicker.getCurrentMinute() < 10)
					minute = "0" + timePicker.getCurrentMinute();
				else
					minute = timePicker.getCurrentMinute() + "";
				tv.setText(hour + ":" + minute);
				dateWindow.dismiss();
			}
		});
		TextView tvOffTextView = (TextView) popupView.findViewById(R.id.tv_off);
		tvOffTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
		dateWindow = new BasePopupWindow(this, popupView, R.style.AnimBottom, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Builds a number picker over 31 interval labels whose OK writes the chosen label into tv.
	 */
	private void showDaysWindows(final TextView tv) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		View popupView = getLayoutInflater().inflate(R.layout.activity_select_ever_days_popup, null);
		TextView tvOkTextView = (TextView) popupView.findViewById(R.id.tv_ok);
		final NumberPicker daysPicker = (NumberPicker) popupView.findViewById(R.id.daysPickerView);
		// Each label begins with its own index followed by "天(", which is what the submit handler
		// cuts on to get the number sent.
		final String[] days = new String[] { "0天(每天吃)", "1天(隔1天吃)", "2天(隔2天吃)", "3天(隔3天吃)", "4天(隔4天吃)",
				"5天(隔5天吃)", "6天(隔6天吃)", "7天(隔7天吃)", "8天(隔8天吃)", "9天(隔9天吃)", "10天(隔10天吃)", "11天(隔11天吃)",
				"12天(隔12天吃)", "13天(隔13天吃)", "14天(隔14天吃)", "15天(隔15天吃)", "16天(隔16天吃)", "17天(隔17天吃)",
				"18天(隔18天吃)", "19天(隔19天吃)", "20天(隔20天吃)", "21天(隔21天吃)", "22天(隔22天吃)", "23天(隔23天吃)",
				"24天(隔24天吃)", "25天(隔25天吃)", "26天(隔26天吃)", "27天(隔27天吃)", "28天(隔28天吃)", "29天(隔29天吃)",
				"30天(隔30天吃)" };
		// Min 0 and max length-1 make the picker value an index into days.
		daysPicker.setDisplayedValues(days);
		daysPicker.setMinValue(0);
		daysPicker.setMaxValue(days.length - 1);
		tvOkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the whole label; the number is extracted only at submit time.
				tv.setText(days[daysPicker.getValue()]);
				dateWindow.dismiss();
			}
		});
		TextView tvOffTextView = (TextView) popupView.findViewById(R.id.tv_off);
		tvOffTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
		dateWindow = new BasePopupWindow(this, popupView, R.style.AnimBottom, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Builds a unit picker popup; OK either writes the chosen unit into tv or switches tv to
	 * manual entry.
	 */
	private void showUnitWindows(final TextView tv) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		View popupView = getLayoutInflater().inflate(R.layout.activity_select_unit_popup_window, null);
		TextView tvOkTextView = (TextView) popupView.findViewById(R.id.tv_ok);
		final NumberPicker unitPicker = (NumberPicker) popupView.findViewById(R.id.unitPickerView);
		// The last entry is the one that opens manual entry instead of being written as the unit.
		final String[] units = new String[] { "颗", "片", "克", "毫克", "升", "毫升", "其他" };
		unitPicker.setDisplayedValues(units);
		unitPicker.setMinValue(0);
		unitPicker.setMaxValue(units.length - 1);
		tvOkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择"其他"时改为手动输入单位
				if ("其他".equals(units[unitPicker.getValue()])) {
					// Clears the field and makes it focusable and non-clickable, so later taps
					// type into it instead of reopening the picker, then raises the keyboard.
					tv.setText("");
					tv.setFocusable(true);
					tv.setFocusableInTouchMode(true);
					tv.setClickable(false);
					tv.requestFocus();
					dateWindow.dismiss();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					// Any other entry becomes the unit text appended to each dose at submit.
					tv.setText(units[unitPicker.getValue()]);
					dateWindow.dismiss();
				}

			}
		});
		TextView tvOffTextView = (TextView) popupView.findViewById(R.id.tv_off);
		tvOffTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
		// Replaces the shared popup reference, so the OK and cancel handlers above dismiss this
		// popup.
		dateWindow = new BasePopupWindow(this, popupView, R.style.AnimBottom, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
