/*
 * Plain holder for a district's id and name, with a list that starts empty for callers to fill.
 */
package com.ixtalix.healthycloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县,list 中为该区的医院
 */
public class Country {
    public String id;
    public String name;
    public List<Object> list = new ArrayList<>();

    public Country() {
    }

    public Country(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
