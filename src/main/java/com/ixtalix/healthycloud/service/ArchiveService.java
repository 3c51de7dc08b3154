/*
 * Fetches a user's exam archive records, the hospitals they were examined at and trend-analysis
 * indicators by posting form fields from Consts to the server through RequestManager. Each method
 * returns at once, and the reply arrives later in a RequestListener callback. That callback
 * expects a JSON object with a boolean success and a result: on success it turns result.rows into
 * model objects, otherwise it forwards result as an error string. The three archive-list methods
 * report to the listener stored by setResultListener, so it must be set first, while the last two
 * take their own listener.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MAnalysis;
import com.ixtalix.healthycloud.model.MArchive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 档案服务
 */
public class ArchiveService
{
	/**
	 * Receiver for the three archive-list methods. Their callbacks read this field when the reply
	 * arrives, not when the request is sent, so replacing it while a request is in flight
	 * redirects that reply; it must be non-null by then because it is called directly.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 得到档案列表
	 */
	public void getArchiveList()
	{
		String url = "http://203.0.113.10:8084/healthy/exam/exam_findAllExamRecords.action";

		RequestParams params = new RequestParams();

		params.put("token", Consts.token);

		params.put("userId", Consts.userId);

		RequestManager.post(url, "Archive", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				// Parsing sits inside try so that malformed JSON, a missing key or a wrong type
				// (for example rows not being an array) ends in onError with the fixed
				// parse-failure text instead of escaping the callback.
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject result = jo.getJSONObject("result");
						// When isLoginUser returns false the callback stops here without calling
						// onSuccess or onError itself; any notice to the listener then comes from
						// that helper, which is handed the listener.
						if (!LoginUnuseHandle.isLoginUser(result, listener))
							return;
						JSONArray rows = result.getJSONArray("rows");
						List<MArchive> mlst = MArchive.fromJson(rows);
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
				// Transport failures such as timeouts or HTTP errors are converted by
				// HandleVolleyError.handlerError into the value passed to onError.
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 根据医院获取档案
	 * @param hospitalId
	 * 医院主码
	 */
	public void getArchiveListByHopitalId(String hospitalId)
	{
		String url = "http://203.0.113.10:8084/healthy/exam/exam_findExamRecordsByHospital.action";

		RequestParams params = new RequestParams();

		params.put("token", Consts.token);

		params.put("userId", Consts.userId);

		// Same request as getArchiveList plus hCode carrying hospitalId; the reply is handled
		// identically.
		params.put("hCode", hospitalId);

		RequestManager.post(url, "Archive", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject result = jo.getJSONObject("result");
						if (!LoginUnuseHandle.isLoginUser(result, listener))
							return;
						JSONArray rows = result.getJSONArray("rows");
						List<MArchive> mlst = MArchive.fromJson(rows);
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
	 * 得到咨询的档案列表
	 */
	public void getConsultArchiveList()
	{
		String url = "http://203.0.113.10:8084/healthy/exam/exam_findAllExamRecords.action";

		RequestParams params = new RequestParams();
		// The check runs before token and userId are read, so any values UserService.replace
		// stores in Consts are the ones sent.
		if (Consts.userId == null)
		{
			UserService.replace();
		}
		params.put("token", Consts.token);

		params.put("userId", Consts.userId);

		RequestManager.post(url, "Archive", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject result = jo.getJSONObject("result");
						if (!LoginUnuseHandle.isLoginUser(result, listener))
							return;
						JSONArray rows = result.getJSONArray("rows");
						List<MArchive> mlst = MArchive.fromJson(rows);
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
	 * 趋势图分析指标列表查询
	 */
	public void trendAnalysisList(String hospitalId, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/exam/exam_trendAnalysisList.action";
		RequestParams params = new RequestParams();
		// Only userId and hospitalId are sent here, with no token, and the reply below skips the
		// login check.
		params.put("userId", Consts.userId);
		params.put("hospitalId", hospitalId);
		RequestManager.post(url, "ReportAnalysisList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						List<MAnalysis> list = new ArrayList<>();
						JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
						// Each element of rows becomes one MAnalysis in array order; an empty
						// array gives an empty list, and one malformed element abandons the whole
						// list through the catch.
						for (int i = 0; i < rows.length(); i++) {
							JSONObject job = rows.getJSONObject(i);
							MAnalysis analysis = new MAnalysis(job);
							list.add(analysis);
						}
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
	 * 根据userid 查询患者所有体检过的医院
	 */
	public void findUserHospitals(final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/exam/exam_findUserHospitals.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ReportAnalysis", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (!LoginUnuseHandle.isLoginUser(result, listener)) {
							return;
						}
						JSONArray rows = result.getJSONArray("rows");
						// toJSONArray is given Hospital.class but returns List<Object>, so
						// listeners cast elements back to Hospital.
						List<Object> list = JSONUtils.toJSONArray(rows, Hospital.class);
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
}
