/*
 * Adapts a list of MSimpleModel items to rows that show each item's id and name. Views are
 * inflated by the adapter itself, and a Holder stored in each row's tag caches the two TextViews
 * for reuse.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MSimpleModel;

import java.util.List;

public class MySimpleAdapter extends ArrayAdapter<Object> {
	Context context;
	private List<Object> dataList;
	private int current = 0;


	public MySimpleAdapter(Context context, List<Object> data) {
		// Resource id 0 is passed because getView inflates list_item_simple itself instead of
		// relying on ArrayAdapter's default row.
		super(context, 0, data);
		this.context = context;
		this.dataList = data;
		current = 0;
	}
	
	public void setCurrent(int i){
		current = i;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
        LayoutInflater inflater = LayoutInflater.from(context);
		if(rowView == null){
			holder = new Holder();
			
			rowView = inflater.inflate(R.layout.list_item_simple, null);
			holder.tvId = (TextView) rowView.findViewById(R.id.item_id);
			holder.tvName = (TextView) rowView.findViewById(R.id.item_name);			
			
			rowView.setTag(holder);
		}
		else{
			holder = (Holder) rowView.getTag();
		}
		// Items are read from dataList, the same list given to the superclass, and each must be an
		// MSimpleModel. The id is turned into text so setText does not take it as a resource id.
		MSimpleModel model = (MSimpleModel) dataList.get(position);
		holder.tvId.setText(String.valueOf(model.id));
		holder.tvName.setText(String.valueOf(model.name));
		
		return rowView;
		
	}

	Holder holder;
	

	 class Holder {
		TextView tvId;
		TextView tvName;
	}

}
