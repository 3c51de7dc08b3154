/*
 * Detects an expired session in a server result and lets screens react to it. isLoginUser signals
 * expiry through the "unLogin" error string, and handleUnLogin recognizes that same string to send
 * the user to Login, so the two must agree on it.
 */
package com.ixtalix.healthycloud.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.common.PushService;
import com.ixtalix.healthycloud.commontools.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆过期处理类
 */
public class LoginUnuseHandle {

	/**
	 * 判断当前用户是否处于登陆状态
	 * 
	 */
	public static boolean isLoginUser(JSONObject o, OnResultListener onResultListener) {
		boolean status = false;
		try {
			// An absent, null or true isLogin counts as logged in, and only an explicit false logs
			// out. A non-boolean value throws, and false is then returned with no callback.
			if (!o.isNull("isLogin") && !o.getBoolean("isLogin")) {// 登陆过期
				onResultListener.onError("unLogin");
				UserService.clearUserInfo();

				Toast.makeText(App.getContext(), "登录失效请重新登录", Toast.LENGTH_SHORT).show();
				Intent push = new Intent(App.getContext(), PushService.class);// 关闭推送服务
				App.getContext().stopService(push);
			} else {
				status = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 判断是否是未登录用户
	 * 
	 */
	public static boolean handleUnLogin(Activity activity, String error) {
		boolean status = false;
		if ("unLogin".equals(error)) {// 跳转登录
			Intent intent = new Intent(activity, Login.class);
			activity.startActivity(intent);
			activity.finish();
			status = true;
		}
		return status;
	}

}
