/*
 * Holds app-wide server settings, hospital identity, and request and type codes, plus mutable
 * statics that carry the user's session and device state between screens. Non-final fields start
 * at Java defaults, null or 0, until other code assigns them, so readers must cope with unset
 * values.
 */
package com.ixtalix.healthycloud.common;

import java.util.Arrays;
import java.util.List;

public class Consts {
    public static final String HTTP = "http://203.0.113.10:8084";
    public static final String HTTPSPWD = "YOUR_HTTPS_PASSWORD";
    public static final String HTTPS = "http://203.0.113.10:8084";
    public static final String ip = "203.0.113.10:8084";
    public static final String hospitalName = "示例医疗中心";
    public static final int hospitalId = 1361;
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String defaultHospitalCode = "HXBJ";//默认hoscode
    /**
     * Starts null; nothing here assigns it.
     */
    public static String hospitalCode;
    public static final int limit = 10;
    public static final String CONVERT_ERROR = "解析出错";
    public static final String SERVER_ERROR = "内部服务器错误";
    /**
     * The membership codes are not in declaration order: renewal is 2 and upgrade is 3.
     */
    public static final int TYPE_PAY_MEMBER = 1; //注册成为会员
    public static final int TYPE_UP_MEMBER = 3; //升级会员
    public static final int TYPE_MEMBER_GO_ON = 2; //会员续费
    public static final int TYPE_PAY_ALONE = 4;

    public static final int TYPE_BODY_BLOOD_PRESSURE = 1;
    public static final int TYPE_BODY_OXYGEN = 2;
    public static final int TYPE_BODY_HEART_RATE = 3;
    public static final String DEFAULT_AREA="成都";
    /**
     * Not final, so it can be changed at runtime; it starts at 7000.
     */
    public static int MAX_STEP = 7000;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> demoIds = Arrays.asList(1, 2, 3);
    /**
     * Both dimensions stay 0 until assigned.
     */
    public static int screenWidth;
    public static int screenHeight;

    //家庭健管家用户关系
    public static final int TYPE_NORMAL_USER = 1;//普通用户
    public static final int TYPE_GOLD_USER = 2;//金牌用户

    //性别
    public static final int TYPE_MALE = 2;
    public static final int TYPE_FEMALE = 1;
    public static String userId;
    public static String token;

    //用户类型
    public static final int TYPE_HOSPITAL = 1;//病员

    //poctype
    public static final int TYPE_EQUIPMENT_MUMU = 1;

    //是否验证通过
    public static int authenticationFlag;

    //实名
    public static String realName;

    //手机号
    public static String phone;

    //性别
    public static int sex;

    //用户类型
    public static int userKind;

    //病例id
    public static String idPatientArchive;

    /**
     * Both start at -1 rather than 0 until a location is stored.
     */
    public static double latitude = -1;
    public static double longitude = -1;

}
