/*
 * Lets the user pick a booking date from the days that still have places. Booking parameters come
 * from the launching intent and go to AppointmentService, which returns schedule days with
 * remaining counts. Those days are marked on a CalendarView, each labelled with its remaining
 * count. A tap returns the chosen day as "yyyy-MM-dd" in the "date" extra with result code 1.
 * initView sets mService, mAddrId and mSex before it calls initData, which uses all three, so that
 * order must hold.
 */
package com.ixtalix.healthycloud.activity.health.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.DateUtil;
import com.ixtalix.healthycloud.datePick.CalendarView;
import com.ixtalix.healthycloud.datePick.DayAndPrice;
import com.ixtalix.healthycloud.model.MAppointNum;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 挂号日期选择 Class
 */
public class CalcendarCheckedActivity extends BaseActivity {   
	private String mAddrId;
	private String mSex;
	private AppointmentService mService;
	/**
	 * Assigned in initData; shows the "tips" extra until it is replaced by the no-dates message.
	 */
	private 				TextView mTvInfo;
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.date_picker);
		super.onCreate(savedInstanceState);
		// Runs after setContentView, because initData looks up views and starts the request.
		initView();
		onCreateTitleBar();
		initEvents();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mTvInfo=(TextView) findViewById(R.id.tv_info);
		// The dialog is closed in both callbacks.
		showUnClickableProcessDialog(this);
		Intent i = getIntent();
		mTvInfo.setText(i.getStringExtra("tips"));
		// The booking forms name the add-on ids "addedIdExcel" (Huaxi) or "addedId" (personal).
		String addedIds = i.getStringExtra("addedIdExcel") != null ? i.getStringExtra("addedIdExcel")
				: i.getStringExtra("addedId");
		// Absent string extras are passed as null; isDna defaults to false and geneId to -1.
		mService.getAppointmentNumber(mAddrId, i.getStringExtra("packageId"), i.getStringExtra("detailId"), mSex,
				i.getStringExtra("culledId"), i.getStringExtra("culledExcel"), i.getBooleanExtra("isDna", false),
				addedIds, i.getIntExtra("geneId", -1), addedIds, i.getStringExtra("hCode"),
				i.getStringExtra("hospitalId"), new OnResultListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object data) {
						closeProcessDialog();
						// The result must be a map whose "list" entry holds MAppointNum items, or
						// these casts throw.
						setValiteDate((List<Object>) ((Map<String, Object>) data).get("list"));
					}

					@Override
					public void onError(String error) {
						closeProcessDialog();
						showShortToast(error);
					}
				});
	}
	
	/**
	 * 设置可选日期
	 * @param appointList
	 */
	private void setValiteDate(List<Object> appointList) {
		// Final so the posted Runnable can use it.
		final List<DayAndPrice> list=new ArrayList<DayAndPrice>();
		Calendar c=Calendar.getInstance();
		for (int i = 0; i < appointList.size(); i++) {
			MAppointNum num=(MAppointNum) appointList.get(i);
			// A single Calendar is reused; scheduleDay is turned into text and parsed with the
			// pattern yyyy-MM-dd.
			Date d=DateUtil.strToDate(String.valueOf(num.scheduleDay), "yyyy-MM-dd");
			c.setTime(d);
			// The label is "余" plus the remaining count, and the month is stored from 1, so
			// Calendar.MONTH 0 for January is stored as 1.
			DayAndPrice dp=new DayAndPrice("余"+String.valueOf(num.rest), c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
			list.add(dp);
		}
		
		//没有可预约的日期
		if(appointList.isEmpty()){
			mTvInfo.setText("没有可预订的日期");
		}
		
		final CalendarView calendarView=(CalendarView) findViewById(R.id.calendarView);
		// post queues the update on the view's UI thread instead of running it at once.
		calendarView.post(new Runnable() {
			@Override
			public void run() {
				calendarView.setListDayAndPrice(list);
				calendarView.refresh();
			}
		});
		calendarView.setDateViewClick(new CalendarView.DateViewClick() {
			
			@Override
			public void dateClick() {
				int y=calendarView.getSelectYear();
				int m=calendarView.getSelectMonth();
				int d=calendarView.getSelectDay();
				
				Calendar c=Calendar.getInstance();
				c.set(Calendar.YEAR, y);
				// The calendar reports the month from 1, as it was fed; Calendar.MONTH counts
				// from 0.
				c.set(Calendar.MONTH, m - 1);
				c.set(Calendar.DAY_OF_MONTH, d);
				// Example: y 2030, m 1, d 5 gives MONTH 0 and the string "2030-01-05".
				String str=DateUtil.dateToStr(c.getTime(), "yyyy-MM-dd");
				
				//将选择的日期返回到上一个activity中
				Intent intent = new Intent();
		        intent.putExtra("date", str);
		        // The caller must check for result code 1 and read the "date" extra.
		        setResult(1, intent);
		        finish();
				
			}
		});
	}

	@Override
	protected void initView() {
		mService=new AppointmentService();
		//获取数据 addrId/sex
		mAddrId=getIntent().getStringExtra("addrId");
		mSex=getIntent().getStringExtra("sex");
		// Called only after mService, mAddrId and mSex are set above.
		initData();
		
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar=(TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}
			@Override
			public void leftButtonOnClick() {
				CalcendarCheckedActivity.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		
	}
	

}
