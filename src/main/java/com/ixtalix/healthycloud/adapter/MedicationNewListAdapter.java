/*
 * Feeds an expandable list of today's medication doses. Each group is a time slot that shows its
 * title, and its children are the doses from that group's detail list. Each child row shows a
 * meal-relative label with the dose's time cut to five characters, the medicine with an optional
 * dose, and a button. The button is disabled for doses already taken, and for the others it sends
 * a "has eaten" request through SetupService. When that request succeeds, the dose model and the
 * button are updated in place. Both outcomes are reported with a custom toast shown at the top of
 * the screen.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.model.MMedicationNewToday;
import com.ixtalix.healthycloud.model.MMedicationNewTodaySub;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.SetupService;

import java.util.List;

public class MedicationNewListAdapter extends BaseExpandableListAdapter {

	/**
	 * A null list gives zero groups, but getChildrenCount and getChild need every group's detail
	 * list to be non-null.
	 */
	private List<MMedicationNewToday> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public MedicationNewListAdapter(Context context,
			List<MMedicationNewToday> list) {
		this.mList = list;
		this.mContext = context;
		// The inflater comes from the application context returned by App.getContext, not from the
		// context passed to the constructor.
		this.mInflater = LayoutInflater.from(App.getContext());
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).detail.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).detail.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows use a local holder, and child rows write to the shared holder field. The two
		// view types tag their rows with separate ViewHolder instances.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_medication_list_title, parent, false);
			holder.tvTitleText = (TextView) convertView
					.findViewById(R.id.tv_title_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMedicationNewToday mt = (MMedicationNewToday) getGroup(groupPosition);
		holder.tvTitleText.setText(mt.timetitle);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_medication_list_child, parent, false);
			holder.tvMorningBefore = (TextView) convertView
					.findViewById(R.id.tv_morning_before);
			holder.tvMorningBeforeContent = (TextView) convertView
					.findViewById(R.id.tv_morning_before_content);
			holder.btnMorningEat = (Button) convertView
					.findViewById(R.id.btn_morning_before_eat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// ad is final so that the click listener and its callbacks can update this exact dose
		// after getChildView returns.
		final MMedicationNewTodaySub ad = (MMedicationNewTodaySub) getChild(
				groupPosition, childPosition);
		MMedicationNewToday mt = (MMedicationNewToday) getGroup(groupPosition);
		// Even type codes 0, 2 and 4 get the "before meal" label, and odd codes 1, 3 and 5 get
		// "after meal". ad.time must have at least five characters, e.g. "08:30:00" becomes
		// "08:30".
		if ("0".equals(ad.type) || "2".equals(ad.type) || "4".equals(ad.type)) {
			holder.tvMorningBefore.setText("饭前(" + ad.time.substring(0, 5) + ")");

		}
		if ("1".equals(ad.type) || "3".equals(ad.type) || "5".equals(ad.type)) {
			holder.tvMorningBefore.setText("饭后(" + ad.time.substring(0, 5) + ")");

		}
		// This check runs after the type checks, so in a group of type "sleep" the bedtime label
		// replaces any before/after label.
		if ("sleep".equals(mt.type)) {
			holder.tvMorningBefore.setText("睡前(" + ad.time.substring(0, 5) + ")");
		}
		// When a dose is present it goes in parentheses after the medicine name. Otherwise only
		// the medicine name is shown.
		if (ad.dose != null){
			holder.tvMorningBeforeContent.setText(ad.medicine + "(" + ad.dose
					+ ")");
		}else{
			holder.tvMorningBeforeContent.setText(ad.medicine);
		}
		// Only the exact string "true" counts as taken. A taken dose's button gets the off
		// background and is made non-clickable.
		if ("true".equals(ad.eat)) {
			holder.btnMorningEat.setBackgroundResource(R.drawable.btn_shape1_off);
			holder.btnMorningEat.setText("已吃");
			holder.btnMorningEat.setClickable(false);
		} else {
			holder.btnMorningEat.setBackgroundResource(R.drawable.btn_shape1);
			holder.btnMorningEat.setText("吃药");
			// Setting a listener also makes the button clickable again, so a recycled row that was
			// shown as taken accepts clicks once more.
			holder.btnMorningEat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Each click has its own service, so its result reaches its own button.
					final SetupService service = new SetupService();
					service.setResultListener(new OnResultListener() {

						@Override
						public void onSuccess(Object resultList) {
							// On success the dose is marked taken, so a redraw keeps it, and the
							// clicked button is switched to the taken look and made non-clickable.
							ad.eat = "true";
							v.setBackgroundResource(R.drawable.btn_shape1_off);
							v.setClickable(false);
							showShortToast("操作成功");
							((Button) v).setText("已吃");
						}

						@Override
						public void onError(String error) {
							showShortToast(error);
						}
					});
					// The result listener is registered before the request is sent, so both
					// outcomes are handled by the callbacks above.
					service.haseatMedication(ad.id, ad.medicine, ad.type);
				}
			});

		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		TextView tvTitleText;

		TextView tvMorningBefore;
		TextView tvMorningBeforeContent;
		Button btnMorningEat;
	}

	ViewHolder holder;

	/**
	 * Inflates a custom toast view that fills its parent, and places it at the top of the screen,
	 * pushed down by the title bar height, so it appears just below the title bar.
	 */
	protected void showShortToast(String text) {
		LayoutInflater inflater = LayoutInflater.from(App.getContext());
		View view = inflater.inflate(R.layout.toast_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.pop_view);
		tv.setText(text);
		Toast toast = new Toast(App.getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		toast.setView(view);
		toast.setGravity(Gravity.TOP, 0, (int) App.getContext().getResources()
				.getDimension(R.dimen.titlebarHeight));
		toast.show();
	}

}
