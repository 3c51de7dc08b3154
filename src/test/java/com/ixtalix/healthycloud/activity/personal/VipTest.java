/*
 * Exercises VIP payment and the member pages. openWithAlipay waits for the yearly price to load,
 * then checks the pay_aliy box. The pay shadow answers unpaid unless PaidPayTask.paid is set, and
 * the one test that sets it resets it in finally so later tests see the default. The other tests
 * cover a cancelled payment broadcast and, for a seeded member, the deadline, the payment records
 * and an unpaid renewal.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.CheckBox;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActIndex;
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
        // The status query goes straight to the service after the failure toast, and its flag must
        // still be 2.
        assertEquals(2, ((Map<?, ?>) status.data).get("flag"));
    }

    @Test
    public void completedPaymentShowsSuccessAndReloadsThePages() {
        signIn();
        VipPayMember a = openWithAlipay();
        // The static field outlives this test, so it is set only around the click and reset in
        // finally; otherwise every later payment would succeed.
        PaidPayTask.paid = true;
        try {
            a.findViewById(R.id.btn_submit).performClick();
            // Waits for a dialog that has button_ok, because an earlier dialog without that button
            // may still be the latest one.
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
        } finally {
            PaidPayTask.paid = false;
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(a.isFinishing());
        // Confirming the dialog must both finish the screen and send a reload broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "reload".equals(i.getAction())));
    }

    @Test
    public void cancelledWeixinPaymentSaysSo() {
        signIn();
        VipPayMember a = Robolectric.buildActivity(VipPayMember.class).setup().get();
        // Sends the result broadcast the screen listens for, with errCode -2. The main looper is
        // then idled so that the receiver runs before the toast is read.
        a.sendBroadcast(new Intent("weixinPay").putExtra("errCode", -2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("支付失败", lastToast());
    }

    @Test
    public void aMemberSeesTheDeadlineAndThePaymentRecordsAndRenewsUnpaid() {
        // This number and password belong to an account the data seeds, so no registration is
        // needed.
        signInAs("13800000001", "123456");
        ActIndex index = Robolectric.buildActivity(ActIndex.class).setup().get();
        index.findViewById(R.id.tab_personal).performClick();
        // Idles once so the tab switch takes effect before the VIP row is polled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> index.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);
        index.findViewById(R.id.ll_vip).performClick();
        waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(VipDetail.class.getName(), detail.getComponent().getClassName());
        VipDetail a = Robolectric.buildActivity(VipDetail.class, detail).setup().get();
        assertTrue(text(a, R.id.description).contains("有效期至：2028-11-01"));

        a.findViewById(R.id.tv_top_right).performClick();
        PayMemberRecord r = Robolectric.buildActivity(PayMemberRecord.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView records = r.findViewById(R.id.list_view);
        // The seeded member has two records; row 0 is built straight from the adapter so its text
        // can be read.
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals("有效期至2028-11-01", text(records.getAdapter().getView(0, null, records), R.id.tv_content));

        // The detail screen also carries the price and pay controls, and renewing there fails like
        // any payment because paid is false.
        waitFor(() -> text(a, R.id.tv_real).startsWith("￥"));
        ((CheckBox) a.findViewById(R.id.pay_aliy)).setChecked(true);
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "支付失败".equals(lastToast()));
    }
}
