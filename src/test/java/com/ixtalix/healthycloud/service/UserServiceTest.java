/*
 * Tests UserService login and registration against the server, reading results through a Result
 * listener and the static Consts fields. It covers registering and then logging in, the message
 * for a wrong password, and the image code required after three wrong passwords. It also covers
 * the refusal of an unregistered number.
 */
package com.ixtalix.healthycloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.testutil.ServerTest;

import org.junit.Test;

public class UserServiceTest extends ServerTest {

    @Test
    public void registerThenLoginStoresTheUser() {
        UserService us = new UserService();
        registerUser(us, "13900000001", "secret1");
        assertEquals("13900000001", Consts.userId);
        assertEquals(0, Consts.authenticationFlag);

        // The session is cleared first, so only the login below can set userId and token again.
        UserService.clearUserInfo();
        Result r = new Result();
        us.setResultListener(r);
        us.userLogin("13900000001", "secret1", null);
        r.await();
        assertNull(r.error);
        assertEquals("13900000001", Consts.userId);
        assertEquals(server.state.users.get("13900000001").optString("token"), Consts.token);
        // The token is kept in the user_info preferences as well as in Consts.
        assertEquals(Consts.token, PreferenceUtils.getInstance("user_info").getPrefString("token", null));
        assertTrue(UserService.replace());
    }

    @Test
    public void wrongPasswordGivesTheServerMessage() {
        UserService us = new UserService();
        registerUser(us, "13900000002", "secret2");
        Result r = new Result();
        us.setResultListener(r);
        us.userLogin("13900000002", "wrong", null);
        r.await();
        assertEquals("密码错误", r.error);
    }

    @Test
    public void repeatedWrongPasswordsAskForTheImageCode() {
        UserService us = new UserService();
        registerUser(us, "13900000003", "secret3");
        Result r = null;
        // Three wrong logins in a row; the third answer's data is the image-code path for this
        // mobile.
        for (int i = 0; i < 3; i++) {
            r = new Result();
            us.setResultListener(r);
            us.userLogin("13900000003", "wrong", null);
            r.await();
        }
        assertEquals("/healthy/user/getAuthenticodeById.action?mobile=13900000003", r.data);
        // the right password alone no longer signs in: the image code must come with it
        UserService.clearUserInfo();
        r = new Result();
        us.setResultListener(r);
        // Picks a code that differs from the server's: 1111 when the real one is 0000, otherwise
        // 0000. With the wrong code no token is set even though the password is right.
        us.userLogin("13900000003", "secret3", "0000".equals(server.state.captchas.get("13900000003")) ? "1111" : "0000");
        r.await();
        assertNull(Consts.token);
        r = new Result();
        us.setResultListener(r);
        // The server's own code together with the right password signs in.
        us.userLogin("13900000003", "secret3", server.state.captchas.get("13900000003"));
        r.await();
        assertEquals(null, r.error);
        assertTrue(UserService.replace());
    }

    @Test
    public void unregisteredNumberIsRefused() {
        Result r = new Result();
        UserService us = new UserService();
        us.setResultListener(r);
        us.userLogin("13900000009", "whatever", null);
        r.await();
        // Only part of the server's message is matched.
        assertTrue(r.error.contains("未注册"));
    }
}
