/*
 * Address entry with id and name, and a list of untyped entries that starts empty.
 */
package com.ixtalix.healthycloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址
 */
public class MCity {

    public String id;
    public String name;
    public List<Object> list=new ArrayList<>();
    public MCity() {
        super();
    }

    public MCity(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
