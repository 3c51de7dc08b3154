/*
 * Collects a person's name, ID card number and mobile number before the personal questionnaire.
 * The submit handler trims the three fields and stops with a toast at the first empty one.
 * Otherwise it starts QuestionNew for a result, passing the values, a sex derived from the ID card
 * and the personal type. When that screen returns an intent flagged "isOk", this form closes too.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.commontools.utils.IdcardValidator;

/**
 * 填写基本信息后进入问卷
 */
public class PreHealthyQuestion extends BaseActivity {

    private TextView mTvName;
    private TextView mTvMobile;
    private TextView mTvIdCard;
    private Button mBtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pre_healthy_question);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvIdCard = (TextView) findViewById(R.id.tv_id_card);
        mTvMobile = (TextView) findViewById(R.id.tv_mobile);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreateTitleBar() {
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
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

    @Override
    protected void initEvents() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order name, ID card, mobile, so only the first missing
                // one is reported. Whitespace-only input counts as empty after trim.
                String name = mTvName.getText().toString().trim();
                String idCard = mTvIdCard.getText().toString().trim();
                String mobile = mTvMobile.getText().toString().trim();
                if (name == null || "".equals(name)) {
                    showShortToast("姓名不能为空");
                    return;
                }
                if (idCard == null || "".equals(idCard)) {
                    showShortToast("身份证不能为空");
                    return;
                }
                if (mobile == null || "".equals(mobile)) {
                    showShortToast("电话不能为空");
                    return;
                }
                Intent intent = new Intent(PreHealthyQuestion.this, QuestionNew.class);
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                intent.putExtra("idCard", idCard);
                // Sex is not asked for on this form; it is derived from the entered ID card
                // number.
                intent.putExtra("sex", IdcardValidator.getSexbyIdcard(idCard));
                intent.putExtra("type", QuestionNew.TYPE_PERSONAL);
                // Started for a result so onActivityResult can close this form once the
                // questionnaire finishes.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with no intent keeps the form open. The request and result codes are not
        // checked, only the "isOk" extra.
        if (data == null) return;
        boolean isOk = data.getBooleanExtra("isOk", false);
        if (isOk) {
            finish();
        }

    }
}
