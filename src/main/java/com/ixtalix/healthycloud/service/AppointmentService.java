/*
 * Sends the health-check appointment requests to the server and turns each reply into model
 * objects or maps for the caller. Each public method fills a RequestParams, posts it through
 * RequestManager to a fixed endpoint and hands a RequestListener that parses the JSON reply. A
 * reply whose "success" is true has its "result" converted and passed to listener.onSuccess, and
 * any other reply has its "result" string passed to listener.onError. Methods that send the
 * signed-in user read Consts.userId and Consts.token at call time, so those must be set before
 * calling. The service keeps no state of its own, and every result arrives later through the
 * listener.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.MAppointNum;
import com.ixtalix.healthycloud.model.MAppointentDetailItem;
import com.ixtalix.healthycloud.model.MAppointment;
import com.ixtalix.healthycloud.model.MAppointmentDetail;
import com.ixtalix.healthycloud.model.MSimpleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//预约体检
public class AppointmentService {
	//获取套餐信息
	public void getMedicalList(String hospitalId, String hCode, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_getMedicalPackage.action";
		RequestParams params = new RequestParams();
		params.put("hospitalId", hospitalId);
		params.put("hCode", hCode);
		// The reply carries the package rows under result.rows, and JSONUtils converts each row
		// into an MAppointment.
		RequestManager.post(url, "MedicalAppointment", params, new RequestListener() {

			public void requestSuccess(String result) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows, MAppointment.class);
						listener.onSuccess(list);
					} else {
						//异常
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					// The catch covers every Exception, so a JSON error, a conversion failure or
					// an exception thrown inside listener.onSuccess all end up in onError with the
					// same parse message.
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// This method reports transport failures with a fixed message, while most methods
				// below pass the VolleyError to HandleVolleyError.handlerError for the text.
				listener.onError("内部服务器错误");
			}

		});
	}

	//获取体检地址
	public void getExamAddr(final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_getExamAddr.action";
		// Uses the RequestManager.post overload without parameters, so no user id or token is
		// sent, and it passes the same second argument as getMedicalList.
		RequestManager.post(url, "MedicalAppointment", new RequestListener() {

			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						// Each row becomes an MSimpleModel.
						JSONArray rows = jsonObject.getJSONObject("result").getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows, MSimpleModel.class);
						listener.onSuccess(list);
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError("内部服务器错误");
			}

		});
	}

	//获取预约体检信息（按性别分组）
	public void getAppointDetail(String hospitalId, String hCode, String name,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_getMedicalDetail.action";
		RequestParams params = new RequestParams();
		params.put("hospitalId", hospitalId);
		params.put("hCode", hCode);
		params.put("packageName", name);
		// The user id and token come from Consts, so a call made before they are set sends
		// whatever values they hold then.
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "", params, new RequestListener() {

			public void requestSuccess(String result) {
				HashMap<String, Map<String, Object>> resultMap = new HashMap<String, Map<String, Object>>();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						// Unlike the other methods, "result" here is an array, with one entry per
						// sex group, and each entry has its own rows.
						JSONArray results = jsonObject.getJSONArray("result");
						for (int j = 0; j < results.length(); j++) {
							JSONObject r = results.getJSONObject(j);
							JSONArray rows = r.getJSONArray("rows");
							List<MAppointmentDetail> list = new ArrayList<MAppointmentDetail>();
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jobj = rows.getJSONObject(i);
								// A row that MAppointmentDetail cannot build from is only logged
								// and skipped, so the list can be shorter than rows without
								// failing the call.
								try {
									MAppointmentDetail d = new MAppointmentDetail(jobj);
									list.add(d);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							Map<String, Object> map = new HashMap<String, Object>();
							// isNull is true for both a missing key and a JSON null, so each
							// optional field is left out of the map rather than stored as null.
							if (!r.isNull("isAppointmentable")) {
								map.put("isAppointmentable", r.getInt("isAppointmentable"));
							}
							if (!r.isNull("packageId")) {
								map.put("packageId", r.getInt("packageId"));
							}
							if (!r.isNull("sex"))
								map.put("sex", r.getString("sex"));
							// The server's "total" is stored under "price" and its "type" under
							// "isOpen", so callers must read these renamed keys.
							if (!r.isNull("total"))
								map.put("price", r.getString("total"));
							if (!r.isNull("type"))
								map.put("isOpen", r.getInt("type"));
							if (!r.isNull("isNeedPatientCard"))
								map.put("isNeedPatientCard", r.getInt("isNeedPatientCard"));//是否需要就诊卡
							if (!r.isNull("geneId"))
								map.put("geneId", r.getInt("geneId"));//基因检测
							if (!r.isNull("genePrice"))
								map.put("genePrice", r.getDouble("genePrice"));//基因检测价格
							if (!r.isNull("geneUsable"))
								map.put("geneUsable", r.getInt("geneUsable"));//是否可见基因检测
							if (!r.isNull("reminder"))
								map.put("reminder", r.getString("reminder"));//套餐提醒

							//是否需要支付
							if (!r.isNull("isNeedPay"))
								map.put("isNeedPay", r.getInt("isNeedPay"));

							map.put("list", list);
							// Groups are keyed by their "sex" string, so a later group with the
							// same sex replaces an earlier one. For example, entries with sex "男"
							// and "女" give a two-key map, each key holding its flags and a "list"
							// of details. An entry without "sex" makes getString throw, and the
							// whole reply then fails as a parse error.
							resultMap.put(r.getString("sex"), map);
						}
						listener.onSuccess(resultMap);
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
					}
				} catch (JSONException e) {
					// Only JSONException is caught here, so any other runtime exception raised
					// while building the map is not turned into an onError call.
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

	//获取预约日期
	public void getAppointmentNumber(String id, String packageId, String detailId, String sex,
									 String culledId, String culledExcel, boolean isGene, String addedId, int geneId,
									 String addedIdExcel, String hCode, String hospitalId,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_getAppointmentNumber.action";
		// The constructor takes the first key and value, and put adds the rest.
		RequestParams params = new RequestParams("id", id);
		params.put("packageId", packageId);
		params.put("detailId", detailId);
		params.put("sex", sex);
		params.put("culledId", culledId);
		// The culledExcel argument is sent under the key "culledIdExcel".
		params.put("culledIdExcel", culledExcel);
		// The boolean gene flag is sent as 1 or 0 under "isDna", and geneId is sent as "dnaId".
		params.put("isDna", isGene?1:0);
		params.put("addedId", addedId);
		params.put("addedIdExcel", addedIdExcel);
		params.put("dnaId", geneId);
		params.put("hCode", hCode);
		params.put("hospitalId", hospitalId);

		RequestManager.post(url, "", params, new RequestListener() {

			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						// Here "result" is an object holding both the rows and the optional month
						// count.
						JSONObject r = jsonObject.getJSONObject("result");
						JSONArray rows = r.getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows, MAppointNum.class);
						Map<String, Object> map = new HashMap<String, Object>();
						// "monthNum" is put in the map only when present, so callers must allow
						// the key to be absent, while "list" is always set.
						if (!r.isNull("monthNum")) {
							map.put("monthNum", r.getInt("monthNum"));
						}
						map.put("list", list);
						listener.onSuccess(map);
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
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

	//预约
	public void addAppointment(String packageName, String sex, String examDate, String idCard,
							   String mobile, String realname, String total, int packageId,
							   String hCode, String hospitalId,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_addAppointmentForApp.action";
		RequestParams params = new RequestParams();
		params.put("examDate", examDate);
		params.put("idCard", idCard);
		params.put("mobile", mobile);
		params.put("packageId", packageId);
		params.put("packageName", packageName);
		params.put("sex", sex);
		params.put("realname", realname);
		params.put("total", total);
		// The "type" field is always 1 for appointments made from this method.
		params.put("type", 1);

		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("hCode", hCode);
		params.put("hospitalId", hospitalId);

		// This overload goes through RequestManager.postHttp, while the other addAppointment uses
		// RequestManager.post for the same endpoint.
		RequestManager.postHttp(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject r = jsonObject.getJSONObject("result");
						// onSuccess(null) is called only when LoginUnuseHandle.isLoginUser accepts
						// the result; when it returns false this callback itself makes no further
						// listener call.
						if (LoginUnuseHandle.isLoginUser(r, listener)) {
							listener.onSuccess(null);
						}
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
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

	//预约
	public void addAppointment(String culledId, String culledExamId, String examDate,
							  String idCard, String mobile, String packageId, String realname,
							  String total, boolean isPrement, boolean isMesure, String answerId,
							  String addedId, String addedIdExcel, boolean isMarried,
							  String patientCard, boolean isGene, int geneId,
							  boolean isEquipment, boolean ishuaiyun,
							  String hCode, String hospitalId,final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_addAppointmentForApp.action";
		RequestParams params = new RequestParams();
		// The culledId argument goes under "culledIdExcel" and culledExamId under "culledId", so
		// callers must pass them in this order.
		params.put("culledIdExcel", culledId);
		params.put("culledId", culledExamId);
		params.put("examDate", examDate);
		params.put("idCard", idCard);
		params.put("mobile", mobile);
		params.put("packageId", packageId);
		params.put("realname", realname);
		params.put("total", total);
		params.put("type", 1);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// These two flags are sent as the strings "true" or "false", while the other booleans in
		// this request are sent as 1 or 0. isMesure maps to the menstrual key and isPrement to the
		// pregnancy key.
		params.put("isCancelableMenstrual", String.valueOf(isMesure));
		params.put("isCancelablePregnancy", String.valueOf(isPrement));
		params.put("answerId", answerId);
		params.put("addedId", addedId);
		params.put("addedIdExcel", addedIdExcel);
		params.put("isMarried", isMarried?1:0);
		params.put("isDna", isGene?1:0);
		params.put("dnaId", geneId);
		params.put("isEquipment", isEquipment?1:0);
		params.put("ishuaiyun", ishuaiyun?1:0);

		// An empty card string leaves "patientCard" out of the request. A null card is not equal
		// to "", so it is still passed to put.
		if (!("").equals(patientCard)){
			params.put("patientCard", patientCard);
		}

		params.put("hCode", hCode);
		params.put("hospitalId", hospitalId);

		RequestManager.post(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject r = jsonObject.getJSONObject("result");
						// All six order fields are required. If any is missing, its getter throws
						// JSONException, and the caller gets the parse error instead of a partial
						// map.
						if (LoginUnuseHandle.isLoginUser(r, listener)) {
							String message = r.getString("message");
							String orderNumber = r.getString("orderNumber");
							double realCost = r.getDouble("realCost");
							String orderTime = r.getString("orderTime");
							// getInt returns an int, which is boxed to an Integer for the map, and
							// realCost is stored as a Double.
							Integer appointmentId = r.getInt("appointmentId");
							String orderInfo = r.getString("orderInfo");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("message", message);
							map.put("orderNumber", orderNumber);
							map.put("realCost", realCost);
							map.put("orderTime", orderTime);
							map.put("appointmentId", appointmentId);
							map.put("orderInfo", orderInfo);

							listener.onSuccess(map);
						}
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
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
	 * 获取预约列表
	 */
	public void getAppointmentList(final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/user/user_getAppointmentList.action";

		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		// Passes "ReservationList" as the second argument of RequestManager.post, where most other
		// calls pass an empty string.
		RequestManager.post(url, "ReservationList", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject r = jsonObject.getJSONObject("result");
						// The rows are read only after the login check passes, and each one
						// becomes an MAppointment in the list given to onSuccess.
						if (LoginUnuseHandle.isLoginUser(r, listener)) {
							JSONArray rows = r.getJSONArray("rows");
							List<Object> list = JSONUtils.toJSONArray(rows,
									MAppointment.class);
							listener.onSuccess(list);
						}
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			// This method has no @Override annotation, but it still implements
			// RequestListener.requestError with the same shared error text.
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});

	}

	//获取单独预约详细信息
	public void getAppointmentInfo(String id, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/user/user_getAppointmentInfo.action";

		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("id", id);
		RequestManager.post(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject r = jsonObject.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(r, listener)) {
							// The whole result object is first converted to an MAppointment. Its
							// rows are then rebuilt through the MAppointmentDetail constructor and
							// appended to the object's rows list.
							Object o = JSONUtils.toObject(r,MAppointment.class);
							JSONArray rows = r.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jobj = rows.getJSONObject(i);
								// A detail row that fails to build is logged and skipped. A
								// failure in the cast or in the list itself reaches the outer
								// catch and reports the parse error.
								try {
									MAppointmentDetail d = new MAppointmentDetail(jobj);
									((MAppointment) o).rows.add(d);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							listener.onSuccess(o);
						}
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}

			}

			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	//***根据预约个人体检获取需要完善的体检项目***
	public void getAttachExamItemsAfterQuestionnaire(String id, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/appointment/appointment_getAttachExamItemsAfterQuestionnaire.action";

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager.post(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						// Each row becomes an MAppointentDetailItem, and this call does not check
						// the login through LoginUnuseHandle.
						JSONArray rows = jo.getJSONObject("result").getJSONArray(
								"rows");
						List<Object> list = JSONUtils.toJSONArray(rows,
								MAppointentDetailItem.class);
						listener.onSuccess(list);
					} else {
						//异常
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}

			}

			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	//***获取可供选择的健康所困***
	public void getAdviseItems(String id, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/questionnaire/questionnaire_getAdviseItems.action";

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);

		RequestManager.post(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jo = null;
				try {
					jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONArray rows = jo.getJSONObject("result").getJSONArray(
								"rows");
						// The rows are plain values, not objects, so they are read one by one with
						// getString, keeping the server order.
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < rows.length(); i++) {
							String s = rows.getString(i);
							list.add(s);
						}
						listener.onSuccess(list);
					} else {
						//异常
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}

			}

			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	//检查是否填写过健康问卷
	public void checkUserYearAnswerStatus(String idCard, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/questionnaire/questionnaire_checkUserYearAnswerStatus.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("idCard", idCard);
		RequestManager.post(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject r = jsonObject.getJSONObject("result");
						// The map is created before the login check, but it is only delivered when
						// that check passes.
						Map<String, Object> map = new HashMap<String, Object>();
						if (LoginUnuseHandle.isLoginUser(r, listener)) {
							// When "hasAnswer" is missing or null, onSuccess still gets an empty
							// map, so callers must not assume the key exists.
							if (!r.isNull("hasAnswer")){
								boolean hasAnswer = r.getBoolean("hasAnswer");
								map.put("hasAnswer", hasAnswer);
								// "answerId" and "answerTime" are required only when hasAnswer is
								// true, and a missing one fails the reply as a parse error.
								// "message" stays optional.
								if (hasAnswer){
									map.put("answerId", r.getString("answerId"));
									map.put("answerTime", r.getString("answerTime"));

									if (!r.isNull("message")) {
										map.put("message", r.getString("message"));
									}
								}
							}
							listener.onSuccess(map);
						}
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}
	
	//取消预约
	public void abolishAppointment(String id, final OnResultListener listener) {
		String url = "http://203.0.113.10:8084/healthy/user/user_abolishAppointment.action";

		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("id", id);
		RequestManager.post(url, "", params, new RequestListener() {
			public void requestSuccess(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject r = jsonObject.getJSONObject("result");
						// No data comes back for a cancellation, so success is signalled with
						// onSuccess(null) once the login check passes.
						if (LoginUnuseHandle.isLoginUser(r, listener)) {
							listener.onSuccess(null);
						}
					} else {
						//异常
						listener.onError(jsonObject.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			// Transport errors are passed through HandleVolleyError.handlerError, just as in the
			// other user-bound calls.
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}
}
