/*
 * One message in a consultation thread, tagged with one of the type constants 1 through 5.
 */
package com.ixtalix.healthycloud.model;

import java.util.List;

/**
 * 问诊对话
 * 
 */
public class MConsult {
	/**问诊（类型1）：患者提问**/
	public static final int TYPE_QUESTION = 1;
	/**问诊（类型2）：医生回复**/
	public static final int TYPE_ANSWER = 2;
	public static final int TYPE_DOCTOR_OVER = 3;
	/**问诊（类型4）：患者评分**/
	public static final int TYPE_SCORE = 4;
	public static final int TYPE_ACCEPT_OR_NOT = 5;
	
	public int type;
	public String content;
	/**
	 * Has no initializer, so it is null until it is set.
	 */
	public List<Object> attsList;
	public String createTime;
	/**
	 * A float, unlike the string createTime.
	 */
	public float time;
	public String filePathString;
	public int recordId;
	public boolean isRead;
}
