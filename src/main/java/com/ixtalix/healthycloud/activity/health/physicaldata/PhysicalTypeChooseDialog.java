/*
 * A dialog with three buttons for choosing which kind of record to add. Each button forwards its
 * tap to the ClickListener the host sets, and the host decides what to open and when to dismiss.
 * The window width is set when the dialog is first created, from DensityUtil.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.utils.DensityUtil;

public class PhysicalTypeChooseDialog extends AlertDialog {

	public Context mcontext;
    private ClickListener onClickListener;

    public interface ClickListener{
        void onClickBlood();
        void onClickGlucose();
        void onClickWeight();
    }

    public PhysicalTypeChooseDialog(Context context, String content) {
		super(context);
		
	}
	public PhysicalTypeChooseDialog(Context context) {
		super(context);
		mcontext = context;
		
	}
	/**
	 * Must be called before any button is tapped, since each button calls the listener without a
	 * null check.
	 */
	public void setClickListener(ClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_show_choose_physical_data);
		
		final WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// If DensityUtil.WIDTH is 0, the width falls back to 300dp. Otherwise it is WIDTH minus 200
		// pixels.
		if(DensityUtil.WIDTH == 0){
			params.width = DensityUtil.dip2px(300);
		}else{
			params.width = DensityUtil.WIDTH - 200;
		}
		
		
		// The buttons live in the dialog's own layout, so they are looked up after setContentView
		// in this method.
		Button btnChooseBlood = (Button)findViewById(R.id.physical_choose_blood);
		btnChooseBlood.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onClickListener.onClickBlood();
			}
			
		});
		
		Button btnChooseGlucose = (Button)findViewById(R.id.physical_choose_glucose);
		btnChooseGlucose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onClickListener.onClickGlucose();
			}
			
		});
		
		Button btnChooseWeight = (Button)findViewById(R.id.physical_choose_weight);
		btnChooseWeight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onClickListener.onClickWeight();
			}
			
		});
	}

}
