/*
 * Shows a blood-glucose value, taken from the "result" extra or defaulting to "5.2" when none
 * came, and lets the user correct it and choose the meal timing from an eight-entry spinner. A
 * level image is coloured by value and timing. The spinner, the text watcher and the save button
 * meet in the text of edtResult: a timing change re-sets that text, so the watcher re-rates it,
 * and the watcher also caps it at 33.3. Saving needs UserService.replace() to be true, otherwise
 * Login opens, and values below 1.1 are rejected only at save time.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhysicalDeviceTestResultBG5Activity extends BaseActivity {
    private HealthyPhysicalService mhealthyPhysicalService;
    private double result;
    private ImageView imgResultLevel;
    private EditText edtResult;
    private EditText edtremark;    //备注
    private Button btnSave;
    private Spinner mNumberPicker;

    /**
     * Spinner position 0–7 as last stored by onItemSelected; the initial rating and the save read
     * it, while the watcher reads the spinner directly.
     */
    private int type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_physical_device_test_result_bg5);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        imgResultLevel = (ImageView) findViewById(R.id.result_level_color);
        edtResult = (EditText) findViewById(R.id.edt_result);
        edtResult.setSelection(edtResult.getText().toString().length());
        edtremark = (EditText) findViewById(R.id.edt_remark);
        btnSave = (Button) findViewById(R.id.btn_save);

        mNumberPicker = (Spinner) findViewById(R.id.choose_type);
        // Order matters: positions 0, 1, 3 and 5 (fasting and before meals) rate as group 1,
        // positions 2, 4 and 6 (after meals) as group 2, and position 7 as group 3, so inserting
        // an entry shifts every group.
        List<String> listType = new ArrayList<String>();
        listType.add("空腹");
        listType.add("早餐前");
        listType.add("早餐后");
        listType.add("午餐前");
        listType.add("午餐后");
        listType.add("晚餐前");
        listType.add("晚餐后");
        listType.add("随机");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mNumberPicker.setAdapter(adapter);
        mNumberPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The colour level follows the timing: setting the same text runs the watcher, which
                // rates the value for the chosen timing.
                type = position;
                edtResult.setText(edtResult.getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    protected void initEvents() {
        Intent intent = this.getIntent();
        String resultCome = intent.getStringExtra("result");//获取设备传输的测量结果
        // With no device value the field is enabled and preloaded with "5.2" for manual entry; a
        // non-numeric extra makes parseDouble below throw NumberFormatException.
        if("".equals(resultCome) || resultCome == null){
            resultCome = "5.2";
            edtResult.setEnabled(true);
        }
        result = Double.parseDouble(resultCome);
        edtResult.setText(resultCome);
        // Rated with the group 3 limits before the watcher exists; the mapped rating further down
        // replaces this image.
        getLevel(result, 3);

        edtResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is not yet a number, such as a lone ".", is rated once it is one.
                String newResult = edtResult.getText().toString();
                if (isNumber(newResult)) {
                    double newResultFloat = Double.parseDouble(newResult);
                    // Setting "33.3" re-runs this watcher, which stops there because 33.3 is not
                    // above the cap, so the dialog shows once per overflow; "1e3" or "Infinity"
                    // also parse and are capped the same way.
                    if (newResultFloat > 33.3) {
                        showNormalDialog();
                        edtResult.setText("33.3");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newResult = edtResult.getText().toString();
                if (isNumber(newResult)) {
                    double newResultFloat = Double.parseDouble(newResult);
                    if (newResultFloat > 33.3) {
                        showNormalDialog();
                        edtResult.setText("33.3");
                    }
                    // The lower limit is checked on saving: "1" typed on the way to "12" stays.
                }

                // This local shadows the field and comes from the spinner's current position, so
                // the rating always follows the visible selection.
                int type = mNumberPicker.getSelectedItemPosition();
                int newType;
                if (type == 0 || type ==1 || type == 3 || type == 5) {
                    newType = 1;    //1代表空腹，3随机
                } else if (type == 2 || type == 4 || type == 6) {
                    newType = 2;  //代表餐后
                } else {
                    newType = 3;
                }

                // Re-read because the cap above may have replaced the text; parseDouble also
                // accepts forms like "1e1", which is rated as 10.
                String resultCome = edtResult.getText().toString();
                if (isNumber(resultCome)) {
                    getLevel(Double.parseDouble(resultCome), newType);
                }
            }
        });


        // Same mapping as the watcher, applied to the field, which is still 0 unless
        // onItemSelected has already run, so this first rating normally uses the group 1 limits.
        int newType;
            if (type == 0 || type ==1 || type == 3 || type == 5) {
                newType = 1;    //1代表空腹，3随机
            } else if (type == 2 || type == 4 || type == 6) {
                newType = 2;  //代表餐后
            } else {
                newType = 3;
            }
            resultCome = edtResult.getText().toString();
            if (!"".equals(resultCome)) {
                getLevel(Double.parseDouble(resultCome), newType);
            }
        mhealthyPhysicalService = new HealthyPhysicalService();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens only when UserService.replace() returns true; otherwise the Login
                // screen opens and nothing is sent.
                if (UserService.replace()) {
                    String glucoseVal = edtResult.getText().toString();
                    String remark = edtremark.getText().toString();

                    Calendar cal = Calendar.getInstance();
                    int yeay = cal.get(Calendar.YEAR);//获取年份
                    int month = cal.get(Calendar.MONTH) + 1;//获取月份
                    int day = cal.get(Calendar.DATE);//获取日
                    int hour = cal.get(Calendar.HOUR_OF_DAY);//小时
                    int minute = cal.get(Calendar.MINUTE);//分
                    String data = yeay + "-" + month + "-" + day + " " + hour + ":" + minute;
                    // Below 1.1 the warning shows and the field is set to "1.1" without saving, so
                    // a second press saves the corrected value; the upper limit is already
                    // enforced by the watcher.
                    if (isNumber(glucoseVal) && Double.parseDouble(glucoseVal) < 1.1) {
                        showNormalDialog();
                        edtResult.setText("1.1");
                    } else if (!"".equals(glucoseVal)) {
                        // The saved timing is the raw spinner position (0–7) from the field, not
                        // the rating group; success closes the screen, and errors are toasted only
                        // when LoginUnuseHandle returns false.
                        mhealthyPhysicalService.savePhysicalData("", data, "", "", "2", type + "",remark, glucoseVal, 0);
                        mhealthyPhysicalService.setResultListener(new OnResultListener() {
                            @Override
                            public void onSuccess(Object resultList) {
                                showLongToast("保存成功");
                                finish();
                            }

                            @Override
                            public void onError(String error) {
                                if (!LoginUnuseHandle.handleUnLogin(PhysicalDeviceTestResultBG5Activity.this, error)) {
                                    showLongToast(error);
                                }
                            }
                        });
                    } else {
                        showLongToast("血糖值不能为空！");
                    }
                } else {
                    //跳转到登录页
                    Intent intent = new Intent(PhysicalDeviceTestResultBG5Activity.this, Login.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * True for anything Double.parseDouble accepts, including surrounding spaces, exponents and
     * "NaN".
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //type: 1-空腹或餐前 2-餐后 3-随机
    private void getLevel(double value, int type) {

        // Each group splits the value into four bands. In group 1, below 4.15 is red, 4.15 up to
        // 6.15 green, 6.15 to 6.95 inclusive yellow and above 6.95 rose red; after a meal green
        // runs above 4.35 to below 7.85, so 7.0 is rose red when fasting but green after a meal.
        // Only NaN reaches the blank image, since every comparison with it is false, and a type
        // outside 1–3 leaves the image unchanged.
        if (type == 1) {
            if (value < 4.15) {
                showRedLevel();
            } else if (value < 6.15 & value >= 4.15) {
                showGreenLevel();
            } else if (value <= 6.95 & value >= 6.15) {
                showYellowLevel();
            } else if (value > 6.95) {
                showRoseRedLevel();
            } else {
                  showBlankLevel();
            }
        } else if (type == 2) {
            if (value <= 4.35) {
                showRedLevel();
            } else if (value < 7.85 & value > 4.35) {
                showGreenLevel();
            } else if (value <= 11.15 & value >= 7.85) {
                showYellowLevel();
            } else if (value > 11.15) {
                showRoseRedLevel();
            } else {
                showBlankLevel();
            }
        } else if (type == 3) {
            // Random timing differs from group 1 only at the lower edge, 4.5 instead of 4.15, so
            // 4.3 is red here but green when fasting.
            if (value < 4.5) {
                showRedLevel();
            } else if (value < 6.15 & value >= 4.5) {
                showGreenLevel();
            } else if (value <= 6.95 & value >= 6.15) {
                showYellowLevel();
            } else if (value > 6.95) {
                showRoseRedLevel();
            } else {
                showBlankLevel();
            }
        }
    }

    private void showBlankLevel() {
        imgResultLevel.setBackgroundResource(R.mipmap.bgvalue_blank);
    }

    private void showRedLevel() {
        imgResultLevel.setBackgroundResource(R.mipmap.bgvalue_red);
    }

    private void showGreenLevel() {
        imgResultLevel.setBackgroundResource(R.mipmap.bgvalue_green);
    }

    private void showYellowLevel() {
        imgResultLevel.setBackgroundResource(R.mipmap.bgvalue_yellow);
    }

    private void showRoseRedLevel() {
        imgResultLevel.setBackgroundResource(R.mipmap.bgvalue_rosered);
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
                PhysicalDeviceTestResultBG5Activity.this.finish();
            }
        });
    }


    /**
     * One dialog serves both limits, so its message gives the whole 1.1–33.3 range; OK only
     * dismisses it, and the callers set the field to the limit themselves.
     */
    private void showNormalDialog() {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(PhysicalDeviceTestResultBG5Activity.this);
        normalDialog.setTitle("警告");
        normalDialog.setMessage("您输入的血糖值是超范围的（1.1-33.3mmol/L）");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }

}
