package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.model.MNews;

import java.util.List;

/**
 * 资讯列表:图片、标题、摘要和时间
 */
public class DiscoverNewsAdapter extends BaseAdapter {
	private final List<Object> list;

	public DiscoverNewsAdapter(List<Object> list) {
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
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, parent, false);
		}
		MNews news = (MNews) list.get(position);
		((TextView) view.findViewById(R.id.tv_id)).setText(news.id);
		((TextView) view.findViewById(R.id.tv_title)).setText(news.title);
		((TextView) view.findViewById(R.id.tv_summary)).setText(news.summary);
		((TextView) view.findViewById(R.id.tv_time)).setText(news.createTime);
		ImageManager.load(news.icon, (ImageView) view.findViewById(R.id.iv_thumb));
		return view;
	}
}
