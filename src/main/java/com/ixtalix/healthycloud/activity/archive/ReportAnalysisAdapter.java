/*
 * Adapts a list of analysis groups to an ExpandableListView. Each group shows its type, and each
 * child is an element of that group's items list, shown with its id, description, name and a
 * server icon. Child rows reuse views through a ViewHolder stored in the row's tag. Group rows are
 * inflated new on every call.
 */
package com.ixtalix.healthycloud.activity.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.model.MAnalysis;

import java.util.List;

/**
 * 检验建议结论解析页面适配器
 */
public class ReportAnalysisAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Group data; a null list is shown as zero groups.
     */
    private List<MAnalysis> mList;
    private Context mContext;
    /**
     * Written by setCurrent but not read anywhere in this adapter.
     */
    private int current;

    public ReportAnalysisAdapter(Context context, List<MAnalysis> list) {
        this.mList = list;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects each group's items list to be non-null; an empty list gives a group with no
        // children.
        return mList.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null, and every id below is 0 with unstable ids, so callers must not rely on
        // getChild or item ids.
        return null;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so every group row is inflated again on each call.
        View view = inflater.inflate(R.layout.list_item_group, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.item_name);
        MAnalysis ad = (MAnalysis) getGroup(groupPosition);
        tvName.setText(ad.type);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its views looked up once and cached in the tag. Recycled rows reuse the
        // cached holder, so all four fields are set on every bind to overwrite stale content.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_simple_thumb, parent, false);
            holder.itemId = (TextView) rowView.findViewById(R.id.item_id);
            holder.itemName = (TextView) rowView.findViewById(R.id.item_name);
            holder.ivThumb = (ImageView) rowView.findViewById(R.id.iv_thumb);
            holder.itemType = (TextView) rowView.findViewById(R.id.item_type);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Items are cast to MAnalysis, so every element of a group's items list must be an
        // MAnalysis.
        MAnalysis data = (MAnalysis) mList.get(groupPosition).items.get(childPosition);
        holder.itemId.setText(String.valueOf(data.id));
        holder.itemName.setText(data.description);
        holder.itemType.setText(data.name);
        // The icon is a server-relative path, so it is prefixed with the server base before
        // loading.
        ImageManager.load("http://203.0.113.1:8084" + data.icon, holder.ivThumb);
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView itemId, itemName, itemType;
        ImageView ivThumb;
    }
}
