/*
 * Shows a blood-pressure reading passed in as the string extras "highPressure", "lowPressure" and
 * an optional "pulse", rates it into one of six colour-coded bands, and lets the user save it with
 * a remark. initEvents parses the extras, fills the views bound in initView, wires the save button
 * to HealthyPhysicalService, and finally picks the band. onCreate calls initView first because
 * initEvents writes to those views.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.Calendar;

public class PhysicalDeviceTestResultActivity extends BaseActivity {
    private HealthyPhysicalService mhealthyPhysicalService;
    private TextView tvResultAssess;  //评估结果
    private TextView tvHightPressure;  //高压
    private TextView tvLowPressure;  //低压
    private TextView tvHeartRate;  //脉搏
    private EditText edtRemark;    //备注
    private Button btnSave;
    /**
     * Parsed from the intent in initEvents and reused both for the band checks and, as strings,
     * for the saved record.
     */
    private int hightPressure;
    private int lowPressure;
    /**
     * Never null after initEvents: a missing or empty "pulse" becomes "", which the save sends as
     * it is.
     */
    private String heartRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_device_test_result);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        tvResultAssess = (TextView) findViewById(R.id.tv_result_assess);
        tvHightPressure = (TextView) findViewById(R.id.tv_high_pressure);
        tvLowPressure = (TextView) findViewById(R.id.tv_low_pressure);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        btnSave = (Button) findViewById(R.id.btn_save);
        edtRemark = (EditText) findViewById(R.id.edt_remark);
    }

    @Override
    protected void initEvents() {
        Intent intent = this.getIntent();
        // Integer.parseInt throws NumberFormatException when either pressure extra is missing or
        // not a decimal integer, so both extras must always be supplied.
        hightPressure = Integer.parseInt(intent.getStringExtra("highPressure"));
        lowPressure = Integer.parseInt(intent.getStringExtra("lowPressure"));
        heartRate = intent.getStringExtra("pulse");

        // A missing or empty pulse shows "--" and is normalised to "", so the check below and the
        // save both see one value.
        if("".equals(heartRate) || heartRate == null){
            tvHeartRate.setText("--");
            heartRate = "";
        }

        tvHightPressure.setText(hightPressure + "");
        tvLowPressure.setText(lowPressure + "");
        if (!"".equals(heartRate)) {
            tvHeartRate.setText( heartRate);
        }

        mhealthyPhysicalService = new HealthyPhysicalService();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timestamp uses the current local time without zero padding, and
                // Calendar.MONTH counts from 0, hence the +1: month index 2, day 7 at 9:05 gives
                // "-3-7 9:5" after the year.
                Calendar cal = Calendar.getInstance();
                int yeay = cal.get(Calendar.YEAR);//获取年份
                int month = cal.get(Calendar.MONTH) + 1;//获取月份
                int day = cal.get(Calendar.DATE);//获取日
                int hour = cal.get(Calendar.HOUR_OF_DAY);//小时
                int minute = cal.get(Calendar.MINUTE);//分
                String data = yeay + "-" + month + "-" + day + " " + hour + ":" + minute;
                String remark = edtRemark.getText().toString();

                // Each click sends a new save and sets a fresh listener on the same service; after
                // a success the button is disabled, blocking further saves from this screen.
                mhealthyPhysicalService.savePhysicalData( heartRate,  data,  hightPressure +"",lowPressure + "", "1", "", remark, "", 0);
                mhealthyPhysicalService.setResultListener(new OnResultListener() {
                    @Override
                    public void onSuccess(Object resultList) {
                        showLongToast("保存成功");
                        btnSave.setEnabled(false);
                    }

                    @Override
                    public void onError(String error) {
                        // Errors go to LoginUnuseHandle.handleUnLogin first, and only when it
                        // returns false is the error text toasted.
                        if (!LoginUnuseHandle.handleUnLogin(PhysicalDeviceTestResultActivity.this, error)) {
                            showLongToast(error);
                        }
                    }
                });
            }
        });

        // Bands are tried from mildest up, and each needs both values within its limits, so the
        // worse value decides. 135/70 fails the first two bands on the systolic value and lands in
        // "正常偏高", while 115/95 is placed in "轻度高血压" by its diastolic value. The last test catches
        // every pair the fifth misses, so every pair gets exactly one label; & and | evaluate both
        // sides, which does not change the result on these comparisons.
        if ((hightPressure < 120) & (lowPressure < 80)) {
            tvResultAssess.setText("理想血压");
            tvResultAssess.setTextColor(getResources().getColor(R.color.ihealth_green));
            tvHightPressure.setTextColor(getResources().getColor(R.color.ihealth_green));
            tvLowPressure.setTextColor(getResources().getColor(R.color.ihealth_green));
        } else if ((hightPressure <= 129) & (lowPressure <= 84)) {
            tvResultAssess.setText("正常血压");
            tvResultAssess.setTextColor(getResources().getColor(R.color.ihealth_lightgreen));
            tvHightPressure.setTextColor(getResources().getColor(R.color.ihealth_lightgreen));
            tvLowPressure.setTextColor(getResources().getColor(R.color.ihealth_lightgreen));
        } else if ((hightPressure <= 139) & (lowPressure <= 89)) {
            tvResultAssess.setText("正常偏高");
            tvResultAssess.setTextColor(getResources().getColor(R.color.ihealth_lightyellow));
            tvHightPressure.setTextColor(getResources().getColor(R.color.ihealth_lightyellow));
            tvLowPressure.setTextColor(getResources().getColor(R.color.ihealth_lightyellow));

        } else if ((hightPressure <= 159) & (lowPressure <= 99)) {
            tvResultAssess.setText("轻度高血压");
            tvResultAssess.setTextColor(getResources().getColor(R.color.ihealth_lightorange));
            tvHightPressure.setTextColor(getResources().getColor(R.color.ihealth_lightorange));
            tvLowPressure.setTextColor(getResources().getColor(R.color.ihealth_lightorange));

        } else if ((hightPressure <= 179) & (lowPressure <= 109)) {
            tvResultAssess.setText("中度高血压");
            tvResultAssess.setTextColor(getResources().getColor(R.color.ihealth_orange));
            tvHightPressure.setTextColor(getResources().getColor(R.color.ihealth_orange));
            tvLowPressure.setTextColor(getResources().getColor(R.color.ihealth_orange));

        } else if ((hightPressure >= 180) | (lowPressure >= 110)) {
            tvResultAssess.setText("重度高血压");
            tvResultAssess.setTextColor(getResources().getColor(R.color.ihealth_red));
            tvHightPressure.setTextColor(getResources().getColor(R.color.ihealth_red));
            tvLowPressure.setTextColor(getResources().getColor(R.color.ihealth_red));
        }

    }

    @Override
    protected void onCreateTitleBar() {
        final TopBar t = (TopBar) findViewById(R.id.titlebar);
        t.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                PhysicalDeviceTestResultActivity.this.finish();
            }
        });
    }
}
