/*
 * Form for entering blood pressure and pulse by hand. Two text watchers cap systolic at 300 and
 * diastolic at 200 while typing, and the save button forwards the three fields as strings to
 * PhysicalDeviceTestResultActivity. Both pressure fields must be filled, while the pulse may be
 * empty. The form finishes after forwarding, so back does not return to it.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;

import java.util.Calendar;

/**
 * 手动输入血压类
 */
public class PhysicalHandBlood extends BaseActivity {

    private EditText edtHighBlood;
    private EditText edtLowBlood;
    private EditText edtHeart;
    private Button btnSave;

    private HealthyPhysicalService mhealthyPhysicalService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_physical_hand_blood);

        initView();
        onCreateTitleBar();
        initEvents();
    }


    @Override
    protected void initView() {
        edtHighBlood = (EditText) findViewById(R.id.tv_high_pressure);
        edtHighBlood.setSelection(edtHighBlood.getText().toString().length());
        edtLowBlood = (EditText) findViewById(R.id.tv_low_pressure);
        edtLowBlood.setSelection(edtLowBlood.getText().toString().length());
        edtHeart = (EditText) findViewById(R.id.tv_heart_rate);
        edtHeart.setSelection(edtHeart.getText().toString().length());
        btnSave = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initEvents() {
        mhealthyPhysicalService = new HealthyPhysicalService();
        edtHighBlood.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped so parseInt is not called on a cleared field; values above
                // 300 are replaced by "300".
                String val = edtHighBlood.getText().toString();
                if (!"".equals(val)) {
                    int va = Integer.parseInt(val);
                    if (va > 300) {
                        // Writing "300" re-enters this watcher once; 300 is not above the limit,
                        // so it stops there.
                        edtHighBlood.setText("300");
                        showLongToast("收缩压值不能超过300mmHg");
                    }
                }
            }
        });
        edtLowBlood.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = edtLowBlood.getText().toString();
                // Same pattern as the systolic watcher with a 200 limit; the setText re-entry ends
                // on the second pass.
                if (!"".equals(val)) {
                    int va = Integer.parseInt(val);
                    if (va > 200) {
                        edtLowBlood.setText("200");
                        showLongToast("舒张压值不能超过200mmHg");
                    }
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are forwarded exactly as typed, limited only by the watchers' upper caps;
                // there is no lower bound.
                String pressHigh = edtHighBlood.getText().toString();
                String presslow = edtLowBlood.getText().toString();
                String pulse = edtHeart.getText().toString();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String date = "" + year + "-" + month + "-" + day + " " + hour + ":" + minute;
                // Both pressure fields are checked with non-short-circuit &; the pulse field is
                // not checked, so an empty string can be sent as "pulse".
                if (!"".equals(pressHigh) & !"".equals(presslow)) {
                    Intent intent = new Intent(PhysicalHandBlood.this, PhysicalDeviceTestResultActivity.class);
                    // The keys "highPressure", "lowPressure" and "pulse" are the names the
                    // receiving screen has to look up.
                    intent.putExtra("highPressure", pressHigh);
                    intent.putExtra("lowPressure", presslow);
                    intent.putExtra("pulse", pulse);
                    startActivity(intent);
                    // finish() removes this form from the back stack, so back from the result
                    // screen skips it.
                    finish();
                } else {
                    showLongToast("血压值不能为空！");
                }

            }
        });
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar topBar = (TopBar) findViewById(R.id.titlebar);
        topBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {

            }

            @Override
            public void leftButtonOnClick() {
                // The left title-bar button closes the form without forwarding anything.
                PhysicalHandBlood.this.finish();
            }
        });
    }
}
