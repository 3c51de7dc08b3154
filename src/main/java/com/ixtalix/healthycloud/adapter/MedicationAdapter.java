/*
 * Shows medication records in a ListView, one row each, with course of treatment (placed in
 * tv_id), medication name, type name and time. ArrayAdapter provides the count and items from the
 * constructor's list. getView inflates list_item_medication once per new row and caches its four
 * text views in a MedicationViewHolder kept in the row's tag.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MMedication;

import java.util.List;

public class MedicationAdapter extends ArrayAdapter<MMedication> {

	private Context context;
	private ListView listView;
	private MedicationViewHolder holder;

	public MedicationAdapter(Context context, List<MMedication> newsList,
			ListView listView) {
		// Resource id 0 is passed because this class inflates its own row layout in getView.
		super(context, 0, newsList);
		this.context = context;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Inflation and view lookups happen only for a new row; recycled rows take the holder from
		// their tag.
		if (rowView == null) {
			holder = new MedicationViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.list_item_medication, null);
			holder.mCourseTreatment = (TextView) rowView.findViewById(R.id.tv_id);
			holder.mMedicationName = (TextView) rowView.findViewById(R.id.tv_medication_name);
			holder.mTypeName = (TextView) rowView.findViewById(R.id.tv_type_name);
			holder.mTime = (TextView) rowView.findViewById(R.id.tv_time);
			rowView.setTag(holder);
		} else {
			holder = (MedicationViewHolder) rowView.getTag();
		}
		MMedication medication = getItem(position);
		// String.valueOf sets each value as text; a numeric value shows as digits and a null
		// object shows as "null". getTime's result is passed to setText unchanged.
		holder.mCourseTreatment.setText(String.valueOf(medication.getCourseTreatment()));
		holder.mMedicationName.setText(String.valueOf(medication.getMedicationName())); 
		holder.mTypeName.setText(String.valueOf(medication.getTypeName()));
		holder.mTime.setText(medication.getTime());
		return rowView;
	}

	/**
	 * Caches the four text views of one inflated row.
	 */
	static class MedicationViewHolder {
		TextView mCourseTreatment;
		TextView mMedicationName;
		TextView mTypeName;
		TextView mTime;
	}
}
