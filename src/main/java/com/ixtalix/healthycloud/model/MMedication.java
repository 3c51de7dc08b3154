/*
 * Holder for one medication record; the getters only return the public fields, with nothing
 * checked or computed.
 */
package com.ixtalix.healthycloud.model;

/**
 * 用药记录
 */
public class MMedication {
    public String courseTreatment;
    public String medicationName;
    public String typeName;
    public String time;

    public MMedication() {
    }

    public String getCourseTreatment() {
        return courseTreatment;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTime() {
        return time;
    }
}
