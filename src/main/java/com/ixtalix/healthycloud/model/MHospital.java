/*
 * Plain holder for a hospital's details; every field but id is text, distance and coordinate
 * included, so callers parse them.
 */
package com.ixtalix.healthycloud.model;

/**
 * 医院
 */
public class MHospital {
    public int id;
    public String name;
    public String icon;
    public String hospitalCode;
    public String distance;
    public String address;
    public String level;
    public String intro;
    public String onlineDoctor;
    public String coordinate;
    public String picPath;
    public String notice;
    public String process;

    public MHospital() {
    }
}
