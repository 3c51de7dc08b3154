/*
 * Scheduling counts for one day: the total numbers offered and how many remain.
 */
package com.ixtalix.healthycloud.model;

public class MAppointNum {

    public int id;
    /**
     * 总号数
     */
    public int total;

    /**
     * 剩余号数
     */
    public int rest;
    /**
     * 排班日期
     */
    public String scheduleDay;
}
