/*
 * Binds appointment records to list rows and passes cancel taps to a listener that can be
 * registered at any time. Each new row is inflated once, and its child views are cached in a
 * ViewHolder stored as the row's tag. Recycled rows are then refilled from the MAppointment at
 * their position. Items are declared as Object, but getView casts every one to MAppointment, so
 * the list must hold only that type.
 */
package com.ixtalix.healthycloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.model.MAppointment;

import java.util.List;

public class ReservationAdapter extends ArrayAdapter<Object> {

    private CancelClickListener cancelClickListener;

    public interface CancelClickListener {
        /**
         * Receives the appointment's id, not the row position, so the callback can act without
         * looking the item up again.
         */
        void clickCancle(int id);
    }

    /**
     * Uses the application context from App, not a caller's context. The resource id is 0 because
     * getView inflates its own layout.
     */
    public ReservationAdapter(List<Object> dataList) {
        super(App.getContext(), 0, dataList);
    }

    public void setCancelClickListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are looked up only this once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_reservation, parent, false);
            holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
            holder.tvIsHx = (TextView) convertView.findViewById(R.id.tv_isHx);
            holder.tvRealName = (TextView) convertView.findViewById(R.id.tv_realName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A non-MAppointment item here would throw ClassCastException.
        final MAppointment appointment = (MAppointment) getItem(position);
        holder.tvAddr.setText(appointment.addr);
        holder.tvPrice.setText("￥" + appointment.totalPrice);
        holder.tvDate.setText("体检时间：" + appointment.examDate);
        holder.tvId.setText(String.valueOf(appointment.id));
        holder.tvName.setText(appointment.name);
        holder.tvIsHx.setText(String.valueOf(appointment.isHX));
        holder.tvRealName.setText("受检者姓名：" + appointment.realname);
        // An abolishable of 0 hides the button, and any other value, such as 1, shows it. Both
        // branches must set visibility because a recycled row keeps the state of the item it last
        // showed.
        if (appointment.abolishable == 0) {
            holder.btnCancel.setVisibility(View.GONE);
        } else {
            holder.btnCancel.setVisibility(View.VISIBLE);
        }
        // A fresh listener on each bind replaces the old one, so a recycled row cancels the
        // appointment it now displays. The null check runs at click time, so taps before
        // setCancelClickListener are ignored.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null)
                    cancelClickListener.clickCancle(appointment.id);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tvAddr;
        private TextView tvPrice;
        private TextView tvDate;
        private TextView tvId;
        private TextView tvName;
        private Button btnCancel;
        private TextView tvIsHx;
        private TextView tvRealName;
    }
}
