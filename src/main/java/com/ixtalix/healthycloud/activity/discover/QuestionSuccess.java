/*
 * Shows the advice produced by a submitted questionnaire and, when reached from a reservation, the
 * extra examination items it recommends. initView takes an id from "answerId" or, failing that,
 * from "appointmentId", then asks AppointmentService for the advice lines and joins them into the
 * tips text. If a "packageId" extra is present, it also fetches recommended add-on items.
 * showAddedItems draws a row per item and writes the offered items back into
 * HuaxiMedicalAppointmentInfo.mCanAddedItemList, which the reservation form also uses.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.health.HuaxiMedicalAppointmentInfo;
import com.ixtalix.healthycloud.activity.health.MedicalDeleteItem;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;
import com.ixtalix.healthycloud.service.AppointmentService;
import com.ixtalix.healthycloud.service.LoginUnuseHandle;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷提交成功页面
 */
public class QuestionSuccess extends BaseActivity {
    private String mAnswerId;
    private List<String> mList;
    private TextView mTvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_question_new);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mAnswerId = getIntent().getStringExtra("answerId");
        // The reservation screens send the appointment instead: its questionnaire's advice is shown.
        if (mAnswerId == null) {
            // With neither extra present the id becomes the string "-1"; an appointmentId of 57
            // becomes "57".
            mAnswerId = String.valueOf(getIntent().getIntExtra("appointmentId", -1));
        }
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mList = new ArrayList<>();
        this.showUnClickableProcessDialog(this);
        AppointmentService service = new AppointmentService();
        service.getAdviseItems(mAnswerId, new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                List<String> list = (List<String>) resultList;
                mList.clear();
                mList.addAll(list);
                // Each line is followed by a newline, so ["a", "b"] shows as "a\nb\n" with a
                // trailing break. An empty result clears the tips.
                String result = "";
                for (String s : list) {
                    result += s;
                    result += "\n";
                }
                mTvTips.setText(result);
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                // handleUnLogin deals with the login errors it recognises; the raw error is shown
                // only when it returns false.
                if (!LoginUnuseHandle.handleUnLogin(QuestionSuccess.this, error)) {
                    showShortToast(error);
                }

            }
        });
        // 从预约进入时,列出问卷推荐的加项供勾选
        if (getIntent().getIntExtra("packageId", -1) != -1) {
            service.getAttachExamItemsAfterQuestionnaire(mAnswerId, new OnResultListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object resultList) {
                    showAddedItems((List<Object>) resultList);
                }

                @Override
                public void onError(String error) {
                    showShortToast(error);
                }
            });
        }
    }

    /**
     * 加项放入预约表单共用的 HuaxiMedicalAppointmentInfo.mCanAddedItemList,已列出过的加项沿用原对象及其勾选;不可选的加项置灰
     */
    private void showAddedItems(List<Object> items) {
        List<MAppointentDetailItem> added = HuaxiMedicalAppointmentInfo.mCanAddedItemList;
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_items);
        List<MAppointentDetailItem> offered = new ArrayList<MAppointentDetailItem>();
        for (Object o : items) {
            MAppointentDetailItem item = (MAppointentDetailItem) o;
            for (MAppointentDetailItem old : added) {
                // A reused object keeps whatever state the form already gave it, since the same
                // instance is bound again below.
                if (old.id == item.id) {
                    item = old;
                }
            }
            offered.add(item);
            View row = getLayoutInflater().inflate(R.layout.list_item_delete_item, layout, false);
            MedicalDeleteItem.bindItem(row, item);
            // Items marked as not choosable are still shown, but their checkbox is disabled.
            row.findViewById(R.id.checkbox).setEnabled(item.isCanChoose);
            layout.addView(row);
        }
        // The shared list is replaced only after the loop, because the loop still reads the old
        // entries; items not offered this time are dropped. For example, shared ids [3, 5] with
        // offered ids [5, 8] leave [the old 5, a new 8].
        added.clear();
        added.addAll(offered);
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

    }
}
