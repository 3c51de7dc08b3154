/*
 * Binds a list of MDoctor records to consult-list rows, one row per doctor. getView inflates
 * listview_item_consult_doctor only when no recycled row is passed in, and caches the row's child
 * views in a ViewHolder stored as the row's tag. It then fills in the text fields, the online and
 * waiting state, and the views whose visibility depends on the doctor type. Finally it loads the
 * avatar through Universal Image Loader with the shared static options. The list is typed as
 * Object, but every item is cast to MDoctor, so it must hold nothing else.
 */
package com.ixtalix.healthycloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.ui.roundedImageView.RoundedImageView;
import com.ixtalix.healthycloud.model.MDoctor;

import java.util.List;

public class ConsultDoctorAdapter extends BaseAdapter {

    /**
     * Items are cast to MDoctor in getView, so an item of any other type throws ClassCastException
     * when its row is bound.
     */
    private List<Object> list;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    ViewHolder holder;
    /**
     * Static, so every adapter instance shares it. The default doctor drawable shows while
     * loading, for an empty URI and on failure. Images are cached in memory and on disk and
     * decoded as RGB_565, which uses 2 bytes per pixel. resetViewBeforeLoading clears a recycled
     * row's old avatar before the new one arrives, and the fade-in lasts 100 ms.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.doctor_default)
            .showImageForEmptyUri(R.drawable.doctor_default)
            .showImageOnFail(R.drawable.doctor_default).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(100)).build();

    public ConsultDoctorAdapter(Context context, List<Object> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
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
        // Returns 0 for every position, so the id handed to item-click callbacks does not tell
        // rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and the findViewById lookups run once per new row; a recycled row reuses the
        // holder saved in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_consult_doctor, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvDepart = (TextView) convertView.findViewById(R.id.tv_depart);
            holder.tvExpertLevel = (TextView) convertView.findViewById(R.id.tv_expertLevel);
            holder.tvConsultfee = (TextView) convertView.findViewById(R.id.tv_consultfee);
            holder.ivTumb = (RoundedImageView) convertView.findViewById(R.id.iv_thumb);
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tvSkilled = (TextView) convertView.findViewById(R.id.tv_skilled);
            // A plain View used as a status dot; only its background drawable changes between
            // online and offline.
            holder.isOnline = convertView.findViewById(R.id.is_online);
            holder.tvWatingNum = (TextView) convertView.findViewById(R.id.tv_waiting_num);
            holder.tvOnline = (TextView) convertView.findViewById(R.id.tv_onlie);
            holder.tvTypestr = (TextView) convertView.findViewById(R.id.tv_typestr);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        MDoctor doctor = (MDoctor) getItem(position);
        holder.tvName.setText(doctor.realname);
        holder.tvDepart.setText(doctor.depart);
        // The fee is shown with a currency sign in front, e.g. consultFee 50 becomes "￥50".
        holder.tvConsultfee.setText("￥"+doctor.consultFee);

        // Only an exactly empty level hides the label. A null level is not equal to "", so the
        // label stays visible with no text.
        if (!"".equals(doctor.expertLevel)) {
            holder.tvExpertLevel.setVisibility(View.VISIBLE);
            holder.tvExpertLevel.setText(doctor.expertLevel);
        }else{
            holder.tvExpertLevel.setVisibility(View.GONE);
        }
        // The numeric online value is written as digits, e.g. 1 becomes "1".
        holder.tvOnline.setText(String.valueOf(doctor.online));
        // 0表示离线
        if (doctor.online == MDoctor.OFFLINE) {
            // Offline uses the offline circle, the light text colour and the offline label in
            // place of a waiting count.
            holder.isOnline.setBackgroundResource(R.drawable.circle_offine);
            holder.tvWatingNum.setTextColor(App.getContext().getResources()
                    .getColor(R.color.lightTextBlack));
            holder.tvWatingNum.setText("离线");
        } else {
            // Online switches to the online circle and the price colour before the waiting text is
            // chosen.
            holder.isOnline.setBackgroundResource(R.drawable.circle_online);
            holder.tvWatingNum.setTextColor(App.getContext().getResources()
                    .getColor(R.color.priceYellow));
            // A waitNum of 0 shows the idle label. Otherwise the count goes into the text, e.g. 3
            // gives "接诊中，3人正在等待".
            if (doctor.waitNum == 0) {
                holder.tvWatingNum.setText("空闲");
            } else {
                holder.tvWatingNum.setText("接诊中，"+doctor.waitNum+"人正在等待");
            }
        }
        holder.tvType.setText(String.valueOf(doctor.type));
        // Recycled rows keep their old visibility, so each branch sets every view it controls. A
        // type other than general, specialist or team leaves these views as the reused row had them.
        if (doctor.type == MDoctor.TYPE_GENERAL) {
            holder.tvTypestr.setVisibility(View.VISIBLE);
            holder.tvTypestr.setText("全科");
            holder.tvConsultfee.setVisibility(View.VISIBLE);
            holder.tvWatingNum.setVisibility(View.VISIBLE);
            holder.isOnline.setVisibility(View.VISIBLE);
        }else if(doctor.type == MDoctor.TYPE_SPECIALIST){
            holder.tvTypestr.setVisibility(View.VISIBLE);
            holder.tvTypestr.setText("专科");
            holder.tvWatingNum.setVisibility(View.VISIBLE);
            holder.tvConsultfee.setVisibility(View.VISIBLE);
            holder.isOnline.setVisibility(View.VISIBLE);
        }else if(doctor.type == MDoctor.TYPE_TEAM){
            // A team hides the fee, the waiting text, the type label and the online dot.
            holder.tvConsultfee.setVisibility(View.GONE);
            holder.tvWatingNum.setVisibility(View.GONE);
            holder.tvTypestr.setVisibility(View.GONE);
            holder.isOnline.setVisibility(View.GONE);
        }

        // The icon URL is stored as the image view's tag before the load is requested with the
        // shared options.
        holder.ivTumb.setTag(doctor.icon);
        ImageLoader.getInstance().displayImage(doctor.icon, holder.ivTumb,options);
        holder.tvId.setText(doctor.id);
        holder.tvSkilled.setText(doctor.skilled);
        return convertView;
    }

    /**
     * Holds the child views found when a row is first inflated, so rebinding a recycled row needs
     * no further lookups.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvDepart;
        TextView tvExpertLevel;//专家级别
        TextView tvConsultfee;//费用
        TextView tvTypestr;
        TextView tvType;
        TextView tvOnline;//在线状态  0离线1在线
        TextView tvWatingNum;//等待接诊人数
        TextView tvId;
        TextView tvSkilled;//擅长
        View isOnline;
        RoundedImageView ivTumb;
    }
}
