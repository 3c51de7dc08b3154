/*
 * Wraps the app's server calls for login, registration, verification codes, identity checks,
 * feedback, news, messages, hospitals and paid membership, and turns each JSON response into model
 * objects or plain values for the caller. Each public request method builds RequestParams, posts
 * them through RequestManager, and reports back through an OnResultListener. Every response
 * handler reads a top-level boolean "success", takes the payload from "result" when it is true,
 * and passes "result" as an error string when it is false. Login state lives in the static fields
 * of Consts: the request methods read it, and insert, replace and clearUserInfo copy it to and
 * from the "user_info" preferences.
 */
package com.ixtalix.healthycloud.service;

import android.util.Log;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.utils.PreferenceUtils;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.Country;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MCity;
import com.ixtalix.healthycloud.model.MMessage;
import com.ixtalix.healthycloud.model.MNews;
import com.ixtalix.healthycloud.model.MPayRecord;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.model.MSuggestion;
import com.ixtalix.healthycloud.model.MUser;
import com.ixtalix.healthycloud.model.MemberGrade;
import com.ixtalix.healthycloud.sqlite.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state apart from the listener, so one instance can serve several requests
 * that share a single callback target.
 */
public class UserService {
    /**
     * Receives results for methods that take no listener argument; set it with setResultListener
     * before calling userLogin, userRegister, getSecurityCode, authentication, submitSuggestion,
     * getUserInfoById, getMessage, submitPersonalInfo, changeMobile, getUnreaderMessage or
     * getLatestVersionUrl.
     */
    private OnResultListener listener;
    /**
     * 设置监听
     *
     * @param listener
     */
    public void setResultListener(OnResultListener listener) {
        // Replacing the listener while a request is in flight sends that request's later callbacks
        // to the new listener, because the handlers read this field when the response arrives.
        this.listener = listener;
    }

