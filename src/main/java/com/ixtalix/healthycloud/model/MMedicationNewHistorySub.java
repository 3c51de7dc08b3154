/*
 * Plain holder for one medicine in a history record: its type and name.
 */
package com.ixtalix.healthycloud.model;

/**
 * 服药记录中的一种药
 */
public class MMedicationNewHistorySub {
    public String type;
    public String medicine;

    public MMedicationNewHistorySub() {
    }
}
