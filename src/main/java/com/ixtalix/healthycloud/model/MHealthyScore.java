/*
 * Plain holder for one item of the health-score chart: id, title and a numeric score.
 */
package com.ixtalix.healthycloud.model;

/**
 * 健康评分雷达图的一项
 */
public class MHealthyScore {
    public String id;
    public String title;
    public double score;

    public MHealthyScore() {
    }
}
