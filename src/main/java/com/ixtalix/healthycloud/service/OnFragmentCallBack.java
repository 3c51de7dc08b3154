/*
 * Single-method callback that passes one untyped value to its implementer.
 */
package com.ixtalix.healthycloud.service;

/**
 * Activity获取Fragment当前选择过的返回值
 */
public interface OnFragmentCallBack {
	public void onCallBack(Object object);
}
