/*
 * Feedback form. The user picks a feedback type from a list fetched from the server and shown in a
 * Filter picker, then writes the text. The title's right button validates both fields and submits
 * them; on success the screen closes. The common-problems link opens a web page in ActWebview.
 */
package com.ixtalix.healthycloud.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.common.Filter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MDepartmentSub;
import com.ixtalix.healthycloud.model.MDisease;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.service.UserService;

import java.util.List;

/**
 * 意见反馈
 * 
 * 
 */
public class Suggestion extends BaseActivity {
	private EditText mEtSuggestion;
	private RelativeLayout mRlType;
	private TextView mTvSuggestionType;
	private TextView mTvNormalProblem;
	private UserService mService;
	/**
	 * Created on the first tap of the type row and reused for later taps.
	 */
	private Filter filter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mEtSuggestion = (EditText) findViewById(R.id.et_suggestion);
		mRlType = (RelativeLayout) findViewById(R.id.rl_type);
		mTvSuggestionType = (TextView) findViewById(R.id.tv_suggestion_type);
		mTvNormalProblem = (TextView) findViewById(R.id.normal_problem);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// Trimmed, so text made only of whitespace counts as empty.
				String suggestion = mEtSuggestion.getText().toString().trim();
				final String type = mTvSuggestionType.getText().toString()
						.trim();
				if (isValidate(suggestion, type)) {
					// The listener is set before the submit call. On success the screen closes and
					// a toast confirms.
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object resultList) {
							closeProcessDialog();
							Suggestion.this.finish();
							showShortToast(R.string.suggestion_success);
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							showShortToast(error);
						}

					});
					// Shown before the request and closed by whichever callback runs.
					showUnClickableProcessDialog(Suggestion.this);
					mService.submitSuggestion(suggestion, type);
				}
			}

			@Override
			public void leftButtonOnClick() {
				Suggestion.this.finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mRlType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTypeData();
			}
		});
		mTvNormalProblem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Suggestion.this, ActWebview.class);
				// Fixed address of the server's common-problems page.
				String url = "http://203.0.113.10:8084/healthy/feedback/html_faqListHtml.action";
				intent.putExtra("url", url);
				intent.putExtra("title", "常见问题");
				Suggestion.this.startActivity(intent);
			}
		});
	}

	/**
	 * The type is checked first, so when both fields are empty only the type message appears.
	 * Focus moves to the text field only when the text is what is missing.
	 */
	private boolean isValidate(String suggestion, String type) {
		boolean result = false;
		if (type == null || type.equals("")) {
			showShortToast(R.string.type_not_null);
		} else {
			if (suggestion == null || suggestion.equals("")) {
				showShortToast(R.string.suggestion_not_null);
				mEtSuggestion.requestFocus();
			} else {
				result = true;
			}
		}
		return result;
	}

	private void getTypeData() {
		if (filter == null) {
			filter = new Filter(this);
		}
		showUnClickableProcessDialog(this);
		// Each tap fetches the type list again; no earlier result is cached.
		mService.getFeedbackType(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				List<MSimpleModel> list = (List<MSimpleModel>) resultList;
				// The listener is set again on every response; only onPictypeBack is used, and a
				// null choice leaves the current type text unchanged.
				filter.setListener(new Filter.OnResultBackListener() {
					
					@Override
					public void onPictypeBack(MSimpleModel simple) {
						if (simple != null){
							mTvSuggestionType.setText(simple.name);
						}
					}
					
					@Override
					public void onBack(MDisease disease, MDepartment dept,
							MDepartmentSub mdeptSub) {}
							
							@Override
							public void onBack(Object simple) {}
						});
				// The picker opens only while the screen is not finishing, since the response can
				// arrive after the user has left.
				if ((Suggestion.this != null) && (!Suggestion.this.isFinishing())) {
					filter.initComboPicker(mEtSuggestion, list);
				}
			}
	
			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}

		});
	}
}
