/*
 * Talks to the physical-sign endpoints: one call uploads a measurement, and two fetch a page of
 * earlier measurements. Each call posts form parameters that include Consts.userId and
 * Consts.token through RequestManager, then reads a JSON reply whose boolean success chooses
 * between a result object and an error text. A result object must first pass
 * LoginUnuseHandle.isLoginUser, which reports an expired login by itself, before data reaches the
 * OnResultListener. Parse failures and transport errors also end in onError.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.PhysicalDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 体征服务
 */
public class HealthyPhysicalService {
	/**
	 * Only savePhysicalData uses this field. It must be set through setResultListener before that
	 * call's reply arrives, because the callbacks call it with no null check.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 保存体征数据
	 */
	public void savePhysicalData(String heartRate, String measureTime, String pressHigh, String pressLow, String type, String type1, String userRemarks, String value, int height) {

		String url = "http://203.0.113.10:8084/healthy/physicalSign/physicalSign_addPhysicalSignData.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		params.put("heartRate", heartRate);
		params.put("measureTime", measureTime);
		params.put("pressHigh", pressHigh);
		params.put("pressLow", pressLow);
		// An empty type is sent as "1". A null type is sent as is, because equals on the literal
		// returns false.
		params.put("type", "".equals(type) ? "1" : type);
		params.put("type1", type1);
		params.put("userRemarks", userRemarks);
		params.put("value", value);
		params.put("height", height);

		RequestManager.post(url, "HealthyPhysical", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject o = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(o, listener)) {
							// An upload returns no payload, so onSuccess receives null.
							listener.onSuccess(null);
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
			public void requestError(VolleyError error) {
				listener.onError("内部服务器错误");
			}
		});
	}

	/**
	 * 获取体征数据数据
	 */
	public void getPhysicalData(int type,int page, final OnResultListener listener) {
		// The listener parameter shadows the field, so these callbacks report to the caller's
		// listener and not to the one set through setResultListener.
		String url = "http://203.0.113.10:8084/healthy/physicalSign/physicalSign_getPhysicalSignData.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("type", type);
		params.put("page", page);
		// type both picks the sign kind in the request and decides below which fields each row is
		// copied with.
		params.put("limit", Consts.limit);

		RequestManager.post(url, "HealthyPhysicalData", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						// When isLogin is false this branch is skipped, and isLoginUser has
						// already sent onError("unLogin") to the same listener.
						if (LoginUnuseHandle.isLoginUser(job, listener)) {

							JSONArray ja = job.getJSONArray("rows");
							List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jobj = ja.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// Type 0 keeps pressHigh and pressLow, 1 keeps heartRate, 2 keeps
								// value plus its own type, and 3 keeps value alone. Any other type
								// adds no map, which gives an empty list. Each listed key must
								// exist, or getString throws and the catch reports a parse error.
								if (type == 0) {
									map.put("id", jobj.getString("id"));
									map.put("pressHigh", jobj.getString("pressHigh"));
									map.put("pressLow", jobj.getString("pressLow"));
									map.put("measureTime", jobj.getString("measureTime"));
									map.put("userRemarks", jobj.getString("userRemarks"));
									mapList.add(map);
								}
								if (type == 1) {
									map.put("id", jobj.getString("id"));
									map.put("heartRate", jobj.getString("heartRate"));
									map.put("measureTime", jobj.getString("measureTime"));
									map.put("userRemarks", jobj.getString("userRemarks"));
									mapList.add(map);
								}
								if (type == 2) {
									map.put("id", jobj.getString("id"));
									map.put("value", jobj.getString("value"));
									map.put("type", jobj.getString("type"));
									map.put("measureTime", jobj.getString("measureTime"));
									map.put("userRemarks", jobj.getString("userRemarks"));
									mapList.add(map);
								}
								if (type == 3) {
									map.put("id", jobj.getString("id"));
									map.put("value", jobj.getString("value"));
									map.put("measureTime", jobj.getString("measureTime"));
									map.put("userRemarks", jobj.getString("userRemarks"));
									mapList.add(map);
								}

							}

							// This call is made even when rows is empty, so callers get an empty
							// list rather than an error.
							listener.onSuccess(mapList);
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Catches the JSONException thrown by any getter on a missing or mistyped key,
					// including success and result.
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onError("内部服务器错误");
			}
		});
	}
	/**
	 * 获取体征数据数据
	 */
	public void getPhysicalDataList(int type,int page, final OnResultListener listener) {
		// Sends the same request as getPhysicalData, but hands rows to JSONUtils with
		// PhysicalDataModel as the target class instead of building maps. The listener parameter
		// again shadows the field.
		String url = "http://203.0.113.10:8084/healthy/physicalSign/physicalSign_getPhysicalSignData.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("type", type);
		params.put("page", page);
		params.put("limit", Consts.limit);

		RequestManager.post(url, "HealthyPhysicalData", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(job, listener)) {
							JSONArray ja = job.getJSONArray("rows");
							List<Object> list= JSONUtils.toJSONArray(ja,PhysicalDataModel.class);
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
			public void requestError(VolleyError error) {
				listener.onError("内部服务器错误");
			}
		});
	}

}
