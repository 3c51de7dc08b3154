/*
 * Plain holder for one feedback entry: content, reply, times, type and a numeric dealFlag.
 */
package com.ixtalix.healthycloud.model;

/**
 * 意见反馈
 */
public class MSuggestion {
    public int id;
    public String content;
    public String time;
    public int dealFlag;
    public String answer;
    public String type;
    public String answerTime;

    public MSuggestion() {
    }
}
