/*
 * Department with id, name and an untyped sub-list that starts null.
 */
package com.ixtalix.healthycloud.model;

import java.util.List;

public class MDepartment {

    public int deptId;
    public String deptName;
    public List<Object> subList;


}
