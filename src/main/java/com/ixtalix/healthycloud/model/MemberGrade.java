/*
 * Plain holder for one membership plan with prices as text and an isChecked flag that starts
 * false.
 */
package com.ixtalix.healthycloud.model;

/**
 * 会员套餐
 */
public class MemberGrade {
    public int id;
    public String month;
    public String price;
    public String originalPrice;
    public boolean isChecked;

    public MemberGrade() {
    }
}
