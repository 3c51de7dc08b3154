/*
 * Shows a list of questions of one type and opens a screen for the tapped question. The type comes
 * from the launching intent, and HealthyService loads the list each time the screen resumes and on
 * pull-to-refresh. Each load replaces the whole list in mList, which is the same list object that
 * backs the SimpleAdapter, so it is changed in place and then redrawn. A row tap reads the id and
 * type back from the row's text views to build the next intent.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.personal.Message;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.AutoListView;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 咨询列表
 */
public class HealthyQuestions extends BaseActivity{
	private AutoListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Backing rows for mAdapter, each a map with the keys name, id, type and endTime; the adapter
	 * holds this same list, so it must not be reassigned.
	 */
	private List<Map<String, String>> mList;
	private HealthyService mService;
	private ProgressBar progress;
	/**
	 * Question type sent to getQuestionList, read from the intent's "type" extra and 0 when that
	 * extra is absent.
	 */
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_question_list);
		// initView must run before initEvents, because initEvents attaches listeners to the
		// mListView it creates.
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		mService = new HealthyService();
		mListView = (AutoListView) findViewById(R.id.listView);
		//设置适配器
		mList = new ArrayList<Map<String,String>>();
		// Keys and view ids pair up in order; the row click reads tv_id and tv_type back, so the
		// id and type keys must stay bound to them.
		mAdapter = new SimpleAdapter(getApplicationContext(),
				mList,R.layout.list_item_question,
				new String[]{"name","id","type","endTime"},
				new int[]{R.id.tv_name,R.id.tv_id,R.id.tv_type,R.id.tv_end_time});
		mListView.setAdapter(mAdapter);
		//获取传递数据
		Intent i=getIntent();
		mType=i.getIntExtra("type", 0);
		
	}

	@Override
	protected void onCreateTitleBar() {
		progress=(ProgressBar) findViewById(R.id.progress);
		TopBar titleBar=(TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent messageIntent = new Intent(HealthyQuestions.this, Message.class);
				startActivity(messageIntent);
			}
			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first load also happens here, since onCreate never calls initData; coming back from
		// a detail screen reloads the list.
		initData();
	}

	@Override
	protected void initEvents() {
		
		//下拉刷新
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		//单个 问答点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId=(TextView) view.findViewById(R.id.tv_id);
				// Rows without a tv_id view are ignored.
				if(tvId!=null){
					String idStr=tvId.getText().toString();
					
					//获取问答类型
					TextView tvType=(TextView) view.findViewById(R.id.tv_type);
					String type=tvType.getText().toString();
					
					Intent intent;
					// Type "3" opens QuestionNew with only the id. Every other type opens
					// the detail screen with the id and the type as a string.
					if(type.equals("3")){
						intent = new Intent(HealthyQuestions.this, QuestionNew.class);
						intent.putExtra("id", idStr);
					}else{
						intent = new Intent(HealthyQuestions.this, HealthyQuestionDetail.class);
						intent.putExtra("id", idStr);
						intent.putExtra("type", type);
					}
					startActivity(intent);
				}
			}
			
		});
	}

	/**
	 * 获取问答列表数据
	 */
	public void initData() {
		// The listener is registered before the request is started so the result has a callback to
		// reach.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				endProgress(progress);
				//停止刷新
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				
				//刷新数据
				mList.clear();
				// The result is cast unchecked and must be a collection of string maps, or this
				// throws.
				mList.addAll((Collection<? extends Map<String, String>>) resultList);
				mListView.setResultSize(mList.size());
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				//停止刷新
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				mListView.setResultSize(0);
				endProgress(progress);
				// The toast is shown only when handleUnLogin returns false for this error.
				if(!LoginUnuseHandle.handleUnLogin(HealthyQuestions.this, error)){
					showShortToast(error);
				}
			}
		});
		startProgress(progress);
		mService.getQuestionList(mType);
		
	}

}
