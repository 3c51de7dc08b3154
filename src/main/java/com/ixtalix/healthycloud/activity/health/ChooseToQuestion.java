/*
 * A screen that lets a user either start a new questionnaire or reuse one already answered this
 * year, then hands the outcome back to whoever opened it. On creation it sets up views, the title
 * bar and click handlers, then asks AppointmentService whether the idCard from the launching
 * intent has an earlier answer. If it does, the answer time is shown and the reuse button appears.
 * Both paths finish with RESULT_OK.
 */
package com.ixtalix.healthycloud.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.discover.QuestionNew;
import com.ixtalix.healthycloud.activity.discover.QuestionSuccess;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.Map;

public class ChooseToQuestion extends BaseActivity {
    private AppointmentService mService;
    private TextView mTvTips;
    private Button mBtnLast;
    private Intent intent;
    private int mPackageId;
    /**
     * Stays null until the status check reports an earlier answer, which is also the only time the
     * reuse button is made visible.
     */
    private String mAnswerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_choose_question);
        initView();
        onCreateTitleBar();
        initEvents();
        getData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        intent = getIntent();
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        Button btnStart = (Button) findViewById(R.id.btn_start);
        mBtnLast = (Button) findViewById(R.id.btn_last);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retargets the launching intent itself, so every extra it arrived with, such as
                // idCard and packageId, is forwarded to QuestionNew.
                intent.setClass(ChooseToQuestion.this, QuestionNew.class);
                startActivityForResult(intent, 1);
            }
        });
        // Falls back to -1 when the caller sent no packageId.
        mPackageId = intent.getIntExtra("packageId", -1);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                ChooseToQuestion.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        // Reuse the previous answer: open the result page and hand the answer id back to the caller
        mBtnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseToQuestion.this, QuestionSuccess.class);
                intent.putExtra("answerId", mAnswerId);
                intent.putExtra("packageId", mPackageId);
                // The click already runs on the UI thread, so this runnable executes at once: the
                // result is set and finish is requested before QuestionSuccess is started below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("answerId",mAnswerId);
                        ChooseToQuestion.this.setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                startActivity(intent);
            }
        });
    }

    private void getData() {
        // Created on first use and kept for later calls.
        if (mService == null) {
            mService = new AppointmentService();
        }
        mService.checkUserYearAnswerStatus(intent.getStringExtra("idCard"), new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                Map<String, Object> map = (Map<String, Object>) resultList;
                boolean hasAnswer = (boolean) map.get("hasAnswer");
                // When hasAnswer is false, the tip text and hidden button keep their layout
                // defaults, so only a new questionnaire can be started.
                if (hasAnswer) {
                    mAnswerId = (String) map.get("answerId");
                    String answerTime = (String) map.get("answerTime");
                    mTvTips.setText("您于" + answerTime + "已经做过问卷调查，本次预约推荐是否沿用当日作答？");
                    mBtnLast.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorInfo) {
                closeProcessDialog();
                // The toast appears only when handleUnLogin returns false.
                if (!LoginUnuseHandle.handleUnLogin(ChooseToQuestion.this, errorInfo)) {
                    showShortToast(errorInfo);
                }
            }
        });
    }

    // Pass the questionnaire result straight back to the caller
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever QuestionNew returns, even a cancel with null data, is forwarded as RESULT_OK,
        // and the request code is not checked.
        setResult(RESULT_OK,data);
        finish();
    }
}
