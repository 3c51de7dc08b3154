/*
 * Supplies labels for a wheel view from an array of any element type. getItemText returns
 * CharSequence items as they are and shows the name field for MCity, Country and Hospital items.
 * Indices out of range and any other element type give null.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;

import com.ixtalix.healthycloud.commontools.ui.wheelview.adapter.AbstractWheelTextAdapter;
import com.ixtalix.healthycloud.model.Country;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MCity;

public class HospitalAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	/**
	 * Constructor
	 */
	public HospitalAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		CharSequence ret = null;
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				ret = (CharSequence) item;
			} else if (item instanceof MCity) {
				MCity d = (MCity) item;
				ret = d.name;
			} else if (item instanceof Country) {
				Country d = (Country) item;
				ret = d.name;
			} else if (item instanceof Hospital) {
				Hospital d = (Hospital) item;
				ret = d.name;
			}
		}
		return ret;
	}

	/**
	 * A null array is reported as zero items.
	 */
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

}
