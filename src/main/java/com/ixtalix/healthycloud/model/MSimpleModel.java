/*
 * Plain holder for a generic numeric id and name.
 */
package com.ixtalix.healthycloud.model;

/**
 * 通用的 id/名称
 */
public class MSimpleModel {
    public int id;
    public String name;

    public MSimpleModel() {
    }
}
