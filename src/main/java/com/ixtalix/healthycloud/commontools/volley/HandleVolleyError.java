/*
 * Maps a Volley error type to a user-facing message.
 */
package com.ixtalix.healthycloud.commontools.volley;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 网络错误转换为提示信息
 */
public class HandleVolleyError {

	public static String handlerError(VolleyError e) {
		if (e instanceof TimeoutError) {
			return "网络请求超时";
		} else if (e instanceof NoConnectionError) {
			return "网络连接失败,请检查网络";
		} else if (e instanceof ServerError) {
			return "内部服务器错误";
		}
		// Every other error type, including parse and auth errors, falls through to this generic
		// message.
		return "网络异常";
	}
}
