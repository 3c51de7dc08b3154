/*
 * Shows one row per physical measurement. The fixed mtype picks which fields and unit each row
 * uses: blood pressure high/low, glucose with its measurement label, heart rate, or weight with
 * height and a computed BMI. Time and remark are bound the same way for every type. Rows are
 * recycled through a ViewHolder that looks up its views in its constructor.
 */
package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.model.PhysicalDataModel;

import java.text.DecimalFormat;
import java.util.List;

public class PhysicalDataListAdapter extends BaseAdapter {

	private List<Object> mList;
	private LayoutInflater mInflater;
	/**
	 * mtype is set once per adapter, so every row hides the same views. The GONE settings below
	 * therefore never need undoing on a recycled row.
	 */
	private String mtype;

	public PhysicalDataListAdapter(List<Object> list, String type) {
		this.mList = list;
		this.mtype = type;
		this.mInflater = LayoutInflater.from(App.getContext());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_physical_data,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhysicalDataModel pdm = (PhysicalDataModel) getItem(position);
		// Blood pressure shows the high value in value1 and the low value in value3, with value2
		// left as the layout defines it.
		if ("blood".equals(mtype)) {
			holder.tvType.setVisibility(View.GONE);
			holder.tvValue1.setText(pdm.pressHigh);
			holder.tvValue3.setText(pdm.pressLow);
			holder.tvUnit.setText("mmHg");
		} else if ("glucose".equals(mtype)) {
			holder.tvValue2.setVisibility(View.GONE);
			holder.tvValue3.setVisibility(View.GONE);

			String gtype = pdm.type;
            if ("0".equals(gtype)) {
                holder.tvType.setText("空腹");
            } else if ("1".equals(gtype)) {
                holder.tvType.setText("早餐前");
            } else if ("2".equals(gtype)) {
                holder.tvType.setText("早餐后");
            } else if ("3".equals(gtype)) {
                holder.tvType.setText("午餐前");
            } else if ("4".equals(gtype)) {
                holder.tvType.setText("午餐后");
            } else if ("5".equals(gtype)) {
                holder.tvType.setText("晚餐前");
            } else if ("6".equals(gtype)) {
                holder.tvType.setText("晚餐后");
            } else if ("7".equals(gtype)) {
                holder.tvType.setText("随机");
            }
			holder.tvValue1.setText(pdm.value);
			holder.tvUnit.setText("mmol/L");
		} else if ("heart".equals(mtype)) {
			holder.tvType.setVisibility(View.GONE);
			holder.tvValue3.setVisibility(View.GONE);
			holder.tvValue2.setVisibility(View.GONE);
			holder.tvValue1.setText(pdm.heartRate);
			holder.tvUnit.setText("次/分钟");
		} else if ("weight".equals(mtype)) {
			// For weight, value1 holds the weight and value3 the height, under the combined unit
			// "kg/cm".
			holder.tvValue1.setText(pdm.value);
			holder.tvValue3.setText(pdm.height);
			holder.tvUnit.setText("kg/cm");

			// BMI is kg divided by the square of the height in metres. For example, 70 kg and 175
			// cm give 70 / (1.75 × 1.75) ≈ 22.857, shown as "22.9". value and height must parse
			// as floats; a record without a height shows no BMI.
			float weight = Float.parseFloat(pdm.value);
			if (pdm.height == null || pdm.height.isEmpty()) {
				holder.tvType.setText("");
			} else {
				float height = Float.parseFloat(pdm.height);
				double bmi = weight / ((height * 0.01) * (height * 0.01));
				DecimalFormat df = new DecimalFormat("0.0");
				String strBMI = df.format(bmi);// 格式化小数，不足的补0
				
				holder.tvType.setText(strBMI + "  BMI");
			}
		}
		// The time and remark are bound for every measurement type after the type-specific part.
		holder.tvTime.setText(pdm.measureTime);
		// Only an empty string hides the remark block. Any other value shows it and sets the text,
		// so a recycled row never keeps an old remark.
		if ("".equals(pdm.userRemarks)){
			holder.llRemark.setVisibility(View.GONE);
		}else{
			holder.llRemark.setVisibility(View.VISIBLE);
			holder.tvRemark.setText(pdm.userRemarks);
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView tvTime;
		public TextView tvType;
		public TextView tvValue1;
		public TextView tvValue2;
		public TextView tvValue3;
		public TextView tvUnit;
		public LinearLayout llRemark;
		public TextView tvRemark;
		/**
		 * Looks up all eight views once, when a row is first inflated, so getView can reuse them
		 * from the tag.
		 */
		public ViewHolder(View view) {
			tvTime = (TextView) view.findViewById(R.id.time);
			tvType = (TextView) view.findViewById(R.id.type);
			tvValue1 = (TextView) view.findViewById(R.id.value1);
			tvValue2 = (TextView) view.findViewById(R.id.value2);
			tvValue3 = (TextView) view.findViewById(R.id.value3);
			tvUnit = (TextView) view.findViewById(R.id.unit);
			llRemark = (LinearLayout) view.findViewById(R.id.ll_remark);
			tvRemark = (TextView) view.findViewById(R.id.tv_remark);
		}
	}

}
