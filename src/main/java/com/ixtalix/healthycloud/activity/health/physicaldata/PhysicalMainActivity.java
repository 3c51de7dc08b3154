/*
 * Shows four line charts of a user's recent physical records (blood pressure, heart rate, blood
 * glucose, weight) and links to list and add screens. onCreate looks up the views and sets the
 * title bar. It then wires each image tap to PhysicalDataList with a type extra, and the add
 * button to a PhysicalTypeChooseDialog. Each onResume asks the one HealthyPhysicalService for all
 * four record kinds. Each success callback hands its result to one show...Chart method, which
 * casts it to a list of string maps, builds labels and entries, and replaces that chart's data.
 */
package com.ixtalix.healthycloud.activity.health.physicaldata;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.HealthyPhysicalService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhysicalMainActivity extends BaseActivity{

    //增加体检数据控制按钮
    private Button btnAddPhysicalData;
    //初始化血压，血糖、体重、搏率四个显示曲线和记录的变量
    private LineChart lineChartBlood, lineChartGlucose, lineChartHeart, lineChartWeight;
    //定义添加体检数据的模态框
    private PhysicalTypeChooseDialog mdialog;
    //页面初始化所需要的后台服务对象
    private HealthyPhysicalService mBloodService;
    //定义图表查看的几个图像
    private ImageView imgBlood, imgGlucose, imgHeart, imgWeight;
    //定义趋势图的相对布局
    private RelativeLayout rlRecentBlood, rlRecentGlucose, rlRecentHeart, rlRecentWeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_physical_main);
		
		// initView has to run before initEvents, because initEvents and showAddDialog attach
		// listeners to the views it looks up; in the other order those fields would still be null.
		initView();
		
		onCreateTitleBar();

        initEvents();
	}
	
	/**
	 * 初始化控制性控件
	 */
	@Override
	protected void initView(){
		// The blood and glucose charts are not looked up here; every show...Chart method looks its
		// own chart up again before configuring it.
		btnAddPhysicalData = (Button)findViewById(R.id.add_physical_data);
		lineChartHeart = (LineChart)findViewById(R.id.lineChart_physical_heart);
		lineChartWeight = (LineChart)findViewById(R.id.lineChart_physical_weight);
		rlRecentBlood = (RelativeLayout)findViewById(R.id.rl_recent_blood);
		rlRecentGlucose = (RelativeLayout)findViewById(R.id.rl_recent_glucose);
		rlRecentHeart = (RelativeLayout)findViewById(R.id.rl_recent_heart);
		rlRecentWeight = (RelativeLayout)findViewById(R.id.rl_recent_weight);
		
		imgBlood = (ImageView)findViewById(R.id.img_blood);
		imgGlucose = (ImageView)findViewById(R.id.img_glucose);
		imgHeart = (ImageView)findViewById(R.id.img_heart);
		imgWeight = (ImageView)findViewById(R.id.img_weight);
	}
	
	/**
	 * 初始化所需要的服务类
	 * 初始化添加数据的模态框并给填加按钮添加弹出模态框事件
	 */
	@Override
	protected void initEvents(){
		// Created here, during onCreate, so the service already exists when the first onResume
		// calls getChartData.
		mBloodService = new HealthyPhysicalService();
		// Relies on initView having set btnAddPhysicalData, which this method gives a click
		// listener.
		showAddDialog();
		
		imgBlood.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// All four image listeners open the same list screen and differ only in the type
				// extra: blood, glucose, heart or weight.
				Intent intent = new Intent(PhysicalMainActivity.this,PhysicalDataList.class);
				intent.putExtra("type", "blood");
				startActivity(intent);
			}
			
		});
		
		imgGlucose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalMainActivity.this,PhysicalDataList.class);
				intent.putExtra("type", "glucose");
				startActivity(intent);
			}
			
		});
		
		imgHeart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalMainActivity.this,PhysicalDataList.class);
				intent.putExtra("type", "heart");
				startActivity(intent);
			}
			
		});
		
		imgWeight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalMainActivity.this,PhysicalDataList.class);
				intent.putExtra("type", "weight");
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * 初始化控件后获取各种体检数据图表数据
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		// Fetching here rather than in onCreate reloads every chart each time the screen comes
		// back to the front, for example after a record is added on one of the screens the add
		// dialog opens.
		getChartData();
	}
	
	/**
	 *  获取各个图标的显示数据
	 */
	private void getChartData(){
		//血压曲线显示
        mBloodService.getPhysicalData(0, 1,  new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                // Kind 0 feeds the blood pressure chart; in this method 1 feeds heart rate, 2
                // glucose and 3 weight, and all four calls pass the same second argument.
                showBloodChart(resultList);
            }

            // Errors are ignored, so a failed request leaves the chart with the data it had
            // before, or none on the first load.
            @Override
            public void onError(String error) {

            }
        });
		//心跳曲线显示
        mBloodService.getPhysicalData(1, 1,  new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                // The four requests are sent one after another without waiting, and each callback
                // touches only its own chart, so the order in which they finish does not matter.
                showHeartChart(resultList);
            }

            @Override
            public void onError(String error) {

            }
        });

		//血糖曲线显示
        mBloodService.getPhysicalData(2, 1,  new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                showGlucoseChart(resultList);
            }

            @Override
            public void onError(String error) {

            }
        });

		//体重曲线显示
        mBloodService.getPhysicalData(3, 1, new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                showWeightChart(resultList);
            }

            @Override
            public void onError(String error) {

            }
        });

	}

	/**
	 * 显示血压的曲线图
	 */
	private void showBloodChart(Object resultList){
		
		// Axis and style setup runs before the try block, so the chart keeps this configuration
		// even when building its data fails.
		lineChartBlood = (LineChart)findViewById(R.id.lineChart_physical_blood);
		
		XAxis xAxis = lineChartBlood.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);

        YAxis yAxisL = lineChartBlood.getAxisLeft();
        yAxisL.setDrawAxisLine(true);
        yAxisL.setDrawGridLines(true);
        yAxisL.setStartAtZero(false);
        // setStartAtZero(false) lets the left axis begin at 10 instead of 0, and setLabelCount(6,
        // true) forces six evenly spaced labels.
        yAxisL.setAxisMinValue(10f);
        yAxisL.setLabelCount(6, true);

        YAxis yAxisR = lineChartBlood.getAxisRight();
        yAxisR.setEnabled(false);
        
        lineChartBlood.setDescription("mmHg");
        lineChartBlood.setDescriptionPosition(100f, 20f);
		lineChartBlood.setDrawGridBackground(true);
		lineChartBlood.setGridBackgroundColor(Color.WHITE);
		//禁止触摸
		lineChartBlood.setTouchEnabled(false);

        // An empty list (list.get(-1)), a missing key, a measureTime shorter than 10 characters or
        // a non-numeric value throws here; the exception is printed and setData is never reached.
        try {
            ArrayList<String> xValues = new ArrayList<String>();  
            ArrayList<Entry> yHighValue = new ArrayList<Entry>();
            ArrayList<Entry> yLowValue = new ArrayList<Entry>();

			// The list is read as newest first: the last element supplies the first date label and
			// element 0 the last one.
			List<Map<String, String>> list = (List<Map<String, String>>) resultList;
			//取结果集中最早的测量日期作为首标签
			String earlyTime = list.get(list.size() - 1).get("measureTime");
			// Only characters 5 through 9 of measureTime are shown as the label.
			xValues.add(earlyTime.substring(5,10));
			//为每条记录添加空标签和对应索引的数据点
			for (int i = list.size() - 1; i >= 0; i--) {
				xValues.add("");
				// Entry x index is list.size()-i, so the newest record (index 0) sits at x=size
				// and the oldest at x=1. Slots 0 and size+1 hold only the two date labels. With 3
				// records, labels are [earliest, "", "", "", latest]; records are walked oldest
				// first, so points are added in rising order x=1, 2, 3, as the chart expects.
				yHighValue.add(new Entry(Float.parseFloat(list.get(i).get("pressHigh")),list.size()-i));
				yLowValue.add(new Entry(Float.parseFloat(list.get(i).get("pressLow")),list.size()-i));
			}
			//取结果集中最晚的测量日期作为最后一个标签
			String lastTime = list.get(0).get("measureTime");
			// The labels now number size+2: the earliest date, one blank per record, the latest
			// date.
			xValues.add(lastTime.substring(5,10));

        	// Both series use the same x index for a given record, so its systolic and diastolic
        	// points sit one above the other.
        	LineDataSet dataSetHigh = new LineDataSet(yHighValue, "收缩压");
			dataSetHigh.setColor(getResources().getColor(R.color.blood_high_value));
			dataSetHigh.setCircleColor(getResources().getColor(R.color.blood_high_value));
			dataSetHigh.setCircleColorHole(getResources().getColor(R.color.blood_high_value));
			dataSetHigh.setCircleSize(2f);

        	LineDataSet dataSetLow = new LineDataSet(yLowValue, "舒张压");
			dataSetLow.setColor(getResources().getColor(R.color.blood_low_value));
			dataSetLow.setCircleColor(getResources().getColor(R.color.blood_low_value));
			dataSetLow.setCircleColorHole(getResources().getColor(R.color.blood_low_value));
			dataSetLow.setCircleSize(2f);



            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(dataSetHigh);
            dataSets.add(dataSetLow);
            // Entry x indices point into xValues, so the label list must have a slot for every
            // index used, here up to size.
            LineData lineDataBlood = new LineData(xValues, dataSets);
			lineChartBlood.setData(lineDataBlood);
			// Forces a redraw with the data just set.
			lineChartBlood.invalidate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示血糖的曲线图
	 */
	private void showGlucoseChart(Object resultList){
			
		lineChartGlucose = (LineChart)findViewById(R.id.lineChart_physical_glucose);
		
		XAxis xAxis = lineChartGlucose.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);

        YAxis yAxisL = lineChartGlucose.getAxisLeft();
        yAxisL.setDrawAxisLine(true);
        yAxisL.setDrawGridLines(true);
        yAxisL.setStartAtZero(false);
        // Minimum 1.1 with five forced labels; setStartAtZero(false) again lets this floor take
        // effect.
        yAxisL.setAxisMinValue(1.1f);
        yAxisL.setLabelCount(5, true);

        YAxis yAxisR = lineChartGlucose.getAxisRight();
        yAxisR.setEnabled(false);
        
        lineChartGlucose.setDescription("mmol/L");
        lineChartGlucose.setDescriptionPosition(100f, 20f);
		lineChartGlucose.setDrawGridBackground(true);
		lineChartGlucose.setGridBackgroundColor(Color.WHITE);
		
		//禁止触摸
		lineChartGlucose.setTouchEnabled(false);

		try {
			ArrayList<String> xValues = new ArrayList<String>();
			ArrayList<Entry> yHighValue = new ArrayList<Entry>();
			ArrayList<Entry> yLowValue = new ArrayList<Entry>();

			List<Map<String, String>> list = (List<Map<String, String>>) resultList;
			//取结果集中最早的测量日期作为首标签
			String earlyTime = list.get(list.size() - 1).get("measureTime");
			xValues.add(earlyTime.substring(5,10));

			// a and b hold the next x index for the after-meal and before-meal series; both start
			// at 1 because slot 0 holds the first date label.
			int a = 1;
			int b = 1;
			for (int i = 0;i < list.size(); i ++ ) {
				// size-i-1 walks from the last element to element 0, oldest first, as in the blood
				// chart.
				String value = list.get(list.size() - i - 1).get("value");
				String type = list.get(list.size() - i - 1).get("type");
				//2，4，6是餐后值，1、3、5是餐前值
				int type1 = Integer.parseInt(type);
				// Any type other than 2, 4 or 6, not just 1, 3 or 5, lands in the before-meal
				// series.
				if(type1==2 || type1==4 || type1==6){
					yHighValue.add(new Entry(Float.parseFloat(value),a));
					a++;
				}else{
					yLowValue.add(new Entry(Float.parseFloat(value),b));
					b++;
				}
			}

			//按较长的数据序列补齐空标签
			if(a>=b){
				for(int x=0;x<a-1;x++){
					xValues.add("");
				}
			}else{
				for(int x=0;x<b-1;x++){
					xValues.add("");
				}
			}

			//取结果集中最晚的测量日期作为最后一个标签
			String lastTime = list.get(0).get("measureTime");
			xValues.add(lastTime.substring(5,10));

			// yHighValue holds the after-meal points, so this set is built from it.
			LineDataSet dataSetAfter = new LineDataSet(yHighValue, "餐后  ");
			dataSetAfter.setColor(getResources().getColor(R.color.blood_high_value));
			dataSetAfter.setCircleColor(getResources().getColor(R.color.blood_high_value));
			dataSetAfter.setCircleColorHole(getResources().getColor(R.color.blood_high_value));
			dataSetAfter.setCircleSize(2f);
       		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

       		LineDataSet dataSetBefore = new LineDataSet(yLowValue, "餐前  ");
			dataSetBefore.setColor(getResources().getColor(R.color.blood_low_value));
			dataSetBefore.setCircleColor(getResources().getColor(R.color.blood_low_value));
			dataSetBefore.setCircleColorHole(getResources().getColor(R.color.blood_low_value));
			dataSetBefore.setCircleSize(2f);

			dataSets.add(dataSetAfter);
			dataSets.add(dataSetBefore);

			LineData lineDataGlucose = new LineData(xValues, dataSets);
			lineChartGlucose.setData(lineDataGlucose);
			lineChartGlucose.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示体重的曲线图
	 */
	private void showWeightChart(Object resultList){
		
		lineChartWeight = (LineChart)findViewById(R.id.lineChart_physical_weight);
		
		XAxis xAxis = lineChartWeight.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);

        YAxis yAxisL = lineChartWeight.getAxisLeft();
        yAxisL.setDrawAxisLine(true);
        yAxisL.setDrawGridLines(true);
        yAxisL.setStartAtZero(false);
        // Minimum 20 with five forced labels; the description below is placed at x=50 rather than
        // 100 as on the other charts.
        yAxisL.setAxisMinValue(20f);
        yAxisL.setLabelCount(5, true);

        YAxis yAxisR = lineChartWeight.getAxisRight();
        yAxisR.setEnabled(false);
        
        lineChartWeight.setDescription("kg");
        lineChartWeight.setDescriptionPosition(50f, 20f);
		lineChartWeight.setDrawGridBackground(true);
		lineChartWeight.setGridBackgroundColor(Color.WHITE);
		
		//禁止触摸
		lineChartWeight.setTouchEnabled(false);
		
		try {
			ArrayList<String> xValues = new ArrayList<String>();
            ArrayList<Entry> yHighValue = new ArrayList<Entry>();
            ArrayList<Entry> yLowValue = new ArrayList<Entry>();

			List<Map<String, String>> list = (List<Map<String, String>>) resultList;
			//取结果集中最早的测量日期作为首标签
			String earlyTime = list.get(list.size() - 1).get("measureTime");
			xValues.add(earlyTime.substring(5,10));

			// Single series laid out like the blood chart: the k-th oldest record gets x=k and
			// adds one blank label, so n records give n+2 labels.
			for (int i = 0;i < list.size(); i ++ ) {
				// Logs each record's map at verbose level under a tag built from "11" and the loop
				// index.
				Log.v("11" + i, String.valueOf(list.get(list.size() - i - 1)));
				String value = list.get(list.size() - i - 1).get("value");
				yHighValue.add(new Entry(Float.parseFloat(value),i+1));
				xValues.add("");
			}

			//取结果集中最晚的测量日期作为最后一个标签
			String lastTime = list.get(0).get("measureTime");
			xValues.add(lastTime.substring(5,10));

        	LineDataSet dataSet = new LineDataSet(yHighValue, "体重  ");
			dataSet.setColor(getResources().getColor(R.color.blood_high_value));
			dataSet.setCircleColor(getResources().getColor(R.color.blood_high_value));
			dataSet.setCircleColorHole(getResources().getColor(R.color.blood_high_value));
			dataSet.setCircleSize(2f);

        	ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(dataSet);
            LineData lineDataWeight = new LineData(xValues, dataSets);
        	lineChartWeight.setData(lineDataWeight);
			lineChartWeight.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示心率的曲线图
	 */
	private void showHeartChart(Object resultList){

		lineChartHeart = (LineChart)findViewById(R.id.lineChart_physical_heart);
		
		XAxis xAxis = lineChartHeart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);

        YAxis yAxisL = lineChartHeart.getAxisLeft();
        yAxisL.setDrawAxisLine(true);
        yAxisL.setDrawGridLines(true);
        yAxisL.setStartAtZero(false);
        // Same floor of 20 and five forced labels as the weight chart.
        yAxisL.setAxisMinValue(20f);
        yAxisL.setLabelCount(5, true);

        YAxis yAxisR = lineChartHeart.getAxisRight();
        yAxisR.setEnabled(false);
        
        lineChartHeart.setDescription("次/分钟");
        lineChartHeart.setDescriptionPosition(100f, 25f);
		lineChartHeart.setDrawGridBackground(true);
		lineChartHeart.setGridBackgroundColor(Color.WHITE);

		//禁止触摸
		lineChartHeart.setTouchEnabled(false);
		
		try {
			ArrayList<String> xValues = new ArrayList<String>();  
            ArrayList<Entry> yHighValue = new ArrayList<Entry>();
            ArrayList<Entry> yLowValue = new ArrayList<Entry>();

			List<Map<String, String>> list = (List<Map<String, String>>) resultList;
			//取结果集中最早的测量日期作为首标签
			String earlyTime = list.get(list.size() - 1).get("measureTime");
			xValues.add(earlyTime.substring(5,10));

			for (int i = 0;i < list.size(); i ++ ) {
				Log.v("11" + i, String.valueOf(list.get(list.size() - i - 1)));
				// Heart records carry their reading under "heartRate", not "value" as weight and
				// glucose do.
				String value = list.get(list.size() - i - 1).get("heartRate");
				yHighValue.add(new Entry(Float.parseFloat(value),i+1));
				xValues.add("");
			}

			//取结果集中最晚的测量日期作为最后一个标签
			String lastTime = list.get(0).get("measureTime");
			xValues.add(lastTime.substring(5,10));

        	LineDataSet dataSet = new LineDataSet(yHighValue, "心率  ");
			dataSet.setColor(getResources().getColor(R.color.blood_high_value));
			dataSet.setCircleColor(getResources().getColor(R.color.blood_high_value));
			dataSet.setCircleColorHole(getResources().getColor(R.color.blood_high_value));
			dataSet.setCircleSize(2f);

        	ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(dataSet);
            LineData lineDataHeart = new LineData(xValues, dataSets);
        	lineChartHeart.setData(lineDataHeart);
			lineChartHeart.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示填加数据的模态框
	 */
	private void showAddDialog(){
		
		// One dialog is built once and reused; each callback starts a screen and then dismisses
		// the dialog, so on return this activity shows its charts without the dialog.
		mdialog = new PhysicalTypeChooseDialog(this);
		mdialog.setClickListener(new PhysicalTypeChooseDialog.ClickListener() {
			@Override
			public void onClickBlood() {
				Intent intent = new Intent(PhysicalMainActivity.this, PhysicalChooseBlood.class);
				// Only the blood screen is given a type extra; the glucose and weight screens are
				// started without one.
				intent.putExtra("type", "blood");
				startActivity(intent);
				mdialog.dismiss();
			}
			@Override
			public void onClickGlucose() {

				Intent intent = new Intent(PhysicalMainActivity.this, PhysicalChooseGlucose.class);
				startActivity(intent);
				mdialog.dismiss();
			}
			@Override
			public void onClickWeight() {
				
				Intent intent = new Intent(PhysicalMainActivity.this, PhysicalChooseWeight.class);
				startActivity(intent);
				mdialog.dismiss();
			}
		});
		
		btnAddPhysicalData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog's onCreate, where its buttons are bound, runs when it is first shown.
				mdialog.show();
			}
		});
	}
	
	/**
	 * 定义头部控件
	 */
	@Override
	protected void onCreateTitleBar(){
		// The left button closes this activity; the right button does nothing.
		TopBar bar = (TopBar)findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				
			}
			@Override
			public void leftButtonOnClick() {
				
				finish();
			}
		});
	
	}

}
