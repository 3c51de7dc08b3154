/*
 * Plain holder for one medication reminder, all text: dates, a value per meal and bedtime, and a
 * before or after value per meal.
 */
package com.ixtalix.healthycloud.model;

/**
 * 用药提醒设置
 */
public class MMedicationNew {
    public String id;
    public String medicine;
    public String type;
    public String startDate;
    public String endDate;
    public String breakfast;
    public String lunch;
    public String dinner;
    public String sleep;
    public String beforeAfterBreakfast;
    public String beforeAfterLunch;
    public String beforeAfterDinner;

    public MMedicationNew() {
    }
}
