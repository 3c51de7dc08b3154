/*
 * Shows one feedback entry, fetched by the id passed in the intent, filling in the question, type,
 * answer and answer time. When the caller marks the entry as not handled, the answer text is
 * replaced by the "未回复" text.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MSuggestion;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

/**
 * 意见反馈详情
 * 
 * 
 */
public class SuggestDetail extends BaseActivity {
	private UserService mService;
	private String mId;
	private TextView mTvContent;
	private TextView mTvQuestion;
	private TextView mTvType;
	private TextView mTvDate;
	/**
	 * Defaults to true when the intent has no "isDeal" extra.
	 */
	private boolean isDeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suggest_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mTvQuestion = (TextView) findViewById(R.id.tv_question);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvType = (TextView)findViewById(R.id.tv_type);
		mTvDate = (TextView)findViewById(R.id.tv_date);

		mId = getIntent().getStringExtra("id");
		isDeal = getIntent().getBooleanExtra("isDeal", true);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topbar = (TopBar) findViewById(R.id.titlebar);
		topbar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {
				SuggestDetail.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	private void getData() {
		// The service is created once and then reused.
		if (mService == null) {
			mService = new UserService();
		}
		showUnClickableProcessDialog(this);
		mService.getSuggestionDetail(mId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				MSuggestion ms = (MSuggestion) resultList;
				// The progress dialog is already closed, so an early return here leaves nothing
				// blocking the screen.
				if (mTvContent == null)
					return;
				mTvContent.setText(ms.answer);
				mTvQuestion.setText(ms.content);
				mTvType.setText(ms.type);
				mTvDate.setText(ms.answerTime);
				// Overrides the answer set above for entries that have not been answered yet.
				if (!isDeal) {
					mTvContent.setText("未回复");
				}

			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				// handleUnLogin handles the error first; the toast appears only when it returns
				// false.
				if (!LoginUnuseHandle.handleUnLogin(SuggestDetail.this, error)) {
                    showShortToast(error);
               }
			}
		});
	}
}
