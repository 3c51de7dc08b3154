/*
 * Builds the user's profile from JSON with opt reads only, so it never throws: a missing text
 * field becomes an empty string and a missing sex or authenticationFlag becomes 0.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class MUser {
    public String userId;
    public String mobile;
    public String name;
    public String username;
    public String idCard;
    public String postalAddress;
    public String postCode;
    public int sex;
    public int authenticationFlag;

    public MUser(JSONObject jo) {
        userId = jo.optString("userId");
        mobile = jo.optString("mobile");
        name = jo.optString("name");
        username = jo.optString("username");
        idCard = jo.optString("idCard");
        postalAddress = jo.optString("postalAddress");
        postCode = jo.optString("postCode");
        sex = jo.optInt("sex");
        authenticationFlag = jo.optInt("authenticationFlag");
    }
}
