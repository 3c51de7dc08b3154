package com.ixtalix.healthycloud.stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;

/**
 * Account endpoints: SMS code, registration, login with an image code after wrong passwords.
 */
class UserApi {
    static final String H = "/healthy/user/";
    /** Wrong passwords before the login asks for the image code. */
    static final int WRONG_BEFORE_CAPTCHA = 3;

    static void register(StubServer s) throws Exception {
        State st = s.state;
        s.on(H + "user_getPhoneCode.action", r -> {
            String mobile = r.get("mobile", "");
            String type = r.get("type", "1");
            if (!mobile.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            boolean known = st.byMobile(mobile) != null;
            if (("1".equals(type) || "2".equals(type)) && known) {
                return fail("该手机号已注册");
            }
            if ("3".equals(type) && !known) {
                return fail("该手机号未注册");
            }
            String code = st.digits(6);
            st.phoneCodes.put(mobile, new String[] {code, type});
            System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
            return ok(obj("mobile", mobile, "userId", mobile));
        });
        s.on(H + "user_addUser.action", r -> {
            String mobile = r.get("userId", "");
            String password = r.get("password", "");
            String[] code = st.phoneCodes.get(mobile);
            if (code == null || !code[0].equals(r.get("verificationCode"))) {
                return fail("验证码错误");
            }
            if (password.length() < 6) {
                return fail("密码至少6位");
            }
            if (!password.equals(r.get("confirmPassword"))) {
                return fail("两次输入的密码不一致");
            }
            JSONObject u = st.byMobile(mobile);
            if ("3".equals(code[1])) {
                if (u == null) {
                    return fail("该手机号未注册");
                }
            } else {
                if (u != null) {
                    return fail("该手机号已注册");
                }
                u = obj("mobile", mobile, "userId", mobile, "name", "", "sex", 0, "authenticationFlag", 0);
                st.users.put(mobile, u);
                st.list(u, "messages").put(obj("id", String.valueOf(st.nextId()), "title", "欢迎",
                        "content", "欢迎使用健康云", "time", State.now(), "type", 1));
            }
            st.phoneCodes.remove(mobile);
            st.wrongPasswords.remove(mobile);
            st.captchas.remove(mobile);
            u.put("password", password);
            u.put("token", st.newToken());
            return ok(obj("token", u.getString("token"), "mobile", mobile));
        });
        s.on(H + "user_dologin.action", r -> {
            String mobile = r.get("mobile", "");
            JSONObject u = st.byMobile(mobile);
            if (u == null) {
                return fail("该手机号未注册");
            }
            String captcha = st.captchas.get(mobile);
            String captchaUrl = H + "getAuthenticodeById.action?mobile=" + mobile;
            if (captcha != null && !captcha.equals(r.get("authenticode"))) {
                return ok(obj("authenticodeUrl", captchaUrl, "message",
                        r.get("authenticode") == null ? null : "验证码错误"));
            }
            if (!u.getString("password").equals(r.get("password"))) {
                int wrong = st.wrongPasswords.merge(mobile, 1, Integer::sum);
                if (wrong >= WRONG_BEFORE_CAPTCHA) {
                    st.captchas.put(mobile, st.digits(4));
                    return ok(obj("authenticodeUrl", captchaUrl, "message", "密码错误"));
                }
                return fail("密码错误");
            }
            st.wrongPasswords.remove(mobile);
            st.captchas.remove(mobile);
            u.put("token", st.newToken());
            return ok(obj("token", u.getString("token"), "userId", u.getString("userId"),
                    "authenticationFlag", u.optInt("authenticationFlag"), "name", u.optString("name"),
                    "sex", u.optInt("sex"), "userKind", u.optInt("userKind", 1),
                    "hospitalCodes", u.opt("hospitalCode"), "idPatientArchive", u.opt("idPatientArchive")));
        });
        s.onUser(H + "user_authentication.action", (r, u) -> {
            String name = r.get("realname", "");
            String idCard = r.get("idCard", "");
            if (name.isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
                return fail("姓名或身份证号不正确");
            }
            // the 17th digit of the ID card: odd for men (2), even for women (1)
            int sex = (idCard.charAt(16) - '0') % 2 == 1 ? 2 : 1;
            u.put("name", name).put("idCard", idCard).put("sex", sex).put("authenticationFlag", 1)
                    .put("hospitalCode", r.get("hospitalCode"));
            return ok(obj("realname", name, "sex", sex, "message", "认证成功"));
        });
        s.onUser(H + "user_getUserInfoById.action", (r, u) -> ok(obj("userId", u.get("userId"),
                "mobile", u.get("mobile"), "name", u.optString("name"), "username", u.optString("username"),
                "idCard", u.optString("idCard"), "sex", u.optInt("sex"),
                "authenticationFlag", u.optInt("authenticationFlag"),
                "postalAddress", u.optString("postalAddress"), "postCode", u.optString("postCode"))));
        s.onUser(H + "user_setPostalAddress.action", (r, u) -> {
            u.put("postalAddress", r.get("postalAddress", "")).put("postCode", r.get("postCode", ""))
                    .put("username", r.get("username", ""));
            return ok(obj());
        });
        s.onUser(H + "user_changeMobile.action", (r, u) -> {
            String mobile = r.get("newMobile", "");
            String[] code = st.phoneCodes.get(mobile);
            if (code == null || !"2".equals(code[1]) || !code[0].equals(r.get("verificationCode"))) {
                return fail("验证码错误");
            }
            st.phoneCodes.remove(mobile);
            u.put("mobile", mobile);
            return ok(obj());
        });
        s.onUser("/healthy/push/getUnreaderMessage.action", (r, u) -> {
            // each message is handed to the device once
            org.json.JSONArray rows = st.list(u, "messages");
            u.put("messages", new org.json.JSONArray());
            return StubServer.rows(rows);
        });
        s.on(H + "getAuthenticodeById.action", r -> {
            String mobile = r.get("mobile", "");
            String code = st.digits(4);
            st.captchas.put(mobile, code);
            System.out.println("[stub-server] image code for " + mobile + ": " + code);
            return new StubServer.Raw("image/png", codeImage(code));
        });
    }

    /** Seven-segment digits on a plain background, as a PNG. */
    static byte[] codeImage(String code) throws Exception {
        // segments a..g as {x, y, w, h} in a 12x20 cell
        int[][] seg = {{2, 0, 8, 2}, {10, 2, 2, 7}, {10, 11, 2, 7}, {2, 18, 8, 2}, {0, 11, 2, 7}, {0, 2, 2, 7},
                {2, 9, 8, 2}};
        String[] on = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        BufferedImage img = new BufferedImage(16 * code.length() + 8, 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1F4E79));
        for (int i = 0; i < code.length(); i++) {
            for (char c : on[code.charAt(i) - '0'].toCharArray()) {
                int[] q = seg[c - 'a'];
                g.fillRect(6 + 16 * i + q[0], 4 + q[1], q[2], q[3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
