package com.ixtalix.healthycloud.activity.health;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 挂号日期选择 Class
 */
public class MainActivity extends BaseActivity {   
	private String mAddrId;
	private String mSex;
	private AppointmentService mService;
	private 				TextView mTvInfo;
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		// The layout is set before super.onCreate, so its views exist when the base class's
		// onCreate runs.
		setContentView(R.layout.date_picker);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// mTvInfo must be found here before setValiteDate writes to it.
		mTvInfo=(TextView) findViewById(R.id.tv_info);
		showUnClickableProcessDialog(this);
	}
	
	/**
	 * 设置可选日期
	 * @param appointList
	 */
	private void setValiteDate(List<Object> appointList) {
		final List<DayAndPrice> list=new ArrayList<DayAndPrice>();
		Calendar c=Calendar.getInstance();
		for (int i = 0; i < appointList.size(); i++) {
			MAppointNum num=(MAppointNum) appointList.get(i);
			Date d=DateUtil.strToDate(String.valueOf(num.scheduleDay), "yyyy-MM-dd");
			c.setTime(d);
			// Calendar.MONTH counts from 0, so 1 is added. For example, a scheduleDay in March
			// gives 2 and is stored as 3. The label is "余" followed by num.rest.
			DayAndPrice dp=new DayAndPrice("余"+String.valueOf(num.rest), c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
			list.add(dp);
		}
		
		//没有可预约的日期
		if(appointList.isEmpty()){
			mTvInfo.setText("没有可预订的日期");
		}
		
		final CalendarView calendarView=(CalendarView) findViewById(R.id.calendarView);
		// The days are handed over in a posted Runnable, so the calendar receives them after the
		// UI work already queued.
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
				// The selected month goes to Calendar.MONTH unchanged, and Calendar.MONTH counts
				// from 0.
				c.set(Calendar.MONTH, m);
				c.set(Calendar.DAY_OF_MONTH, d);
				String str=DateUtil.dateToStr(c.getTime(), "yyyy-MM-dd");
				
				//将选择的日期返回到上一个activity中
				Intent intent = new Intent();
		        intent.putExtra("date", str);
		        // Result code 1 carries the chosen day as a "yyyy-MM-dd" string under "date".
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
		initData();
		
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar mTopBar=(TopBar) findViewById(R.id.titlebar);
		mTopBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}
			@Override
			public void leftButtonOnClick() {
				MainActivity.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		
	}
	

}
