package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.ixtalix.healthycloud.stubserver.StubServer.html;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Exam records of a user, by hospital, and the report pages built from their values: the analysis of
 * one item, the conclusion of an exam, its details and the comparison of two. Analysis and comparison
 * show the VIP link unless the user is a member; the demonstration pages show the demo user's records.
 */
class ArchiveApi {
    static final String E = "/healthy/exam/";
    static final String VIP = "<p><a href=\"/healthy/exam2/btn_vip\">开通会员查看完整报告</a></p>";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        s.onUser(E + "exam_findAllExamRecords.action", (r, u) -> rows(st.list(u, "exams")));
        s.onUser(E + "exam_findUserHospitals.action", (r, u) -> {
            JSONArray out = new JSONArray();
            Map<String, Boolean> seen = new LinkedHashMap<>();
            JSONArray exams = st.list(u, "exams");
            for (int i = 0; i < exams.length(); i++) {
                JSONObject h = hospital(st, exams.getJSONObject(i).getString("hospitalCode"));
                if (h != null && seen.put(h.getString("hospitalCode"), true) == null) {
                    out.put(obj("id", h.getInt("id"), "hospitalName", h.getString("name"),
                            "hospitalCode", h.getString("hospitalCode")));
                }
            }
            return rows(out);
        });
        s.onUser(E + "exam_findExamRecordsByHospital.action", (r, u) -> rows(exams(st, u, r.get("hCode"))));
        // only userId is sent: anyone not known sees every item there is
        s.on(E + "exam_trendAnalysisList.action", r -> {
            JSONObject u = st.users.get(String.valueOf(r.get("userId")));
            JSONArray exams = u == null ? null : exams(st, u, r.get("hospitalId"));
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            JSONArray items = st.seed.getJSONArray("examItems");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (exams == null || !values(exams, it.getString("id")).isEmpty()) {
                    groups.computeIfAbsent(it.getString("type"), k -> new JSONArray()).put(it);
                }
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
                out.put(obj("type", g.getKey(), "items", g.getValue()));
            }
            return rows(out);
        });
        // the health score of each item of the latest exam; anyone else gets the items unscored and a hint
        s.on(E + "exam_getRadar.action", r -> {
            JSONObject u = st.user(r);
            JSONArray exams = u == null ? new JSONArray() : st.list(u, "exams");
            JSONObject latest = null;
            for (int i = 0; i < exams.length(); i++) {
                JSONObject e = exams.getJSONObject(i);
                latest = latest == null || e.getString("dateFinalExamed").compareTo(
                        latest.getString("dateFinalExamed")) > 0 ? e : latest;
            }
            JSONArray rows = new JSONArray();
            JSONArray items = st.seed.getJSONArray("examItems");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                String v = latest == null ? null : latest.getJSONObject("values").optString(it.getString("id"), null);
                rows.put(obj("id", it.getString("id"), "title", it.getString("name"), "score", v == null ? 0 : score(it, v)));
            }
            String message = u == null ? "登录后查看您的健康评分"
                    : u.optInt("authenticationFlag") == 0 ? "完成实名认证后查看您的健康评分"
                    : latest == null ? "暂无体检报告" : "根据" + latest.getString("dateFinalExamed") + "的体检报告评估";
            return StubServer.ok(obj("rows", rows, "message", message));
        });
        s.on(E + "html_getStaticDemoHtml.action", r -> {
            JSONObject demo = st.users.get(st.seed.getString("demoUser"));
            String[] ids = r.get("ids", "").split("_");
            String type = r.get("type", "");
            if (type.equals("analysis")) {
                return analysis(st, st.list(demo, "exams"), ids[0], true);
            }
            JSONObject a = demoExam(st, demo, ids[0], 0);
            return type.equals("compare_result") ? compare(st, a, demoExam(st, demo, ids[ids.length - 1], 1), true)
                    : conclusion(st, a);
        });
        s.on(E + "html_getSingleAnalysisHtml.action", r -> {
            JSONObject u = st.user(r);
            return u == null ? signIn() : analysis(st, exams(st, u, r.get("hCode")), r.get("id"), PayApi.isMember(u));
        });
        s.on(E + "html_getExamSuggestionHtml.action", r -> {
            JSONObject u = st.user(r);
            return u == null ? signIn() : conclusion(st, record(st, u, r.get("idRow")));
        });
        s.on(E + "html_getExamDetailsHtml.action", r -> {
            JSONObject u = st.user(r);
            JSONObject exam = u == null ? null : record(st, u, r.get("idRow"));
            return u == null ? signIn() : html("检查详情", exam == null ? "<p>没有该报告</p>" : table(st, exam, false));
        });
        s.on(E + "html_getExamSuggestionsHtml.action", r -> {
            JSONObject u = st.user(r);
            return u == null ? signIn() : compare(st, record(st, u, r.get("id1")), record(st, u, r.get("id2")),
                    PayApi.isMember(u));
        });
    }

    /** One of the user's exam records by its idRow, or null. */
    static JSONObject record(State st, JSONObject user, String idRow) throws Exception {
        JSONArray exams = st.list(user, "exams");
        for (int i = 0; i < exams.length(); i++) {
            if (exams.getJSONObject(i).optString("idRow").equals(idRow)) {
                return exams.getJSONObject(i);
            }
        }
        return null;
    }

    static StubServer.Raw signIn() {
        return html("请重新登录", "<p>登录已失效，请重新登录</p>");
    }

    /** A hospital by its code or id, or null. */
    static JSONObject hospital(State st, String codeOrId) throws Exception {
        JSONArray hs = st.seed.getJSONArray("hospitals");
        for (int i = 0; i < hs.length(); i++) {
            JSONObject h = hs.getJSONObject(i);
            if (h.getString("hospitalCode").equals(codeOrId) || String.valueOf(h.getInt("id")).equals(codeOrId)) {
                return h;
            }
        }
        return null;
    }

    /** The user's exams at a hospital (by code or id), all of them when none is named. */
    static JSONArray exams(State st, JSONObject user, String hospital) throws Exception {
        JSONArray all = st.list(user, "exams");
        JSONObject h = hospital == null ? null : hospital(st, hospital);
        if (h == null) {
            return all;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("hospitalCode").equals(h.getString("hospitalCode"))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** The demo user's record of that idRow, else the one at that place. */
    static JSONObject demoExam(State st, JSONObject demo, String idRow, int place) throws Exception {
        JSONObject e = record(st, demo, idRow);
        JSONArray all = st.list(demo, "exams");
        return e != null ? e : all.getJSONObject(Math.min(place, all.length() - 1));
    }

    /** Each exam's value of an item, by exam date. */
    static Map<String, String> values(JSONArray exams, String itemId) throws Exception {
        Map<String, String> out = new java.util.TreeMap<>();
        for (int i = 0; i < exams.length(); i++) {
            JSONObject v = exams.getJSONObject(i).optJSONObject("values");
            if (v != null && v.has(itemId)) {
                out.put(exams.getJSONObject(i).getString("dateFinalExamed"), v.getString(itemId));
            }
        }
        return out;
    }

    /** 偏高, 偏低 or 正常 for a value of an item. */
    static String rate(JSONObject item, String value) {
        double v = Double.parseDouble(value);
        return v > item.optDouble("high") ? "偏高" : v < item.optDouble("low") ? "偏低" : "正常";
    }

    /** 100 in range, less the further out of it, 40 at least. */
    static int score(JSONObject item, String value) {
        double v = Double.parseDouble(value), low = item.optDouble("low"), high = item.optDouble("high");
        double out = v > high ? v - high : v < low ? low - v : 0;
        return (int) Math.max(40, Math.round(100 - 100 * out / (high - low)));
    }

    static String range(JSONObject item) {
        return item.optString("low") + "-" + item.optString("high") + " " + item.optString("unit");
    }

    static StubServer.Raw analysis(State st, JSONArray exams, String id, boolean member) throws Exception {
        JSONObject item = QuestionApi.byId(st.seed.getJSONArray("examItems"), id);
        if (item == null) {
            return html("趋势分析", "<p>没有该指标</p>");
        }
        Map<String, String> values = values(exams, id);
        StringBuilder b = new StringBuilder("<p>" + item.getString("description") + "，参考范围 " + range(item)
                + "。共有 " + values.size() + " 次检查记录。</p>");
        if (!member) {
            return html(item.getString("name") + "趋势分析", b + VIP);
        }
        b.append("<table><tr><th>日期</th><th>数值</th><th>结果</th></tr>");
        for (Map.Entry<String, String> v : values.entrySet()) {
            b.append("<tr><td>").append(v.getKey()).append("</td><td>").append(v.getValue()).append("</td><td>")
                    .append(rate(item, v.getValue())).append("</td></tr>");
        }
        return html(item.getString("name") + "趋势分析", b + "</table>");
    }

    /** Every item of an exam with its value, or only those out of range with the advice. */
    static String table(State st, JSONObject exam, boolean abnormalOnly) throws Exception {
        StringBuilder b = new StringBuilder("<table>");
        JSONObject values = exam.optJSONObject("values");
        JSONArray items = st.seed.getJSONArray("examItems");
        for (int i = 0; i < items.length() && values != null; i++) {
            JSONObject it = items.getJSONObject(i);
            String v = values.optString(it.getString("id"), null);
            if (v == null || abnormalOnly && rate(it, v).equals("正常")) {
                continue;
            }
            b.append("<tr><td>").append(it.getString("name")).append("</td><td>").append(v).append(' ')
                    .append(it.getString("unit")).append("</td><td>").append(rate(it, v)).append("</td></tr>");
            if (abnormalOnly) {
                JSONObject doctor = ConsultApi.doctor(st, it.getString("doctorId"));
                b.append("<tr><td colspan=\"3\">").append(it.getString("suggestion"))
                        .append(" <a href=\"/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=")
                        .append(it.getString("id")).append("\">名词解释</a> <a href=\"/healthy/consultation.action?doctorId=")
                        .append(doctor.getString("id")).append("&doctorName=")
                        .append(URLEncoder.encode(doctor.getString("realname"), "UTF-8"))
                        .append("&typeDoctor=").append(doctor.getInt("type")).append("\">咨询医生</a></td></tr>");
            }
        }
        return b + "</table>";
    }

    static StubServer.Raw conclusion(State st, JSONObject exam) throws Exception {
        if (exam == null) {
            return html("检查结论", "<p>没有该报告</p>");
        }
        return html("检查结论", "<p>" + exam.getString("info") + "</p>" + table(st, exam, true)
                + "<p><a href=\"/healthy/exam/html_getExamDetailsHtml.action?idRow=" + exam.get("idRow")
                + "\">查看全部检查结果</a></p>");
    }

    static StubServer.Raw compare(State st, JSONObject a, JSONObject b, boolean member) throws Exception {
        if (a == null || b == null) {
            return html("报告对比", "<p>没有该报告</p>");
        }
        String head = "<p>" + a.getString("info") + " 与 " + b.getString("info") + "</p>";
        if (!member) {
            return html("报告对比", head + VIP);
        }
        StringBuilder t = new StringBuilder("<table><tr><th>项目</th><th>" + a.getString("dateFinalExamed")
                + "</th><th>" + b.getString("dateFinalExamed") + "</th></tr>");
        JSONArray items = st.seed.getJSONArray("examItems");
        JSONObject va = a.optJSONObject("values"), vb = b.optJSONObject("values");
        for (int i = 0; i < items.length(); i++) {
            String id = items.getJSONObject(i).getString("id");
            t.append("<tr><td>").append(items.getJSONObject(i).getString("name")).append("</td><td>")
                    .append(va == null ? "-" : va.optString(id, "-")).append("</td><td>")
                    .append(vb == null ? "-" : vb.optString(id, "-")).append("</td></tr>");
        }
        return html("报告对比", head + t + "</table>");
    }
}
