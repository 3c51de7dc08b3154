/*
 * Disease entry with id, name and a department list that starts null.
 */
package com.ixtalix.healthycloud.model;

import java.util.List;

/**
 * 疾病症状
 */
public class MDisease {

    public int disId;
    public String disName;
    public List<Object> departmentList;
}
