/*
 * Wraps each backend call of the health app in one method. Each method builds RequestParams,
 * usually the session's Consts.userId and Consts.token plus call-specific fields, and posts them
 * through RequestManager. It then turns the JSON reply into model objects, lists or maps handed to
 * an OnResultListener. Replies are read as an envelope whose boolean "success" chooses between
 * parsing the "result" object and, in most methods, passing "result" to onError as the message;
 * parse failures and Volley failures mostly become a fixed parse-error text or HandleVolleyError's
 * text. Methods without a listener parameter report to the shared field, so setResultListener must
 * run before them, and the two upload methods prepare files on a new thread before posting.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.adapter.AskDetailAdapter;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.CompressImgUtil;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.Country;
import com.ixtalix.healthycloud.model.Hospital;
import com.ixtalix.healthycloud.model.MArchive;
import com.ixtalix.healthycloud.model.MCity;
import com.ixtalix.healthycloud.model.MConsult;
import com.ixtalix.healthycloud.model.MConsultResult;
import com.ixtalix.healthycloud.model.MDepartment;
import com.ixtalix.healthycloud.model.MDepartmentSub;
import com.ixtalix.healthycloud.model.MDisease;
import com.ixtalix.healthycloud.model.MDoctor;
import com.ixtalix.healthycloud.model.MFollow;
import com.ixtalix.healthycloud.model.MHealthyScore;
import com.ixtalix.healthycloud.model.MMedication;
import com.ixtalix.healthycloud.model.MNormalResearch;
import com.ixtalix.healthycloud.model.MPicture;
import com.ixtalix.healthycloud.model.MQuestion;
import com.ixtalix.healthycloud.model.MSimpleModel;
import com.ixtalix.healthycloud.model.MStatisfactionResearch;
import com.ixtalix.healthycloud.model.MStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state but the listener field. The request methods return void and return before the
 * reply arrives, so results come only through OnResultListener callbacks and never as return
 * values.
 */
public class HealthyService {
    /**
     * Used by the methods that take no listener argument: getQuestionList, both
     * getQuestionDetailById variants, getQuestionDetailDefault, addWalkData, getMedicationList,
     * addMedication, getFollowList and addFollow. Methods that take a listener declare a parameter
     * of the same name, which shadows this field in their callbacks. The anonymous listeners read
     * the field when the reply arrives, so replacing it while a request is pending redirects that
     * reply.
     */
    private OnResultListener listener;

    /**
     * Must be called before any field-using method, otherwise their callbacks dereference a null
     * listener when the reply arrives.
     */
    public void setResultListener(OnResultListener listener) {
        this.listener = listener;
    }


