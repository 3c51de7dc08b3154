package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.model.MDoctor;

import java.util.List;

/**
 * 首页推荐医生:头像、姓名、科室,隐藏的医生 id
 */
public class DoctorDepartAdapter extends BaseAdapter {
	private final List<Object> list;

	public DoctorDepartAdapter(List<Object> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_doctor, parent, false);
		}
		MDoctor doctor = (MDoctor) list.get(position);
		((TextView) view.findViewById(R.id.tv_id)).setText(doctor.id);
		((TextView) view.findViewById(R.id.tv_name)).setText(doctor.realname);
		((TextView) view.findViewById(R.id.tv_depart)).setText(doctor.depart);
		ImageManager.load(doctor.icon, (ImageView) view.findViewById(R.id.iv_thumb));
		return view;
	}
}
