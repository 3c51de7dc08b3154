/*
 * Holds one news item, built empty or from JSON; a missing id throws JSONException, while the
 * other fields fall back to an empty string.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯
 */
public class MNews {
    public String id;
    public String title;
    public String summary;
    public String icon;
    public String createTime;
    public String typeName;

    public MNews() {
    }

    public MNews(JSONObject jo) throws JSONException {
        id = jo.getString("id");
        title = jo.optString("title");
        summary = jo.optString("summary");
        icon = jo.optString("icon");
        createTime = jo.optString("createTime");
        typeName = jo.optString("typeName");
    }
}
