/*
 * Wraps the app's settings and medication-reminder server calls. Each public method builds form
 * parameters, most of them adding the shared user id and token from Consts, and posts them through
 * RequestManager. It then parses the JSON reply inside an anonymous RequestListener. Every handler
 * expects one envelope: a boolean "success", plus a "result" that is read as an object or value on
 * success and as a message string on failure. Outcomes go to an OnResultListener: most methods use
 * the one stored by setResultListener, while getMessageFlag and changePassword take their own.
 * Several handlers hand the result object and listener to LoginUnuseHandle.isLoginUser first and
 * report success only when it returns true.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.MMedicationNew;
import com.ixtalix.healthycloud.model.MMedicationNewHistory;
import com.ixtalix.healthycloud.model.MMedicationNewHistorySub;
import com.ixtalix.healthycloud.model.MMedicationNewToday;
import com.ixtalix.healthycloud.model.MMedicationNewTodaySub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the listener field, and nothing here stops a new call from being issued
 * while earlier ones are still waiting for their replies.
 */
public class SetupService {
	/**
	 * Used by every request method except getMessageFlag and changePassword. The callbacks read it
	 * when a reply arrives and call it without a null check, so it must be set before those
	 * replies come back.
	 */
	private OnResultListener listener;

	/**
	 * Replaces any earlier listener, so replies to requests already sent also go to the new one,
	 * because the callbacks read the field only when they run.
	 */
	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 修改消息免打扰设置
	 * @param flag
	 * @param isNotice2
	 * @param isNotice3
	 */
	public void setMessageFlag(String flag, String isNotice2, String isNotice3){
		String url = "http://203.0.113.10:8084/healthy/user/user_setMessageFlag.action";
		RequestParams params = new RequestParams();
		// User id and token are read from Consts when the request is built, so this must run after
		// they are filled in; whatever they hold at that moment is what gets sent.
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("flag", flag);
		params.put("isNotice2", isNotice2);
		params.put("isNotice3", isNotice3);
		params.put("type", "1");
		RequestManager.post(url, "Setup", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					// On success "result" must be a JSON object; if it is a string instead,
					// getJSONObject throws and the caller gets the parse-error text rather than a
					// success.
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						// Success is reported, with null since nothing is returned, only when
						// isLoginUser returns true; otherwise this handler makes no further
						// listener call of its own.
						if (LoginUnuseHandle.isLoginUser(job, listener)) {
							listener.onSuccess(null);
						}
					} else {
						// On failure "result" carries the server's message, which is passed on
						// unchanged.
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					// Any missing key or wrong type in the reply ends up here, so the caller sees
					// one fixed parse-error text rather than the exception detail.
					listener.onError("解析出错");
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				// Failures that never produce a reply body skip the JSON parsing;
				// HandleVolleyError turns the VolleyError into the text given to the listener.
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}
	
	/**
	 * 检查更新
	 * @param versionCode
	 */
	public void checkUpdate(String versionCode){
		String url = "http://203.0.113.10:8084/healthy/version/version_checkUpdate.action";
		RequestParams params = new RequestParams();
		// Sends no user id or token, unlike the other calls, so it does not depend on the values
		// held in Consts.
		params.put("versionCode", versionCode);
		params.put("type", String.valueOf(2));
		RequestManager.post(url, "Setup", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						// Both "apkUrl" and "updateMessage" are required; if either is missing,
						// the whole reply is reported as a parse error. This reply is not passed
						// through isLoginUser.
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jobj = jo.getJSONObject("result");
						map.put("apkUrl", jobj.getString("apkUrl"));
						map.put("updateMessage", jobj.getString("updateMessage"));
						listener.onSuccess(map);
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
	 * 获取消息提醒设置
	 * @param listener
	 */
	public void getMessageFlag(final OnResultListener listener){
		// The listener parameter shadows the field, so this reply goes only to the listener passed
		// in, and setResultListener has no effect on it.
		String url = "http://203.0.113.10:8084/healthy/user/user_getSetFlagInfo.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "Setup", params, new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						// All five flag keys are required. Values come back as strings even when
						// the server sends numbers or booleans, because getString converts them.
						// No isLoginUser check is made here.
						Map<String, String> map = new HashMap<String, String>();
						map.put("receiveMessageFlag", result.getString("receiveMessageFlag"));
						map.put("followUpMessageFlag", result.getString("followUpMessageFlag"));
						map.put("messageFlag", result.getString("messageFlag"));
						map.put("isNotice2", result.getString("isNotice2"));
						map.put("isNotice3", result.getString("isNotice3"));
						listener.onSuccess(map);
						
					}else {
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
	/*
	 *修改密码
	 * @param oldPassword
	 * @param password
	 * @param confirmPassword
	 * @param listener
	 */
	public void changePassword( String oldPassword, String password, String confirmPassword, final OnResultListener listener){
	    // The listener parameter shadows the field, so the outcome goes to the listener passed in.
	    String url = "http://203.0.113.10:8084/healthy/user/user_changePassword.action";
	    RequestParams params = new RequestParams();
	    // The old password goes out under "password" and the new one under "newPassword".
	    params.put("password", oldPassword);
	    params.put("newPassword", password);
	    params.put("userId", Consts.userId);
	    params.put("token", Consts.token);
	    RequestManager.post(url, "ChangePassword", params, new RequestListener() {
	        @Override
	        public void requestSuccess(String json) {
	            try {
	                JSONObject jo = new JSONObject(json);
	                if (jo.getBoolean("success")) {
	                    String result = jo.getString("result");
	                    // The result is read with getString, so a JSON true and the string "true"
	                    // both count as changed; any other value gives the fixed change-failed
	                    // message.
	                    if("true".equals(result)){
	                        listener.onSuccess(null);
	                    }else{
	                        listener.onError("修改失败");
	                    }
	                } else {
	                    // When "success" is false, "result" is forwarded as the error text, as in
	                    // the other handlers.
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
     * 获取服用记录
     * @param year 年份
     * @param month 月份
     * @param page 页数
     * @param limit 每页显示条数
     */
    public void getMedicationHistory(String year, String month, int page, int limit){
        String url = "http://203.0.113.10:8084/healthy/health/medicine_getMedicineHistoryByDate.action";
        RequestParams params = new RequestParams();
        // Year and month are sent as given strings, and page and limit as the ints passed, so
        // paging is left to the server.
        params.put("year", year);
        params.put("month", month);
        params.put("page", page);
        params.put("limit", limit);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "MedicationNewHistory", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            List<MMedicationNewHistory> reslist = new ArrayList<MMedicationNewHistory>();
                            // "rows" must be an array; an empty array yields an empty list, which
                            // is still reported as a success.
                            JSONArray ja = result.getJSONArray("rows");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject row = ja.getJSONObject(i);
                                // Each row is mapped onto MMedicationNewHistory by JSONUtils. The
                                // nested "record" array is then converted on its own into
                                // MMedicationNewHistorySub items and assigned over the field.
                                MMedicationNewHistory history = (MMedicationNewHistory) JSONUtils.toObject(
                                        row, MMedicationNewHistory.class);
                                // A missing or JSON-null "record" keeps whatever the generic
                                // mapping left in the field, so the row is still added to the
                                // list.
                                if(!row.isNull("record"))
                                    history.record = JSONUtils.toJSONArray(row.getJSONArray("record"), MMedicationNewHistorySub.class);                            
                                reslist.add(history);
                            }
                            // The list is wrapped in a map under "list", the same key
                            // getTodayMedication and getMedicationList use, so callers unpack all
                            // three the same way.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("list", reslist);
                            listener.onSuccess(map);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                } catch (Exception e){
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
     * 上传提醒数据
     */
    public void updateMedication(String beforeAfterBreakfast, String beforeAfterDinner, String beforeAfterLunch, String breakfast,
            String dinner, String endDate, String lunch, String medicine, String sleep,
            String startDate, String type, String breakfastDose,
            String breakfastInterval, String lunchDose,
            String lunchInterval, String dinnerDose,
            String dinnerInterval, String sleepDose, String sleepInterval){
        // All nineteen reminder fields are sent as the caller's strings with no checks here, so
        // any format or range rules for times, doses and dates are left to the caller and server.
        String url = "http://203.0.113.10:8084/healthy/health/medicine_addMedicineRecord.action";
        RequestParams params = new RequestParams();
        params.put("beforeAfterBreakfast", beforeAfterBreakfast);
        params.put("beforeAfterDinner", beforeAfterDinner);
        params.put("beforeAfterLunch", beforeAfterLunch);
        params.put("breakfast", breakfast);
        params.put("dinner", dinner);
        params.put("endDate", endDate);
        params.put("lunch", lunch);
        params.put("medicine", medicine);
        params.put("sleep", sleep);
        params.put("startDate", startDate);
        params.put("type", type);
        params.put("breakfastDose", breakfastDose);
        params.put("breakfastInterval", breakfastInterval);
        params.put("lunchDose", lunchDose);
        params.put("lunchInterval", lunchInterval);
        params.put("dinnerDose", dinnerDose);
        params.put("dinnerInterval", dinnerInterval);
        params.put("sleepDose", sleepDose);
        params.put("sleepInterval", sleepInterval);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "MedicationNewAdd", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // As with the other writes, success carries null and is reported only when
                        // isLoginUser returns true.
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
     * 已服用药物记录
     * @param ids
     * @param medicines
     * @param type
     */
    public void haseatMedication(String ids, String medicines, String type){
        String url = "http://203.0.113.10:8084/healthy/health/medicine_addMedicineHistory.action";
        RequestParams params = new RequestParams();
        // ids and medicines are single strings sent as given; how several items are packed into
        // them is up to the caller and server.
        params.put("ids", ids);
        params.put("medicines", medicines);
        params.put("type", type);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "MedicationNewList", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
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
     * 今日用药记录
     */
    public void getTodayMedication(){
        // Takes no arguments; the day is not sent, only the user id and token.
        String url = "http://203.0.113.10:8084/healthy/health/medicine_getTodayMedicineRecord.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "MedicationNewList", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            List<MMedicationNewToday> list = new ArrayList<MMedicationNewToday>();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The before- and after-breakfast slots are merged into one morning
                            // entry, which is created when either key is present and not JSON
                            // null.
                            if(!result.isNull("after_breakfast") || !result.isNull("before_breakfast")){
                                MMedicationNewToday morning = new MMedicationNewToday();
                                morning.timetitle = "上午 服用以下药品";
                                morning.type = "morning";
                                // Before-meal items are added ahead of after-meal items, so the
                                // entry's detail list keeps that order.
                                if(!result.isNull("before_breakfast")){
                                    JSONObject breakfastBefore = result.getJSONObject("before_breakfast");
                                    // A present slot must contain a "detail" array, or the
                                    // JSONException turns the whole reply into a parse error.
                                    JSONArray detail = breakfastBefore.getJSONArray("detail");
                                    morning.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                }
                                if(!result.isNull("after_breakfast")){
                                    JSONObject breakfastAfter = result.getJSONObject("after_breakfast");
                                    JSONArray detail = breakfastAfter.getJSONArray("detail");
                                    morning.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                }
                                list.add(morning);
                            }
                            // Lunch follows the same merge rule as breakfast, producing a single
                            // noon entry from either or both slots.
                            if(!result.isNull("after_lunch") || !result.isNull("before_lunch")){
                                MMedicationNewToday noon = new MMedicationNewToday();
                                noon.timetitle = "中午 服用以下药品";
                                noon.type = "noon";
                                if(!result.isNull("before_lunch")){
                                    JSONObject lunchBefore = result.getJSONObject("before_lunch");
                                    JSONArray detail = lunchBefore.getJSONArray("detail");
                                    noon.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                }
                                if(!result.isNull("after_lunch")){
                                    JSONObject lunchAfter = result.getJSONObject("after_lunch");
                                    JSONArray detail = lunchAfter.getJSONArray("detail");
                                    noon.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                }
                                list.add(noon);
                            }
                            // Dinner slots produce the entry typed "night", again created when
                            // either slot is present.
                            if(!result.isNull("after_dinner") || !result.isNull("before_dinner")){
                                MMedicationNewToday dinner = new MMedicationNewToday();
                                dinner.timetitle = "晚上 服用以下药品";
                                dinner.type = "night";
                                if(!result.isNull("before_dinner")){
                                    JSONObject dinnerBefore = result.getJSONObject("before_dinner");
                                    JSONArray detail = dinnerBefore.getJSONArray("detail");
                                    dinner.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                }
                                if(!result.isNull("after_dinner")){
                                    JSONObject dinnerAfter = result.getJSONObject("after_dinner");
                                    JSONArray detail = dinnerAfter.getJSONArray("detail");
                                    dinner.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                }
                                list.add(dinner);
                            }
                            // Entries are appended in a fixed order: morning, noon, night, then
                            // bedtime, with missing meals skipped. For example, a result holding
                            // only before_lunch and sleep gives two entries: noon with
                            // before_lunch's details, then bedtime.
                            if(!result.isNull("sleep")){
                                MMedicationNewToday bedtime = new MMedicationNewToday();
                                bedtime.timetitle = "睡前 服用以下药品";
                                bedtime.type = "sleep";
                                // Bedtime has a single "sleep" slot, so there is nothing to merge.
                                JSONArray detail = result.getJSONObject("sleep").getJSONArray("detail");
                                bedtime.detail.addAll(JSONUtils.toJSONArray(detail, MMedicationNewTodaySub.class));
                                list.add(bedtime);
                            }
                            // If none of the seven slot keys is present, the list is empty but is
                            // still reported as a success.
                            map.put("list", list);
                            listener.onSuccess(map);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                } catch (Exception e){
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
    
    /*
     * 获取药物提醒列表
     */
    public void getMedicationList(){
        String url = "http://203.0.113.10:8084/healthy/health/medicine_getMedicineRecordList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "MedicationNewSetting", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // The whole "rows" array is mapped to MMedicationNew in one JSONUtils
                            // call. The list comes back typed as Object, so callers must cast each
                            // element.
                            JSONArray ja = result.getJSONArray("rows");
                            List<Object> list = JSONUtils.toJSONArray(ja, MMedicationNew.class);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("list", list);
                            listener.onSuccess(map);
                        }
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("解析出错");
                } catch (Exception e){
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
     * 删除用药记录
     * @param id
     */
    public void deleteMedication(String id){
        String url = "http://203.0.113.10:8084/healthy/health/medicine_deleteMedicineRecord.action";
        RequestParams params = new RequestParams();
        // Only the record id and the user's identity are sent; success carries null, after the
        // isLoginUser check.
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "MedicationNewSetting", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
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
}
