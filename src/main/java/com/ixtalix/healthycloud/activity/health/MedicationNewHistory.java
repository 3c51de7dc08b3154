/*
 * Shows a paged medication history for one month at a time, starting with the current month.
 * initView sets year and month from the current "yyyy-MM" date, and onCreate then calls initData.
 * initData increments mPage and asks SetupService for 5 records of that month; its listener clears
 * the list when mPage is 1 and otherwise appends. Pull-to-refresh and the month picker both reset
 * mPage to 0 before reloading, while load-more calls initData as is, so mPage is shared by all
 * three paths. Every request installs its result listener on the service just before the call.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.adapter.MedicationNewHistoryAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.SetupService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 用药历史
 */
public class MedicationNewHistory extends BaseActivity {

    private TopBar mBar;
    private TextView tvTitle;
    private AutoListView mListview;
    private BasePopupWindow dateWindow;

    private SetupService mService;
    /**
     * Backing list shared with the adapter; onSuccess changes it in place and then notifies the
     * adapter, so the adapter keeps the same list object.
     */
    private List<Object> mList;
    private MedicationNewHistoryAdapter mAdapter;
    /**
     * Number of the last page requested. initData increments it before sending, so after a reset
     * to 0 the next request asks for page 1, and onError steps it back.
     */
    private int mPage = 0;

    /**
     * Month being shown, as a 4-digit year and a 2-digit month string, which getMedicationHistory
     * receives as is.
     */
    private String year, month, nowYear, nowMonth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_new_history);

        // initView has to run first, because initEvents uses tvTitle and mListview, and initData
        // needs the year and month that initView sets.
        initView();
        onCreateTitleBar();
        initEvents();

        // First load: mPage goes from 0 to 1, so the success branch clears the list before filling
        // it.
        initData(year, month);
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.title_text);
        mListview = (AutoListView) findViewById(R.id.listView);
        mListview.setPageSize(5);   // initData 每页请求5条

        mService = new SetupService();
        mList = new ArrayList<Object>();
        mAdapter = new MedicationNewHistoryAdapter(this, mList);
        mListview.setAdapter(mAdapter);

        //初始化年月
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // The first four characters give the year and the last two give the zero-padded month.
        String date = sdf.format(new Date());
        // nowYear and nowMonth keep the current month so the date picker can tell whether the
        // chosen month is this month.
        nowYear = year = date.substring(0, 4);
        nowMonth = month = date.substring(date.length() - 2, date.length());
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
                MedicationNewHistory.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateWindow();
            }
        });

        mListview.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 0 makes initData request page 1, which clears the old rows instead
                // of appending to them.
                mPage = 0;
                initData(year, month);
            }
        });
        mListview.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more keeps the current mPage, so initData asks for the next page and
                // appends its rows.
                initData(year, month);
            }
        });
    }

    /**
     * The parameters shadow the year and month fields. Every caller in this class passes the
     * fields, so the request always matches the month shown in the title.
     */
    public void initData(String year, String month) {
        mPage++;
        mService.setResultListener(new OnResultListener() {

            @Override
            public void onSuccess(Object resultList) {
                // One listener serves both refresh and load-more, so both indicators are finished
                // whichever one started the request.
                mListview.onLoadComplete();
                mListview.onRefreshComplete();
                Map<String, Object> map = (Map<String, Object>) resultList;
                if (map != null) {
                    List<Object> list = (List<Object>) map.get("list");
                    // Page 1 means a new query (first load, refresh or month change), so the
                    // earlier rows are dropped. Any later page is appended.
                    if (mPage == 1)
                        mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // Passes the returned row count to the list view, whose page size was set to 5
                    // in initView.
                    mListview.setResultSize(list.size());
                }
            }

            @Override
            public void onError(String error) {
                // A toast appears only when handleUnLogin returns false.
                if (!LoginUnuseHandle.handleUnLogin(
                        MedicationNewHistory.this, error)) {
                    showShortToast(error);
                }
                // Undoes the increment so the next attempt asks for the same page. For example, if
                // page 2 fails, mPage goes back to 1 and the next load requests 2 again.
                mPage--;
                mListview.onLoadComplete();
                mListview.onRefreshComplete();
                mListview.setResultSize(0);
            }
        });
        // Requests page mPage with 5 rows, the same size given to setPageSize.
        mService.getMedicationHistory(year, month, mPage, 5);
    }


    /**
     * 日期选择窗口
     */
    private void showDateWindow() {
        // The popup view is inflated again on every call, and dateWindow is replaced by a new
        // window each time.
        View view = getLayoutInflater().inflate(
                R.layout.activity_select_date_popup_window, null);
        TextView tvOkTextView = (TextView) view.findViewById(R.id.tv_ok);
        final DatePicker datePicker = (DatePicker) view
                .findViewById(R.id.datePickerStart);
        // Hides the day column so that only a year and a month can be picked.
        hideDay(datePicker);
        tvOkTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int y = datePicker.getYear();
                // DatePicker months count from 0, so 1 is added. Months below 10 are padded to
                // match nowMonth's "MM" form, e.g. 3 becomes "03".
                int m = datePicker.getMonth() + 1;
                MedicationNewHistory.this.year = y + "";
                if (m < 10) {
                    MedicationNewHistory.this.month = "0" + m;
                } else {
                    MedicationNewHistory.this.month = m + "";
                }
                // Compares against the month saved in initView. A match gives the "this month"
                // title; otherwise the title is built from the chosen year and month, such as year
                // + "年03月用药历史".
                if (nowYear.equals(MedicationNewHistory.this.year) && nowMonth.equals(MedicationNewHistory.this.month)){
                    tvTitle.setText("本月用药历史");
                }else{
                    tvTitle.setText(MedicationNewHistory.this.year +"年"+ MedicationNewHistory.this.month + "月用药历史");
                }
                dateWindow.dismiss();
                // Reset before reloading so that page 1 of the new month replaces the old month's
                // rows.
                mPage = 0;
                initData(MedicationNewHistory.this.year, MedicationNewHistory.this.month);
            }
        });
        TextView tvOffTextView = (TextView) view.findViewById(R.id.tv_off);
        tvOffTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateWindow.dismiss();
            }
        });
        dateWindow = new BasePopupWindow(this, view, R.style.AnimBottom,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Opens the window at the bottom of the screen, centred horizontally, using the title view
        // as the anchor.
        dateWindow.showAtLocation((View) findViewById(R.id.title_text),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 隐藏DatePicker的日
     *
     * @param mDatePicker
     */
    private void hideDay(DatePicker mDatePicker) {
        try {
            // On API levels above 19 the day spinner is found through the platform's "day" id.
            // getIdentifier returns 0 when no such id exists, and then nothing is hidden.
            if (android.os.Build.VERSION.SDK_INT > 19) {
                int daySpinnerId = Resources.getSystem().getIdentifier(
                        "day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = mDatePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // On API 19 and below, the picker's own declared fields are searched for
                // mDaySpinner or mDayPicker.
                Field[] datePickerFields = mDatePicker.getClass()
                        .getDeclaredFields();
                for (Field datePickerField : datePickerFields) {
                    if ("mDaySpinner".equals(datePickerField.getName())
                            || "mDayPicker".equals(datePickerField.getName())) {
                        // These fields are private, so access has to be granted before get can
                        // read them.
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(mDatePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a field value that is not a View, is only printed, and the
            // picker keeps its day column.
            e.printStackTrace();


        }

    }
}
