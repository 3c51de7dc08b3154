package com.ixtalix.healthycloud.adapter;

/**
 * 问诊对话列表
 */
public class AskDetailAdapter {
	/** 消息内容类型:图片 **/
	public static final int TYPE_PICTURE = 2;
	/** 消息内容类型:语音 **/
	public static final int TYPE_VOICE = 3;
}