    /**
     * 问卷调查列表
     *
     * @param type 1表示普通问卷  2表示满意度调查
     */
    public void getQuestionList(int type) {
        // Only type 2 selects the alternate list endpoint. Every other value, including the
        // documented 1 and any unexpected number, uses the default endpoint.
        String url = null;
        if (type == 2) {
            url = "http://203.0.113.10:8084/healthy/question/question_getQuestionList1.action";
        } else {
            url = "http://203.0.113.10:8084/healthy/question/question_getQuestionList.action";
        }

        // Credentials are copied from Consts when the request is built, so a later login that
        // changes them affects only requests built afterwards.
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        // The post is asynchronous: getQuestionList returns at once and the anonymous listener
        // below runs when the reply or a failure comes back.
        RequestManager.post(url, "HealthyQuestions", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            // On false, the "result" member is passed to onError as the message
                            // text. If that member is missing, getString throws and the caller
                            // gets the parse-error message instead.
                            if (jo.getBoolean("success")) {
                                JSONObject job = jo.getJSONObject("result");

                                // Parsing continues only when LoginUnuseHandle.isLoginUser accepts
                                // the result. When it returns false this method makes no callback
                                // of its own; the helper also receives the listener.
                                if (LoginUnuseHandle.isLoginUser(job,
                                        listener)) {
                                    JSONArray ja = job.getJSONArray("rows");
                                    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                                    // Each row becomes a map of five string fields. A row missing
                                    // any of them makes getString throw, so the whole list is
                                    // replaced by the parse-error message rather than returned
                                    // partially. An empty rows array yields an empty list.
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jobj = ja.getJSONObject(i);
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("endTime",
                                                jobj.getString("endTime"));
                                        map.put("id", jobj.getString("id"));
                                        map.put("name", jobj.getString("name"));
                                        map.put("type", jobj.getString("type"));
                                        map.put("startTime",
                                                jobj.getString("startTime"));
                                        mapList.add(map);
                                    }
                                    listener.onSuccess(mapList);
                                }

                            } else {
                                listener.onError(jo.getString("result"));
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here, so a runtime exception thrown
                            // inside the block, for example from the listener's own onSuccess,
                            // propagates out of requestSuccess.
                            e.printStackTrace();
                            listener.onError("解析出错");
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {

                        // HandleVolleyError.handlerError turns the Volley failure into the text
                        // passed to onError.
                        listener.onError(HandleVolleyError.handlerError(e));
                    }
                });
    }


    /**
     * 获取问卷调查的详细信息
     */
    public void getQuestionDetailById_Old(String id, final int type) {
        // Uses the same endpoint and parameters as getQuestionDetailById. The two differ only in
        // how a type other than 1 or 2 is parsed, and both report to the shared listener.
        String url = "http://203.0.113.10:8084/healthy/question/question_getQuestionDetail.action";
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post(url, "HealthyQuestionDetail",
                params, new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject job = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(job,
                                        listener)) {
                                    // type picks the model built from the same result object: 1
                                    // gives MNormalResearch, 2 gives MStatisfactionResearch, and
                                    // anything else gives an MQuestion. The parameter is final so
                                    // that this anonymous listener can read it when the reply
                                    // arrives.
                                    if (type == 1) {
                                        MNormalResearch nr = new MNormalResearch(
                                                job);
                                        listener.onSuccess(nr);
                                    } else if (type == 2) {
                                        MStatisfactionResearch research = new MStatisfactionResearch(
                                                job);
                                        listener.onSuccess(research);
                                    } else {
                                        // This variant reads a nested "content" object from the
                                        // result and builds the MQuestion from that, so the
                                        // question data must sit one level deeper than
                                        // getQuestionDetailById expects. A missing content member
                                        // throws and becomes the parse-error message.
                                        JSONObject content = job
                                                .getJSONObject("content");
                                        MQuestion q = new MQuestion(content);
                                        listener.onSuccess(q);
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
     * Fetches one questionnaire by id and delivers it to the shared listener as the model chosen
     * by type. For types other than 1 and 2, the whole result object is handed to MQuestion.
     */
    public void getQuestionDetailById(String id, final int type) {
        String url = "http://203.0.113.10:8084/healthy/question/question_getQuestionDetail.action";
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post(url, "HealthyQuestionDetail",
                params, new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject job = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(job,
                                        listener)) {
                                    if (type == 1) {
                                        MNormalResearch nr = new MNormalResearch(
                                                job);
                                        listener.onSuccess(nr);
                                    } else if (type == 2) {
                                        MStatisfactionResearch research = new MStatisfactionResearch(
                                                job);
                                        listener.onSuccess(research);
                                    } else {
                                        // The result object itself, not a nested member, is given
                                        // to MQuestion here. This line is the one difference from
                                        // getQuestionDetailById_Old.
                                        MQuestion q = new MQuestion(job);
                                        listener.onSuccess(q);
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
     * 获取体检基线问题
     */
    public void getQuestionDetailDefault(int appointmentId, String sex) {
        // Requests the baseline questionnaire for an appointment and sex. The reply is always
        // parsed as MQuestion whatever its content, after the login check, and goes to the shared
        // listener.
        String url = "http://203.0.113.10:8084/healthy/questionnaire/questionnaire_getBaselineQuestionnaire.action";
        RequestParams params = new RequestParams();
        // appointmentId is a primitive int here, so it is always sent. In saveAnwsers, -1 leaves
        // it out instead.
        params.put("appointmentId", appointmentId);
        params.put("sex", sex);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post(url, "HealthyQuestionDetail",
                params, new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject job = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(job,
                                        listener)) {

                                    MQuestion q = new MQuestion(job);
                                    listener.onSuccess(q);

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
     * Posts a completed questionnaire and reports the saved record's "id" string to the listener
     * argument, not to the shared field. appointmentId must not be null, because the -1 comparison
     * unboxes it; -1 means no appointment and leaves the parameter out. No login check is made on
     * this reply.
     */
    public void saveAnwsers(String answerJson, Integer appointmentId,
                            String endTime, String startTime, String hospitalCode,
                            Integer id, int type, String name, String idCard, String mobile,
                            final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/questionnaire/questionnaire_saveAnswer.action";
        RequestParams params = new RequestParams();
        params.put("answerJson", answerJson);

        if (appointmentId != -1) {
            params.put("appointmentId", appointmentId);
        }

        // Start and end times, hospital code, questionnaire id and type are always sent. realName,
        // idCard and mobile go under those wire names, even when the caller passes nulls.
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("hospitalCode", hospitalCode);
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("type", type);
        params.put("realName", name);
        params.put("idCard", idCard);
        params.put("mobile", mobile);
        RequestManager.post(url, "HealthyQuestionDetail",
                params, new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject job = jo.getJSONObject("result");
                                // A successful envelope whose result lacks "id" throws inside the
                                // try and is reported as the parse-error message, not as success.
                                listener.onSuccess(job.getString("id"));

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
     * Loads triage data in one call: diseases, each with the departments linked to it, and
     * departments, each with their subspecialties. No login check is applied, and the combined map
     * goes to the listener argument.
     */
    public void getDisAndDeptInfo(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getDisAndDeptInfo.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "AskDetail", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject job = jo.getJSONObject("result");
                                // Both arrays must be present in the result. If either is missing,
                                // getJSONArray throws before any parsing and the caller gets the
                                // parse-error message.
                                JSONArray jaDisease = job
                                        .getJSONArray("diseaseList");
                                JSONArray jaDepartment = job
                                        .getJSONArray("departmentList");
                                List<Object> diseaseList = new ArrayList<Object>();
                                List<Object> departmentList = new ArrayList<Object>();
                                for (int i = 0; i < jaDisease.length(); i++) {
                                    JSONObject diseaseObj = jaDisease
                                            .getJSONObject(i);
                                    MDisease disease = (MDisease) JSONUtils
                                            .toObject(diseaseObj,
                                                    MDisease.class);
                                    // deptList is optional per disease. When it is absent or JSON
                                    // null, the disease keeps whatever departmentList MDisease
                                    // starts with.
                                    if (!diseaseObj.isNull("deptList")) {
                                        JSONArray ja = diseaseObj
                                                .getJSONArray("deptList");
                                        List<Object> deptList = JSONUtils
                                                .toJSONArray(ja,
                                                        MDepartment.class);
                                        disease.departmentList = deptList;
                                    }
                                    diseaseList.add(disease);
                                }
                                for (int j = 0; j < jaDepartment.length(); j++) {
                                    JSONObject deptObj = jaDepartment
                                            .getJSONObject(j);
                                    MDepartment dept = (MDepartment) JSONUtils
                                            .toObject(deptObj,
                                                    MDepartment.class);
                                    // subList is optional in the same way. When it is absent or
                                    // null, MDepartment's own default is left in place.
                                    if (!deptObj.isNull("subList")) {
                                        JSONArray ja = deptObj
                                                .getJSONArray("subList");
                                        List<Object> subList = JSONUtils
                                                .toJSONArray(ja,
                                                        MDepartmentSub.class);
                                        dept.subList = subList;
                                    }
                                    departmentList.add(dept);
                                }
                                // The department list arrives as "departmentList" in the reply but
                                // is stored under "deptList" in this map. Callers must read
                                // "diseaseList" and "deptList".
                                Map<String, List<Object>> map = new HashMap<String, List<Object>>();
                                map.put("diseaseList", diseaseList);
                                map.put("deptList", departmentList);
                                listener.onSuccess(map);
                            } else {
                                listener.onError(jo.getString("result"));
                            }
                        } catch (Exception e) {
                            // Catches every Exception, so a cast or mapping failure from JSONUtils
                            // also becomes the parse-error message. No stack trace is printed
                            // here.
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
     * Fetches picture categories from result.picTypeList as a list of MSimpleModel items. No login
     * check is applied to this reply.
     */
    public void getPicTypeInfo(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getPicTypeInfo.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "AskDetail", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONArray ja = jo.getJSONObject("result")
                                        .getJSONArray("picTypeList");
                                List<Object> resultList = JSONUtils
                                        .toJSONArray(ja, MSimpleModel.class);
                                listener.onSuccess(resultList);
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
     * Compresses each selected image and uploads the resulting files in one request. It reports
     * the list of path strings the server returns, in reply order. filesPath must be non-null; an
     * empty list ends in the "no valid image" error without a request.
     */
    public void uploadPic(final List<String> filesPath,
                          final OnResultListener listener) {
        // 图片压缩在子线程中进行
        new Thread() {
            @Override
            public void run() {
                String url;
                RequestParams params = new RequestParams();
                List<File> files = new ArrayList<File>();
                // Compressed copies are named from the path's hash code plus the index. For
                // example, a path hashing to 100 at index 2 becomes "102.jpg". The int sum wraps
                // on overflow, so Integer.MAX_VALUE at index 1 gives "-2147483648.jpg". The same
                // path chosen twice still gets two names.
                for (int i = 0; i < filesPath.size(); i++) {
                    String path = filesPath.get(i);
                    File file = CompressImgUtil.saveMyBitmap(path,
                            String.valueOf(path.hashCode() + i) + ".jpg");
                    // A null result from saveMyBitmap skips that image instead of failing the
                    // batch. The upload can therefore carry fewer files than were selected, and
                    // nothing tells the caller which were dropped.
                    if (file != null) {
                        files.add(file);
                    }
                }
                // The request is skipped only when every image failed. This onError runs on the
                // worker thread, so a listener that touches views has to move the work to the UI
                // thread itself.
                if (files.isEmpty()) {
                    listener.onError("请选择有效图片上传");
                } else {
                    params.put("files", files);
                    params.put("userId", Consts.userId);
                    params.put("token", Consts.token);
                    url = "http://203.0.113.10:8084/healthy/file/uploadList.action";
                    RequestManager.post(url, "AskDetail", params,
                            new RequestListener() {

                                @Override
                                public void requestSuccess(String json) {
                                    try {
                                        JSONObject jo = new JSONObject(json);
                                        if (jo.getBoolean("success")) {
                                            // rows holds plain strings rather than objects, so
                                            // each is read with getString and copied into a new
                                            // list.
                                            JSONArray rows = jo.getJSONObject(
                                                    "result").getJSONArray(
                                                    "rows");
                                            List<String> list = new ArrayList<String>();
                                            for (int i = 0; i < rows.length(); i++) {
                                                // This local url shadows the outer request url only
                                                // inside the loop. It holds one returned file path.
                                                String url = rows.getString(i);
                                                list.add(url);
                                            }
                                            listener.onSuccess(list);
                                        } else {
                                            listener.onError(jo
                                                    .getString("result"));
                                        }
                                    } catch (Exception e) {
                                        listener.onError("解析出错");
                                    }
                                }

                                @Override
                                public void requestError(VolleyError e) {

                                    listener.onError(HandleVolleyError
                                            .handlerError(e));
                                }
                            });
                }
            }
        }.start();
    }


    /**
     * Creates a consultation and reports the reply mapped to MConsultResult after the login check.
     * The chosen doctor goes out as forwardedId and forwardedName, diseaseId as triageId, and
     * reportIds as idRows. This method posts through RequestManager.postHttp rather than post.
     */
    public void addConsult(String doctorId, String doctorName, int type,
                           String title, String content, String diseaseId, String deptId,
                           String subspecialtyId, String reportIds, String pictures,
                           int typeDoctor, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_addConsult.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("title", title);
        params.put("content", content);
        params.put("forwardedId", doctorId);
        params.put("forwardedName", doctorName);
        // type is converted to text before sending, while typeDoctor is handed to RequestParams as
        // an int.
        params.put("type", String.valueOf(type));
        params.put("typeDoctor", typeDoctor);

        // diseaseId, deptId and subspecialtyId are each optional and are left out when null. The
        // other fields, including pictures and idRows, are always put, even if null.
        if (diseaseId != null) {
            params.put("triageId", String.valueOf(diseaseId));
        }

        if (deptId != null) {
            params.put("deptId", String.valueOf(deptId));
        }
        if (subspecialtyId != null) {
            params.put("subspecialtyId", String.valueOf(subspecialtyId));
        }
        params.put("idRows", reportIds);
        params.put("pictures", pictures);
        RequestManager.postHttp(url, "AskDetail", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    MConsultResult mc = (MConsultResult) JSONUtils
                                            .toObject(result,
                                                    MConsultResult.class);
                                    listener.onSuccess(mc);
                                }

                            } else {
                                listener.onError(jo.getString("result"));
                            }
                        } catch (Exception e) {
                            listener.onError("解析出错");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        listener.onError(HandleVolleyError.handlerError(e));
                    }
                });

    }

    /**
     * Loads a consultation's records, each with its attached pictures, and the linked archives. It
     * also gathers optional doctor and timing values, and delivers everything as one map to the
     * listener argument.
     */
    public void getConsultInfo(String consultId, int id,
                               final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getConsultInfoNew.action";
        RequestParams params = new RequestParams();
        params.put("consultId", consultId);
        params.put("id", String.valueOf(id));
        params.put("limit", String.valueOf(Consts.limit));
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "AskDetail", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {

                            JSONObject jo = new JSONObject(json);
                            // Both lists are created before the envelope check. A successful,
                            // logged-in reply therefore always yields non-null, possibly empty
                            // "consultList" and "archiveList" entries.
                            List<MConsult> consults = new ArrayList<MConsult>();
                            List<Object> archives = new ArrayList<Object>();
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    JSONArray rows = result
                                            .getJSONArray("rows");

                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject job = rows.getJSONObject(i);
                                        MConsult consult = (MConsult) JSONUtils.toObject(
                                                job, MConsult.class);
                                        // consultAtts is optional per record. Without it, attsList
                                        // keeps MConsult's default; with it, the array is mapped
                                        // to MPicture items.
                                        if (!job.isNull("consultAtts")) {
                                            consult.attsList = JSONUtils
                                                    .toJSONArray(
                                                            job.getJSONArray("consultAtts"),
                                                            MPicture.class);
                                        }
                                        consults.add(consult);
                                    }


                                    // idRows is optional too. When it is present, its MArchive
                                    // items are appended to the list already created above.
                                    if (!result.isNull("idRows")) {
                                        JSONArray idPatients = result
                                                .getJSONArray("idRows");
                                        List<Object> l = JSONUtils.toJSONArray(
                                                idPatients, MArchive.class);
                                        archives.addAll(l);
                                    }

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("consultList", consults);
                                    map.put("archiveList", archives);
                                    // doctorName, doctorId, paidTime, timeOut and consultDocTime
                                    // are copied only when present and not JSON null, so callers
                                    // must treat a missing key as an absent value. timeOut and
                                    // consultDocTime are stored as boxed Integers, and the other
                                    // three as Strings.
                                    if (!result.isNull("doctorName")) {
                                        map.put("doctorName",
                                                result.getString("doctorName"));
                                    }

                                    if (!result.isNull("doctorId")) {
                                        map.put("doctorId",
                                                result.getString("doctorId"));
                                    }
                                    if (!result.isNull("paidTime")) {
                                        map.put("paidTime",
                                                result.getString("paidTime"));
                                    }
                                    if (!result.isNull("timeOut")) {
                                        map.put("timeOut",
                                                result.getInt("timeOut"));
                                    }
                                    if (!result.isNull("consultDocTime")) {
                                        map.put("consultDocTime",
                                                result.getInt("consultDocTime"));
                                    }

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
     * Adds one message to a consultation and attaches files chosen by type: compressed pictures or
     * a single voice file. It reports any stored file paths. The work runs on a new thread because
     * compression happens before the post. filesPath must be non-null for picture and voice types;
     * for other types it is never read.
     */
    public void addConsultRecord(final String consultId, final String content,
                                 final List<String> filesPath, final Integer length,
                                 final Integer type, final OnResultListener listener) {
        new Thread() {
            @Override
            public void run() {
                String url = "http://203.0.113.10:8084/healthy/consult/consult_addConsultRecord.action";
                RequestParams params = new RequestParams();
                params.put("userId", Consts.userId);
                params.put("token", Consts.token);
                params.put("consultId", consultId);
                params.put("content", content);
                params.put("type", type);
                params.put("length", length);

                List<File> files = new ArrayList<File>();
                // type is null-checked first, because comparing a null Integer with the int
                // constant would unbox it and throw. Picture files are named by the same
                // hash-plus-index rule as uploadPic, and failed compressions are skipped.
                if (type != null && type == AskDetailAdapter.TYPE_PICTURE) {
                    for (int i = 0; i < filesPath.size(); i++) {
                        String path = filesPath.get(i);
                        File file = CompressImgUtil.saveMyBitmap(path,
                                String.valueOf(path.hashCode() + i) + ".jpg");
                        if (file != null) {
                            files.add(file);
                        }
                    }
                } else if (type != null
                        && type == AskDetailAdapter.TYPE_VOICE
                        && !filesPath.isEmpty()) {
                    // For voice, only the first path is used and it is sent as-is, without
                    // compression. Extra paths are ignored, and an empty list sends no voice file.
                    files.add(new File(filesPath.get(0)));
                }

                if (files != null) {
                    // For text messages, a null type, or when every picture failed, the list is
                    // empty but is still added as the files parameter.
                    params.put("files", files);
                }
                RequestManager.post(url, "AskAgain", params,
                        new RequestListener() {
                            @Override
                            public void requestSuccess(String json) {
                                try {
                                    JSONObject jo = new JSONObject(json);
                                    if (jo.getBoolean("success")) {
                                        JSONObject result = jo
                                                .getJSONObject("result");
                                        // paths may be absent, JSON null or empty, and all three
                                        // cases call onSuccess(null), so the listener must accept
                                        // a null result. Only a non-empty array produces a List of
                                        // strings.
                                        if (!result.isNull("paths")) {
                                            JSONArray ja = result
                                                    .getJSONArray("paths");
                                            if (ja.length() >= 1) {
                                                List<String> list = new ArrayList<String>();
                                                for (int i = 0; i < ja
                                                        .length(); i++) {
                                                    String string = ja
                                                            .getString(i);
                                                    list.add(string);
                                                }
                                                listener.onSuccess(list);
                                            } else {

                                                listener.onSuccess(null);
                                            }
                                        } else {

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
                            public void requestError(VolleyError e) {
                                listener.onError(HandleVolleyError
                                        .handlerError(e));
                            }
                        });
            }
        }.start();

    }

    /**
     * Creates an order and reports the "orderNumber" string from the result. type is always sent
     * as text. memberGradeId, month and sid are each optional and are omitted when null. No login
     * check is made on this reply.
     */
    public void addOrder(int type, Integer memberGradeId, Integer month,
                         Integer sid, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/orders/orders_addOrder.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("type", String.valueOf(type));
        if (memberGradeId != null) {
            params.put("memberGradeId", String.valueOf(memberGradeId));
        }
        if (month != null) {
            params.put("month", String.valueOf(month));
        }
        if (sid != null) {
            params.put("sid", String.valueOf(sid));
        }

        RequestManager.post(url, "AskBegin", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {

                                String orderNumber = jo.getJSONObject("result")
                                        .getString("orderNumber");
                                listener.onSuccess(orderNumber);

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
     * Asks to resume payment for an existing consultation. It reports the "orderInfo" string from
     * the result, even though the local variable is named orderNumber.
     */
    public void continuePay(String consultId, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_continuePay1.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("consultId", consultId);

        RequestManager.post(url, "AskList", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                String orderNumber = jo.getJSONObject("result")
                                        .getString("orderInfo");
                                listener.onSuccess(orderNumber);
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
     * Uploads step counts and reports the rows the server returns, parsed as MStep, to the shared
     * listener after the login check. start and end are sent as given.
     */
    public void addWalkData(List<MStep> lststep, String start, String end) {
        String url = "http://203.0.113.10:8084/healthy/physicalSign/physicalSign_addgetwalkData.action";
        RequestParams params = new RequestParams();
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            // Builds {"walkData":[{"steps":…,"measureTime":…},…]}, with one entry per MStep in
            // list order and step.date used as measureTime. An empty list sends an empty walkData
            // array.
            for (MStep step : lststep) {

                JSONObject jobj = new JSONObject();
                jobj.put("steps", step.steps);
                jobj.put("measureTime", step.date);
                ja.put(jobj);
            }
            jo.put("walkData", ja);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError("解析出错");
        }
        // The whole payload goes as one string parameter named json rather than as separate form
        // fields.
        params.put("json", jo.toString());
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("end", end);
        params.put("start", start);
        RequestManager.post(url, "StepTrend", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    JSONArray rows = result
                                            .getJSONArray("rows");
                                    // The reply's rows are mapped to MStep, the same type that was
                                    // sent, so callers receive a List of Object holding MStep
                                    // items.
                                    List<Object> list = JSONUtils.toJSONArray(
                                            rows, MStep.class);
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
     * Posts one questionnaire answer string under "answer" and reports success with a null value
     * to the listener argument. No login check is made on this reply.
     */
    public void saveAnswer(String answer, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/question/question_saveQuestionAnswer.action";
        RequestParams params = new RequestParams();
        params.put("answer", answer);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "HealthyQuestionDetail",
                params, new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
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
     * start and end must not be null, since toString is called on them directly. Both are sent as
     * decimal strings. Rows are mapped to MMedication and go to the shared listener after the
     * login check.
     */
    public void getMedicationList(Integer start, Integer end) {
        String url = "http://203.0.113.10:8084/healthy/health/medicine_getMedicineRecordList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("end", end.toString());
        params.put("start", start.toString());
        RequestManager.post(url, "MedicationList", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    JSONArray rows = result
                                            .getJSONArray("rows");
                                    List<Object> list = JSONUtils.toJSONArray(
                                            rows, MMedication.class);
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
     * Adds one medication record from type name, medication name and time, all sent as strings.
     * Success reports null to the shared listener, and no login check is made.
     */
    public void addMedication(String typeName, String medicationName, String time) {
        String url = "http://203.0.113.10:8084/healthy/health/medicine_addMedicineRecord.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("typeName", typeName);
        params.put("medicationName", medicationName);
        params.put("time", time);
        RequestManager.post(url, "MedicationAdd", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                listener.onSuccess(null);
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
     * Same paging contract as getMedicationList: start and end must be non-null and are sent as
     * text. Rows become MFollow items for the shared listener.
     */
    public void getFollowList(Integer start, Integer end) {
        String url = "http://203.0.113.10:8084/healthy/followUp/follow_getFollowUpList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("end", end.toString());
        params.put("start", start.toString());
        RequestManager.post(url, "FollowList", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,listener)) {
                                    JSONArray rows = result
                                            .getJSONArray("rows");
                                    List<Object> list = JSONUtils.toJSONArray(
                                            rows, MFollow.class);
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
     * Sends the fields of an MFollow as a new follow-up plan. Only deptId is optional and is
     * omitted when null; freq and freqUnit go out as frequencyNum and frequencyUnit. Success
     * reports null to the shared listener.
     */
    public void addFollow(MFollow model) {
        String url = "http://203.0.113.10:8084/healthy/followUp/follow_addFollowUp.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("disease", model.disease);
        if (model.deptId != null) {
            params.put("deptId", model.deptId.toString());
        }
        params.put("deptName", model.deptName);
        params.put("doctor", model.doctor);
        params.put("startDate", model.startDate);
        params.put("endDate", model.endDate);
        params.put("frequencyNum", model.freq);
        params.put("frequencyUnit", model.freqUnit);
        RequestManager.post(url, "FollowAdd", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                listener.onSuccess(null);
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
     * Fetches one follow-up by id and maps the whole result object to MFollow. The caller receives
     * it typed as Object, and no login check is applied.
     */
    public void getFollowUpDetail(String id, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/followUp/follow_getFollowUpDetail.action";
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "FollowDetail", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                Object o = JSONUtils.toObject(result,
                                        MFollow.class);
                                listener.onSuccess(o);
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
     * Lists departments for follow-up entry as MSimpleModel items read from result.rows, with no
     * login check.
     */
    public void getDepartmentList(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/followUp/follow_getDepartmentList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "FollowAdd", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONArray rows = jo.getJSONObject("result")
                                        .getJSONArray("rows");
                                List<Object> list = JSONUtils.toJSONArray(rows,
                                        MSimpleModel.class);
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
     * Deletes a follow-up by id. Success reports null, and a false envelope passes the server's
     * message to onError.
     */
    public void deleteFollowUp(String id, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/followUp/follow_deleteFollowUp.action";
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "FollowList", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                listener.onSuccess(null);
                            } else {
                                if (listener != null) {
                                    listener.onError(jo.getString("result"));
                                }
                            }
                        } catch (JSONException e) {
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

    /**
     * Fetches which app modules are switched on and reports a map from module name to flag. No
     * credentials are sent, since params stays empty.
     */
    public void getmoduleDetails(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/module/moduleDetails.action";
        RequestParams params = new RequestParams();
        RequestManager.post(url, "ModuleDetails", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        JSONObject jo;
                        try {
                            jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                Map<String, Boolean> map = new HashMap<String, Boolean>();
                                JSONArray ja = jo.getJSONObject("result")
                                        .getJSONArray("rows");

                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jobj = ja.getJSONObject(i);
                                    // status becomes true for any non-zero value and false only
                                    // for 0, so 1 and -1 both enable a module. A repeated name
                                    // keeps the last row's flag, because HashMap.put overwrites.
                                    map.put(jobj.getString("name"),
                                            (jobj.getInt("status") != 0) ? true
                                                    : false);
                                }
                                listener.onSuccess(map);
                            } else {
                                listener.onError(jo.getString("result"));
                            }
                        } catch (JSONException e) {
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

    /**
     * Reports the result's "isVip" flag as a Boolean. A missing flag or non-boolean value becomes
     * the parse-error message.
     */
    public void isVip(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/user/user_isVip.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "ActWelcome", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                boolean isVip = jo.getJSONObject("result")
                                        .getBoolean("isVip");
                                listener.onSuccess(isVip);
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
     * Requests one page of doctors, page size Consts.limit, filtered by hospital, department,
     * level name, hospital code and type. doctorId, when given, goes as forwardedId. Reports a map
     * whose "list" holds MDoctor items.
     */
    public void getDoctorList(int hospitalId, String hCode, int deptId,
                              final String levelName, int page, String doctorId, int type,
                              final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getDoctorList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("hospitalId", String.valueOf(hospitalId));
        params.put("deptId", String.valueOf(deptId));
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(Consts.limit));
        params.put("levelName", levelName);
        params.put("hCode", hCode);
        params.put("type", type);
        if (doctorId != null) {
            params.put("forwardedId", doctorId);
        }
        RequestManager.post(url, "ChooseDoctorList", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    JSONArray ja = result.getJSONArray("rows");
                                    List<Object> list = JSONUtils.toJSONArray(
                                            ja, MDoctor.class);

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // "name" and "hospitalId" are added only when the reply has a
                                    // non-null name. If name is present but hospitalId is missing,
                                    // getInt throws and the whole reply becomes the parse-error
                                    // message.
                                    if (!result.isNull("name")) {
                                        String name = result.getString("name");
                                        map.put("name", name);
                                        map.put("hospitalId",
                                                result.getInt("hospitalId"));
                                    }

                                    map.put("list", list);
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
     * Same reply handling and map as getDoctorList, but on a different endpoint. It filters by
     * subspecialty id and numeric levelId and sends no hospital code, type or forwarded doctor.
     */
    public void getTeamDoctorList(int hospitalId, int deptId, int subDeptId,
                                  int levelId, int page, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getDoctorListForMore.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("hospitalId", String.valueOf(hospitalId));
        params.put("deptId", String.valueOf(deptId));
        params.put("subspecialtyId", String.valueOf(subDeptId));
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(Consts.limit));
        params.put("levelId", levelId);
        RequestManager.post(url, "ChooseDoctorList", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    JSONArray ja = result.getJSONArray("rows");
                                    List<Object> list = JSONUtils.toJSONArray(
                                            ja, MDoctor.class);

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    if (!result.isNull("name")) {
                                        String name = result.getString("name");
                                        map.put("name", name);
                                        map.put("hospitalId",
                                                result.getInt("hospitalId"));
                                    }

                                    map.put("list", list);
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
     * Lists consultation departments as MDepartment items after the login check, delivered to the
     * listener argument.
     */
    public void getConsultDepartment(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getDeptInfo.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "ConsultDepartment", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    JSONArray rows = result
                                            .getJSONArray("rows");
                                    List<Object> list = JSONUtils.toJSONArray(
                                            rows, MDepartment.class);
                                    listener.onSuccess(list);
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
     * Builds MDepartmentSub items by hand from subId and subName. The try sits inside the loop, so
     * an element missing either field is logged and skipped while the rest are kept. The returned
     * list can be shorter than the array but is never null.
     */
    private List<Object> getSubListMap(JSONArray ja) {

        List<Object> subList = new ArrayList<Object>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                MDepartmentSub sub = new MDepartmentSub();
                JSONObject jo = ja.getJSONObject(i);
                sub.subId = jo.getInt("subId");
                sub.subName = jo.getString("subName");
                subList.add(sub);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subList;
    }

    /**
     * Fetches hospitals grouped two levels deep: each row is an MCity whose list holds Country
     * entries, and each of those lists Hospital objects built from their JSON. This overload sends
     * no parameters, and no login check is applied.
     */
    public void getConsultHospitalList(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getHospitals.action";
        RequestManager.post(url, "ChooseDoctorList",
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {

                                JSONObject result = jo.getJSONObject("result");
                                JSONArray ja = result.getJSONArray("rows");
                                List<MCity> cityList = new ArrayList<MCity>();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject job = ja.getJSONObject(i);
                                    MCity city = new MCity();
                                    city.name = job.getString("name");

                                    JSONArray jaCountry = job
                                            .getJSONArray("list");
                                    for (int j = 0; j < jaCountry.length(); j++) {
                                        JSONObject jobj = jaCountry
                                                .getJSONObject(j);
                                        Country country = new Country();
                                        country.name = jobj.getString("name");
                                        // The Country is added to its city before its hospitals
                                        // are filled in. This works because the same object is
                                        // referenced, so hospitals added later also appear through
                                        // city.list.
                                        city.list.add(country);

                                        JSONArray jaHospital = jobj
                                                .getJSONArray("list");
                                        for (int x = 0; x < jaHospital.length(); x++) {
                                            JSONObject joHospital = jaHospital
                                                    .getJSONObject(x);
                                            Hospital hospital = new Hospital(
                                                    joHospital);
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
     * 获取医生信息
     */
    public void getDoctorInfo(String id, int type,
                              final OnResultListener listener) {
        // id and type select the doctor. The result object goes through the login check and is
        // mapped to MDoctor, handed over typed as Object.
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getDoctorInfo.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        params.put("type", type);
        RequestManager.post(url, "ConsultDoctorDetail", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    Object o = JSONUtils.toObject(result,
                                            MDoctor.class);
                                    listener.onSuccess(o);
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

    public void changeDoctor(String consultId, String forwardedId,
                             final OnResultListener listener) {
        // Reassigns a consultation to the doctor given as forwardedId. After the login check it
        // reports the result's "message" string.
        String url = "http://203.0.113.10:8084/healthy/consult/consult_changeDoctor.action";
        RequestParams params = new RequestParams();
        params.put("consultId", consultId);
        params.put("forwardedId", forwardedId);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "ConsultChooseDoctorList", params,
                new RequestListener() {

                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (LoginUnuseHandle.isLoginUser(result,
                                        listener)) {
                                    listener.onSuccess(result.getString("message"));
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


    public void getLevel(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getDoctorLevel.action";
        // Fetches doctor level options as MSimpleModel items, posting with null params and an
        // empty label. A network failure reports a fixed server-error text instead of
        // HandleVolleyError's message.
        RequestManager.post(url, "", null, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray rows = jsonObject.getJSONObject("result")
                                .getJSONArray("rows");
                        List<Object> list = JSONUtils.toJSONArray(rows,
                                MSimpleModel.class);
                        listener.onSuccess(list);
                    } else {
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

    /** 更新问诊记录属性 **/
    public void updateConsultRecordAttr(String id,
                                        final OnResultListener listener) {
        // Marks a consultation record by id. After the login check, success reports an empty
        // string rather than null.
        String url = "http://203.0.113.10:8084/healthy/consult/consult_updateConsultRecordAttr.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("id", id);
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            listener.onSuccess("");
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
                HandleVolleyError.handlerError(e);
            }
        });

    }

    public void getCosultNumber(final OnResultListener listener) {
        // Reports the result's "number" as an Integer only when the envelope succeeds and number
        // is present and not null. In every other case, including failure replies, parse errors
        // and network errors, no callback is made, so callers cannot rely on one arriving.
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getCosultNumber.action";

        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "firstPage", params,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (jo.getBoolean("success")) {
                                JSONObject result = jo.getJSONObject("result");
                                if (!result.isNull("number")) {
                                    listener.onSuccess(result.getInt("number"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void requestError(VolleyError e) {
                        HandleVolleyError.handlerError(e);
                    }

                });
    }

    public void getRadar(final OnResultListener listener) {
        // Reports a map whose "list" holds MHealthyScore items from result.rows, plus "message"
        // only when the reply carries a non-null one.
        String url = "http://203.0.113.10:8084/healthy/exam/exam_getRadar.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // The map is created before the login check but is delivered only when
                        // that check passes.
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            JSONArray rows = result.getJSONArray("rows");
                            List<Object> list = JSONUtils.toJSONArray(rows,
                                    MHealthyScore.class);
                            if (!result.isNull("message")) {
                                String message = result.getString("message");
                                map.put("message", message);
                            }
                            map.put("list", list);
                            listener.onSuccess(map);
                        }

                    } else {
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

    public void getConsultHome(final OnResultListener listener) {
        // Loads the consultation home data in one call: departmentList as MDepartment items and
        // doctorList as MDoctor items. Both arrays must be present, and they are reported as a map
        // under those same two keys.
        String url = "http://203.0.113.10:8084/healthy/consult/consult_getConsultHome.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            JSONArray departmentja = result
                                    .getJSONArray("departmentList");
                            JSONArray doctorja = result
                                    .getJSONArray("doctorList");
                            List<Object> departmentList = JSONUtils
                                    .toJSONArray(departmentja,
                                            MDepartment.class);
                            List<Object> doctorList = JSONUtils.toJSONArray(
                                    doctorja, MDoctor.class);
                            Map<String, List<Object>> map = new HashMap<String, List<Object>>();
                            map.put("departmentList", departmentList);
                            map.put("doctorList", doctorList);
                            listener.onSuccess(map);
                        }
                    } else {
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
}
