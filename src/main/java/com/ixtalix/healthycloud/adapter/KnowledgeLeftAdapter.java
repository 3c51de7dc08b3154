/*
 * Shows a list of maps in the category column, using each map's "belong" value as the row text.
 * getView inflates a fresh row on every call, ignoring convertView. The current row gets a grey
 * background, a visible iv_left image and its text slid 30 px right over one second. setCurrent
 * also records the previous selection, so the next time that row is bound it turns white again and
 * slides back. A changed selection only shows once the list redraws, because getView applies these
 * effects.
 */
package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.App;

import java.util.List;
import java.util.Map;

public class KnowledgeLeftAdapter extends BaseAdapter {

	private int current;// 当前选中项
	/**
	 * Starts at the default 0, the same value as current, so before any setCurrent call only the
	 * highlight branch can match.
	 */
	private int lastPosition;
	private List<Map<String, String>> mList;
	private LayoutInflater mInflater;
	
	public KnowledgeLeftAdapter(List<Map<String, String>> list) {
		mList = list;
		mInflater = LayoutInflater.from(App.getContext());
		current = 0;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * The old selection is saved before being overwritten, e.g. setCurrent(3) after 1 leaves
	 * lastPosition 1 and current 3. Passing the same index makes both equal.
	 */
	public void setCurrent(int current) {
		lastPosition = this.current;
		this.current = current;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are created on every call, so no view state carries over from
		// recycling.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.list_item_knowledge_left,
				parent, false);
		holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
		holder.ivLeft = (ImageView)convertView.findViewById(R.id.iv_left);
		
		convertView.setTag(holder);
		
		Map<String, String> map = (Map<String, String>) getItem(position);
		// The label comes from the "belong" key; a map without it shows no text.
		holder.tvName.setText(map.get("belong"));
		
		// current is checked first, so when current and lastPosition are equal the row is
		// highlighted, not cleared.
		if (current == position) {
			currentAnimation(position,holder.tvName,convertView);
		}else if(lastPosition == position){
			clearBackgroud(position,holder.tvName,convertView);
		}
		
		return convertView;
	}
	
	private void currentAnimation(int position,TextView tvName,View convertView){
		if(convertView != null){
			convertView.setBackgroundDrawable(App.getContext()
					.getResources().getDrawable(R.color.grey));
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.iv_left);
			iv.setVisibility(View.VISIBLE);
			// Slides the text from 0 to 30 px on the x axis over 1000 ms. fillAfter keeps it
			// shifted once the animation ends.
			TranslateAnimation animation = new TranslateAnimation(0, 30,
					0, 0);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			tvName.setAnimation(animation);
		}
		
	}
	
	private void clearBackgroud(int position,TextView tvName,View convertView){
		if(convertView != null){
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.iv_left);
			// The reset only happens when the arrow image is visible; otherwise the row is left as
			// inflated. The text slides from 30 to -30 px and fillAfter holds the end position.
			if(iv.getVisibility() == View.VISIBLE){
				convertView.setBackgroundDrawable(App.getContext()
						.getResources().getDrawable(R.color.white));
				iv.setVisibility(View.INVISIBLE);
				TranslateAnimation animation = new TranslateAnimation(30, -30,
						0, 0);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				tvName.setAnimation(animation);
			}
		}
	}
	
	class ViewHolder{
		TextView tvName;
		ImageView ivLeft;
	}
}
