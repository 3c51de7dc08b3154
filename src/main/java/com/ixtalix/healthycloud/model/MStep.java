/*
 * Plain holder for one day's step count and its date as text.
 */
package com.ixtalix.healthycloud.model;

/**
 * 某天的步数
 */
public class MStep {
    public int steps;
    public String date;

    public MStep() {
    }
}
