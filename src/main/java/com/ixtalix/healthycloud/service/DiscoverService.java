/*
 * Wraps the health service's discovery endpoints (news, Q&A, knowledge base, exam packages,
 * hospitals and cities) in asynchronous requests. Each request builds its parameters, sends them
 * through RequestManager with a RequestListener, and turns the JSON reply into lists of maps or
 * model objects. Every reply is read as an envelope: a boolean "success", plus a "result" that
 * holds the payload on success or an error text on failure, which goes to onError. Several methods
 * report to the instance listener set by setResultListener, which must be set before their replies
 * arrive. The rest take their own listener argument and ignore the field.
 */
package com.ixtalix.healthycloud.service;

import com.android.volley.VolleyError;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.utils.JSONUtils;
import com.ixtalix.healthycloud.commontools.volley.HandleVolleyError;
import com.ixtalix.healthycloud.commontools.volley.RequestListener;
import com.ixtalix.healthycloud.commontools.volley.RequestManager;
import com.ixtalix.healthycloud.commontools.volley.RequestParams;
import com.ixtalix.healthycloud.model.Country;
import com.ixtalix.healthycloud.model.MCity;
import com.ixtalix.healthycloud.model.MHospital;
import com.ixtalix.healthycloud.model.MNews;
import com.ixtalix.healthycloud.model.MNewsType;
import com.ixtalix.healthycloud.model.MNewsWrap;
import com.ixtalix.healthycloud.model.MRecomend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverService {


    /**
     * Shared callback for getAllNews, getHealthyAnswer, getAskAnswer, getAllKnowledge,
     * getMedicalType and searchKnowledge. Their callbacks read this field only when the reply
     * arrives, so it must be non-null by then or a NullPointerException is thrown on the response
     * path. Methods with a listener parameter shadow this field.
     */
    private OnResultListener listener;

    /**
     * Because callbacks read the field when they run, not when the request was sent, replacing it
     * also redirects replies to requests already in flight. Two overlapping requests both report
     * to whichever listener was set last.
     */
    public void setResultListener(OnResultListener listener) {
        this.listener = listener;
    }


    /**
     * 健康资讯列表获取
     *
     * @param page
     * @param limit
     */
    public void getAllNews(int page, int limit) {
        String url = "http://203.0.113.10:8084/healthy/news/news_getAllNews.action";
        RequestParams params = new RequestParams();
        // Page and limit are sent as decimal strings; for example, page 2 and limit 10 become "2"
        // and "10".
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        RequestManager.post(url, "HealthyAnswer", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    // The body must parse as a JSON object with a boolean "success". A non-JSON
                    // body or a missing key throws and ends in the catch below.
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        // Rows sit under result.rows, and each one is converted by the MNews
                        // constructor in response order.
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        int length = ja.length();
                        List<MNews> newsList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            MNews news = new MNews(ja.getJSONObject(i));
                            newsList.add(news);
                        }
                        // An empty rows array still reaches onSuccess, with an empty list.
                        listener.onSuccess(newsList);
                    } else {
                        // On failure, "result" is read as a string message. If it is absent,
                        // getString throws and the fixed parse-failure message is reported
                        // instead.
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    // Any exception while parsing or while building an MNews drops the whole list,
                    // so no partial result is delivered.
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // HandleVolleyError turns transport failures into a message, which reaches the
                // same onError path as server-side failures.
                listener.onError(HandleVolleyError.handlerError(e));

            }
        });
    }

    /**
     * 健康问答列表获取
     */
    public void getHealthyAnswer() {

        String url = "http://203.0.113.10:8084/healthy/discover/ask_category.action";
        // A GET with no parameters, unlike the paged POST requests.
        RequestManager.get(url, "HealthyAnswer", new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        int length = ja.length();
                        List<Map<String, String>> list = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            // Each category becomes a two-entry map with id and name read as
                            // strings. A row lacking either key aborts the whole parse.
                            map.put("id", jb.getString("id"));
                            map.put("name", jb.getString("name"));
                            list.add(map);
                        }
                        listener.onSuccess(list);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                    // Unlike getAllNews, no stack trace is printed; the listener only gets the
                    // fixed message.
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
     * 问答详细列表
     *
     * @param id
     * @param page
     * @param limit
     */
    public void getAskAnswer(String id, int page, int limit) {
        String url = "http://203.0.113.10:8084/healthy/discover/ask_answer.action";
        RequestParams params = new RequestParams();
        // The id is sent exactly as given, alongside the paging values converted to strings.
        params.put("id", id);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        RequestManager.post(url, "HealthyAnswerDetail", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        List<Map<String, String>> resultMap = new ArrayList<>();
                        int length = ja.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            // Four tab characters are prepended to every answer, so receivers get
                            // indented text. For example, "Rest well" becomes "\t\t\t\tRest well".
                            // Code that compares or trims answers must allow for this prefix.
                            map.put("answer", "\t\t\t\t" + jb.getString("answer"));
                            // The question text is stored unchanged, with no prefix.
                            map.put("ask", jb.getString("ask"));
                            resultMap.add(map);
                        }
                        listener.onSuccess(resultMap);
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
     * 获取所有知识库
     */
    public void getAllKnowledge() {
        String url = "http://203.0.113.10:8084/healthy/knowledge/knowledge_getAllKnowledge.action";
        // A GET with no parameters. Each row carries a type, its display name and a nested
        // typeData array of groups.
        RequestManager.get(url, "KnowledgeBase", new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        int length = ja.length();
                        List<Map<String, Object>> result = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject jobj = ja.getJSONObject(i);
                            // type and typeName are read before the inner try, so if either is
                            // missing the outer handler reports the generic message, not the inner
                            // one.
                            String type = jobj.getString("type");
                            String typeName = jobj.getString("typeName");
                            try {
                                // The nested groups are parsed inside their own handler, so a
                                // malformed group gets a distinct error message.
                                List<Map<String, Object>> typeData = getTypeData(jobj.getJSONArray("typeData"));
                                Map<String, Object> map = new HashMap<>();
                                // The row's "type" value is stored under the key typeId, so
                                // consumers must read typeId.
                                map.put("typeId", type);
                                map.put("typeName", typeName);
                                map.put("typeData", typeData);
                                result.add(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError("json解析发生错误");
                                // Returning here ends the loop so onSuccess is never called after
                                // onError. Rows already collected are discarded.
                                return;
                            }

                        }
                        listener.onSuccess(result);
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
     * 按类型获取知识库
     */
    public void getKnowledgeByType(String type, final OnResultListener listener) {
        // This method reports to its listener parameter, not to the shared field.
        String url = "http://203.0.113.10:8084/healthy/knowledge/knowledge_getKnowledge.action";
        RequestParams params = new RequestParams();
        params.put("type", type);

        RequestManager.post(url, "Knowledge", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        // typeData is read directly under result, not under result.rows. The reply
                        // shape therefore differs from getAllKnowledge, even though both go
                        // through getTypeData.
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("typeData");
                        List<Map<String, Object>> typeData = getTypeData(ja);
                        // The delivered list has the same structure that each getAllKnowledge
                        // group holds under its typeData key.
                        listener.onSuccess(typeData);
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
     * 把分类数据解析为 belong / data 映射列表
     */
    private List<Map<String, Object>> getTypeData(JSONArray ja) throws Exception {
        // One map is built per input element, in order, so the output length always equals
        // ja.length(), even when a map ends up empty.
        int length = ja.length();
        List<Map<String, Object>> typeDataMaplist = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject jo = ja.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            // isNull is true both for a missing key and for a JSON null. Either way, the map
            // simply has no "belong" entry.
            if (!jo.isNull("belong")) {
                String departName = jo.getString("belong");
                map.put("belong", departName);
            }
            // data follows the same rule. For example,
            // [{"belong":"X","data":[{"id":"1","name":"A"}]},{"data":null}] yields two maps: the
            // first has belong "X" and a one-entry data list, the second is empty.
            if (!jo.isNull("data")) {
                JSONArray jab = jo.getJSONArray("data");
                List<Map<String, String>> departMapList = new ArrayList<>();
                for (int j = 0; j < jab.length(); j++) {
                    JSONObject job = jab.getJSONObject(j);
                    Map<String, String> departData = new HashMap<>();
                    // Every data entry must have id and name. A missing one throws out of this
                    // method, and the calling callback chooses which error message the listener
                    // sees.
                    departData.put("id", job.getString("id"));
                    departData.put("name", job.getString("name"));
                    departMapList.add(departData);
                }
                map.put("data", departMapList);
            }
            typeDataMaplist.add(map);
        }
        return typeDataMaplist;
    }


    /**
     * 检查套餐获取
     *
     * @param type
     */
    public void getMedicalType(int type) {
        String url = "http://203.0.113.10:8084/healthy/medicalPackage/medicalPackage_getMedicalType.action";
        RequestParams params = new RequestParams();
        // The int type is converted to its decimal string before being sent.
        params.put("type", String.valueOf(type));

        RequestManager.post(url, "ExaminationPackage", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        List<Map<String, String>> mapList = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jobj = ja.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            // All four fields, including both prices, are read with getString and
                            // kept as strings. A row missing any of them fails the whole list.
                            map.put("comboName", jobj.getString("comboName"));
                            map.put("comboPriceTotalFemale", jobj.getString("comboPriceTotalFemale"));
                            map.put("comboPriceTotalMale", jobj.getString("comboPriceTotalMale"));
                            map.put("medicalPackageId", jobj.getString("medicalPackageId"));
                            mapList.add(map);
                        }
                        listener.onSuccess(mapList);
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


	/*
     * 知识库查询
	 */

    public void searchKnowledge(String keyword) {
        String url = "http://203.0.113.10:8084/healthy/knowledge/knowledge_searchKnowledge.action";
        RequestParams params = new RequestParams();
        // The search text is sent under the parameter name "key".
        params.put("key", keyword);
        RequestManager.post(url, "KnowledgeBaseSearch", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray jobj = jo.getJSONObject("result").getJSONArray("rows");
                        List<Map<String, String>> modelList = new ArrayList<>();
                        for (int i = 0; i < jobj.length(); i++) {
                            JSONObject o = jobj.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("name", o.getString("name"));
                            map.put("id", o.getString("id"));
                            // Each hit must carry name, id and type. One missing field drops every
                            // result and reports the fixed message.
                            map.put("type", o.getString("type"));
                            modelList.add(map);
                        }
                        listener.onSuccess(modelList);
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

	/*
     * 获取推荐新闻
	 */

    public void getCommendNews(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/news/getCommendNews.action";
        // null is passed as the parameter set, so the request carries no form fields.
        RequestManager.post(url, "CommendNews", null, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        int length = ja.length();
                        List<Map<String, Object>> lst = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject jobj = ja.getJSONObject(i);
                            // newsId and path are required in every row and are stored as strings
                            // under the same key names.
                            String newsId = jobj.getString("newsId");
                            String path = jobj.getString("path");
                            map.put("newsId", newsId);
                            map.put("path", path);
                            lst.add(map);
                        }
                        // Reports to the listener argument, not to the shared field.
                        listener.onSuccess(lst);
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
     * 查询所有的检查流程
     *
     * @param url
     */
    public void getAllMedicalProcess(String url, final OnResultListener listener) {
        // The caller supplies the full endpoint, the tag is empty and no parameter set is passed,
        // so this works for any endpoint that returns the rows envelope.
        RequestManager.post(url, "", new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray rows = jsonObject.getJSONObject("result").getJSONArray("rows");
                        List<Map<String, String>> list = new ArrayList<>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject jo = rows.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            // title and content are optional; each is copied only when present and
                            // non-null. A map may therefore hold zero, one or two entries.
                            if (!jo.isNull("title")) {
                                map.put("title", jo.getString("title"));
                            }
                            if (!jo.isNull("content")) {
                                map.put("content", jo.getString("content"));
                            }
                            list.add(map);
                        }
                        listener.onSuccess(list);
                    } else {
                        listener.onError(jsonObject.getString("result"));
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here. Other runtime exceptions thrown inside
                    // requestSuccess are not turned into onError calls and propagate to whatever
                    // invoked the callback.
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
     * 获取附近的医院
     *
     * @param page
     * @param latitude
     * @param longitude
     * @param listener
     */
    public void getHospitalListNear(int page, double latitude, double longitude, String cityId, String districtId, final OnResultListener listener) {

        String url = "http://203.0.113.10:8084/healthy/hospital/hospital_getHospitalListNear.action";
        RequestParams params = new RequestParams();
        // page, limit and type are passed as ints to another put overload, while the coordinates
        // are converted to strings first. The page size comes from Consts.limit, not from the
        // caller.
        params.put("page", page);
        params.put("limit", Consts.limit);
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        // cityId and districtId are forwarded exactly as given, with no null check.
        params.put("cityId", cityId);
        params.put("districtId", districtId);
        // The type parameter is fixed at 1 for this request.
        params.put("type", 1);
        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
                        // JSONUtils.toJSONArray maps each row to MHospital but returns a List of
                        // Object, so receivers must cast the elements.
                        List<Object> list = JSONUtils.toJSONArray(rows, MHospital.class);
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
     * 获取医院详情
     **/
    public void getHospitalDetail(String id, String hospitalCode, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/hospital/hospital_getHospitalInfo.action";
        RequestParams params = new RequestParams();
        params.put("hospitalId", id);
        params.put("hospitalCode", hospitalCode);
        // The userId and token in Consts at call time are sent along with the hospital
        // identifiers.
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {

                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // The whole result object becomes one MHospital, delivered as a single
                        // object rather than a list.
                        MHospital hospital = (MHospital) JSONUtils.toObject(result, MHospital.class);
                        listener.onSuccess(hospital);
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
     * 获取资讯主页
     *
     * @param listener
     */
    public void getNewsHome(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/news/news_getNewsHome.action";
        RequestParams params = new RequestParams();
        // Session fields from Consts are read when the request is built, so a later change in
        // Consts does not affect a request already sent.
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // All three arrays are required. If any is missing, getJSONArray throws
                        // and no partial wrapper is delivered.
                        JSONArray news = result.getJSONArray("news");
                        JSONArray recommend = result.getJSONArray("recommend");
                        JSONArray newsType = result.getJSONArray("newsType");
                        MNewsWrap wrap = new MNewsWrap();
                        // The wrapper's field names differ from the JSON keys: news fills
                        // newslist, newsType fills typeList, and recommend fills picNews.
                        wrap.newslist = JSONUtils.toJSONArray(news, MNews.class);
                        wrap.typeList = JSONUtils.toJSONArray(newsType, MNewsType.class);
                        wrap.picNews = JSONUtils.toJSONArray(recommend, MRecomend.class);
                        listener.onSuccess(wrap);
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

    /**
     * 获取新闻分类
     *
     * @param listener
     */
    public void getNewsTypeList(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/news/news_getNewsTypeList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        RequestManager.post(url, "", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray rows = jsonObject.getJSONObject("result").getJSONArray("rows");
                        // Each row becomes an MNewsType inside a List of Object; receivers cast as
                        // needed.
                        List<Object> list = JSONUtils.toJSONArray(rows, MNewsType.class);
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
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 根据类型获取新闻
     *
     * @param page
     * @param limit
     * @param typeId
     */
    public void getNewsByType(int page, int limit, String typeId, final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/news/news_getNewsByType.action";
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        // typeId is forwarded as given, together with the session's userId and token.
        params.put("typeId", typeId);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        // The tag "HealthyAnswer" is the same one used by getAllNews and getHealthyAnswer.
        RequestManager.post(url, "HealthyAnswer", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        List<Object> list = JSONUtils.toJSONArray(ja, MNews.class);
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
     * 获取城市
     *
     * @param listener
     */
    public void getCity(final OnResultListener listener) {
        String url = "http://203.0.113.10:8084/healthy/hospital/hospital_getDistrict.action";
        // Uses the POST overload that takes no parameter set.
        RequestManager.post(url, "HospitalNearbyList", new RequestListener() {


            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        List<MCity> cityList = new ArrayList<>();
                        // A synthetic first city with id "-1" is placed ahead of the server data,
                        // holding a single "-1" district. On success the list therefore always has
                        // at least one element.
                        MCity mc = new MCity("-1", "全部");
                        mc.list.add(new Country("-1", "全部"));
                        cityList.add(mc);
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject job = ja.getJSONObject(i);
                            MCity city = new MCity();
                            city.name = job.getString("city");
                            city.id = job.getString("cityId");
                            JSONArray jaCountry = job.getJSONArray("list");
                            // Each real city also gets a "-1" district at index 0, before its real
                            // districts. For example, two cities with three districts each yield
                            // three cities: the first has one district and the others have four
                            // each.
                            city.list.add(new Country("-1", "全部"));
                            for (int j = 0; j < jaCountry.length(); j++) {
                                JSONObject jobj = jaCountry.getJSONObject(j);
                                Country country = new Country();
                                // The district and districtId values fill each Country's name and
                                // id. A missing key aborts the whole list.
                                country.name = jobj.getString("district");
                                country.id = jobj.getString("districtId");
                                city.list.add(country);
                            }
                            cityList.add(city);
                        }
                        listener.onSuccess(cityList);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught, so other runtime exceptions inside
                    // requestSuccess are not reported through onError.
                    e.printStackTrace();
                    listener.onError("解析出错");
                }
            }

            @Override
            public void requestError(VolleyError e) {

                // Transport failures reach the listener argument through the same
                // HandleVolleyError conversion as the other requests.
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }
}
