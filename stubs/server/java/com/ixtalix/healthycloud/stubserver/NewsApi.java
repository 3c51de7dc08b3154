package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * News, questions and answers, the knowledge library, medical packages and the fixed pages.
 */
class NewsApi {
    static final String N = "/healthy/news/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        JSONArray news = st.seed.getJSONArray("news");
        s.on(N + "news_getAllNews.action", r ->
                rows(StubServer.page(listed(news, null), r.getInt("page", 1), r.getInt("limit", 10), 1)));
        s.on(N + "news_getNewsTypeList.action", r -> rows(st.seed.getJSONArray("newsTypes")));
        s.on(N + "news_getNewsByType.action", r ->
                rows(StubServer.page(listed(news, r.get("typeId")), r.getInt("page", 1), r.getInt("limit", 10), 1)));
        s.on(N + "news_getNewsHome.action", r -> {
            JSONArray recommend = new JSONArray();
            JSONArray ids = st.seed.getJSONArray("recommendNews");
            for (int i = 0; i < ids.length(); i++) {
                recommend.put(obj("newsId", ids.getString(i), "path",
                        Consts.HOST + StubServer.IMAGES + "banner/" + ids.getString(i) + ".png"));
            }
            return ok(obj("news", StubServer.page(listed(news, null), 1, 5, 1), "recommend", recommend,
                    "newsType", st.seed.getJSONArray("newsTypes")));
        });
        StubServer.Endpoint page = r -> {
            JSONObject n = QuestionApi.byId(news, r.get("newsId"));
            return n == null ? StubServer.html("资讯", "<p>该资讯已删除</p>")
                    : StubServer.html(n.getString("title"), n.getString("content"));
        };
        s.on(N + "html_getNewsDetailHtml.action", page);
        s.on(N + "html_getNewsContentByIdHtml.action", page);

        s.on("/healthy/discover/ask_category.action", r -> rows(st.seed.getJSONArray("askCategories")));
        s.on("/healthy/discover/ask_answer.action", r -> {
            JSONArray answers = st.seed.getJSONObject("askAnswers").optJSONArray(r.get("id", ""));
            return answers == null ? fail("没有该分类")
                    : rows(StubServer.page(answers, r.getInt("page", 1), r.getInt("limit", 10), 1));
        });

        JSONObject knowledge = st.seed.getJSONObject("knowledge");
        JSONObject knowledgeText = st.seed.getJSONObject("knowledgeText");
        s.on("/healthy/knowledge/knowledge_getKnowledge.action", r -> {
            JSONArray types = knowledge.optJSONArray(r.get("type", ""));
            return types == null ? fail("没有该知识库") : ok(obj("typeData", types));
        });
        s.on("/healthy/knowledge/knowledge_searchKnowledge.action", r -> {
            String key = r.get("key", "");
            JSONArray found = new JSONArray();
            Iterator<String> kinds = knowledge.keys();
            while (kinds.hasNext()) {
                String kind = kinds.next();
                JSONArray types = knowledge.getJSONArray(kind);
                for (int i = 0; i < types.length(); i++) {
                    JSONArray data = types.getJSONObject(i).getJSONArray("data");
                    for (int k = 0; k < data.length(); k++) {
                        JSONObject e = data.getJSONObject(k);
                        if (!key.isEmpty() && e.getString("name").contains(key)) {
                            found.put(obj("id", e.get("id"), "name", e.get("name"), "type", kind));
                        }
                    }
                }
            }
            return rows(found);
        });
        s.on("/healthy/knowledge/html_getKnowledgeDetailHtml.action", r -> {
            String text = knowledgeText.optString(r.get("id", ""), null);
            return StubServer.html("名词解释", text == null ? "<p>暂无内容</p>" : "<p>" + text + "</p>");
        });

        JSONArray combos = st.seed.getJSONArray("medicalCombos");
        s.on("/healthy/medicalPackage/medicalPackage_getMedicalType.action", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < combos.length(); i++) {
                if (combos.getJSONObject(i).getInt("type") == r.getInt("type", 0)) {
                    out.put(combos.getJSONObject(i));
                }
            }
            return rows(out);
        });
        s.on("/healthy/medicalPackage/html_getMedicalPackageInfoHtml.action", r -> {
            JSONObject c = null;
            for (int i = 0; i < combos.length(); i++) {
                if (combos.getJSONObject(i).getString("medicalPackageId").equals(r.get("medicalPackageId"))) {
                    c = combos.getJSONObject(i);
                }
            }
            return c == null ? StubServer.html("套餐详情", "<p>没有该套餐</p>") : StubServer.html(c.getString("comboName"),
                    "<p>" + c.getString("content") + "</p><p>男 ￥" + c.getString("comboPriceTotalMale") + "，女 ￥"
                            + c.getString("comboPriceTotalFemale") + "</p>");
        });

        JSONObject pages = st.seed.getJSONObject("pages");
        Iterator<String> paths = pages.keys();
        while (paths.hasNext()) {
            String path = paths.next();
            JSONArray p = pages.getJSONArray(path);
            s.on(path, r -> StubServer.html(p.getString(0), "<p>" + p.getString(1) + "</p>"));
        }
    }

    /** News of a type (all types for null), newest first, without their content. */
    static JSONArray listed(JSONArray news, String typeId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            if (typeId == null || typeId.equals(n.getString("typeId"))) {
                out.put(obj("id", n.get("id"), "title", n.get("title"), "summary", n.get("summary"),
                        "icon", Consts.HOST + n.getString("icon"), "createTime", n.get("createTime")));
            }
        }
        return out;
    }
}
