/*
 * Appointment record with order, payment, patient and hospital details, and its per-department
 * detail rows.
 */
package com.ixtalix.healthycloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录
 */
public class MAppointment {

    public int id;
    public String alipayNumber;
    public String barCode;
    public int sex;
    public String idCard;
    public String name;
    public String orderNumber;
    public String price;
    public String addr;
    public String addrId;
    public String notice;
    public String patientCard;
    public String idPatient;
    public int abolishable;
    public int isAddedPaid;
    public int isAnswered;
    public int isHX;
    public String appointmentId;
    public String coordinate;//坐标
    public String hospitalAddr;
    public String examDate;
    public String priceForMale;
    public String priceForFemale;
    public String totalPrice;
    public String realname;
    public String paidTime;
    /**
     * Starts empty, so a new record never has a null rows list.
     */
    public List<MAppointmentDetail> rows=new ArrayList<>();

}
