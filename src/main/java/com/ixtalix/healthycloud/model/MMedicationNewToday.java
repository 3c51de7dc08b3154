/*
 * Plain holder for one time slot of today's medication: a title, a type and a detail list that
 * starts empty.
 */
package com.ixtalix.healthycloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日用药的一个时段
 */
public class MMedicationNewToday {
    public String timetitle;
    public String type;
    public List<Object> detail = new ArrayList<>();

    public MMedicationNewToday() {
    }
}
