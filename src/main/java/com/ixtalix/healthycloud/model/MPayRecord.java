/*
 * Plain holder for one membership payment: month, price, pay time and deadline, all text.
 */
package com.ixtalix.healthycloud.model;

/**
 * 会员缴费记录
 */
public class MPayRecord {
    public String id;
    public String month;
    public String price;
    public String payTime;
    public String deadline;

    public MPayRecord() {
    }
}
