/*
 * Binds one list row per day of medication history, showing the weekday and the month-day part of
 * the day's date, then up to four time slots (morning, noon, night, bedtime) built from that day's
 * records. getView buckets each record by its type code into seven strings, joins several
 * medicines in the same bucket with "、", and then shows or hides each slot's label and content
 * views depending on whether its strings are empty. getWeek turns the day's "yyyy-MM-dd" date into
 * a Chinese weekday label. Views are inflated once per recycled row, and their TextViews are
 * cached in a ViewHolder stored as the row's tag.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MMedicationNewHistory;
import com.ixtalix.healthycloud.model.MMedicationNewHistorySub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MedicationNewHistoryAdapter extends BaseAdapter {
	/**
	 * Items are stored as plain Objects, but getView casts each one to MMedicationNewHistory, so
	 * the list must hold only that type.
	 */
	private List<Object> list;
	private LayoutInflater mInflater;
	private Context context;

	public MedicationNewHistoryAdapter(Context context, List<Object> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its ten TextViews are looked up once. A recycled row gets its
		// cached holder back from the tag, so findViewById runs only for fresh rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_medication_history, null);
			holder.tvWeekday = (TextView) convertView
					.findViewById(R.id.tv_weekday);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvMorning = (TextView) convertView
					.findViewById(R.id.tv_morning);
			holder.tvMorningContent = (TextView) convertView
					.findViewById(R.id.tv_morning_content);
			holder.tvNoon = (TextView) convertView.findViewById(R.id.tv_noon);
			holder.tvNoonContent = (TextView) convertView
					.findViewById(R.id.tv_noon_content);
			holder.tvNight = (TextView) convertView.findViewById(R.id.tv_night);
			holder.tvNightContent = (TextView) convertView
					.findViewById(R.id.tv_night_content);
			holder.tvSleep = (TextView) convertView.findViewById(R.id.tv_sleep);
			holder.tvSleepContent = (TextView) convertView
					.findViewById(R.id.tv_sleep_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// history.date must be a "yyyy-MM-dd" string: getWeek parses it with that pattern, and
		// substring(5) drops the "yyyy-" prefix, so the date view shows "MM-dd".
		MMedicationNewHistory history = (MMedicationNewHistory) getItem(position);
		holder.tvWeekday.setText(getWeek(history.date));
		holder.tvDate.setText(history.date.substring(5));

		// A day without records hides every slot, so a recycled row shows nothing of another day.
		if (history.record == null) {
			// The empty list is written back into the model, so later binds of the same day take
			// the normal path. An empty list leaves all seven strings empty, which hides every
			// slot.
			history.record = new ArrayList<Object>();
		}
		if (history.record != null) {

			// Each string stays empty until its first matching record arrives. The show/hide
			// checks below rely on that emptiness, so a slot with no records is never shown.
			String morningbefore = "";
			String morningafter = "";
			String noonbefore = "";
			String noonafter = "";
			String nightbefore = "";
			String nightafter = "";
			String sleep = "";
			// Records are read as MMedicationNewHistorySub. Type codes 0 to 5 pair up as
			// before/after meals for morning (0, 1), noon (2, 3) and night (4, 5), and 6 is
			// bedtime. Any other code is ignored.
			for (int i = 0; i < history.record.size(); i++) {
				MMedicationNewHistorySub sub = (MMedicationNewHistorySub) history.record.get(i);
				if ("0".equals(sub.type)) {
					if("".equals(morningbefore)){
						// The first medicine in a bucket gets the indented prefix, and each later
						// one is appended after "、". For example, two type "0" records A and B
						// give "\t\t饭前：A、B".
						morningbefore = "\t\t饭前：" +  sub.medicine;
					}else{
						morningbefore = morningbefore + "、" + sub.medicine;
					}
				}
				if ("1".equals(sub.type)) {
					if("".equals(morningafter)){
						morningafter = "\t\t饭后：" +  sub.medicine;
					}
					else{
						morningafter = morningafter + "、" +sub.medicine;
					}
				}
				if ("2".equals(sub.type)) {
					if("".equals(noonbefore)){
						noonbefore = "\t\t饭前：" +  sub.medicine;
					}else{
						noonbefore = noonbefore + "、" + sub.medicine;
					}
				}
				if ("3".equals(sub.type)) {
					if("".equals(noonafter)){
						noonafter = "\t\t饭后：" +  sub.medicine;
					}else{
						noonafter = noonafter + "、" +sub.medicine;
					}
				}
				if ("4".equals(sub.type)) {
					if("".equals(nightbefore)){
						nightbefore = "\t\t饭前：" +  sub.medicine;
					}else{
						nightbefore = nightbefore +"、" + sub.medicine;
					}
				}
				if ("5".equals(sub.type)) {
					if("".equals(nightafter)){
						nightafter = "\t\t饭后：" +  sub.medicine;
					}else{
						nightafter = nightafter + "、" +sub.medicine;
					}
				}
				if ("6".equals(sub.type)) {
					if("".equals(sleep)){
						// Bedtime has no before/after split, so its first medicine gets only the
						// indent and no meal prefix.
						sleep = "\t\t" +  sub.medicine;
					}else{
						sleep = sleep + "、" + sub.medicine;
					}
				}
			}
			// A slot is hidden only when both its before and after strings are empty. When only
			// one is filled, it is shown alone. When both are filled, "before" goes first and
			// "after" goes on the next line, e.g. "\t\t饭前：A\n\t\t饭后：C".
			if ("".equals(morningafter) && "".equals(morningbefore)) {
				holder.tvMorning.setVisibility(View.GONE);
				holder.tvMorningContent.setVisibility(View.GONE);
			} else {
				holder.tvMorning.setVisibility(View.VISIBLE);
				holder.tvMorningContent.setVisibility(View.VISIBLE);
				holder.tvMorning.setText("早上");
				if ("".equals(morningbefore)) {
					holder.tvMorningContent.setText(morningafter);
				} else if ("".equals(morningafter)) {
					holder.tvMorningContent.setText(morningbefore);
				} else {
					holder.tvMorningContent.setText(morningbefore + "\n"
							+ morningafter);
				}
			}

			if ("".equals(noonafter) && "".equals(noonbefore)) {
				holder.tvNoon.setVisibility(View.GONE);
				holder.tvNoonContent.setVisibility(View.GONE);
			} else {
				holder.tvNoon.setVisibility(View.VISIBLE);
				holder.tvNoonContent.setVisibility(View.VISIBLE);
				holder.tvNoon.setText("中午");
				if ("".equals(noonbefore)) {
					holder.tvNoonContent.setText(noonafter);
				} else if ("".equals(noonafter)) {
					holder.tvNoonContent.setText(noonbefore);
				} else {
					holder.tvNoonContent.setText(noonbefore + "\n" + noonafter);
				}
			}
			if ("".equals(nightafter) && "".equals(nightbefore)) {
				holder.tvNight.setVisibility(View.GONE);
				holder.tvNightContent.setVisibility(View.GONE);
			} else {
				holder.tvNight.setVisibility(View.VISIBLE);
				holder.tvNightContent.setVisibility(View.VISIBLE);
				holder.tvNight.setText("晚上");
				if ("".equals(nightbefore)) {
					holder.tvNightContent.setText(nightafter);
				} else if ("".equals(nightafter)) {
					holder.tvNightContent.setText(nightbefore);
				} else {
					holder.tvNightContent.setText(nightbefore + "\n" + nightafter);
				}
			}
			// Bedtime needs only its single string: the label and content are shown when it has
			// any medicine and hidden otherwise.
			if (!"".equals(sleep)) {
				holder.tvSleep.setVisibility(View.VISIBLE);
				holder.tvSleepContent.setVisibility(View.VISIBLE);
				holder.tvSleep.setText("睡前");
				holder.tvSleepContent.setText(sleep);
			}
			else{
				holder.tvSleep.setVisibility(View.GONE);
				holder.tvSleepContent.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * A new SimpleDateFormat and Calendar are built on every call, so nothing is shared between
	 * rows.
	 */
	private String getWeek(String pTime) {
		String week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, the stack trace is printed and c keeps the current time from
			// getInstance, so the label shows today's weekday.
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK matches exactly one of these seven checks, so week ends up holding a single
		// label.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			week += "周日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			week += "周一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			week += "周二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			week += "周三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			week += "周四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			week += "周五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			week += "周六";
		}
		return week;
	}

	/**
	 * A single holder field is reused for every row, and getView reassigns it before each use.
	 */
	ViewHolder holder;

	static class ViewHolder {
		TextView tvWeekday;
		TextView tvDate;
		TextView tvMorning;
		TextView tvMorningContent;
		TextView tvNoon;
		TextView tvNoonContent;
		TextView tvNight;
		TextView tvNightContent;
		TextView tvSleep;
		TextView tvSleepContent;
	}
}
