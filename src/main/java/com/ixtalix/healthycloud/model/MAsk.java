/*
 * Consultation question summary built from JSON, singly or from an array. Status codes are
 * remapped while reading, and the class includes a field copier.
 */
package com.ixtalix.healthycloud.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAsk {
        public int id;
        public String content;
        public String title;
        /**
         * A Boolean, so it stays null when "ispaid" is absent.
         */
        public Boolean ispaid;
        public int score;
        /**
         * Filled from the JSON key "type", and may be remapped by fromJson.
         */
        public int status;

        public String latestTime;
        public int isRead;
        public int waitNum;
        public String createTime;

    public MAsk() {
    }
    /**
     * The boxed id, score and status parameters are unboxed into int fields, so passing null for
     * any of them throws NullPointerException.
     */
    public MAsk(
            Integer id,
            String content,
            String title,
            Boolean ispaid,
            Integer score,
            Integer status,
            String latestTime
    ) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.ispaid = ispaid;
        this.score = score;
        this.status = status;
        this.latestTime = latestTime;
    }
    /**
     * Any exception is printed and the partly filled model is returned, so the caller always gets
     * an object.
     */
    public static MAsk fromJson(JSONObject json) {
        MAsk model = new MAsk();
        try {
            if (!json.isNull("id")) {
                model.id = json.getInt("id");
            }
            if (!json.isNull("title")) {
                model.title = json.getString("title");
            }
            if (!json.isNull("content")) {
                model.content = json.getString("content");
            }
            if (!json.isNull("ispaid")) {
                model.ispaid = json.getBoolean("ispaid");
            }
            if (!json.isNull("score")) {
                model.score = json.getInt("score");
            }
            if (!json.isNull("type")) {
                model.status = json.getInt("type");
            }
            if (!json.isNull("latestTime")) {
                model.latestTime = json.getString("latestTime");
            }
            if (!json.isNull("is_read")) {
                model.isRead = json.getInt("is_read");
            }

            if(!json.isNull("createTime")){
            	model.createTime=json.getString("createTime");
            }
            // Runs after score is read, because the remap depends on it. A type of 2 becomes 4
            // when score is 0 (also when "score" is absent) and 5 otherwise, e.g. type 2 with
            // score 3 gives status 5.
            if(model.status==2){
				if(model.score==0){
					model.status=4;
				}else{
					model.status=5;
				}
            }

            // Read after the remap, so a failure here still leaves the status remapped.
            if(!json.isNull("waitNum")){
                model.waitNum=json.getInt("waitNum");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
    /**
     * Elements that are not objects are printed and skipped, and the input order is kept.
     */
    public static List<MAsk> fromJson(JSONArray jarr) {
        List<MAsk> mlst = new ArrayList<>();
        for(int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject json = jarr.getJSONObject(i);
                mlst.add(fromJson(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mlst;
    }

    /**
     * Copies every field except waitNum, which stays 0 in the copy. A null argument throws
     * NullPointerException.
     */
    public static MAsk copyOf(MAsk ask) {
        MAsk copy = new MAsk();
        copy.content = ask.content;
        copy.id = ask.id;
        copy.ispaid = ask.ispaid;
        copy.latestTime = ask.latestTime;
        copy.score = ask.score;
        copy.status = ask.status;
        copy.title = ask.title;
        copy.isRead = ask.isRead;
        copy.createTime=ask.createTime;
        return copy;
    }
}
