/*
 * Drives the consultation workflow against the server: listing a user's consultations page by
 * page, marking one handled, scoring it, refunding it or changing its doctor, and reading its
 * queue position. Every request posts Consts.userId and Consts.token with method-specific fields
 * through RequestManager and answers later in a RequestListener callback that checks the boolean
 * success and otherwise forwards result as an error string. getAskList reports to the listener
 * stored by setResultListener, which must be set beforehand; the other methods take their own
 * listener.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.MAsk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskService
{
	/**
	 * Used only by getAskList's callbacks and read when the reply arrives, so it must be set by
	 * then; the callbacks call it without a null check.
	 */
	private OnResultListener listener;
	public void setResultListener(OnResultListener listener)
	{
		this.listener = listener;
	}
	
	private static String url_getAskList = "http://203.0.113.10:8084/healthy/exam/exam_findAllExamRecords.action?idPatientAsk=1088121";
	/**
	 * 得到咨询列表
	 */
	public void getAskList(int page, int type)
	{
		String url = "http://203.0.113.10:8084/healthy/consult/consult_getConsultListNew.action";
		RequestParams params = new RequestParams();
		params.put("token", Consts.token);
		params.put("userId", Consts.userId);
		// Page size is fixed at 10 and page and type are sent as given, so getAskList(2, 1) posts
		// page=2, limit=10, type=1.
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(10));
		params.put("type", String.valueOf(type));
		RequestManager.post(url, "AskList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject result = jo.getJSONObject("result");
						// When isLoginUser returns false nothing more is reported here; the helper
						// receives the listener and handles that case itself.
						if (!LoginUnuseHandle.isLoginUser(result, listener))
							return;
						JSONArray rows = result.getJSONArray("rows");
						List<MAsk> mlst = MAsk.fromJson(rows);
						listener.onSuccess(mlst);
					}
					else
						listener.onError(jo.getString("result"));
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
	 * 修改咨询处理状态
	 * @param consultId 咨询主码
	 */
	public void updateConsultStatus(String consultId, final OnResultListener listener)
	{
		String url = "http://203.0.113.10:8084/healthy/consult/consult_updateConsultStatus.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						// Success carries no payload, so the listener receives null and the call
						// itself is the result.
						listener.onSuccess(null);
					}
					else
						listener.onError(jo.getString("result"));
				} catch (JSONException e) {
					// Only JSONException is caught in these callbacks, so a runtime exception
					// thrown while handling the reply, including one raised by the listener, does
					// not become onError.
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
	 * 咨询打分
	 */
	public void score(String consultId, String score, final OnResultListener listener)
	{
		String url = "http://203.0.113.10:8084/healthy/consult/consult_score.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		// The score string is forwarded unchanged, with no range check in this class.
		params.put("score", score);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						listener.onSuccess(null);
					}
					else
						listener.onError(jo.getString("result"));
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
	 * 退回或者改派
	 * @param consultId 咨询记录主码
	 * @param type 类型
	 */
	public void refundOrChangeDoctor(String consultId, String type, final OnResultListener listener)
	{
		String url = "http://203.0.113.10:8084/healthy/consult/consult_refundOrChangeDoctor.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("type", type);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject result = jo.getJSONObject("result");
						// On success the listener gets result.message as a String; a result
						// without message throws JSONException and ends in onError.
						listener.onSuccess(result.getString("message"));
					}
					else
						listener.onError(jo.getString("result"));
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
	 * 获取当前用户排队
	 * @param consultId 咨询主码
	 * @param listener 回调
	 */
	public void getQueueByConsult(String consultId, final OnResultListener listener)
	{
		String url = "http://203.0.113.10:8084/healthy/consult/consult_getQueueByConsult.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("consultId", consultId);
		// An empty request tag is passed here, unlike the other calls in these services.
		RequestManager.post(url, "", params, new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success"))
					{
						JSONObject result = jsonObject.getJSONObject("result");
						// Builds the map handed to the caller: the server's waitNum is renamed
						// waitingNum and is required, while status and consultFee are added only
						// when present and not JSON null. For example
						// {"waitNum":3,"status":null,"consultFee":20} yields {waitingNum=3,
						// consultFee=20.0}; a missing waitNum throws and ends in onError.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("waitingNum", result.getInt("waitNum"));
						if (!result.isNull("status"))
							map.put("status", result.getInt("status"));
						if (!result.isNull("consultFee"))
							map.put("consultFee", result.getDouble("consultFee"));
						listener.onSuccess(map);
					}
					else
						listener.onError(jsonObject.getString("result"));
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
}
