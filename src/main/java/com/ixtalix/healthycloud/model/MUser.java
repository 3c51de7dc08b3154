package com.ixtalix.healthycloud.model;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class MUser {
    public String userId;
    public String mobile;
    public String name;
    public String nickName;
    public String idCard;
    public String emailAddress;
    public String uuid;
    public int sex;
    public int authenticationFlag;

    public MUser(JSONObject jo) {
        userId = jo.optString("userId");
        mobile = jo.optString("mobile");
        name = jo.optString("name");
        nickName = jo.optString("nickName");
        idCard = jo.optString("idCard");
        emailAddress = jo.optString("emailAddress");
        uuid = jo.optString("uuid");
        sex = jo.optInt("sex");
        authenticationFlag = jo.optInt("authenticationFlag");
    }
}
