/*
 * Parses a survey and the user's saved answers from one JSON object.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 普通问卷调查:问卷及用户已填的答案(问题 id → 选项 id,多选以逗号分隔,填空为文字)
 */
public class MNormalResearch {
    public String id;
    public String title;
    public MQuestion question;
    public Map<Integer, String> answers = new HashMap<>();

    public MNormalResearch(JSONObject jo) throws JSONException {
        id = jo.optString("id");
        title = jo.optString("title");
        // The questionnaire comes from "content" when it is present and not null, else from the
        // object itself, so both nested and flat replies parse.
        question = new MQuestion(jo.isNull("content") ? jo : jo.getJSONObject("content"));
        JSONObject a = jo.optJSONObject("answers");
        if (a != null) {
            Iterator<String> keys = a.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Keys must be integer text: "12" maps to 12, and a non-numeric key throws
                // NumberFormatException.
                answers.put(Integer.valueOf(k), a.getString(k));
            }
        }
    }
}
