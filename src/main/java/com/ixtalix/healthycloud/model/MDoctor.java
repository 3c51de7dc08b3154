/*
 * Doctor profile fields with int constants. Online status is 0 or 1, the doctor type is 1 to 3,
 * and a separate set of choose-type codes also runs from 1 to 3.
 */
package com.ixtalix.healthycloud.model;

public class MDoctor {

    /**
     * userId
     */
    public String userId;
    /**
     * 排班等待人数
     */
    public int waitNum;
    /**真实姓名*/
    public String realname;
    /**在线：1       离线：0*/
    public int online;
    public String icon;
    /**职务*/
    public String position;
    /**所属部门*/
    public String depart;
    /**职位*/
    public String assignment;
    /**专长*/
    public String skilled;
    /**学术兼职*/
    public String academic;
    /**擅长成就*/
    public String searchAchievements;
    /**个人简介*/
    public String  intro;
    /**专家级别*/
    public String  expertLevel;
    /**电话*/
    public String  tel;
    /**
     * A separate String field from userId; both exist on each instance.
     */
    public String id;
    /**咨询费*/
    public String consultFee;

    /**类型:1专家2普通3团队*/
    public int type;

    /**
     * These choose-type codes reuse the numbers 1 to 3, so they must not be compared with the type
     * field's TYPE_ constants.
     */
    public static final int CHOOSE_TYPE_APPOINTMENT = 1;
    /**
     * 选择类型 阅片
     */
    public static final int CHOOSE_TYPE_READ = 2;
    public static final int CHOOSE_TYPE_SPECIAL = 3;
    /**
     * 不在线
     */
    public static final int OFFLINE = 0;
    /**
     * 在线
     */
    public static final int ONLINE = 1;

    /**
     * 专家
     */
    public static final int TYPE_SPECIALIST = 1;
    /**
     * 普通
     */
    public static final int TYPE_GENERAL = 2;
    /**
     *团队
     */
    public static final int TYPE_TEAM = 3;


}
