package com.ixtalix.healthycloud.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满意度调查
 */
public class MStatisfactionResearch {
    public String id;
    public String title;
    public MQuestion question;

    public MStatisfactionResearch(JSONObject jo) throws JSONException {
        id = jo.optString("id");
        title = jo.optString("title");
        question = new MQuestion(jo.isNull("content") ? jo : jo.getJSONObject("content"));
    }
}
