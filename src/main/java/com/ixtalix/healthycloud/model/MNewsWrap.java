/*
 * Plain holder for the discover page's three untyped lists, each null until set.
 */
package com.ixtalix.healthycloud.model;

import java.util.List;

/**
 * 发现首页:资讯、类别、轮播图
 */
public class MNewsWrap {
    public List<Object> newslist;
    public List<Object> typeList;
    public List<Object> picNews;
}
