/*
 * Shows feedback entries as rows with id, content, time and a reply-status badge. The class is
 * generic over E, but only MSuggestion items are bound. Rows are recycled through a Holder kept in
 * each row's tag.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.model.MSuggestion;

import java.util.List;

public class SuggestionAdapter<E> extends ArrayAdapter<E> {
    Context context;
    private List<E> dataList;
    /**
     * Reassigned on every getView call, so it only ever refers to the row currently being bound.
     */
    Holder holder;

    public SuggestionAdapter(Context context, List<E> dataList) {
        super(context, 0, dataList);
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        if (rowView == null) {
            holder = new Holder();
            rowView = li.inflate(R.layout.list_item_suggestion, null);
            holder.tvId = (TextView) rowView.findViewById(R.id.item_id);
            holder.tvTitle = (TextView) rowView.findViewById(R.id.item_name);
            holder.tvDate = (TextView) rowView.findViewById(R.id.item_date);
            holder.tvStatus = (TextView) rowView.findViewById(R.id.item_status);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }
        // Reads from the list given to the constructor rather than through getItem.
        Object object = dataList.get(position);
        // Items of any other type skip binding, so a recycled row keeps the text from its previous
        // item.
        if (object instanceof MSuggestion) {
            MSuggestion item = (MSuggestion) object;
            holder.tvId.setText(String.valueOf(item.id));
            holder.tvTitle.setText(String.valueOf(item.content));
            holder.tvDate.setText(item.time);
            // A dealFlag of 1 gives the replied label with the corner_online background. Any other
            // value, such as 0 or 2, gives the not-replied label with corner_offine.
            if (item.dealFlag == 1) {
                holder.tvStatus.setText("已回复");
                holder.tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.corner_online));
            } else {
                holder.tvStatus.setText("未回复");
                holder.tvStatus.setBackground(getContext().getResources().getDrawable(R.drawable.corner_offine));
            }
        }
        return rowView;
    }

    class Holder {
        TextView tvId;
        TextView tvTitle;
        TextView tvDate;
        TextView tvStatus;
    }
}
