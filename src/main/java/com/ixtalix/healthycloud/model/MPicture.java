/*
 * Plain holder for one attached picture's id and path.
 */
package com.ixtalix.healthycloud.model;

/**
 * 咨询附件图片
 */
public class MPicture {
    public String id;
    public String path;

    public MPicture() {
    }
}
