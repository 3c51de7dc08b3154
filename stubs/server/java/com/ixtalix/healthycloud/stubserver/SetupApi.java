package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;

/**
 * Feedback, push switches and app versions.
 */
class SetupApi {
    static final String F = "/healthy/feedback/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        s.on("/healthy/module/moduleDetails.action", r -> StubServer.rows(st.seed.getJSONArray("modules")));
        s.on(F + "feedback_getFeedbackType.action", r -> {
            JSONArray rows = new JSONArray();
            JSONArray types = st.seed.getJSONArray("feedbackTypes");
            for (int i = 0; i < types.length(); i++) {
                rows.put(obj("type", types.getString(i)));
            }
            return StubServer.rows(rows);
        });
        s.on(F + "feedback_doFeedback.action", r -> {
            JSONObject u = st.user(r);
            String content = r.get("feedbackContent", "");
            if (content.isEmpty() || r.get("type", "").isEmpty()) {
                return fail("请填写反馈类型和内容");
            }
            JSONObject f = obj("id", st.nextId(), "content", content, "type", r.get("type"),
                    "time", State.now(), "dealFlag", 0, "answer", "", "answerTime", "");
            if (u != null) {
                // newest first
                JSONArray list = st.list(u, "feedback");
                JSONArray sorted = new JSONArray().put(f);
                for (int i = 0; i < list.length(); i++) {
                    sorted.put(list.get(i));
                }
                u.put("feedback", sorted);
            }
            return ok(obj());
        });
        s.onUser(F + "feedback_getFeedbackList.action", (r, u) ->
                StubServer.rows(StubServer.page(st.list(u, "feedback"), r.getInt("page", 1), r.getInt("limit", 10), 1)));
        s.onUser(F + "feedback_getFeedbackInfo.action", (r, u) -> {
            JSONArray list = st.list(u, "feedback");
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                if (f.optString("id").equals(r.get("id"))) {
                    return ok(f);
                }
            }
            return fail("没有这条反馈");
        });
        s.on(F + "html_faqListHtml.action", r -> {
            StringBuilder b = new StringBuilder();
            JSONArray faq = st.seed.getJSONArray("faq");
            for (int i = 0; i < faq.length(); i++) {
                JSONObject q = faq.getJSONObject(i);
                b.append("<p><b>").append(q.getString("q")).append("</b><br>").append(q.getString("a")).append("</p>");
            }
            return StubServer.html("常见问题", b.toString());
        });

        s.onUser("/healthy/user/user_setMessageFlag.action", (r, u) -> {
            u.put("receiveMessageFlag", r.get("flag", "0")).put("isNotice2", r.get("isNotice2", "0"))
                    .put("isNotice3", r.get("isNotice3", "0"));
            return ok(obj());
        });
        s.onUser("/healthy/user/user_getSetFlagInfo.action", (r, u) -> ok(obj(
                "receiveMessageFlag", u.optString("receiveMessageFlag", "1"),
                "followUpMessageFlag", u.optString("followUpMessageFlag", "1"),
                "messageFlag", u.optString("messageFlag", "1"),
                "isNotice2", u.optString("isNotice2", "1"), "isNotice3", u.optString("isNotice3", "1"))));

        JSONObject version = st.seed.getJSONObject("version");
        s.on("/healthy/version/version_checkUpdate.action", r -> {
            if (r.getInt("versionCode", 0) >= version.getInt("versionCode")) {
                return fail("已是最新版本");
            }
            return ok(obj("apkUrl", version.getString("apkUrl"), "updateMessage", version.getString("updateMessage")));
        });
        s.on("/healthy/version/version_getLastestVersion.action", r -> ok(version));
        s.on(version.getString("apkUrl"), r -> new StubServer.Raw("application/vnd.android.package-archive",
                ("stand-in package of version " + version.getString("versionName")).getBytes(StandardCharsets.UTF_8)));
    }
}
