/*
 * Plain holder for one day's date and its untyped record list, which stays null until set.
 */
package com.ixtalix.healthycloud.model;

import java.util.List;

/**
 * 某天的服药记录
 */
public class MMedicationNewHistory {
    public String date;
    public List<Object> record;

    public MMedicationNewHistory() {
    }
}
