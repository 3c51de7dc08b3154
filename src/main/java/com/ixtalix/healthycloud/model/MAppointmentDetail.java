/*
 * One department's share of an appointment: its name and its exam items, read from JSON as
 * MAppointentDetailItem objects.
 */
package com.ixtalix.healthycloud.model;

import com.ixtalix.healthycloud.commontools.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约详情
 *
 */
public class MAppointmentDetail implements Serializable{

    public String departmentName;
    public List<Object> items=new ArrayList<>();
    /**
     * The "items" key is required, because getJSONArray throws without it. departmentName is taken
     * from a temporary instance mapped by JSONUtils.toObject.
     */
    public MAppointmentDetail(JSONObject jo) throws Exception{
        JSONArray itemsArray=jo.getJSONArray("items");
        MAppointmentDetail item=(MAppointmentDetail) JSONUtils.toObject(jo, MAppointmentDetail.class);
        items=	JSONUtils.toJSONArray(itemsArray, MAppointentDetailItem.class);
        this.departmentName=item.departmentName;
    }
    public MAppointmentDetail() {
        super();
    }
}
