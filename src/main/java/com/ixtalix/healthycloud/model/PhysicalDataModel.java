/*
 * Plain holder for one measurement record: blood pressure, heart rate, a value with its type,
 * height, time and remarks, all text.
 */
package com.ixtalix.healthycloud.model;

/**
 * 体征数据记录
 */
public class PhysicalDataModel {
    public String id;
    public String pressHigh;
    public String pressLow;
    public String heartRate;
    public String value;
    public String type;
    public String height;
    public String measureTime;
    public String userRemarks;

    public PhysicalDataModel() {
    }
}
