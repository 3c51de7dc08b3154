/*
 * Plain holder for one dose planned today: id, medicine, type, time, dose and eat, all as text.
 */
package com.ixtalix.healthycloud.model;

/**
 * 今日用药的一次服药
 */
public class MMedicationNewTodaySub {
    public String id;
    public String medicine;
    public String type;
    public String time;
    public String dose;
    public String eat;

    public MMedicationNewTodaySub() {
    }
}
