/*
 * Wraps the map returned by the Alipay payment call and copies its resultStatus and result values;
 * a null map leaves both fields null.
 */
package com.ixtalix.healthycloud.activity.common;

import java.util.Map;

/**
 * 支付宝支付结果:resultStatus 为 "9000" 表示支付成功
 */
public class PayResult {
	private final String resultStatus;
	private final String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
		result = rawResult == null ? null : rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
