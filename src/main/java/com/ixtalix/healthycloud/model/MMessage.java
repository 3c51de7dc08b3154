/*
 * Holds one push message, built empty for database rows or from JSON, where only id is required
 * and a missing id throws JSONException.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息
 */
public class MMessage {
    public String id;
    public String title;
    public String content;
    public String time;
    public int type;
    public boolean isRead;

    public MMessage() {
    }

    public MMessage(JSONObject jo) throws JSONException {
        id = jo.getString("id");
        title = jo.optString("title");
        content = jo.optString("content");
        time = jo.optString("time");
        // isRead is not read from JSON and stays false here; MessageHelper.getAll sets it from its
        // table.
        type = jo.optInt("type");
    }
}
