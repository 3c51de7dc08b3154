/*
 * Binds one row per medication setting. Each row shows the medicine name, either a long-term label
 * or a start-to-end date range, and a reminder line built from the meal and bedtime fields. A meal
 * joins the reminder when its field is non-null, non-empty and not "0". Its before/after flag then
 * picks the "前" or "后" wording, and entries are joined with "、" in the order breakfast, lunch,
 * dinner, bedtime.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MMedicationNew;

import java.util.List;

public class MedicationNewSettingAdapter extends BaseAdapter {
	/**
	 * Items are stored as Objects and are cast to MMedicationNew in getView.
	 */
	private List<Object> list;
	private LayoutInflater mInflater;
	private Context  context;

	public MedicationNewSettingAdapter(Context context, List<Object> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_medication_setting, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_medication_name);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_medication_time);
			holder.tvRemind = (TextView) convertView
					.findViewById(R.id.tv_medication_remind);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MMedicationNew medication = (MMedicationNew) getItem(position);
		holder.tvName.setText(medication.medicine);
		// Type "1" means long-term use. Any other type shows startDate and endDate joined by " 至
		// ".
		if ("1".equals(medication.type)) {
			holder.tvTime.setText("长期服用");

		} else {
			holder.tvTime.setText(medication.startDate + " 至 " + medication.endDate);
		}

		// For example, breakfast "1" with flag "0", lunch "0", dinner "1" with flag "1" and sleep
		// "1" give "早餐前、晚餐后、睡前". When no meal qualifies, the line stays empty.
		String remindString = "";
		// A null field fails the final null check, since "".equals(null) and "0".equals(null) are
		// both false. Any flag other than "0", including null, gives the "after" wording.
		if (!"".equals(medication.breakfast)&&!"0".equals(medication.breakfast)&&medication.breakfast != null) {
			if ("0".equals(medication.beforeAfterBreakfast)){
				remindString = "早餐前";
				} else{
				remindString = "早餐后";
				}
		}
		if (!"".equals(medication.lunch)&&!"0".equals(medication.lunch)&&medication.lunch != null) {
			if ("0".equals(medication.beforeAfterLunch)){
				if("".equals(remindString)){
					remindString = "午餐前";
				}else{
					remindString = remindString + "、午餐前";
				}
			} else{
				if("".equals(remindString)){
					remindString = "午餐后";
				}else{
					remindString = remindString + "、午餐后";
				}
			}
		}
		if (!"".equals(medication.dinner)&&!"0".equals(medication.dinner)&&medication.dinner != null) {
			if ("0".equals(medication.beforeAfterDinner)){
				if("".equals(remindString)){
					remindString = "晚餐前";
				}else{
					remindString = remindString + "、晚餐前";
				}
			}else{
				if("".equals(remindString)){
					remindString = "晚餐后";
				}else{
					remindString = remindString + "、晚餐后";
				}
			}
		}
		if (!"".equals(medication.sleep)&&!"0".equals(medication.sleep)&&medication.sleep != null) {
			if("".equals(remindString)){
				remindString = "睡前";
			}else{
				remindString = remindString + "、睡前";
			}
		}
		
		// The text is always reset, so a recycled row never keeps an earlier medication's
		// reminders.
		holder.tvRemind.setText(remindString);
		return convertView;
	}

	ViewHolder holder;

	static class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvRemind;
	}
}
