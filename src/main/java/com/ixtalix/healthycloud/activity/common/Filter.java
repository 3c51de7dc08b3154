/*
 * Builds drop-down pickers in a PopupWindow under an anchor view, with one equal-width ListView
 * column per level. Each picker calls show to get its columns and fills the first one. A click on
 * a level refills the next column from the chosen item's children, and a click on the last level
 * dismisses the popup and reports through a listener. mPop holds only one popup, and show
 * dismisses any earlier one first. initComboPicker reports to the listener from setListener, while
 * the other pickers take theirs as a parameter.
 */
package com.ixtalix.healthycloud.activity.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtalix.healthycloud.commontools.utils.DensityUtil;
import com.ixtalix.healthycloud.model.Country;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MCity;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MDepartmentSub;
import com.ixtalix.healthycloud.model.MDisease;
import com.ixtalix.healthycloud.model.MSimpleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉筛选:类型、城市和区县、医院、科室。每一级一列,点最后一级时回调
 */
public class Filter {
	private final Activity mActivity;
	/**
	 * Only initComboPicker uses this listener; if it is null, a pick just closes the popup.
	 */
	private OnResultBackListener mListener;
	/**
	 * The popup currently or last shown, which dismiss checks before closing.
	 */
	private PopupWindow mPop;

	/**
	 * The three callbacks serve different pickers, so a caller implements all of them and leaves
	 * the unused ones empty.
	 */
	public interface OnResultBackListener {
		void onBack(Object simple);

		void onPictypeBack(MSimpleModel simple);

		void onBack(MDisease disease, MDepartment dept, MDepartmentSub sub);
	}

	public Filter(Activity activity) {
		mActivity = activity;
	}

	public void setListener(OnResultBackListener listener) {
		mListener = listener;
	}

	/** 单列选择,回调 onPictypeBack **/
	public void initComboPicker(View anchor, final List<MSimpleModel> list) {
		List<String> names = new ArrayList<String>();
		for (MSimpleModel m : list) {
			names.add(m.name);
		}
		ListView lv = show(anchor, 1)[0];
		fill(lv, names, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onPictypeBack(list.get(position));
				}
			}
		});
	}

	/** 城市和区县,回调 onBack(Map):"city" MCity,"country" Country **/
	public void popCityAndCountry(View anchor, final List<MCity> cities, final OnResultBackListener listener) {
		final ListView[] cols = show(anchor, 2);
		fill(cols[0], cityNames(cities), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final MCity city = cities.get(position);
				// Replaces the second column's adapter each time a city is chosen, so the area
				// list follows the latest city.
				fill(cols[1], countryNames(city.list), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dismiss();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("city", city);
						// position indexes city.list, the same list the names were built from, so
						// the reported object matches the tapped name.
						map.put("country", city.list.get(position));
						listener.onBack(map);
					}
				});
			}
		});
	}

	/** 城市、区县、医院,回调 onBack(Hospital) **/
	public void popHospital(View anchor, final List<MCity> cities, final OnResultBackListener listener) {
		final ListView[] cols = show(anchor, 3);
		fill(cols[0], cityNames(cities), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final List<Object> countries = cities.get(position).list;
				// Empties the hospital column when a new city is chosen, so hospitals of the
				// previous area do not stay on screen.
				fill(cols[2], new ArrayList<String>(), null);
				fill(cols[1], countryNames(countries), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Area items are cast to Country and hospital items to Hospital, so lists
						// holding other types throw ClassCastException.
						final List<Object> hospitals = ((Country) countries.get(position)).list;
						List<String> names = new ArrayList<String>();
						for (Object o : hospitals) {
							names.add(((Hospital) o).name);
						}
						fill(cols[2], names, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								dismiss();
								listener.onBack(hospitals.get(position));
							}
						});
					}
				});
			}
		});
	}

	/** 科室和二级科室,回调 onBack(null, dept, sub) **/
	public void popConsultDepart(View anchor, final List<Object> depts, final OnResultBackListener listener) {
		final ListView[] cols = show(anchor, 2);
		List<String> names = new ArrayList<String>();
		for (Object o : depts) {
			names.add(((MDepartment) o).deptName);
		}
		fill(cols[0], names, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final MDepartment dept = (MDepartment) depts.get(position);
				// A department without sub-departments finishes the pick at the first level, with
				// sub passed as null.
				if (dept.subList == null || dept.subList.isEmpty()) {
					dismiss();
					listener.onBack(null, dept, null);
					return;
				}
				List<String> subNames = new ArrayList<String>();
				for (Object o : dept.subList) {
					subNames.add(((MDepartmentSub) o).subName);
				}
				fill(cols[1], subNames, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dismiss();
						// dept is captured for each first-level click, so the sub-department is
						// taken from the list shown for that department.
						listener.onBack(null, dept, (MDepartmentSub) dept.subList.get(position));
					}
				});
			}
		});
	}

	public void dismiss() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	private static List<String> cityNames(List<MCity> cities) {
		List<String> names = new ArrayList<String>();
		for (MCity c : cities) {
			names.add(c.name);
		}
		return names;
	}

	private static List<String> countryNames(List<Object> countries) {
		List<String> names = new ArrayList<String>();
		for (Object o : countries) {
			names.add(((Country) o).name);
		}
		return names;
	}

	private void fill(ListView lv, List<String> names, AdapterView.OnItemClickListener l) {
		// Each call sets a fresh adapter and listener; a null listener leaves the rows inert, as
		// in the emptied hospital column.
		lv.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(l);
	}

	/** 在 anchor 下方显示 n 列 **/
	private ListView[] show(View anchor, int n) {
		dismiss();
		LinearLayout root = new LinearLayout(mActivity);
		root.setBackgroundColor(Color.WHITE);
		ListView[] cols = new ListView[n];
		// Even columns are white and odd ones light gray. Width 0 with weight 1 splits the width
		// equally, so three columns get a third each.
		for (int i = 0; i < n; i++) {
			cols[i] = new ListView(mActivity);
			cols[i].setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.rgb(0xF2, 0xF2, 0xF2));
			root.addView(cols[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// The height is 300 dp converted to pixels, and focusable true lets the popup receive
		// touches and the back key.
		mPop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(300), true);
		// The background drawable together with outsideTouchable lets a touch outside the popup
		// close it.
		mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPop.setOutsideTouchable(true);
		mPop.showAsDropDown(anchor);
		return cols;
	}
}
