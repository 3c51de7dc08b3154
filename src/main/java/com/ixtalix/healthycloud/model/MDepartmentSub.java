/*
 * Second-level department entry holding only an id and a name.
 */
package com.ixtalix.healthycloud.model;

/**
 * 科室二级
 */
public class MDepartmentSub {

    public int subId;
    public String subName;

}
