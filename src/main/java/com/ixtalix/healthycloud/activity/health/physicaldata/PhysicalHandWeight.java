/*
 * Form for entering a weight by hand. A watcher caps the value at 350 while typing, and the save
 * button passes the text unchanged as the "result" extra to PhysicalDeviceTestResultHS4SActivity,
 * which parses it and computes the BMI; this form then finishes.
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

/**
 * 手动输入体重类
 */
public class PhysicalHandWeight extends BaseActivity {

    /**
     * Holds the typed weight; its text is passed on as is, with decimals kept.
     */
    private EditText edt_weight;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_physical_hand_weight);

        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        edt_weight = (EditText) findViewById(R.id.edt_weight);
        btnSave = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initEvents() {
        edt_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The checks keep parseFloat off a cleared field or a lone point; decimals are kept. Writing "350" re-enters this
                // watcher once and then stops, since 350 is not above the limit.
                String val = edt_weight.getText().toString();
                if (!"".equals(val) && !".".equals(val)) {
                    float value = Float.parseFloat(val);
                    // Only values above 350 are replaced; there is no lower bound, so 0 passes.
                    if (value > 350) {
                        edt_weight.setText("350");
                        showLongToast("体重值不得超过350kg");
                    }
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weightVal = edt_weight.getText().toString();
                // Only emptiness is checked here; the text goes on as a string and the next screen
                // parses it with Float.parseFloat.
                if (!"".equals(weightVal)) {
                    Intent intent = new Intent(PhysicalHandWeight.this, PhysicalDeviceTestResultHS4SActivity.class);
                    intent.putExtra("result", weightVal);
                    startActivity(intent);
                    // Finishing removes the form from the back stack, so back from the result
                    // screen does not return here.
                    finish();
                } else {
                    showLongToast("体重不能为空！");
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
                // Closes the form without passing anything on.
                PhysicalHandWeight.this.finish();
            }
        });
    }

}
