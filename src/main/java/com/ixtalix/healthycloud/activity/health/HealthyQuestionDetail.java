/*
 * Shows a questionnaire with all its questions on one screen, prefilled with any earlier answers,
 * and submits the user's answers. initView sets a result listener on mService and requests the
 * questionnaire by the "id" and "type" extras. When it arrives, show builds a title and one input
 * per question and records each input in mInputs. submit walks mInputs in the same order, collects
 * a string per question, stops at the first empty required one, and otherwise sends all answers as
 * one JSON string. The submit button does nothing until the questionnaire has loaded.
 */
package com.ixtalix.healthycloud.activity.health;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.MyCheckBox;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MGroup;
import com.ixtalix.healthycloud.model.MNormalResearch;
import com.ixtalix.healthycloud.service.HealthyService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通问卷(type "1")和满意度调查(type "2"):全部题目一页作答,已填过的显示原答案
 */
public class HealthyQuestionDetail extends BaseActivity {
	/**
	 * Question type codes. Any other type is drawn as a single choice with a RadioGroup.
	 */
	private static final int TYPE_MUTI_CHOICE = 2, TYPE_FILL_BANK = 4;
	private final HealthyService mService = new HealthyService();
	private MNormalResearch mResearch;
	private LinearLayout mLlQuestions;
	/** 每题的作答视图:RadioGroup、复选框列表或 EditText **/
	private final Map<MGroup.Question, Object> mInputs = new LinkedHashMap<MGroup.Question, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_question_detail);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mLlQuestions = (LinearLayout) findViewById(R.id.ll_questions);
		// The listener is set before the request so that the reply has a handler.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				mResearch = (MNormalResearch) data;
				((TextView) findViewById(R.id.tv_title)).setText(mResearch.title);
				show();
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(HealthyQuestionDetail.this, error)) {
					showShortToast(error);
				}
			}
		});
		showUnClickableProcessDialog(this);
		// The "type" extra arrives as a String and is turned into an int with Integer.parseInt.
		mService.getQuestionDetailById(getIntent().getStringExtra("id"),
				Integer.parseInt(getIntent().getStringExtra("type")));
	}

	private void show() {
		// Numbering runs on across groups: if the first group has 3 questions, the second group's
		// first title starts with "4、". Required questions get " *" after the title.
		int index = 0;
		for (MGroup group : mResearch.question.groups) {
			for (MGroup.Question q : group.arr) {
				TextView title = new TextView(this);
				title.setText(++index + "、" + q.title + (q.required ? " *" : ""));
				title.setTextColor(getResources().getColor(R.color.text_dark));
				title.setPadding(0, 24, 0, 8);
				mLlQuestions.addView(title);
				// Earlier answers are keyed by question id. A null value means the question was
				// not answered before.
				String answer = mResearch.answers.get(q.id);
				if (q.type == TYPE_FILL_BANK) {
					EditText et = new EditText(this);
					et.setText(answer);
					mLlQuestions.addView(et);
					mInputs.put(q, et);
				} else if (q.type == TYPE_MUTI_CHOICE) {
					// A stored multi-choice answer is a comma-separated list of item ids. For
					// example, "3,7" checks the boxes whose item ids are 3 and 7.
					List<String> chosen = answer == null ? new ArrayList<String>() : Arrays.asList(answer.split(","));
					List<MyCheckBox> boxes = new ArrayList<MyCheckBox>();
					for (MGroup.Question.Item item : q.items) {
						MyCheckBox box = new MyCheckBox(this, null);
						box.setText(item.title);
						// The item id becomes the view id so that submit can read it back with
						// getId.
						box.setId(item.id);
						box.setChecked(chosen.contains(String.valueOf(item.id)));
						mLlQuestions.addView(box);
						boxes.add(box);
					}
					mInputs.put(q, boxes);
				} else {
					RadioGroup radioGroup = new RadioGroup(this);
					for (MGroup.Question.Item item : q.items) {
						RadioButton rb = new RadioButton(this);
						rb.setText(item.title);
						// Item ids are also the button ids, so check can take the stored answer
						// directly and getCheckedRadioButtonId returns an item id.
						rb.setId(item.id);
						radioGroup.addView(rb);
					}
					// An empty or missing earlier answer leaves every button unchecked.
					if (answer != null && !answer.isEmpty()) {
						radioGroup.check(Integer.parseInt(answer));
					}
					mLlQuestions.addView(radioGroup);
					mInputs.put(q, radioGroup);
				}
			}
		}
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before the questionnaire has loaded are ignored.
				if (mResearch != null) {
					submit();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void submit() {
		JSONObject answers = new JSONObject();
		// index counts entries in mInputs order. Because mInputs is a LinkedHashMap filled in
		// display order, the toast names the same number that show displayed.
		int index = 0;
		try {
			for (Map.Entry<MGroup.Question, Object> e : mInputs.entrySet()) {
				index++;
				String value;
				if (e.getValue() instanceof EditText) {
					value = ((EditText) e.getValue()).getText().toString().trim();
				} else if (e.getValue() instanceof RadioGroup) {
					int checked = ((RadioGroup) e.getValue()).getCheckedRadioButtonId();
					// -1 means no button is checked, and it becomes an empty answer.
					value = checked == -1 ? "" : String.valueOf(checked);
				} else {
					List<String> ids = new ArrayList<String>();
					for (MyCheckBox box : (List<MyCheckBox>) e.getValue()) {
						if (box.isChecked()) {
							ids.add(String.valueOf(box.getId()));
						}
					}
					// Checked ids are joined the same way show splits them, for example "3,7".
					value = TextUtils.join(",", ids);
				}
				// Only required questions block submission when empty. Optional ones are sent as
				// empty strings.
				if (value.isEmpty() && e.getKey().required) {
					showShortToast("第" + index + "题为必答题!");
					return;
				}
				answers.put(String.valueOf(e.getKey().id), value);
			}
			// The payload has the form {"id": research id, "answers": {question id: answer
			// string}}.
			String answer = new JSONObject().put("id", mResearch.id).put("answers", answers).toString();
			showUnClickableProcessDialog(this, R.string.submiting);
			mService.saveAnswer(answer, new OnResultListener() {
				@Override
				public void onSuccess(Object data) {
					closeProcessDialog();
					showShortToast("问卷提交成功");
					finish();
				}

				@Override
				public void onError(String error) {
					closeProcessDialog();
					showShortToast(error);
				}
			});
		} catch (JSONException e) {
			// JSONException can come from put. In that case a toast is shown and nothing is sent.
			showShortToast("解析出错");
		}
	}
}
