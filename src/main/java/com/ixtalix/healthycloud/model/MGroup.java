/*
 * Parses one group of a questionnaire from JSON: the group's id, title and optional rule, then
 * each entry of "arr" as a Question whose "items" become Item options. Each constructor throws
 * JSONException when "id" is missing or not a number, while fields read with opt fall back to 0,
 * false or an empty string.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷的一个分组及其问题
 */
public class MGroup {
    public int id;
    public String title;
    /**
     * ";" 分隔的 "问题id,选项id,show|hide"
     */
    public String rule;
    public List<Question> arr = new ArrayList<>();

    public MGroup(JSONObject jo) throws JSONException {
        id = jo.getInt("id");
        title = jo.optString("title");
        // isNull is true both for a missing key and for JSON null, so rule ends up null in either
        // case.
        rule = jo.isNull("rule") ? null : jo.getString("rule");
        JSONArray ja = jo.optJSONArray("arr");
        // Checking ja in the loop condition turns a missing or non-array "arr" into an empty list.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            arr.add(new Question(ja.getJSONObject(i)));
        }
    }

    public static class Question {
        public int id;
        public int index;
        public int group;
        /**
         * 1 单选 2 多选 3 填空 4 说明
         */
        public int type;
        public boolean required;
        public String title;
        public String prompt;
        public String limit;
        public int next;
        public String rule;
        public int pageId;
        public List<Item> items = new ArrayList<>();

        public Question(JSONObject jo) throws JSONException {
            id = jo.getInt("id");
            group = jo.optInt("group");
            type = jo.optInt("type");
            // A missing "required" reads as false.
            required = jo.optBoolean("required");
            title = jo.optString("title");
            prompt = jo.isNull("prompt") ? null : jo.getString("prompt");
            limit = jo.isNull("limit") ? null : jo.getString("limit");
            next = jo.optInt("next");
            rule = jo.isNull("rule") ? null : jo.getString("rule");
            pageId = jo.optInt("pageId");
            JSONArray ja = jo.optJSONArray("items");
            // Options stay in JSON order; a question without "items" keeps an empty list.
            for (int i = 0; ja != null && i < ja.length(); i++) {
                items.add(new Item(ja.getJSONObject(i)));
            }
        }

        /**
         * One option of a question; only id is required, jump and score default to 0.
         */
        public static class Item {
            public int id;
            public int jump;
            public String title;
            public String prompt;
            public int score;

            public Item(JSONObject jo) throws JSONException {
                id = jo.getInt("id");
                jump = jo.optInt("jump");
                title = jo.optString("title");
                prompt = jo.isNull("prompt") ? null : jo.getString("prompt");
                score = jo.optInt("score");
            }
        }
    }
}
