package com.ixtalix.healthycloud.service;

/**
 * 请求结果处理接口
 * 
 */
public interface OnResultListener {

	/**
	 * 请求成功
	 * 
	 */
	public void onSuccess(Object data);

	/**
	 * 请求失败
	 * 
	 */
	public void onError(String error);
}
