/*
 * Tests the login screen against the ServerTest server: a right password, empty fields, an unknown
 * number that leads to registration, and the captcha that appears after wrong passwords. Each case
 * fills the phone and password fields and clicks login through login, then waits on the activity,
 * the server's counters or the started intent.
 */
package com.ixtalix.healthycloud.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.service.UserService;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends ServerTest {

    private Login open() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Always sets both fields before the click, so passing an empty string tests an empty field.
     */
    private void login(Login a, String phone, String password) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightPasswordSignsInAndStartsPush() {
        UserService us = new UserService();
        // The user is registered and then its stored info cleared, so the login itself must fill
        // Consts.userId again.
        String mobile = registerUser(us, newMobile(), "secret1");
        UserService.clearUserInfo();
        Login a = open();
        login(a, mobile, "secret1");
        waitFor(a::isFinishing);
        // Success finishes with result code 10 and starts PushService.
        assertEquals(10, shadowOf(a).getResultCode());
        assertTrue(UserService.replace());
        assertEquals(mobile, Consts.userId);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsGiveTheCodesMessages() {
        Login a = open();
        login(a, "", "");
        // Phone is checked before password, so the password message shows only once a phone is
        // given.
        assertEquals("请输入手机号登录", lastToast());
        login(a, "13800000000", "");
        assertEquals("请输入密码", lastToast());
    }

    @Test
    public void unregisteredNumberOpensRegistration() {
        Login a = open();
        login(a, "13600000001", "whatever");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterPhone.class.getName(), next.getComponent().getClassName());
        assertEquals("13600000001", next.getStringExtra("phone"));
        // Of the intent's two lowest flag bits, the first must be set and the second clear.
        assertEquals(1, next.getFlags() & 3);
    }

    @Test
    public void captchaRowShowsAfterWrongPasswordsAndRefreshLoadsANewCode() {
        String mobile = registerUser(new UserService(), newMobile(), "secret2");
        Login a = open();
        View row = a.findViewById(R.id.ll_security_code);
        // Each wrong try waits until the server has counted it, so three separate failures are
        // recorded rather than overlapping requests.
        for (int i = 0; i < 3; i++) {
            login(a, mobile, "wrong");
            final int tries = i;
            waitFor(() -> server.state.wrongPasswords.getOrDefault(mobile, 0) > tries);
        }
        waitFor(() -> row.getVisibility() == View.VISIBLE);
        // the image shows the code; refresh asks the server for a new one
        ImageView image = a.findViewById(R.id.iv_security_code);
        waitFor(() -> image.getDrawable() != null);
        String first = server.state.captchas.get(mobile);
        // Clearing the image lets the next wait see a freshly loaded code rather than the first
        // one.
        image.setImageDrawable(null);
        a.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> image.getDrawable() != null);
        assertNotEquals(first, server.state.captchas.get(mobile));
        ((EditText) a.findViewById(R.id.et_security_code)).setText(server.state.captchas.get(mobile));
        login(a, mobile, "secret2");
        waitFor(a::isFinishing);
        assertEquals(mobile, Consts.userId);
    }
}
