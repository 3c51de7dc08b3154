package com.ixtalix.healthycloud.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通问卷调查
 */
public class MNormalResearch {
    public String id;
    public String title;
    public MQuestion question;

    public MNormalResearch(JSONObject jo) throws JSONException {
        id = jo.optString("id");
        title = jo.optString("title");
        question = new MQuestion(jo.isNull("content") ? jo : jo.getJSONObject("content"));
    }
}
