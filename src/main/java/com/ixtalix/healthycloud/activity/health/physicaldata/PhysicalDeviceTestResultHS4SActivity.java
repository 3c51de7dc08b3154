/*
 * Shows a weight reading passed in as text, computes a BMI from it and a stored or edited height,
 * and saves the reading. onCreate parses the weight from the "result" extra and reads the last
 * saved height (default 170) from the "user_info" preferences before initView runs, because
 * initView writes both values into the views and calls updataView for the first BMI. initEvents
 * then attaches a height watcher that recomputes the BMI on each accepted edit, and a save button
 * that either sends the reading through HealthyPhysicalService or opens Login. Only a successful
 * save writes the height back to preferences, so the next opening starts from it.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 手动输入体重结果展示的界面
 */
public class PhysicalDeviceTestResultHS4SActivity extends BaseActivity {

    private ImageView weightType;
    private TextView weightValue;
    private TextView BMIValue;
    private EditText edtheight;
    private ImageView BMIType;
    private Button btnSave;
    private EditText edtRemark;

    /**
     * Weight parsed once from the "result" extra; it does not change while the screen is open.
     */
    private float weight;
    private double BMI = 0;
    /**
     * Treated as centimetres, since updataView multiplies it by 0.01. It is set first from
     * preferences and then by each field edit that passes the pattern check, and it is both the
     * BMI input and the value saved.
     */
    private int height;
    private String strBMI;

    private HealthyPhysicalService mhealthyPhysicalService;
    private PreferenceUtils shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_device_test_result_hs4_s);
        String weightVal = getIntent().getStringExtra("result");
        // Float.parseFloat throws on text it cannot read, so the caller must pass a number string;
        // PhysicalHandWeight passes the typed text unchanged.
        weight = Float.parseFloat(weightVal);
        shared = PreferenceUtils.getInstance("user_info");
        // The key and file match the write in the save success callback; 170 is used until a save
        // has succeeded once.
        String heightVal = shared.getPrefString("physical_data_height", "170");
        height = Integer.parseInt(heightVal);

        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        weightType = (ImageView) findViewById(R.id.weight_type);
        weightValue = (TextView) findViewById(R.id.weight_value);
        BMIValue = (TextView) findViewById(R.id.bmi_value);
        edtheight = (EditText) findViewById(R.id.weight_height);
        edtheight.setSelection(edtheight.getText().toString().length());
        // The field is filled here, before initEvents attaches the watcher, so this setText does
        // not trigger a recompute; the updataView call below computes the first BMI.
        edtheight.setText("" + height);
        BMIType = (ImageView) findViewById(R.id.img_bmi_type);
        weightValue.setText("" + weight);
        weightType.setImageResource(R.mipmap.hs_result_same);
        btnSave = (Button) findViewById(R.id.btn_save);
        edtRemark = (EditText) findViewById(R.id.edt_remark);
        edtRemark.setText("");

        updataView();

    }

    private void updataView() {
        // Height is converted to metres and squared: weight 70 and height 170 give 70 / (1.7 ×
        // 1.7) = 70 / 2.89 ≈ 24.22, shown as "24.2".
        BMI = weight / (height * 0.01 * (height * 0.01));
        DecimalFormat df = new DecimalFormat("0.0");
        // DecimalFormat "0.0" keeps one decimal and at least one integer digit, with half-even
        // rounding by default.
        strBMI = df.format(BMI);
        // The bands are half-open: below 18.5, 18.5 to under 24, 24 to under 30, and 30 upward,
        // each with its own icon and text color. The 24.22 example and exactly 24.0 both land in
        // the orange band.
        if (BMI < 18.5) {
            BMIType.setImageResource(R.mipmap.bmi_1);
            BMIValue.setTextColor(getResources().getColor(
                    R.color.weight_bmi_yellow));
        } else if (BMI >= 18.5 & BMI < 24.0) {
            BMIType.setImageResource(R.mipmap.bmi_2);
            BMIValue.setTextColor(getResources().getColor(
                    R.color.weight_bmi_green));

        } else if (BMI >= 24.0 & BMI < 30.0) {
            BMIType.setImageResource(R.mipmap.bmi_3);
            BMIValue.setTextColor(getResources().getColor(
                    R.color.weight_bmi_orange));
        } else if (BMI >= 30.0) {
            BMIType.setImageResource(R.mipmap.bmi_4);
            BMIValue.setTextColor(getResources().getColor(
                    R.color.weight_bmi_red));
        }
        BMIValue.setText(strBMI);
    }

    @Override
    protected void initEvents() {
        edtheight.addTextChangedListener(new TextWatcher() {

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
                String v = edtheight.getText().toString();
                // Every whole number from 1 to 999 is parsed, so the saved height and the BMI always
                // follow the field.
                if (v.matches("[1-9][0-9]{0,2}")) {
                    height = Integer.parseInt(v);
                    updataView();
                }
            }
        });
        mhealthyPhysicalService = new HealthyPhysicalService();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserService.replace() gates saving; when it returns false the user is sent to
                // Login and nothing is saved.
                if (UserService.replace()) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // Parts are not zero-padded, so 9:05 becomes "9:5", and a one-digit month or
                    // day stays one digit.
                    String date = "" + year + "-" + month + "-" + day + " " + hour + ":" + minute;
                    String remark = edtRemark.getText().toString();
                    // Weight goes as its float text and height as the current int, so an edited
                    // height is saved even though only onSuccess stores it in preferences.
                    mhealthyPhysicalService.savePhysicalData("", date, "", "", "3", "", remark, "" + weight, height);
                    // The listener is registered right after the request is issued, and a new one
                    // is set on each tap.
                    mhealthyPhysicalService.setResultListener(new OnResultListener() {
                        @Override
                        public void onSuccess(Object resultList) {
                            showLongToast("保存成功");
                            shared.setPrefString("physical_data_height", "" + height);
                            // Disabling clicks after success stops the same reading from being
                            // saved twice from this screen.
                            btnSave.setClickable(false);
                        }

                        @Override
                        public void onError(String error) {
                            // handleUnLogin gets the error first; the raw message is shown only
                            // when it returns false.
                            if (!LoginUnuseHandle.handleUnLogin(PhysicalDeviceTestResultHS4SActivity.this, error)) {
                                showLongToast(error);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(PhysicalDeviceTestResultHS4SActivity.this, Login.class);
                    startActivity(intent);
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
                // The left title-bar button closes the screen without saving; the right button
                // does nothing.
                PhysicalDeviceTestResultHS4SActivity.this.finish();
            }
        });
    }

}
