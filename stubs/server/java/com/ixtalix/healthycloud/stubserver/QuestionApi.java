package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Questionnaires: the periodic check baseline questionnaire with its saved answers, the advice and the add-on
 * exam items computed from them, and the listed questionnaires with each user's answers.
 */
class QuestionApi {
    static final String Q = "/healthy/questionnaire/";
    static final String L = "/healthy/question/";
    /** Saved answers, newest last: {id, idCard, time, year, userId, appointmentId, questionnaireId, answers}. */
    static final String ANSWERS = "baselineAnswers";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        JSONObject baseline = st.seed.getJSONObject("baselineQuestionnaire");
        JSONArray listed = st.seed.getJSONArray("questionnaires");
        JSONArray saved = new JSONArray();
        st.seed.put(ANSWERS, saved);
        s.on(Q + "questionnaire_getBaselineQuestionnaire.action", r -> {
            if (r.get("userId") != null && st.user(r) == null) {
                return StubServer.notLoggedIn();
            }
            return ok(baseline);
        });
        s.on(Q + "questionnaire_saveAnswer.action", r -> {
            JSONObject u = st.user(r);
            if (r.get("userId") != null && u == null) {
                return fail("登录失效请重新登录");
            }
            JSONArray answers = new JSONArray(r.get("answerJson", "[]"));
            JSONObject questionnaire = questionnaire(baseline, listed, r.get("id"));
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.getJSONObject(i);
                JSONObject q = question(questionnaire, a.optInt("arrId"));
                if (q != null && q.optBoolean("required") && a.optString("val").isEmpty()) {
                    return fail("请回答必答题:" + q.getString("title"));
                }
            }
            String id = String.valueOf(st.nextId());
            String time = r.get("endTime", State.now());
            JSONObject appointment = u == null ? null : AppointmentApi.appointment(st, u, r.get("appointmentId"));
            if (appointment != null) {
                appointment.put("isAnswered", 1);
            }
            saved.put(obj("id", id, "idCard", r.get("idCard", u == null ? "" : u.optString("idCard")),
                    "time", time, "year", time.substring(0, 4), "userId", u == null ? null : u.getString("userId"),
                    "appointmentId", r.get("appointmentId"), "questionnaireId", r.get("id"), "answers", answers));
            return ok(obj("id", id));
        });
        s.on(Q + "questionnaire_getAdviseItems.action", r -> {
            JSONObject answer = byId(saved, r.get("id"));
            for (int i = saved.length() - 1; answer == null && i >= 0; i--) {
                // an appointment's id: the questionnaire answered for it
                if (saved.getJSONObject(i).optString("appointmentId").equals(r.get("id"))) {
                    answer = saved.getJSONObject(i);
                }
            }
            if (answer == null) {
                return fail("尚未填写健康问卷");
            }
            return rows(advice(questionnaire(baseline, listed, answer.optString("questionnaireId")),
                    answer.getJSONArray("answers")));
        });
        // the add-on items that an answer's chosen options offer, e.g. a low-dose chest CT to a smoker
        s.onUser("/healthy/appointment/appointment_getAttachExamItemsAfterQuestionnaire.action", (r, u) -> {
            JSONObject answer = byId(saved, r.get("id"));
            JSONArray offered = new JSONArray(), items = st.seed.getJSONArray("attachItems");
            for (int i = 0; answer != null && i < items.length(); i++) {
                if (chosen(answer.getJSONArray("answers"), items.getJSONObject(i).getString("optionId"))) {
                    offered.put(items.getJSONObject(i));
                }
            }
            return rows(offered);
        });
        s.onUser(Q + "questionnaire_checkUserYearAnswerStatus.action", (r, u) -> {
            String year = State.now().substring(0, 4);
            String idCard = r.get("idCard", u.optString("idCard"));
            for (int i = saved.length() - 1; i >= 0; i--) {
                JSONObject a = saved.getJSONObject(i);
                if (a.getString("idCard").equals(idCard) && a.getString("year").equals(year)) {
                    return ok(obj("hasAnswer", true, "answerId", a.getString("id"), "answerTime", a.getString("time")));
                }
            }
            return ok(obj("hasAnswer", false));
        });

        s.onUser(L + "question_getQuestionList.action", (r, u) -> rows(list(listed, false)));
        s.onUser(L + "question_getQuestionList1.action", (r, u) -> rows(list(listed, true)));
        s.onUser(L + "question_getQuestionDetail.action", (r, u) -> {
            JSONObject q = byId(listed, r.get("id"));
            if (q == null) {
                return fail("没有该问卷");
            }
            JSONObject detail = new JSONObject(q.getJSONObject("content").toString());
            detail.put("title", q.getString("name"));
            JSONObject mine = st.list(u, "questionAnswers").optJSONObject(0);
            detail.put("answers", mine == null ? new JSONObject() : mine.optJSONObject(q.getString("id")));
            return ok(detail);
        });
        s.onUser(L + "question_saveQuestionAnswer.action", (r, u) -> {
            JSONObject answer = new JSONObject(r.get("answer", "{}"));
            if (byId(listed, answer.optString("id")) == null) {
                return fail("没有该问卷");
            }
            JSONArray holder = st.list(u, "questionAnswers");
            if (holder.length() == 0) {
                holder.put(new JSONObject());
            }
            holder.getJSONObject(0).put(answer.getString("id"), answer.getJSONObject("answers"));
            return ok(obj());
        });
    }

    /** Listed questionnaires: satisfaction surveys (type 2) or the others. */
    static JSONArray list(JSONArray all, boolean satisfaction) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = all.getJSONObject(i);
            if ((q.getInt("type") == 2) == satisfaction) {
                out.put(obj("id", q.get("id"), "name", q.get("name"), "type", q.get("type"),
                        "startTime", q.get("startTime"), "endTime", q.get("endTime")));
            }
        }
        return out;
    }

    static JSONObject byId(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The questionnaire an answer was given to: a listed one by its id, else the baseline questionnaire. */
    static JSONObject questionnaire(JSONObject baseline, JSONArray listed, String id) throws Exception {
        JSONObject q = byId(listed, id);
        return q == null ? baseline : q.getJSONObject("content");
    }

    /** Whether an answer chose the option. */
    static boolean chosen(JSONArray answers, String optionId) throws Exception {
        for (int i = 0; i < answers.length(); i++) {
            if (java.util.Arrays.asList(answers.getJSONObject(i).optString("itemId").split(",")).contains(optionId)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject question(JSONObject questionnaire, int id) throws Exception {
        JSONArray groups = questionnaire.getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray arr = groups.getJSONObject(g).getJSONArray("arr");
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getJSONObject(i).getInt("id") == id) {
                    return arr.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The advice of every chosen option that carries one; a plain line when none does. */
    static JSONArray advice(JSONObject questionnaire, JSONArray answers) throws Exception {
        JSONArray lines = new JSONArray();
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            JSONObject q = question(questionnaire, a.optInt("arrId"));
            if (q == null) {
                continue;
            }
            for (String itemId : a.optString("itemId").split(",")) {
                JSONArray items = q.getJSONArray("items");
                for (int k = 0; k < items.length(); k++) {
                    JSONObject item = items.getJSONObject(k);
                    if (String.valueOf(item.getInt("id")).equals(itemId) && item.has("advise")) {
                        lines.put(item.getString("advise"));
                    }
                }
            }
        }
        if (lines.length() == 0) {
            lines.put("您的问卷未发现明显风险因素，请保持健康的生活方式，定期体检。");
        }
        return lines;
    }
}
