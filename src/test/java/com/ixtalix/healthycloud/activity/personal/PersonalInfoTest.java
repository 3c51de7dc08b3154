/*
 * Drives the personal-info screen end to end. It first waits for the signed-in mobile to show in
 * the phone field, then saves a nickname and address through the top-right button. Last, it
 * changes the mobile by requesting a code for the new number and submitting it. Each step is
 * checked against the user record the server keeps under the original mobile.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalInfoTest extends ServerTest {

    @Test
    public void showsSavesAndChangesTheMobile() {
        String mobile = signIn();
        PersonalInfo a = Robolectric.buildActivity(PersonalInfo.class).setup().get();
        TextView phone = a.findViewById(R.id.tv_phone);
        waitFor(() -> mobile.equals(phone.getText().toString()));

        ((EditText) a.findViewById(R.id.et_nickname)).setText("小王");
        ((EditText) a.findViewById(R.id.et_address)).setText("成都市武侯区");
        a.findViewById(R.id.tv_top_right).performClick();
        // The record is fetched once under the original mobile, and the last assertion reads the
        // changed mobile from this same object.
        JSONObject user = server.state.users.get(mobile);
        waitFor(() -> "成都市武侯区".equals(user.optString("postalAddress")));
        assertEquals("小王", user.optString("username"));

        String newMobile = newMobile();
        ((EditText) a.findViewById(R.id.et_new_mobile)).setText(newMobile);
        a.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.state.phoneCodes.containsKey(newMobile));
        ((EditText) a.findViewById(R.id.et_security_code)).setText(server.state.phoneCodes.get(newMobile)[0]);
        a.findViewById(R.id.btn_change_mobile).performClick();
        waitFor(() -> newMobile.equals(phone.getText().toString()));
        assertEquals(newMobile, user.optString("mobile"));
    }
}
