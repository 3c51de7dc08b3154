package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.testutil.PaidPayTask;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class VipTest extends ServerTest {

    private VipPayMember openWithAlipay() {
        VipPayMember a = Robolectric.buildActivity(VipPayMember.class).setup().get();
        waitFor(() -> "￥99元/年".equals(text(a, R.id.tv_real)));
        ((CheckBox) a.findViewById(R.id.pay_aliy)).setChecked(true);
        return a;
    }

    @Test
    public void unfinishedAlipayPaymentGrantsNothing() {
        signIn();
        VipPayMember a = openWithAlipay();
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "支付失败".equals(lastToast()));
        Result status = new Result();
        new UserService().getStoreFeeStatus(status);
        status.await();
        assertEquals(2, ((Map<?, ?>) status.data).get("flag"));
    }

    @Test
    public void completedPaymentShowsSuccessAndReloadsThePages() {
        signIn();
        VipPayMember a = openWithAlipay();
        PaidPayTask.paid = true;
        try {
            a.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
        } finally {
            PaidPayTask.paid = false;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "reload".equals(i.getAction())));
    }

    @Test
    public void cancelledWeixinPaymentSaysSo() {
        signIn();
        VipPayMember a = Robolectric.buildActivity(VipPayMember.class).setup().get();
        a.sendBroadcast(new Intent("weixinPay").putExtra("errCode", -2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("支付失败", lastToast());
    }

    @Test
    public void renewalOpensThePaymentRecords() {
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VipDetail.class).putExtra("dealine", "2026-12-01");
        VipDetail a = Robolectric.buildActivity(VipDetail.class, i).setup().get();
        a.findViewById(R.id.tv_top_right).performClick();
        Intent records = shadowOf(a).getNextStartedActivity();
        assertEquals(PayMemberRecord.class.getName(), records.getComponent().getClassName());
        PayMemberRecord r = Robolectric.buildActivity(PayMemberRecord.class, records).setup().get();
        waitFor(() -> r.findViewById(R.id.tv_empty).getVisibility() == android.view.View.VISIBLE);
    }
}
