/*
 * Plain holder for one carousel item: the news id it points to and its image path.
 */
package com.ixtalix.healthycloud.model;

/**
 * 轮播推荐资讯
 */
public class MRecomend {
    public String newsId;
    public String path;

    public MRecomend() {
    }
}
