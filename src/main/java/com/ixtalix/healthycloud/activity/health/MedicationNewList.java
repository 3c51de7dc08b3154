/*
 * Today's medication screen: it shows today's date and an expandable list of today's doses, with
 * entries that open the add, history and reminder-settings screens. onResume calls initData, so
 * the list is fetched on first display and again whenever the user comes back from those screens.
 * Pull-to-refresh calls initData too. initData replaces the list contents and expands every group.
 * eatClick wires a button passed in by the caller to report a dose as taken through
 * haseatMedication, and on success it greys out that button. All requests go through one
 * SetupService, whose listener is set just before each call.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.MedicationNewListAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MMedicationNewToday;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.SetupService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 用药列表
 */
public class MedicationNewList extends BaseActivity {

    private TopBar mBar;
    private LinearLayout llMedicationReminderAdd;
    private LinearLayout llMedicationHistory;
    private LinearLayout llMedicationReminder;
    private TextView tvTodayDate;

    private AutoExpandedListView mListView;
    private MedicationNewListAdapter mAdapter;
    private SetupService mService;
    /**
     * Backing list shared with the adapter; initData empties and refills it in place.
     */
    private List<MMedicationNewToday> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_new_list);

        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so this is where the first load happens, not in
        // onCreate.
        initData();
    }

    @Override
    protected void initView() {
        llMedicationReminderAdd = (LinearLayout) findViewById(R.id.ll_medication_reminder_add);//添加用药
        llMedicationHistory = (LinearLayout) findViewById(R.id.ll_medication_history);//用药历史
        llMedicationReminder = (LinearLayout) findViewById(R.id.ll_medication_reminder);//用药提醒

        mService = new SetupService();
        tvTodayDate = (TextView) findViewById(R.id.tv_today_date);
        tvTodayDate.setText("今天是 " + getDataString());
        mList = new ArrayList<MMedicationNewToday>();
        mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
        mAdapter = new MedicationNewListAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        // Load-more is turned off because getTodayMedication returns the whole day's list in a
        // single request.
        mListView.setLoadEnable(false);
        mListView.setGroupIndicator(null);// 不需要默认的向下箭头
    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                MedicationNewList.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        llMedicationReminderAdd.setOnClickListener(new View.OnClickListener() {//新增用药提醒

            @Override
            public void onClick(View v) {
                Intent medicationAdd = new Intent(MedicationNewList.this, MedicationNewAdd.class);
                startActivity(medicationAdd);
            }

        });
        llMedicationHistory.setOnClickListener(new View.OnClickListener() {//用药历史

            @Override
            public void onClick(View v) {
                Intent medicationHistory = new Intent(MedicationNewList.this, MedicationNewHistory.class);
                startActivity(medicationHistory);
            }

        });
        llMedicationReminder.setOnClickListener(new View.OnClickListener() {//用药提醒设置

            @Override
            public void onClick(View v) {
                Intent medicationSetting = new Intent(MedicationNewList.this, MedicationNewSetting.class);
                startActivity(medicationSetting);
            }

        });

        mListView.setOnRefreshListener(new AutoExpandedListView.OnRefreshListener() {//下拉刷新

            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    /**
     * 请求今日的用药列表数据
     */
    protected void initData() {
        mService.setResultListener(new OnResultListener() {

            @Override
            public void onSuccess(Object resultList) {
                // The refresh indicator is finished in both the success and the error callback.
                mListView.onRefreshComplete();
                Map<String, Object> map = (Map<String, Object>) resultList;
                if (map != null) {
                    List<MMedicationNewToday> list = (List<MMedicationNewToday>) map.get("list");
                    // Clearing first makes each load replace the rows instead of adding to them.
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();

                    //设置子项默认展开状态
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!LoginUnuseHandle.handleUnLogin(
                        MedicationNewList.this, error)) {
                    showShortToast(error);
                }
                mListView.onRefreshComplete();
            }
        });
        mService.getTodayMedication();
    }

    /**
     * 点击eat事件
     *
     * @param btnView
     * @param ids
     * @param medicines
     * @param type
     */
    public void eatClick(final Button btnView, final String ids, final String medicines, final String type) {
        // The ids, medicines and type values are captured when eatClick runs and are sent
        // unchanged on every click.
        btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is set inside onClick, right before the request. A listener set
                // when eatClick ran could have been replaced by a later initData call in the
                // meantime.
                mService.setResultListener(new OnResultListener() {

                    @Override
                    public void onSuccess(Object resultList) {
                        BaseActivity.closeProcessDialog();
                        showShortToast("操作成功");
                        // The button switches to the "off" background and stops taking clicks, so
                        // the same dose cannot be submitted twice.
                        btnView.setBackgroundResource(R.drawable.btn_shape1_off);
                        btnView.setClickable(false);
                    }

                    @Override
                    public void onError(String error) {
                        if (!LoginUnuseHandle.handleUnLogin(
                                MedicationNewList.this, error)) {
                            showShortToast(error);
                        }
                        BaseActivity.closeProcessDialog();
                    }
                });
                // The blocking dialog opens before the request, and both callbacks close it.
                MedicationNewList.this.showUnClickableProcessDialog(MedicationNewList.this, R.string.submiting);
                mService.haseatMedication(ids, medicines, type);
            }
        });
    }

    /**
     * 返回当前日期
     *
     * @return
     */
    public String getDataString() {

        Calendar c = Calendar.getInstance();
        // The date is read in GMT+8, whatever the device's time zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        String year = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar.MONTH counts from 0, so 1 is added. The result is not padded, so March gives
        // "3".
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The chain below maps 1 to "天" and
        // 2 through 7 to "一" through "六".
        String weekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        if ("1".equals(weekday)) {
            weekday = "天";
        } else if ("2".equals(weekday)) {
            weekday = "一";
        } else if ("3".equals(weekday)) {
            weekday = "二";
        } else if ("4".equals(weekday)) {
            weekday = "三";
        } else if ("5".equals(weekday)) {
            weekday = "四";
        } else if ("6".equals(weekday)) {
            weekday = "五";
        } else if ("7".equals(weekday)) {
            weekday = "六";
        }

        // For example, month 3, day 5 and DAY_OF_WEEK 2 give the year followed by "年3月5日 星期一".
        return year + "年" + month + "月" + day + "日 星期" + weekday;
    }
}
