/*
 * Hospital record with id, name and code, either empty or filled from a JSON object.
 */
package com.ixtalix.healthycloud.model;

import com.ixtalix.healthycloud.commontools.utils.annotation.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Hospital {
    /*
    "id":"1",  int
    "name": String,
    "code": String
    */
    public int id;
    /**
     * The JSON constructor reads the key "name", while this annotation names "hospitalName". Which
     * one applies depends on how the object is built.
     */
    @JsonKey(key="hospitalName")
    public String name;
    @JsonKey(key="hospitalCode")
    public String code;

    /**
     * Each key is read only when present and non-null, so missing keys leave 0 or null. A value of
     * the wrong type throws JSONException.
     */
    public Hospital(JSONObject jo) throws JSONException {
        if(!jo.isNull("id")) {
            this.id = jo.getInt("id");
        }
        if(!jo.isNull("name")) {
            this.name = jo.getString("name");
        }
        if(!jo.isNull("code")) {
            this.code = jo.getString("code");
        }
    }
    public Hospital(){}
}
