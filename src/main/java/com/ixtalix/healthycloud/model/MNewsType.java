/*
 * Plain holder for a news category: id, name and icon, all text.
 */
package com.ixtalix.healthycloud.model;

/**
 * 资讯类别
 */
public class MNewsType {
    public String id;
    public String typeName;
    public String icon;

    public MNewsType() {
    }
}
