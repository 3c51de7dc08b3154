/*
 * Parses a whole questionnaire from JSON: its id, an optional hospital code, an optional
 * description and the groups, each parsed by MGroup.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷:说明和分组
 */
public class MQuestion {
    public int id;
    public String hospitalCode;
    public Desc desc;
    public List<MGroup> groups = new ArrayList<>();

    public MQuestion(JSONObject jo) throws JSONException {
        id = jo.optInt("id");
        hospitalCode = jo.isNull("hospitalCode") ? null : jo.getString("hospitalCode");
        if (!jo.isNull("desc")) {
            desc = new Desc(jo.getJSONObject("desc"));
        }
        // Unlike the fields above, "groups" is required: without it the constructor throws
        // JSONException.
        JSONArray ja = jo.getJSONArray("groups");
        for (int i = 0; i < ja.length(); i++) {
            groups.add(new MGroup(ja.getJSONObject(i)));
        }
    }

    /**
     * 问卷说明,left 中可含 ${name} ${sex}
     */
    public static class Desc {
        public String title;
        public String left;
        public String right;
        public String[] p;

        public Desc(JSONObject jo) throws JSONException {
            title = jo.optString("title");
            left = jo.optString("left");
            right = jo.optString("right");
            JSONArray ja = jo.optJSONArray("p");
            // A missing "p" gives an empty array rather than null, so callers can loop over p
            // without a check.
            p = new String[ja == null ? 0 : ja.length()];
            for (int i = 0; i < p.length; i++) {
                p[i] = ja.getString(i);
            }
        }
    }
}
