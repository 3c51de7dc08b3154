/*
 * Tests the phone screen in the two modes chosen by the int passed as intent flags: 1 registers
 * and signs in a new user, and 3 sets a new password for an existing one. A shared helper requests
 * a code, types it with two passwords and submits, so each test differs only in mode and inputs.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegisterPhoneTest extends ServerTest {

    /**
     * The mode travels through addFlags, not an extra, and the number goes in as the phone extra.
     */
    private RegisterPhone open(int mode, String phone) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterPhone.class).addFlags(mode);
        i.putExtra("phone", phone);
        return Robolectric.buildActivity(RegisterPhone.class, i).setup().get();
    }

    private void submit(RegisterPhone a, String mobile, String password, String confirm) {
        a.findViewById(R.id.btn_get_code).performClick();
        // Stops waiting either when the server has issued a code or when a toast appears, so a
        // refused request ends the wait instead of running into the ten-second timeout.
        waitFor(() -> server.state.phoneCodes.containsKey(mobile) || lastToast() != null);
        String[] code = server.state.phoneCodes.get(mobile);
        ((EditText) a.findViewById(R.id.et_security_code)).setText(code == null ? "000000" : code[0]);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((EditText) a.findViewById(R.id.et_confirm_password)).setText(confirm);
        a.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void registrationSignsTheNewUserInAndClosesLogin() {
        String mobile = newMobile();
        RegisterPhone a = open(1, mobile);
        submit(a, mobile, "secret5", "secret5");
        waitFor(a::isFinishing);
        assertEquals(mobile, Consts.userId);
        assertTrue(UserService.replace());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "close".equals(i.getAction())));
    }

    @Test
    public void forgottenPasswordSetsANewOne() {
        String mobile = registerUser(new UserService(), newMobile(), "oldpass");
        RegisterPhone a = open(3, mobile);
        submit(a, mobile, "newpass", "newpass");
        waitFor(a::isFinishing);
        assertEquals("newpass", server.state.byMobile(mobile).optString("password"));
    }

    @Test
    public void mismatchedPasswordsAreRefusedBeforeTheServer() {
        String mobile = newMobile();
        RegisterPhone a = open(1, mobile);
        // The confirmation differs, so the screen must toast and stay open. The assertions follow
        // submit with no wait, which holds only if this check runs before any request is made.
        submit(a, mobile, "secret5", "other");
        assertEquals("两次输入的密码不一致", lastToast());
        assertFalse(a.isFinishing());
    }
}
