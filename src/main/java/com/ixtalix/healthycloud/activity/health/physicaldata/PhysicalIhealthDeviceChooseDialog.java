/*
 * Dialog that lists IhealthDeviceStruct entries in a ListView and reports the one tapped. The list
 * is stored at construction and handed to IhealthDeviceAdapter in onCreate. A tap looks up the
 * same list by position and passes that entry's mac and type to the ClickListener given through
 * setClickListener.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检设备中的ihealth设备选择类
 */
public class PhysicalIhealthDeviceChooseDialog extends AlertDialog {

    /**
     * Called on every item tap and not checked for null, so setClickListener must run before the
     * user can tap an item.
     */
    private ClickListener onClickListener;

    public void setClickListener(ClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private ListView deviceListView;
    public Context mcontext;
    public List<IhealthDeviceStruct> mlist;
    private IhealthDeviceAdapter listAdapter;

    // The list starts empty; the dialog has no view for the text.
    public PhysicalIhealthDeviceChooseDialog(Context context, String content) {
        this(context, new ArrayList<IhealthDeviceStruct>());
    }

    /**
     * Stores the given list reference without copying, so entries added to it before onCreate
     * appear in the dialog.
     */
    public PhysicalIhealthDeviceChooseDialog(Context context, List<IhealthDeviceStruct> list) {
        super(context);
        this.mcontext = context;
        this.mlist = list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_ihealth_device_list);
        deviceListView = (ListView) findViewById(R.id.ihealth_device_list);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // When WIDTH is 0 the width falls back to 300 dp; otherwise it is 200 less than WIDTH.
        if (DensityUtil.WIDTH == 0) {
            params.width = DensityUtil.dip2px(300.0F);
        } else {
            params.width = DensityUtil.WIDTH - 200;
        }
        listAdapter = new IhealthDeviceAdapter(mcontext,mlist);
        deviceListView.setAdapter(listAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mlist directly, which matches the rows because the adapter was
                // built from the same list.
                onClickListener.onClickItem(mlist.get(position).mac,mlist.get(position).type);
            }
        });
    }

    // 自定义监听
    public interface ClickListener {
        /**
         * Receives the mac and type fields of the tapped entry.
         */
        public abstract void onClickItem(String mac,String type);
    }

}
