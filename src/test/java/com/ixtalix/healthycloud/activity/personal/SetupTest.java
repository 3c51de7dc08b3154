/*
 * Covers three things on the Setup screen: the push switches, the update offer and clearing the
 * image cache. Switch taps are checked in the UI, where the message switch and the two others turn
 * each other off and on. They are also checked in the user record the server stores.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.commontools.utils.UpdateServiceComponent;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SetupTest extends ServerTest {

    @Test
    public void pushSwitchesStayConsistentAndAreSaved() {
        String mobile = signIn();
        Setup a = Robolectric.buildActivity(Setup.class).setup().get();
        Switch msg = a.findViewById(R.id.switch_msg_push);
        Switch healthy = a.findViewById(R.id.switch_healthy_push);
        Switch medication = a.findViewById(R.id.switch_medication_push);
        waitFor(() -> msg.isChecked() && healthy.isChecked() && medication.isChecked());

        // Turning the message switch off clears the other two at once, while the saved flags
        // follow asynchronously.
        msg.performClick();
        assertFalse(healthy.isChecked());
        assertFalse(medication.isChecked());
        JSONObject user = server.state.users.get(mobile);
        waitFor(() -> "0".equals(user.optString("receiveMessageFlag")));
        assertEquals("0", user.optString("isNotice3"));

        // Turning one sub-switch on turns the message switch back on; isNotice2 stays 0 because
        // only the medication switch was touched.
        medication.performClick();
        assertTrue(msg.isChecked());
        waitFor(() -> "1".equals(user.optString("isNotice3")));
        assertEquals("1", user.optString("receiveMessageFlag"));
        assertEquals("0", user.optString("isNotice2"));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        signIn();
        // The controller is built in stages rather than with setup, so that a click can happen
        // between create and start.
        org.robolectric.android.controller.ActivityController<Setup> c = Robolectric.buildActivity(Setup.class).create();
        Setup a = c.get();
        a.findViewById(R.id.switch_medication_push).performClick();   // before the update check answers
        c.start().resume().visible();
        View badge = a.findViewById(R.id.iv_update);
        // Both the badge and the success toast must appear, so the switch request and the update
        // check each complete.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "设置成功".equals(lastToast()));
        a.findViewById(R.id.ll_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK starts a service, not an activity, so the intent is read from the started-service
        // queue.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(UpdateServiceComponent.class.getName(), service.getComponent().getClassName());
        assertEquals("http://203.0.113.10:8084/healthy/download/healthycloud-1.1.apk", service.getStringExtra("apkUrl"));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // Writes 2 * 1024 * 1024 zero bytes into the image loader's disk cache before Setup opens,
        // so that the size shown is not zero.
        java.io.File dir = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory();
        java.nio.file.Files.write(new java.io.File(dir, "cached").toPath(), new byte[2 * 1024 * 1024]);
        Setup a = Robolectric.buildActivity(Setup.class).setup().get();
        android.widget.TextView size = a.findViewById(R.id.tv_cache_size);
        assertNotEquals("0.00M", size.getText().toString());
        a.findViewById(R.id.ll_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The label is read right after confirming, without a wait, so the clear and the label
        // update must both happen synchronously.
        assertEquals("0.00M", size.getText().toString());
    }
}
