/*
 * Binds MHospital records to item_hospital_list rows. The list is typed as Object, and each item
 * is cast to MHospital in getView. ViewHolder looks up every child view once in its constructor
 * and is stored as the row's tag. getView then fills name, icon, id, code, distance, address and
 * level, and hides the level when it has no text. The inflater comes from App.getContext, so the
 * constructor takes no Context.
 */
package com.ixtalix.healthycloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.commontools.ui.roundedImageView.RoundedImageView;
import com.ixtalix.healthycloud.model.MHospital;

import java.util.List;

public class HospitalListAdapter extends BaseAdapter {

    /**
     * Must contain only MHospital items, because getView casts each one.
     */
    private List<Object> mList;
    private LayoutInflater mInflater;

    public HospitalListAdapter(List<Object> list) {
        mList = list;
        // Built from the application-wide context returned by App.getContext.
        mInflater = LayoutInflater.from(App.getContext());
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
        // Returns 0 for every position, so item-click ids do not identify the hospital.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the layout's own layout params take
            // effect while the ListView still adds the row itself.
            convertView = mInflater.inflate(R.layout.item_hospital_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MHospital hospital = (MHospital) getItem(position);
        holder.tvName.setText(hospital.name);
        // Called on every bind, so a recycled row asks ImageManager for the new hospital's icon.
        ImageManager.load(hospital.icon, holder.ivThumb);
        // Converted with String.valueOf so a numeric id is shown as digits and not read as a
        // resource id.
        holder.tvId.setText(String.valueOf(hospital.id));
        holder.tvHospitalCode.setText(hospital.hospitalCode);
        holder.mTvDistance.setText(hospital.distance);
        holder.mTvAddress.setText(hospital.address);
        holder.mTvLevel.setText(hospital.level);
        // A null or empty level hides the view, and any other text shows it. Both branches set
        // visibility because a recycled row keeps whatever the previous hospital left.
        if (hospital.level != null && !TextUtils.isEmpty(hospital.level)) {
            holder.mTvLevel.setVisibility(View.VISIBLE);
        } else {
            holder.mTvLevel.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Inner class whose constructor looks up all nine child views of one inflated row, including
     * tvAppoint and tvDoctor.
     */
    class ViewHolder {
        public TextView tvName;
        public TextView tvAppoint;
        public TextView tvDoctor;
        public RoundedImageView ivThumb;
        public TextView tvId;
        public TextView tvHospitalCode;
        public TextView mTvDistance;
        public TextView mTvAddress;
        public TextView mTvLevel;

        public ViewHolder(View view) {
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvAppoint = (TextView) view.findViewById(R.id.tv_appoint);
            this.tvDoctor = (TextView) view.findViewById(R.id.tv_doctor);
            this.ivThumb = (RoundedImageView) view.findViewById(R.id.iv_thumb);
            this.tvId = (TextView) view.findViewById(R.id.tv_id);
            this.tvHospitalCode = (TextView) view.findViewById(R.id.tv_hospitalCode);
            this.mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
            this.mTvAddress = (TextView) view.findViewById(R.id.tv_address);
            this.mTvLevel = (TextView) view.findViewById(R.id.tv_level);
        }
    }
}
