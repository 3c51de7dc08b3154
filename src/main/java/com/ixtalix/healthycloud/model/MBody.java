/*
 * Body measurement record: a date, a user id, measure and equipment type codes, and up to two
 * numeric values.
 */
package com.ixtalix.healthycloud.model;

public class MBody  {

    public int id;
    public String date;
    public Integer typeMeasure;
    public Integer typeEquipment;
    /**
     * Double fields can be null, so unboxing them without a check can throw.
     */
    public Double value;
    public Double value1;
    public String userid;
    public MBody() {
    }
    public MBody(
            int id,
            String date,
            String userid,
            Integer typeMeasure,
            Integer typeEquipment,
            Double value,
            Double value1
    ) {
        this.id = id;
        this.date = date;
        this.userid = userid;
        this.typeMeasure = typeMeasure;
        this.typeEquipment = typeEquipment;
        this.value = value;
        this.value1 = value1;
    }

}
