/*
 * Plain holder for one follow-up reminder; every field is public and set by callers, and deptId
 * may be null.
 */
package com.ixtalix.healthycloud.model;

/**
 * 随访提醒
 */
public class MFollow {
    public int id;
    public String name;
    public String nextDate;
    public String disease;
    public Integer deptId;
    public String deptName;
    public String doctor;
    public String startDate;
    public String endDate;
    public String freq;
    public String freqUnit;

    public MFollow() {
    }
}
