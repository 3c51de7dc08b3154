package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;
import com.ixtalix.healthycloud.model.MConsult;
import com.ixtalix.healthycloud.model.MPicture;

import java.util.List;

/**
 * 问诊对话列表:患者提问、医生回复,文字、图片和语音
 */
public class AskDetailAdapter extends BaseAdapter {
	/** 消息内容类型:图片 **/
	public static final int TYPE_PICTURE = 2;
	/** 消息内容类型:语音 **/
	public static final int TYPE_VOICE = 3;

	private final Context context;
	private final List<MConsult> list;
	private String doctorName = "医生";

	public AskDetailAdapter(Context context, List<MConsult> list) {
		this.context = context;
		this.list = list;
	}

	public void setDoctorName(String name) {
		doctorName = name;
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
		return list.get(position).recordId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_ask_detail, parent, false);
		}
		MConsult c = list.get(position);
		TextView who = (TextView) view.findViewById(R.id.tv_who);
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		LinearLayout pictures = (LinearLayout) view.findViewById(R.id.ll_pictures);
		String text = c.content;
		switch (c.type) {
		case MConsult.TYPE_QUESTION:
			who.setText("我");
			break;
		case MConsult.TYPE_ANSWER:
			who.setText(doctorName);
			break;
		case MConsult.TYPE_DOCTOR_OVER:
			who.setText(doctorName);
			text = "医生已结束本次咨询" + (c.content == null || c.content.isEmpty() ? "" : ":" + c.content);
			break;
		case MConsult.TYPE_SCORE:
			who.setText("我");
			text = "评价:" + c.content;
			break;
		default:
			who.setText(doctorName);
			break;
		}
		if (c.time > 0) {
			text = "[语音] " + (int) c.time + "秒";
		}
		((TextView) view.findViewById(R.id.tv_time)).setText(c.createTime);
		content.setText(text);
		content.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
		pictures.removeAllViews();
		if (c.attsList != null) {
			for (Object o : c.attsList) {
				ImageView iv = new ImageView(context);
				int size = DensityUtil.dip2px(80);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = DensityUtil.dip2px(6);
				pictures.addView(iv, lp);
				ImageManager.load(Consts.HTTP + ((MPicture) o).path, iv);
			}
		}
		return view;
	}
}