    /**
     * 用户登录
     *
     * @param phone
     * @param password
     */
    public void userLogin(final String phone, String password, String securityCode) {
        // The endpoint address is inlined in each method rather than taken from a shared constant.
        String url = "http://203.0.113.10:8084/healthy/user/user_dologin.action";
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("password", password);
        // The picture code is sent only when the caller has one, so a first login attempt can pass
        // null and still post the mobile number and password.
        if (securityCode != null) {
            params.put("authenticode", securityCode);
        }
        RequestManager.post(url, "Login", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {

                // Any exception thrown while reading the response, including a missing required
                // key, ends up in the single catch and is reported as one generic parse-error
                // message.
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject jobj = jo.getJSONObject("result");
                        // When the server returns an authenticodeUrl, the login is not finished:
                        // the caller gets that URL as a String through onSuccess and must show the
                        // picture code and call userLogin again with securityCode filled in.
                        if (!jobj.isNull("authenticodeUrl")) {
                            listener.onSuccess(jobj.getString("authenticodeUrl"));
                            // In this branch the listener can receive onSuccess and then onError
                            // in the same response, so a listener must cope with both arriving in
                            // sequence.
                            if (!jobj.isNull("message")) {
                                listener.onError(jobj.getString("message"));
                            }
                        } else {
                            // The optional keys userKind, hospitalCodes and sex are read only when
                            // present; when absent, Consts keeps whatever value it held before
                            // this login.
                            if (!jobj.isNull("userKind")) {
                                Consts.userKind = jobj.getInt("userKind");
                            }
                            if (!jobj.isNull("hospitalCodes")) {
                                Consts.hospitalCode = jobj.getString("hospitalCodes");
                            }
                            // token, userId, authenticationFlag and name are read with getString
                            // and getInt, which throw when the key is missing; fields assigned
                            // earlier in this block keep their new values, and insert is not
                            // reached.
                            Consts.token = jobj.getString("token");
                            Consts.userId = jobj.getString("userId");
                            Consts.authenticationFlag = jobj.getInt("authenticationFlag");
                            // The archive id is taken only for users whose authenticationFlag is
                            // 1; with any other flag Consts.idPatientArchive is left unchanged,
                            // and insert never writes it to preferences.
                            if (Consts.authenticationFlag == 1) {
                                if (!jobj.isNull("idPatientArchive")) {
                                    Consts.idPatientArchive = jobj.getString("idPatientArchive");
                                }
                            }
                            Consts.realName = jobj.getString("name");
                            Consts.phone = phone;// 此处传入的phone，返回的json中没有
                            if (!jobj.isNull("sex")) {
                                Consts.sex = jobj.getInt("sex");
                            }
                            // 将登录用户的信息存到本地文件中
                            insert();
                            clearGesturePswInfo();// 将保存的手势密码信息删除
                            // A null result tells the caller that login is finished, unlike the
                            // String result of the picture-code branch.
                            listener.onSuccess(null);
                        }
                    } else {
                        // On failure "result" holds the server's message, which is handed to the
                        // caller unchanged.
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    listener.onError("解析出错");
                }

            }

            @Override
            public void requestError(VolleyError e) {
                // Network and HTTP failures are turned into a display string by HandleVolleyError
                // before reaching the listener.
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 用户注册
     *
     * @param userId          手机号
     * @param password        密码
     * @param confirmPassword 重复密码
     * @param securityCode    验证码
     */
    public void userRegister(final String userId, String password, String confirmPassword,
                             String securityCode) {
        String url = "http://203.0.113.10:8084/healthy/user/user_addUser.action";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        params.put("verificationCode", securityCode);
        RequestManager.post(url, "RegisterPassword", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject jobj = jo.getJSONObject("result");
                                // The stored user id is the value the caller passed in, while the
                                // phone comes from the server's "mobile" field.
                                Consts.userId = userId;
                                Consts.token = jobj.getString("token");
                                Consts.phone = jobj.getString("mobile");
                                // authenticationFlag is forced to 0 here; realName, sex,
                                // hospitalCode and userKind are not touched, so insert saves
                                // whatever values Consts already held for them.
                                Consts.authenticationFlag = 0;// 注册后的用户未认证
                                // onSuccess runs before insert, so code in the callback that reads
                                // the "user_info" preferences sees the values from before
                                // registration.
                                listener.onSuccess(null);
                                // 把“注册”的用户也保存起来
                                insert();
                            } else {
                                listener.onError(jo.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        listener.onError(HandleVolleyError.handlerError(e));
                    }
                });
    }

    /**
     * 保存用户信息
     */
    public static void insert() {
        // Writes eight keys, each taken from the Consts field of the same meaning; replace reads
        // the same keys back, so the two methods must be changed together.
        PreferenceUtils shared = PreferenceUtils.getInstance("user_info");
        shared.setPrefString("userId", Consts.userId);
        shared.setPrefString("token", Consts.token);
        shared.setPrefString("phone", Consts.phone);
        shared.setPrefInt("authenticationFlag",
                Consts.authenticationFlag);
        shared.setPrefString("realName", Consts.realName);
        shared.setPrefInt("sex", Consts.sex);
        shared.setPrefString("hospitalCode", Consts.hospitalCode);
        // Consts.idPatientArchive is not among the saved keys, so after a restart it is only
        // available again once a new login sets it.
        shared.setPrefInt("userKind", Consts.userKind);
    }

    /**
     * 用户登录后,清除之前保存的手势密码的信息
     */
    public static void clearGesturePswInfo() {
        // Switching gesture unlocking off and blanking the saved pattern after every successful
        // login means a pattern set by an earlier account does not carry over.
        PreferenceUtils shared = PreferenceUtils.getInstance("gesture");
        shared.setPrefBoolean("isOpen", false);
        shared.setPrefString("gesturePsw", "");
    }

    /**
     * 读取本地保存的用户信息
     *
     * @return 是否有已登录的用户
     */
    public static boolean replace() {
        // Restores Consts from the "user_info" preferences, using null for missing strings and 0
        // for missing ints; calling it with nothing saved resets the same eight Consts fields.
        PreferenceUtils shared = PreferenceUtils.getInstance("user_info");
        Consts.userId = shared.getPrefString("userId", null);
        Consts.token = shared.getPrefString("token", null);
        Consts.phone = shared.getPrefString("phone", null);
        Consts.authenticationFlag = shared.getPrefInt("authenticationFlag", 0);
        Consts.realName = shared.getPrefString("realName", null);
        Consts.sex = shared.getPrefInt("sex", 0);
        Consts.hospitalCode = shared.getPrefString("hospitalCode", null);
        Consts.userKind = shared.getPrefInt("userKind", 0);
        // Returns true only when both userId and token were found; a stored userId without a
        // token, for example, counts as logged out.
        return Consts.userId != null && Consts.token != null;
    }


    /**
     * 清空用户信息
     */
    public static void clearUserInfo() {
        PreferenceUtils shared = PreferenceUtils.getInstance("user_info");
        // After the preferences are cleared, replace reloads them, which resets the eight Consts
        // fields to null or 0; its boolean result is not needed here.
        shared.clearPreference();
        UserService.replace();// 清空后，重新获取一下值
    }

    /**
     * 获取验证码
     *
     * @param phone        电话号码
     * @param flag         类型
     * @param userType     用户类型
     * @param authenticode 图片验证码
     * @param uuid         图片验证码唯一标识
     */
    public void getSecurityCode(final String phone, int flag, int userType, String authenticode, String uuid) {
        String url = "http://203.0.113.10:8084/healthy/user/user_getPhoneCode.action";
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("type", String.valueOf(flag));
        // Consts.userId is sent as it stands, which is null before anyone has logged in, for
        // example while a new user is registering.
        params.put("userId", Consts.userId);
        // roleType is put as an int while the other numeric values go through String.valueOf,
        // relying on RequestParams to accept both.
        params.put("roleType", 1);
        // A userType of 0 means it was not given, so the key is left out of the request entirely
        // instead of being sent as "0".
        if (userType != 0) {
            params.put("userType", String.valueOf(userType));
        }
        params.put("authenticode", authenticode);
        // uuid must be the one returned with the picture that authenticode was read from, such as
        // the pair built by getAuthenticodeRandom.
        params.put("uuid", uuid);
        RequestManager.post(url, "RegisterSecurityCode", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject jobj = jo.getJSONObject("result");
                                // The result object is turned into an MUser and passed to
                                // onSuccess.
                                MUser user = new MUser(jobj);
                                // Each callback here checks for a null listener first, so this
                                // request can be started with no listener set and its outcome is
                                // then dropped.
                                if (listener != null) {
                                    listener.onSuccess(user);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(jo.getString("result"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError("解析出错");
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        if (listener != null) {
                            listener.onError(HandleVolleyError.handlerError(e));
                        }
                    }
                });
    }

    public void checkSecurityCode(String userId,
                                  String securityCode) {
    }

    /**
     * 实名认证
     *
     * @param realName     姓名
     * @param itemNo
     * @param idCard       身份证号
     * @param hospitalCode
     * @param hospitalId
     */
    public void authentication(String realName, String itemNo, String idCard,
                               final String hospitalCode, final int hospitalId) {
        String url = "http://203.0.113.10:8084/healthy/user/user_authentication.action";
        RequestParams params = new RequestParams();
        // The request is signed with the logged-in user's userId and token from Consts, so a
        // successful login or restore through replace must come first.
        params.put("userId", Consts.userId);
        params.put("realname", realName);
        params.put("idCard", idCard);
        params.put("token", Consts.token);
        params.put("hospitalCode", hospitalCode);
        // hospitalId is sent as its decimal string, for example 12 becomes "12".
        params.put("hospitalId", String.valueOf(hospitalId));
        RequestManager.post(url, "CompletePersonalInfo", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        // The rest of the handler runs only when LoginUnuseHandle.isLoginUser
                        // returns true for this result; when it returns false, nothing further in
                        // this handler is called.
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            String message = null;
                            // The optional server "message" becomes the success value; when absent
                            // the listener receives null.
                            if (!job.isNull("message"))
                                message = job.getString("message");
                            // The listener is told of success before Consts and the preferences
                            // are updated, so a callback that reads Consts.authenticationFlag at
                            // once still sees the old value.
                            listener.onSuccess(message);
                            Consts.authenticationFlag = 1;
                            if (!job.isNull("realname"))
                                Consts.realName = job.getString("realname");
                            // The hospital code saved is the one the caller sent, not one read
                            // from the response.
                            Consts.hospitalCode = hospitalCode;
                            if (!job.isNull("sex"))
                                Consts.sex = job.getInt("sex");
                            // Persists the new flag, name, hospital and sex so replace restores an
                            // authenticated user after a restart.
                            UserService.insert();// 将用户信息插入文件保存，以便使用
                        }

                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                if (listener != null) {
                    listener.onError(HandleVolleyError.handlerError(e));
                }
            }
        });
    }

    /**
     * 提交意见反馈
     *
     * @param suggestion 反馈内容
     * @param type       反馈类型
     */
    public void submitSuggestion(String suggestion, String type) {
        String url = "http://203.0.113.10:8084/healthy/feedback/feedback_doFeedback.action";
        RequestParams params = new RequestParams();
        params.put("feedbackContent", suggestion);
        params.put("type", type);
        // userId and token are added only when someone is logged in, which lets feedback be posted
        // anonymously with just the content and type.
        if (Consts.userId != null) {
            params.put("userId", Consts.userId);
            params.put("token", Consts.token);
        }
        RequestManager.post(url, "Suggestion", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        // Success carries no payload; the listener receives null.
                        listener.onSuccess(null);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfoById(String userId) {
        String url = "http://203.0.113.10:8084/healthy/user/user_getUserInfoById.action";
        RequestParams params = new RequestParams();
        // The user looked up is the one passed in, but the token always comes from Consts, so this
        // call acts with the logged-in user's token.
        params.put("userId", userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "PersonalInfo", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            // The whole result object is handed to the MUser constructor, which
                            // takes the fields it needs from it.
                            MUser user = new MUser(job);
                            listener.onSuccess(user);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取最新消息
     */
    public void getMessage(int page, int limit) {
        String url = "http://203.0.113.10:8084/healthy/news/news_getAllNews.action";
        RequestParams params = new RequestParams();
        // page and limit are sent as decimal strings and passed to the server without any range
        // check here.
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        RequestManager.post(url, "Message", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // The list keeps the order of the "rows" array; an empty array gives an
                        // empty list rather than an error.
                        JSONArray ja = result.getJSONArray("rows");
                        int length = ja.length();
                        List<MNews> newsList = new ArrayList<MNews>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = ja.getJSONObject(i);
                            MNews news = new MNews(object);
                            newsList.add(news);
                        }
                        listener.onSuccess(newsList);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }

            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 提交个人信息
     */
    public void submitPersonalInfo(String emailAddress, String emailCode,
                                   final String nickName) {
        String url = "http://203.0.113.10:8084/healthy/user/user_setPostalAddress.action";
        RequestParams params = new RequestParams();
        // The caller's emailAddress and emailCode are sent under the keys postalAddress and
        // postCode.
        params.put("postalAddress", emailAddress);
        params.put("postCode", emailCode);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("username", nickName);
        RequestManager.post(url, "PersonalInfo", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            listener.onSuccess(null);
                            // The nickname sent as "username" is stored as Consts.realName and
                            // persisted, so the name shown elsewhere changes to it after this call
                            // succeeds.
                            Consts.realName = nickName;
                            insert();// 更新文件中的 user 姓名
                        }

                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 更换手机号
     *
     * @param newMobile        新手机号
     * @param verificationCode 验证码
     */
    public void changeMobile(final String newMobile, String verificationCode) {
        String url = "http://203.0.113.10:8084/healthy/user/user_changeMobile.action";
        RequestParams params = new RequestParams();
        // The current userId and token from Consts identify the account, and the verification code
        // must match one sent to newMobile.
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("newMobile", newMobile);
        params.put("verificationCode", verificationCode);
        RequestManager.post(url, "RegisterSecurityCode", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                // Success carries no payload; the listener receives null.
                                listener.onSuccess(null);
                            } else {
                                listener.onError(jo.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        listener.onError(HandleVolleyError.handlerError(e));
                    }
                });
    }

    /**
     * 获取推送消息
     *
     * @param userId
     * @param type
     */
    public void getUnreaderMessage(final String userId, final int type) {
        String url = "http://203.0.113.10:8084/healthy/push/getUnreaderMessage.action";
        RequestParams params = new RequestParams();
        // The request is always made for Consts.userId together with its token, whatever value is
        // passed as the userId argument.
        params.put("userId", Consts.userId);
        params.put("type", String.valueOf(type));
        params.put("token", Consts.token);
        RequestManager.post(url, "Message", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {

                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            JSONArray ja = job.getJSONArray("rows");
                            List<MMessage> messageList = new ArrayList<MMessage>();
                            // A MessageHelper is created for each response using the application
                            // context from App, and every parsed message is written to it.
                            MessageHelper helper = new MessageHelper(App.getContext());
                            // Each message is stored locally as soon as it is parsed, so if a
                            // later row fails, the earlier rows are already saved even though the
                            // caller gets onError.
                            for (int i = 0; i < ja.length(); i++) {
                                MMessage message = new MMessage(ja.getJSONObject(i));
                                messageList.add(message);
                                helper.insert(message);
                            }
                            // The returned list holds the same messages in server order, so the
                            // caller can display them without reading them back from the database.
                            listener.onSuccess(messageList);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * VIP会员列表
     *
     * @param listener
     */
    public void getMemberGradeList(final OnResultListener listener) {
        // The listener argument shadows the field, so results go to the listener passed in and the
        // one set by setResultListener is ignored.
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getMemberGradeList.action";
        // This overload of RequestManager.post takes no RequestParams, so the request carries no
        // user id or token.
        RequestManager.post(url, "PayMember", new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
                        // JSONUtils.toJSONArray builds one MemberGrade for each row and returns
                        // them as a List of Object, which the caller must cast.
                        List<Object> list = JSONUtils.toJSONArray(rows, MemberGrade.class);
                        listener.onSuccess(list);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取图形验证码
     *
     * @param mobile   手机号码
     * @param listener
     */
    public void getAuthenticodeById(String mobile, final OnResultListener listener) {
        // Requests a picture code for a given mobile number; the listener receives only the image
        // URL.
        String url = "http://203.0.113.10:8084/healthy/user/getAuthenticodeById.action";
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        RequestManager.post(url, "Login", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        // The URL is read straight from result; a missing key throws JSONException
                        // and is reported as the generic parse error.
                        String authenticodeUrl = jo.getJSONObject("result").getString("authenticodeUrl");
                        listener.onSuccess(authenticodeUrl);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取最新版本信息
     */
    public void getLatestVersionUrl() {
        // An empty RequestParams is posted, so the call sends no parameters.
        String url = "http://203.0.113.10:8084/healthy/version/version_getLastestVersion.action";
        RequestParams params = new RequestParams();
        RequestManager.post(url, "LatestVersion", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // The result object is serialised back to a String, leaving its fields for
                        // the caller to parse.
                        listener.onSuccess(result.toString());
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取医院信息
     */
    public void getHospitalInfo(final OnResultListener listener) {
        // Posts with no parameters and an empty second string argument to RequestManager.post.
        String url = "http://203.0.113.10:8084/healthy/area/getHospitalInfo.action";
        RequestManager.post(url, "", new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // The response is three levels deep: each row is a city with a "list" of
                        // countries, each of which has a "list" of hospitals.
                        JSONArray ja = result.getJSONArray("rows");
                        List<MCity> cityList = new ArrayList<MCity>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject job = ja.getJSONObject(i);
                            // For example, one row holding two countries with three hospitals each
                            // gives one MCity whose list holds two Country objects, each holding
                            // three Hospital objects.
                            MCity city = new MCity();
                            city.name = job.getString("name");
                            JSONArray jaCountry = job.getJSONArray("list");
                            for (int j = 0; j < jaCountry.length(); j++) {
                                JSONObject jobj = jaCountry.getJSONObject(j);
                                Country country = new Country();
                                country.name = jobj.getString("name");
                                // The Country is added to its city before its hospitals are
                                // parsed, and the city joins cityList only after all its countries
                                // are done; both rely on list being non-null after construction.
                                city.list.add(country);
                                JSONArray jaHospital = jobj.getJSONArray("list");
                                for (int x = 0; x < jaHospital.length(); x++) {
                                    JSONObject joHospital = jaHospital.getJSONObject(x);
                                    Hospital hospital = new Hospital(joHospital);
                                    country.list.add(hospital);
                                }
                            }
                            cityList.add(city);
                        }
                        listener.onSuccess(cityList);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 未认证用户申诉
     *
     * @param content      申诉内容
     * @param filePath     文件路径
     * @param hospitalCode 医院code
     * @param hospitalId   医院ID
     */

    public void uploadAddAppeal(String content, String filePath, String hospitalCode,
                                String hospitalId, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        // new File throws NullPointerException for a null path, so filePath must be non-null; the
        // constructor does not check that the file exists.
        File file = new File(filePath);
        // The file is added to the params object next to the text fields, leaving it to
        // RequestParams and RequestManager to send it with the request.
        params.put("file", file);
        params.put("content", content);
        params.put("hospitalCode", hospitalCode);
        params.put("hospitalId", hospitalId);
        String url = "http://203.0.113.10:8084/healthy/user/user_addAppeal.action";
        RequestManager.post(url, "AddAppeal", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // Success carries no payload; onSuccess is called with null only when
                        // LoginUnuseHandle.isLoginUser returns true.
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            listener.onSuccess(null);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }


    /**
     * 激活推送信息
     */

    public void pushMsg() {
        String url = "http://203.0.113.10:8084/healthy/user/user_pushMsg.action";
        RequestParams params = new RequestParams();
        // Sends the logged-in user's id and token and does not use any listener, so the caller is
        // never told the outcome.
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "CompletePersonalInfo", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // The raw response is only written to the log, at error level under the tag
                // "json".
                Log.e("json", json);
            }

            // Network errors are ignored; no callback and no log entry.
            @Override
            public void requestError(VolleyError e) {

            }
        });
    }

    /**
     * 获取反馈类型
     */
    public void getFeedbackType(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/feedback/feedback_getFeedbackType.action";
        RequestParams params = new RequestParams();
        // An empty RequestParams is posted, so the types do not depend on the logged-in user.
        RequestManager.post(url, "Suggestion", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        JSONArray ja = result.getJSONArray("rows");
                        List<MSimpleModel> typeList = new ArrayList<MSimpleModel>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject job = ja.getJSONObject(i);
                            MSimpleModel type = new MSimpleModel();
                            // A row without a "type" value still adds an MSimpleModel, with name
                            // left as the MSimpleModel constructor sets it, so the list length
                            // always equals the number of rows.
                            if (!job.isNull("type"))
                                type.name = job.getString("type");
                            typeList.add(type);
                        }
                        listener.onSuccess(typeList);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取意见反馈列表
     *
     * @param page     页数
     * @param listener
     */
    public void getSuggestionList(int page, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/feedback/feedback_getFeedbackList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        // page and Consts.limit are put without String.valueOf, relying on RequestParams to accept
        // the values as given.
        params.put("page", page);
        params.put("limit", Consts.limit);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            JSONArray ja = result.getJSONArray("rows");
                            // The inner try catches errors from JSONUtils.toJSONArray, which the
                            // outer handler would not, since that catches only JSONException.
                            try {
                                // Each row becomes an MSuggestion inside a List of Object.
                                List<Object> list = JSONUtils.toJSONArray(ja, MSuggestion.class);
                                listener.onSuccess(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError("解析出错");
                            }
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取反馈详情
     *
     * @param id       意见反馈的id
     * @param listener
     */
    public void getSuggestionDetail(String id, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/feedback/feedback_getFeedbackInfo.action";
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // The result object itself, not a nested row, is mapped to one
                            // MSuggestion and cast from the Object that toObject returns.
                            MSuggestion suggstion = (MSuggestion) JSONUtils.toObject(result, MSuggestion.class);
                            listener.onSuccess(suggstion);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取下一张图形验证码
     *
     * @param listener
     */
    public void getAuthenticodeRandom(final OnResultListener listener) {
        // Fetches a new picture code with no parameters, for example when the user asks for a
        // different image.
        String url = "http://203.0.113.10:8084/healthy/user/user_getAuthenticodeRandom.action";
        RequestManager.post(url, "", new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // The map holds exactly two keys, "url" for the image and "uuid" for its
                        // identifier; the caller passes the uuid, together with the code typed by
                        // the user, to getSecurityCode.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("url", result.getString("authenticodeUrl"));
                        map.put("uuid", result.getString("uuid"));
                        listener.onSuccess(map);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 分享的链接
     *
     * @param id       预约ID
     * @param listener
     */
    public void getShareUrl(String id, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/user/user_getAppointmentInfoHtml.action";
        RequestParams params = new RequestParams();
        // id is sent along with the logged-in user's id and token.
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // This local url shadows the endpoint string of the enclosing method;
                            // it holds the "path" returned by the server and is what the listener
                            // receives.
                            String url = result.getString("path");
                            listener.onSuccess(url);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取套餐列表
     *
     * @param listener
     */
    public void getPackageList(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/storeFee/storeFee_getStoreFee.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            JSONArray rows = result.getJSONArray("rows");
                            // Rows are mapped to MemberGrade, the same model getMemberGradeList
                            // uses, but this request sends the user id and token.
                            List<Object> list = JSONUtils.toJSONArray(rows, MemberGrade.class);
                            listener.onSuccess(list);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 支付宝支付vip会员
     *
     * @param id       套餐ID
     * @param month    套餐月份
     * @param price    套餐价格
     * @param listener
     */
    public void payAlipStoreFee(String id, String month, String price, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/storeFee/storeFee_payStoreFee.action";
        RequestParams params = new RequestParams();
        // Sends the package id, month count and price as the caller's strings; nothing here checks
        // that they match an entry from getPackageList.
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        params.put("month", month);
        params.put("price", price);
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // The listener receives only the "orderInfo" string from the result.
                            String orderInfo = result.getString("orderInfo");
                            listener.onSuccess(orderInfo);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 微信支付vip套餐
     *
     * @param id       套餐ID
     * @param month    套餐月数
     * @param price    套餐价格
     * @param listener
     */
    public void payWeixinStoreFee(String id, String month, String price, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/storeFee/storeFee_payStoreFeeByWX.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        params.put("month", month);
        params.put("price", price);
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // Seven fields are copied from the nested "parameterMap" into a String
                            // map under the same keys; if any one of them is missing, getString
                            // throws and the caller gets the generic parse error instead of a
                            // partial map.
                            JSONObject parameterMap = result.getJSONObject("parameterMap");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("appid", parameterMap.getString("appid"));
                            map.put("noncestr", parameterMap.getString("noncestr"));
                            map.put("package", parameterMap.getString("package"));
                            map.put("partnerid", parameterMap.getString("partnerid"));
                            map.put("prepayid", parameterMap.getString("prepayid"));
                            map.put("sign", parameterMap.getString("sign"));
                            map.put("timestamp", parameterMap.getString("timestamp"));
                            // The map is passed to onSuccess only when
                            // LoginUnuseHandle.isLoginUser returns true.
                            listener.onSuccess(map);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 获取vip会员状态
     *
     * @param listener
     */
    public void getStoreFeeStatus(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/storeFee/storeFee_getStoreFeeStatus.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "VipPayMember", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // flag is required and read as an int, while deadline is optional and
                            // stays null when absent or JSON null.
                            int flag = result.getInt("flag");
                            String deadline = null;
                            if (!result.isNull("deadline")) {
                                deadline = result.getString("deadline");
                            }
                            // The map's values are an Integer under "flag" and a String or null
                            // under "deadline", so the caller must cast each one.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("flag", flag);
                            map.put("deadline", deadline);
                            listener.onSuccess(map);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }

            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * vip套餐支付记录
     *
     * @param listener
     */
    public void getStoreFeeList(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/storeFee/storeFee_getStoreFeeList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "PayMemberRecord", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            JSONArray ja = result.getJSONArray("rows");
                            // Each row becomes an MPayRecord inside a List of Object, in server
                            // order.
                            List<Object> list = JSONUtils.toJSONArray(ja, MPayRecord.class);
                            listener.onSuccess(list);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

}
